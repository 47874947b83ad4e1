/*
 * Places palette blocks from other mods with the trowel and checks the block entities they end up
 * with and which inventory items are used up. trowelPlacing sets up a palette-mode trowel with one
 * weighted entry plus per-test settings. give fills inventory slots. clickTopOf lays a floor block
 * and right-clicks its top, so each placed block appears at the position above. The tests cover
 * Create and Copycats+ copycat blocks and FramedBlocks camo. They also cover Chipped and
 * Rechiseled variant conversion, and blocks taken from a Curios slot or from inside a
 * Sophisticated Backpacks backpack.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.copycatsplus.copycats.CCBlocks;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.supermartijn642.rechiseled.RechiseledBlocks;
import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import earth.terrarium.chipped.common.registry.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.init.ModItems;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import xfacthd.framedblocks.api.block.blockentity.FramedBlockEntity;
import xfacthd.framedblocks.common.FBContent;

/** J33–J37: palette placement with the other mods' blocks and containers, each mod's stand-in present. */
class OtherModsTest extends GameTestBase {

    /** Puts the trowel in palette mode with only this block in its palette; the rest of the trowel set up by {@code setup}. */
    private ItemStack trowelPlacing(PaletteData.WeightedBlock entry, Consumer<TrowelData> setup) {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        // BUILDER is the palette placing mode.
        data.setBuildingMode(TrowelData.BuildingMode.BUILDER);
        // With every other entry removed, the given entry is the only block that can be chosen.
        data.getActivePalette().getBlocks().clear();
        data.getActivePalette().getBlocks().add(entry);
        // The per-test settings run before save, so they are stored on the stack.
        setup.accept(data);
        data.save(trowel);
        return trowel;
    }

    private void give(int slot, ItemStack stack) {
        host.serverPlayer.getInventory().setItem(slot, stack);
    }

    /** A floor block at pos, then a right-click on its top. */
    private void clickTopOf(BlockPos pos, Block floor) {
        host.serverLevel.setBlockAndUpdate(pos, floor.defaultBlockState());
        // Clicking the UP face makes placement target pos.above().
        host.useItemOn(pos, Direction.UP);
    }

