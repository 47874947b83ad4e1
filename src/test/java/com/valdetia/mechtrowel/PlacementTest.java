/*
 * Drives right-click placement with the trowel through the test host and checks the world, the
 * inventory and the last action-bar message afterwards. The helpers build even-weighted palettes,
 * put a trowel set up with chosen palettes and mode in the held slot, fill exact inventory slots,
 * count items across the inventory and resolve translation keys to display text. Most tests put
 * stone at origin as the block to click, call host.useItemOn on one of its faces and then read
 * what landed on that face or in the player's slots. Trowel settings reach the game only through
 * TrowelData.save on the held stack, so every test that edits TrowelData after trowel() calls save
 * again before clicking.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

import org.junit.jupiter.api.Test;

/** J01-J04: a right-click with the trowel in quick, palette, gradient and replace mode. */
class PlacementTest extends GameTestBase {

    /**
     * Splits 100 evenly across the given blocks, so two blocks get 50 each and three get about
     * 33.3 each. With no blocks the loop never runs, so the division is never reached and the
     * palette is simply empty. It is static because WandAndToolTest reuses it.
     */
    static PaletteData palette(String name, Block... blocks) {
        PaletteData palette = new PaletteData(name);
        for (Block block : blocks) {
            palette.getBlocks().add(new PaletteData.WeightedBlock(block.defaultBlockState(), 100f / blocks.length, false));
        }
        return palette;
    }

    /** A trowel in the held slot in the given mode with these palettes (the first active). */
    ItemStack trowel(TrowelData.BuildingMode mode, PaletteData... palettes) {
        // The trowel comes from giveTrowel, and whatever palettes it already had are cleared, so
        // only the palettes passed here exist afterwards.
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.getPalettes().clear();
        data.getPalettes().addAll(List.of(palettes));
        data.setBuildingMode(mode);
        data.save(trowel);
        return trowel;
    }

    /**
     * setItem overwrites the slot rather than adding to it, so later count checks start from
     * exactly this amount.
     */
    void give(int slot, Block block, int count) {
        host.serverPlayer.getInventory().setItem(slot, new ItemStack(block, count));
    }

    /** How many of the block's item the player's inventory holds. */
    static int count(Block block) {
        // Counts every container slot, not just the hotbar, so blocks kept in the main inventory
        // or given back as drops are included. It is static because WandAndToolTest uses it for
        // its brick totals.
        int count = 0;
        for (int i = 0; i < host.serverPlayer.getInventory().getContainerSize(); i++) {
            ItemStack stack = host.serverPlayer.getInventory().getItem(i);
            count += stack.is(block.asItem()) ? stack.getCount() : 0;
        }
        return count;
    }

    BlockState at(BlockPos pos) {
        return host.serverLevel.getBlockState(pos);
    }

    /**
     * Resolves the key with its arguments the same way a shown message is resolved, so tests
     * compare the player-facing text rather than the raw key.
     */
    static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Test
    void quickModePlacesAHotbarBlockOnTheClickedFace() {
        // The trowel is used as giveTrowel makes it, with no palette set up, so the block comes
        // from the hotbar.
        giveTrowel();
        give(1, Blocks.BRICKS, 5);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());

        host.useItemOn(origin, Direction.UP);
        assertEquals(Blocks.BRICKS, at(origin.above()).getBlock());
        // One brick is taken from the stack, leaving 5 - 1 = 4.
        assertEquals(4, host.serverPlayer.getInventory().getItem(1).getCount());

        // In creative mode the block is still placed, but the stack stays at 4.
        host.serverPlayer.setCreative(true);
        host.useItemOn(origin.above(), Direction.UP);
        assertEquals(Blocks.BRICKS, at(origin.above(2)).getBlock());
        assertEquals(4, host.serverPlayer.getInventory().getItem(1).getCount());

