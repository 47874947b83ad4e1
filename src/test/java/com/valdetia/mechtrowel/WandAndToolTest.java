/*
 * Tests wand-mode filling, the off-hand filter, a stair's own settings in wand mode, undo of wand
 * actions, trowel durability and gradient point selection, all started from a right-click or a
 * TrowelPacket. wandOverBrickFloor sets up the shared fixture: a wand trowel, 20 bricks and a 3x3
 * brick floor at origin. filledAbove counts the non-air blocks on the layer above that floor, from
 * 0 to 9. withConfig swaps one line of the common config file, reloads the configs, runs the body
 * and always restores the file. Assertions follow each sendToServer with no tick in between, so
 * the packet's effect must already be in place when the call returns.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J05-J08: wand mode, its undo, durability and the gradient click points, from a right-click. */
class WandAndToolTest extends GameTestBase {
    /**
     * The common config file that withConfig edits and restores.
     */
    private static final Path COMMON = Path.of("config", "mechtrowel-common.toml");

    /** A wand-mode trowel whose palette holds bricks, 20 bricks in the inventory and a 3x3 brick floor at origin. */
    ItemStack wandOverBrickFloor() {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        // Replaces the first palette, so the wand takes bricks. The wand flag and the WAND mode
        // are both set.
        data.getPalettes().set(0, PlacementTest.palette("Floor", Blocks.BRICKS));
        data.setWandEnabled(true);
        data.setBuildingMode(TrowelData.BuildingMode.WAND);
        data.save(trowel);
        host.serverPlayer.getInventory().setItem(1, new ItemStack(Blocks.BRICKS, 20));
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                host.serverLevel.setBlockAndUpdate(origin.offset(x, 0, z), Blocks.BRICKS.defaultBlockState());
            }
        }
        return trowel;
    }

    int filledAbove() {
        // Checks the layer one block above the floor, x and z from 0 to 2 from origin.
        int filled = 0;
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                filled += host.serverLevel.getBlockState(origin.offset(x, 1, z)).isAir() ? 0 : 1;
            }
        }
        return filled;
    }

    /** Runs the body with a line of the common config file replaced, as a pack maker edits it. */
    static void withConfig(String from, String to, Runnable body) throws Exception {
        String original = Files.readString(COMMON);
        try {
            // Every occurrence of from is replaced, and the finally block puts the original text
            // back and reloads it even if the body fails.
            Files.writeString(COMMON, original.replace(from, to));
            host.reloadConfigs();
            body.run();
        } finally {
            Files.writeString(COMMON, original);
            host.reloadConfigs();
        }
    }

    @Test
    void wandFillsTheFloorUpToItsCapacity() throws Exception {
        wandOverBrickFloor();
        // Clicking the top of the centre brick fills all 9 spots above the floor. This leaves 20 -
        // 9 = 11 bricks, and the message reports 9.
        host.useItemOn(origin.offset(1, 0, 1), Direction.UP);
        assertEquals(9, filledAbove());
        assertEquals(11, PlacementTest.count(Blocks.BRICKS));
        assertEquals(PlacementTest.text("message.mechtrowel.wand_blocks_placed", 9), lastActionBar(host.serverPlayer));

        // Moves origin 10 blocks south for a fresh floor and puts the player 2.5 blocks north of
        // it, facing it, so the second fill starts from empty air.
        origin = origin.offset(0, 0, 10);
        placePlayer(origin.getX() + 0.5, origin.getY() + 1, origin.getZ() - 2.5, 0, 30);
        wandOverBrickFloor();
        // With the cap lowered from 64 to 4, the same 3x3 click fills only 4 spots.
        withConfig("wandMaxBlocks = 64", "wandMaxBlocks = 4", () -> host.useItemOn(origin.offset(1, 0, 1), Direction.UP));
        assertEquals(4, filledAbove());
    }

    @Test
    void theOffHandBlockFiltersTheWand() {
        wandOverBrickFloor();
        for (int x = 0; x < 3; x++) {
            // Turns the middle row (z = 1) of the floor into stone.
            host.serverLevel.setBlockAndUpdate(origin.offset(x, 0, 1), Blocks.STONE.defaultBlockState());
        }
        // Stone in the off hand limits the fill to the stone surface, so only the three spots
        // above the middle row get bricks.
        host.serverPlayer.getInventory().offhand.set(0, new ItemStack(Blocks.STONE));

        host.useItemOn(origin.offset(1, 0, 1), Direction.UP);
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                Block expected = z == 1 ? Blocks.BRICKS : Blocks.AIR;
                assertEquals(expected, host.serverLevel.getBlockState(origin.offset(x, 1, z)).getBlock(), x + "," + z);
            }
        }
    }

    @Test
    void aWandStairKeepsItsOwnUnlinkedConfig() {
        ItemStack trowel = wandOverBrickFloor();
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.getPalettes().set(0, PlacementTest.palette("Roof", Blocks.OAK_STAIRS));
        BlockRotationConfig config = new BlockRotationConfig();
        config.setDirectionLock(Direction.EAST);
        config.setStairLink(false);
        data.getPalettes().get(0).getBlocks().get(0).setRotationConfig(config);
        data.save(trowel);
        host.serverPlayer.getInventory().setItem(1, new ItemStack(Blocks.OAK_STAIRS, 5));
        // The stone off-hand filter together with the single stone block at origin limits the wand
        // to the one spot above origin, so exactly one stair is placed.
        host.serverPlayer.getInventory().offhand.set(0, new ItemStack(Blocks.STONE));
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        // a stair facing north beside it: a linked stair would turn into a corner
        host.serverLevel.setBlockAndUpdate(origin.offset(1, 1, 0), Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));

        host.useItemOn(origin, Direction.UP);
        BlockState placed = host.serverLevel.getBlockState(origin.above());
        // The stair keeps the east lock from its own config and stays straight because linking is
        // off.
        assertEquals(Direction.EAST, placed.getValue(StairBlock.FACING));
        assertEquals(StairsShape.STRAIGHT, placed.getValue(StairBlock.SHAPE));
    }

    @Test
    void undoFromThePaletteScreenTakesTheWandActionBack() {
        wandOverBrickFloor();
        host.useItemOn(origin.offset(1, 0, 1), Direction.UP);
        assertEquals(9, filledAbove());

        // UNDO_WAND is sent as the palette screen sends it, with 0 and an empty tag.
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNDO_WAND, 0, new CompoundTag()));
        assertEquals(0, filledAbove());
        // All 9 bricks come back, bringing the count back to 20.
        assertEquals(20, PlacementTest.count(Blocks.BRICKS));
        assertEquals(PlacementTest.text("message.mechtrowel.wand_undo_success"), lastActionBar(host.serverPlayer));

        // A placed brick mined before the undo (its drop picked up) is not given back a second time
        host.useItemOn(origin.offset(1, 0, 1), Direction.UP);
        host.serverLevel.removeBlock(origin.offset(0, 1, 0), false);
        // The mined brick's drop is added by hand. After that the count is 11 + 1 = 12, the undo
        // returns the 8 bricks still placed, and the total is back to 20.
        host.serverPlayer.getInventory().add(new ItemStack(Blocks.BRICKS));
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNDO_WAND, 0, new CompoundTag()));
        assertEquals(0, filledAbove());
        assertEquals(20, PlacementTest.count(Blocks.BRICKS));

        // Undone from another dimension, the blocks go where they were placed; the other dimension is untouched
        host.useItemOn(origin.offset(1, 0, 1), Direction.UP);
        // A separate ServerLevel stands in for another dimension. A glass block sits at one of the
        // placed positions to show that this level is left alone.
        ServerLevel nether = new ServerLevel();
        nether.setBlockAndUpdate(origin.offset(1, 1, 1), Blocks.GLASS.defaultBlockState());
        host.serverPlayer.setServerLevel(nether);
        try {
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNDO_WAND, 0, new CompoundTag()));
        } finally {
            // The player is moved back to the main level even if the undo throws, so later steps
            // and tests use the right level.
            host.serverPlayer.setServerLevel(host.serverLevel);
        }
        assertEquals(0, filledAbove());
        assertEquals(Blocks.GLASS, nether.getBlockState(origin.offset(1, 1, 1)).getBlock());
    }

    @Test
    void eachPlacementCostsDurabilityUntilTheTrowelBreaks() throws Exception {
        // The stone to click is placed before the config change, so it is not affected by the
        // reload.
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        withConfig("trowelDurability = 0", "trowelDurability = 10", () -> {
            ItemStack trowel = giveTrowel();
            host.serverPlayer.getInventory().setItem(1, new ItemStack(Blocks.BRICKS, 20));
            for (int i = 1; i <= 9; i++) {
                host.useItemOn(origin, Direction.UP);
                host.serverLevel.removeBlock(origin.above(), false);
                // Damage goes up by exactly one for each placement. The placed brick is removed
                // each time so every click lands in the same spot.
                assertEquals(i, TrowelData.getOrCreate(trowel).getDamage());
            }
            // The tenth placement, with durability set to 10, breaks the trowel and empties the
            // main hand.
            host.useItemOn(origin, Direction.UP);
            assertTrue(host.serverPlayer.getMainHandItem().isEmpty());

            host.serverPlayer.setCreative(true);
            trowel = giveTrowel();
            // The brick from the tenth placement is still above origin, so clicking its top places
            // at above(2). In creative mode the new trowel takes no damage.
            host.useItemOn(origin.above(), Direction.UP);
            assertFalse(host.serverLevel.getBlockState(origin.above(2)).isAir());
            assertEquals(0, TrowelData.getOrCreate(trowel).getDamage());
        });
    }

    @Test
    void aClickPointIsSetByTheNextRightClickInsteadOfPlacing() {
        ItemStack trowel = giveTrowel();
        host.serverPlayer.getInventory().setItem(1, new ItemStack(Blocks.BRICKS, 5));
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());

        // SET_GRADIENT_START_POINT puts the trowel into point selection, so the next right-click
        // records a position instead of placing.
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.SET_GRADIENT_START_POINT, 0, new CompoundTag()));
        host.useItemOn(origin, Direction.UP);
        assertTrue(host.serverLevel.getBlockState(origin.above()).isAir());
        TrowelData data = TrowelData.getOrCreate(trowel);
        assertEquals(origin, data.getGradientData().getStartPos());
        // After recording the point, selection goes back to NONE and the message shows the block's
        // coordinates.
        assertEquals(TrowelData.PointSelectionMode.NONE, data.getPointSelectionMode());
        assertEquals(PlacementTest.text("message.mechtrowel.gradient_start_set", origin.getX(), origin.getY(), origin.getZ()),
                lastActionBar(host.serverPlayer));

        host.tick();
        // After one tick the gradient screen opens.
        assertInstanceOf(GradientScreen.class, host.minecraft.screen);
        // With selection back at NONE, the same click now places a block again.
        host.useItemOn(origin, Direction.UP);
        assertFalse(host.serverLevel.getBlockState(origin.above()).isAir());
    }
}