    @Test
    void j33CopycatPaletteBlockGetsItsMaterialAndUsesUpOneMaterialItem() {
        CopycatBlockConfig config = new CopycatBlockConfig(Blocks.OAK_LOG.defaultBlockState());
        // With axis mode X, the oak log material is placed with its axis property set to X.
        config.setAxisMode(CopycatBlockConfig.AxisMode.X);
        PaletteData.WeightedBlock entry = new PaletteData.WeightedBlock(AllBlocks.COPYCAT_PANEL.defaultBlockState(), 100, false);
        entry.setCopycatConfig(config);
        trowelPlacing(entry, data -> {});
        give(1, new ItemStack(AllBlocks.COPYCAT_PANEL, 2));
        give(2, new ItemStack(Blocks.OAK_LOG, 3));

        clickTopOf(origin, Blocks.STONE);

        CopycatBlockEntity copycat = (CopycatBlockEntity) host.serverLevel.getBlockEntity(origin.above());
        assertEquals(Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), copycat.getMaterial());
        assertSame(Blocks.OAK_LOG.asItem(), copycat.getConsumedItem().getItem());
        // One panel from slot 1 and one log from slot 2 are used: 2 to 1 and 3 to 2.
        assertEquals(1, host.serverPlayer.getInventory().getItem(1).getCount());
        assertEquals(2, host.serverPlayer.getInventory().getItem(2).getCount());
    }

    @Test
    void copycatsPlusSlabGetsTheMaterialOnItsPlacedHalf() {
        PaletteData.WeightedBlock entry = new PaletteData.WeightedBlock(CCBlocks.COPYCAT_SLAB.defaultBlockState(), 100, false);
        entry.setCopycatConfig(new CopycatBlockConfig(Blocks.BRICKS.defaultBlockState()));
        trowelPlacing(entry, data -> {});
        give(1, new ItemStack(CCBlocks.COPYCAT_SLAB));
        give(2, new ItemStack(Blocks.BRICKS, 2));

        clickTopOf(origin, Blocks.STONE);

        MultiStateCopycatBlockEntity slab = (MultiStateCopycatBlockEntity) host.serverLevel.getBlockEntity(origin.above());
        // Only the placed bottom half gets the material; the top half stays air.
        assertEquals(Blocks.BRICKS.defaultBlockState(), slab.getMaterial("bottom"));
        assertEquals(Blocks.AIR.defaultBlockState(), slab.getMaterial("top"));
        assertSame(Blocks.BRICKS.asItem(), slab.getConsumedItem("bottom").getItem());
        assertEquals(1, host.serverPlayer.getInventory().getItem(2).getCount());
        // The single slab in slot 1 is used up, leaving the slot empty.
        assertTrue(host.serverPlayer.getInventory().getItem(1).isEmpty());
    }

    @Test
    void j34FramedPaletteBlockGetsItsCamoAndUsesUpOneCamoItem() {
        PaletteData.WeightedBlock entry = new PaletteData.WeightedBlock(FBContent.BLOCK_FRAMED_CUBE.defaultBlockState(), 100, false);
        entry.setFramedConfig(new FramedBlockConfig(Blocks.STONE_BRICKS.defaultBlockState()));
        ItemStack trowel = trowelPlacing(entry, data -> {});
        give(1, new ItemStack(FBContent.BLOCK_FRAMED_CUBE, 2));
        give(2, new ItemStack(Blocks.STONE_BRICKS, 3));

        clickTopOf(origin, Blocks.STONE);

        FramedBlockEntity framed = (FramedBlockEntity) host.serverLevel.getBlockEntity(origin.above());
        assertEquals(Blocks.STONE_BRICKS.defaultBlockState(), framed.getCamo().getContent());
        assertEquals(1, host.serverPlayer.getInventory().getItem(1).getCount());
        assertEquals(2, host.serverPlayer.getInventory().getItem(2).getCount());
        // The held stack is still the same trowel object after placing.
        assertSame(trowel, host.serverPlayer.getMainHandItem());
    }

    @Test
    void j35WithAutoConversionAChippedOrRechiseledVariantUsesUpItsBaseBlock() {
        // Each row pairs the placed variant with the base block that pays for it.
        Block[][] variantAndBase = {{ModBlocks.BORDERED_GLASS, Blocks.GLASS}, {RechiseledBlocks.OAK_LOG_STRIPES, Blocks.OAK_LOG}};
        for (int i = 0; i < variantAndBase.length; i++) {
            Block[] pair = variantAndBase[i];
            // Both the upgrade flag and the active flag are set, so conversion applies.
            trowelPlacing(new PaletteData.WeightedBlock(pair[0].defaultBlockState(), 100, false), data -> {
                data.setChippedConversionEnabled(true);
                data.setChippedConversionActive(true);
            });
            // Only the base block is given; the variant itself is never in the inventory.
            give(1, new ItemStack(pair[1], 2));
            // Each pair gets its own floor along x, so the second placement does not land on the
            // first.
            BlockPos floor = origin.offset(i, 0, 0);

            clickTopOf(floor, Blocks.STONE);

            assertSame(pair[0], host.serverLevel.getBlockState(floor.above()).getBlock());
            // One base block is used: 2 to 1.
            assertEquals(1, host.serverPlayer.getInventory().getItem(1).getCount());
        }
    }

    @Test
    void j36ABlockInACuriosSlotIsPlacedAndUsedUp() {
        trowelPlacing(new PaletteData.WeightedBlock(Blocks.COBBLESTONE.defaultBlockState(), 100, false), data -> {});
        // The first equipped curio slot is the only source of cobblestone; the main inventory
        // holds just the trowel.
        ItemStackHandler curios = CuriosApi.getCuriosInventory(host.serverPlayer).orElseThrow().getEquippedCurios();
        curios.setStackInSlot(0, new ItemStack(Blocks.COBBLESTONE, 5));
        try {
            clickTopOf(origin, Blocks.STONE);

            assertSame(Blocks.COBBLESTONE, host.serverLevel.getBlockState(origin.above()).getBlock());
            assertEquals(4, curios.getStackInSlot(0).getCount());
        } finally {
            // Emptied in finally, since resetGame clears the player inventory but not the curio
            // slots.
            curios.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    @Test
    void j37BackpackBlocksArePlacedFromItAndReplaceDropsGoIntoIt() {
        // In replace mode the click swaps the clicked dirt itself, so the result is checked at
        // origin, not above it.
        trowelPlacing(new PaletteData.WeightedBlock(Blocks.COBBLESTONE.defaultBlockState(), 100, false), data -> data.setReplaceMode(true));
        ItemStack backpack = new ItemStack(ModItems.BACKPACK);
        IItemHandler contents = BackpackItem.getInventory(backpack);
        // simulate false commits the insert into the backpack's slot 0.
        contents.insertItem(0, new ItemStack(Blocks.COBBLESTONE, 10), false);
        give(1, backpack);
        // Slot 0 holds the trowel and slot 1 the backpack; every other main slot is filled with
        // sticks.
        for (int slot = 2; slot < host.serverPlayer.getInventory().items.size(); slot++) {
            give(slot, new ItemStack(Items.STICK, 64)); // a full main inventory, no armour: drops go to the backpack
        }

        clickTopOf(origin, Blocks.DIRT);

        BlockState replaced = host.serverLevel.getBlockState(origin);
        assertSame(Blocks.COBBLESTONE, replaced.getBlock());
        // One cobblestone taken from the backpack: 10 to 9.
        assertEquals(9, contents.getStackInSlot(0).getCount());
        // The replaced dirt's drop lands in the backpack's next slot, index 1.
        assertSame(Blocks.DIRT.asItem(), contents.getStackInSlot(1).getItem());
    }
}
