/*
 * Keeps a per-player, in-memory stack of the three most recent wand placement batches and reverts
 * them on request. recordAction pushes each new batch at the head and trims the oldest from the
 * tail. undoLastAction pops the newest batch, restores every block that still matches what was
 * placed, reloads saved block entity data and returns the used items to players not in creative
 * mode. The map is static and shared by all players, and clearHistory drops one player's whole
 * stack.
 */
package com.valdetia.mechtrowel.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class WandUndoManager {
    /**
     * Cap per player: recording a fourth action discards the oldest one.
     */
    private static final int MAX_UNDO_ACTIONS = 3;
    private static final Map<UUID, LinkedList<WandAction>> playerUndoHistory = new HashMap<>();

    public static class BlockPlacement {
        public final BlockPos pos;
        public final BlockState originalState;
        public final BlockState placedState;
        public final ItemStack usedItem;
        public final CompoundTag originalBlockEntityData;

        public BlockPlacement(BlockPos pos, BlockState originalState, BlockState placedState, ItemStack usedItem, CompoundTag originalBlockEntityData) {
            this.pos = pos;
            this.originalState = originalState;
            this.placedState = placedState;
            this.usedItem = usedItem;
            this.originalBlockEntityData = originalBlockEntityData;
        }
    }

    private static class WandAction {
        public final List<BlockPlacement> placements;
        public final long timestamp;
        public final Level level;

        public WandAction(List<BlockPlacement> placements, long timestamp, Level level) {
            this.placements = placements;
            this.timestamp = timestamp;
            this.level = level;
        }
    }

    public static void recordAction(ServerPlayer player, List<BlockPlacement> placements) {
        UUID playerId = player.getUUID();
        // The first recorded action for a player creates that player's empty history list.
        LinkedList<WandAction> history = playerUndoHistory.computeIfAbsent(playerId, k -> new LinkedList<>());

        // The head always holds the newest action, so undo's removeFirst takes the latest one. The
        // level is stored so that undo acts on the dimension the blocks went into, even if the
        // player has since moved.
        history.addFirst(new WandAction(placements, System.currentTimeMillis(), player.level()));

        // Keep only the most recent actions
        while (history.size() > MAX_UNDO_ACTIONS) {
            // Trims from the tail, the oldest end. A history of 4 drops its last entry and keeps
            // 3.
            history.removeLast();
        }
    }

    public static boolean undoLastAction(ServerPlayer player) {
        UUID playerId = player.getUUID();
        LinkedList<WandAction> history = playerUndoHistory.get(playerId);

        // Returns true below even if every placement gets skipped, so true means an action was
        // consumed, not that blocks changed.
        if (history == null || history.isEmpty()) {
            return false;
        }

        // The action is removed before any restoring, so it can never be undone twice.
        WandAction action = history.removeFirst();
        Level level = action.level; // the dimension the blocks were placed in

        // Walks the placements backwards, so later placements are reverted before earlier ones.
        for (int i = action.placements.size() - 1; i >= 0; i--) {
            BlockPlacement placement = action.placements.get(i);
            // Only the block type is compared, not the full state, so a same-type block with a
            // different state is still reverted.
            if (!level.getBlockState(placement.pos).is(placement.placedState.getBlock())) {
                continue; // Broken or replaced since: nothing of this placement is left to undo
            }
            level.setBlock(placement.pos, placement.originalState, Block.UPDATE_ALL);
            if (placement.originalBlockEntityData != null) {
                // Looked up after setBlock, so this is the block entity belonging to the restored
                // state.
                var be = level.getBlockEntity(placement.pos);
                if (be != null) {
                    be.loadWithComponents(placement.originalBlockEntityData, level.registryAccess());
                }
            }

            // Restore item to player inventory (unless creative)
            if (!player.isCreative()) {
                // Hands over a copy so the stored stack is not given away. If the inventory
                // reports failure, a fresh copy is dropped at the player instead.
                if (placement.usedItem != null && !player.getInventory().add(placement.usedItem.copy())) {
                    player.drop(placement.usedItem.copy(), false);
                }
            }
        }

        return true;
    }

    public static int getUndoCount(UUID playerId) {
        LinkedList<WandAction> history = playerUndoHistory.get(playerId);
        // Returns 0 for a player with no recorded actions or a cleared history.
        return history != null ? history.size() : 0;
    }

    public static void clearHistory(UUID playerId) {
        playerUndoHistory.remove(playerId);
    }
}