        host.serverPlayer.setCreative(false);
        // Emptying slot 1 and putting the bricks in slot 9, the first main-inventory slot just
        // past hotbar slots 0-8, leaves the hotbar with no blocks. Nothing is placed and the
        // hotbar message is shown.
        host.serverPlayer.getInventory().setItem(1, ItemStack.EMPTY);
        give(9, Blocks.BRICKS, 5);
        host.useItemOn(origin.above(2), Direction.UP);
        assertTrue(at(origin.above(3)).isAir());
        assertEquals(text("message.mechtrowel.no_blocks_hotbar"), lastActionBar(host.serverPlayer));
    }

    @Test
    void paletteModePicksByWeight() {
        // 100/0 as set in the screen: a palette keeps every block at 1% at least, so it loads as 99/1
        PaletteData palette = palette("Walls", Blocks.BRICKS, Blocks.GLASS);
        // Palette weights are changed after palette() has split them 50/50.
        palette.getBlocks().get(0).setWeight(100);
        palette.getBlocks().get(1).setWeight(0);
        trowel(TrowelData.BuildingMode.BUILDER, palette);
        give(1, Blocks.BRICKS, 20);
        give(2, Blocks.GLASS, 20);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());

        // Each round places one block and then removes it, so every click lands on the same empty
        // spot above origin.
        int bricks = 0;
        for (int i = 0; i < 20; i++) {
            host.useItemOn(origin, Direction.UP);
            bricks += at(origin.above()).is(Blocks.BRICKS) ? 1 : 0;
            host.serverLevel.removeBlock(origin.above(), false);
        }
        // With glass at 1%, 17 of 20 leaves room for a few glass picks without making the test
        // flaky.
        assertTrue(bricks >= 17, bricks + " of 20 were bricks");
        // 20 bricks and 20 glass to start and 20 placements cost exactly one block each, so 20
        // remain between the two kinds.
        assertEquals(40 - 20, count(Blocks.BRICKS) + count(Blocks.GLASS));
    }

    @Test
    void aStairTakesItsBlockRotationConfig() {
        PaletteData palette = palette("Roof", Blocks.OAK_STAIRS);
        // The stair is locked to face east, uses the top half and is not linked to its neighbours.
        // Each of these is checked after the click.
        BlockRotationConfig config = new BlockRotationConfig();
        config.setDirectionLock(Direction.EAST);
        config.setStairMode(RotationLockData.StairMode.TOP);
        config.setStairLink(false);
        palette.getBlocks().get(0).setRotationConfig(config);
        trowel(TrowelData.BuildingMode.BUILDER, palette);
        give(1, Blocks.OAK_STAIRS, 4);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        // a top stair facing north beside it: a linked stair would turn into a corner
        host.serverLevel.setBlockAndUpdate(origin.above().east(), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.NORTH).setValue(StairBlock.HALF, Half.TOP));

        host.useItemOn(origin, Direction.UP);
        BlockState placed = at(origin.above());
        assertEquals(Blocks.OAK_STAIRS, placed.getBlock());
        assertEquals(Direction.EAST, placed.getValue(StairBlock.FACING));
        assertEquals(Half.TOP, placed.getValue(StairBlock.HALF));
        // The stair stays straight beside the north-facing neighbour only because stair linking is
        // off.
        assertEquals(StairsShape.STRAIGHT, placed.getValue(StairBlock.SHAPE));
    }

    @Test
    void aTorchClickedOnAWallSideBecomesAWallTorch() {
        trowel(TrowelData.BuildingMode.BUILDER, palette("Lights", Blocks.TORCH));
        give(1, Blocks.TORCH, 2);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());

        // Clicking the north face of the stone places the torch on that side of the block.
        host.useItemOn(origin, Direction.NORTH);
        BlockState placed = at(origin.north());
        // The floor torch from the palette turns into a wall torch facing away from the block. One
        // of the two torches is used.
        assertEquals(Blocks.WALL_TORCH, placed.getBlock());
        assertEquals(Direction.NORTH, placed.getValue(WallTorchBlock.FACING));
        assertEquals(1, host.serverPlayer.getInventory().getItem(1).getCount());
    }

    @Test
    void paletteBlocksAreTakenFromAShulkerBox() {
        trowel(TrowelData.BuildingMode.BUILDER, palette("Walls", Blocks.BRICKS));
        // The bricks exist only inside the shulker box item's container component; no loose bricks
        // are in the inventory.
        ItemStack box = new ItemStack(Blocks.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Blocks.BRICKS, 3))));
        host.serverPlayer.getInventory().setItem(5, box);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());

        host.useItemOn(origin, Direction.UP);
        assertEquals(Blocks.BRICKS, at(origin.above()).getBlock());
        // Reads the box stack back from slot 5 and keeps only non-empty entries. One stack of 3 -
        // 1 = 2 bricks must remain.
        List<ItemStack> left = host.serverPlayer.getInventory().getItem(5).get(DataComponents.CONTAINER).stream().filter(s -> !s.isEmpty()).toList();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getCount());
    }

    @Test
    void paletteModeSaysWhatIsMissing() {
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        // A palette with no blocks gives the no_palette message.
        trowel(TrowelData.BuildingMode.BUILDER, new PaletteData("Empty"));
        host.useItemOn(origin, Direction.UP);
        assertEquals(text("message.mechtrowel.no_palette"), lastActionBar(host.serverPlayer));

        // A bricks palette but no bricks anywhere in the inventory gives the no_blocks message,
        // which names the block, and nothing is placed.
        trowel(TrowelData.BuildingMode.BUILDER, palette("Walls", Blocks.BRICKS));
        host.useItemOn(origin, Direction.UP);
        assertEquals(text("message.mechtrowel.no_blocks", Blocks.BRICKS.getName()), lastActionBar(host.serverPlayer));
        assertTrue(at(origin.above()).isAir());
    }

    @Test
    void aRelativeGradientTakesItsPaletteFromTheDistanceToTheStart() {
        ItemStack trowel = trowel(TrowelData.BuildingMode.BUILDER, palette("Bottom", Blocks.BRICKS), palette("Top", Blocks.GLASS));
        TrowelData data = TrowelData.getOrCreate(trowel);
        GradientData gradient = data.getGradientData();
        // Two sections, each covering half of the range: section 0 for the first palette (bricks)
        // and section 1 for the second (glass).
        gradient.setSections(new ArrayList<>(List.of(new GradientData.GradientSection(0, 0.5f, false), new GradientData.GradientSection(1, 0.5f, false))));
        gradient.setPositionMode(GradientData.GradientPositionMode.RELATIVE);
        gradient.setAxis(GradientData.GradientAxis.HORIZONTAL);
        gradient.setStartPos(origin);
        // In relative mode the position is measured as horizontal distance from the start position
        // over a 10-block range.
        gradient.setRelativeDistance(10);
        data.setGradientEnabled(true);
        data.save(trowel);
        give(1, Blocks.BRICKS, 4);
        give(2, Blocks.GLASS, 4);
        // far is 12 blocks east of the start, beyond half of the 10-block range, so it should fall
        // in the glass section. A click at origin is at distance 0 and falls in the bricks
        // section.
        BlockPos far = origin.offset(12, 0, 0);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        host.serverLevel.setBlockAndUpdate(far, Blocks.STONE.defaultBlockState());

        host.useItemOn(origin, Direction.UP);
        assertEquals(Blocks.BRICKS, at(origin.above()).getBlock());
        // Puts the player 2.5 blocks north of far and one block up, facing south (yaw 0) and
        // looking 30 degrees down, so far is within reach.
        placePlayer(far.getX() + 0.5, far.getY() + 1, far.getZ() - 2.5, 0, 30);
        host.useItemOn(far, Direction.UP);
        assertEquals(Blocks.GLASS, at(far.above()).getBlock());
    }

    @Test
    void replaceModeSwapsTheClickedBlockAndKeepsItsDrop() {
        ItemStack trowel = trowel(TrowelData.BuildingMode.BUILDER, palette("Walls", Blocks.BRICKS));
        TrowelData data = TrowelData.getOrCreate(trowel);
        // In replace mode the clicked block itself is swapped, not the block on the face above it.
        data.setReplaceMode(true);
        data.save(trowel);
        give(1, Blocks.BRICKS, 4);
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());

        host.useItemOn(origin, Direction.UP);
        assertEquals(Blocks.BRICKS, at(origin).getBlock());
        assertTrue(at(origin.above()).isAir());
        // The replaced stone comes back as a single stone item in the inventory.
        assertEquals(1, count(Blocks.STONE));

        BlockPos bedrock = origin.east();
        host.serverLevel.setBlockAndUpdate(bedrock, Blocks.BEDROCK.defaultBlockState());
        // Bedrock is left in place when clicked in replace mode.
        host.useItemOn(bedrock, Direction.UP);
        assertEquals(Blocks.BEDROCK, at(bedrock).getBlock());

        // A filled shulker box comes back with what it held
        BlockPos boxPos = origin.offset(-1, 0, 0);
        host.serverLevel.setBlockAndUpdate(boxPos, Blocks.SHULKER_BOX.defaultBlockState());
        ((ShulkerBoxBlockEntity) host.serverLevel.getBlockEntity(boxPos)).setItem(4, new ItemStack(Blocks.GLASS, 7));
        // Slot 4 of the box holds 7 glass. The box is replaced by bricks, and its item must still
        // carry all 7 glass.
        host.useItemOn(boxPos, Direction.UP);
        assertEquals(Blocks.BRICKS, at(boxPos).getBlock());
        // Searches only the main item list for the first shulker box stack and fails if none is
        // there.
        ItemStack box = host.serverPlayer.getInventory().items.stream().filter(s -> s.is(Blocks.SHULKER_BOX.asItem())).findFirst().orElseThrow();
        assertEquals(7, box.get(DataComponents.CONTAINER).stream().filter(s -> s.is(Blocks.GLASS.asItem())).mapToInt(ItemStack::getCount).sum());
    }
}
