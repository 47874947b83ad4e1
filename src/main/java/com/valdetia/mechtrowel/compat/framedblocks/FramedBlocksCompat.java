package com.valdetia.mechtrowel.compat.framedblocks;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.create.CreateCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for FramedBlocks mod.
 * Provides safe integration that works with or without FramedBlocks installed.
 */
public class FramedBlocksCompat {

    /**
     * Defaults to false and stays false if the lookup below throws. Every check in this class then
     * rejects.
     */
    private static boolean framedBlocksLoaded = false;

    static {
        // Any failure while querying the mod list is logged and treated as "not loaded" rather
        // than propagated.
        try {
            framedBlocksLoaded = ModList.get().isLoaded("framedblocks");
            if (framedBlocksLoaded) {
                MechTrowel.LOGGER.info("FramedBlocks mod detected - enabling compatibility");
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error checking for FramedBlocks mod", e);
            framedBlocksLoaded = false;
        }
    }

    /**
     * Check if FramedBlocks is loaded
     */
    public static boolean isFramedBlocksLoaded() {
        return framedBlocksLoaded;
    }

    /**
     * Check if a block is a framed block.
     * Uses block ID matching as fallback since direct API access requires the mod.
     */
    public static boolean isFramedBlock(Block block) {
        if (!framedBlocksLoaded)
            return false;

        try {
            // Detection relies on "framedblocks" appearing in the description id. Blocks from
            // other mods are never matched here.
            String blockId = block.getDescriptionId();
            // Framed blocks contain "framedblocks" and "framed" in their description ID
            return blockId.contains("framedblocks") && blockId.contains("framed");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if a block can be used as a camo (acts as regular full block without
     * BlockEntity).
     * 
     * IMPORTANT: Framed blocks themselves are NOT allowed as camo.
     */
    public static boolean isValidFramedCamo(Block block) {
        // While FramedBlocks is absent, no block is a valid camo. Drops onto the camo slot are
        // then always rejected.
        if (!framedBlocksLoaded) {
            return false;
        }

        // Framed blocks are NOT allowed as camo!
        if (isFramedBlock(block)) {
            MechTrowel.LOGGER.debug("Blocked framed block as camo: {}", block.getDescriptionId());
            return false;
        }

        // Copycat blocks are also NOT allowed directly (they're in CreateCompat)
        if (CreateCompat.isCopycatBlock(block)) {
            MechTrowel.LOGGER.debug("Blocked copycat block as framed camo: {}", block.getDescriptionId());
            return false;
        }

        // Check if block has a block entity - we only allow "regular" blocks without
        // BlockEntity
        try {
            // Only the default state is inspected. Other states of the same block are assumed to
            // agree on hasBlockEntity.
            BlockState state = block.defaultBlockState();
            if (state.hasBlockEntity()) {
                MechTrowel.LOGGER.debug("Blocked BlockEntity block as camo: {}", block.getDescriptionId());
                return false;
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.warn("Error checking BlockEntity for camo: {}", block.getDescriptionId(), e);
            return false;
        }

        return true;
    }

    /**
     * Apply camo to a framed block by simulating a right-click with the camo item
     * in hand, delegated to FramedIntegration.
     * 
     * @param level  The level
     * @param pos    Position of the framed block
     * @param camo   The block state to use as camo
     * @param player The player performing the interaction
     * @return true if camo was successfully applied
     */
    public static boolean applyCamo(Level level, BlockPos pos, BlockState camo, Player player) {
        if (!framedBlocksLoaded) {
            MechTrowel.LOGGER.debug("FramedBlocks not loaded, skipping camo application");
            return false;
        }

        // The target must already hold a block entity. A plain block at pos returns false before
        // any reflection.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            MechTrowel.LOGGER.debug("No block entity at {}, cannot apply camo", pos);
            return false;
        }

        // Check if it's a framed block entity by class name
        String className = blockEntity.getClass().getName();
        // Class-name matching stands in for an instanceof check against the mod's own type. Only
        // these two spellings are accepted.
        if (!className.contains("framed") && !className.contains("Framed")) {
            MechTrowel.LOGGER.debug("Block entity {} is not a framed block entity", className);
            return false;
        }

        try {
            MechTrowel.LOGGER.debug("Attempting to apply camo {} to framed block at {}", 
                camo.getBlock().getDescriptionId(), pos);
            
            // Use reflection-based approach to avoid compile-time dependency
            boolean success = FramedIntegration.applyCamo(blockEntity, camo, player);
            
            if (success) {
                MechTrowel.LOGGER.debug("Successfully applied camo to framed block at {}", pos);
            } else {
                MechTrowel.LOGGER.debug("Failed to apply camo to framed block at {}", pos);
            }
            
            return success;
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error applying camo to framed block at {}", pos, e);
            return false;
        }
    }

    /**
     * Try to consume camo material from player's inventory.
     * 
     * @param player The player
     * @param camo   The item stack to consume as camo material
     * @return true if material was available (and consumed unless creative mode)
     */
    public static boolean consumeCamo(Player player, ItemStack camo) {
        // Same consumption rules as CreateCompat.consumeMaterial: creative is free, and otherwise
        // one item is taken from the first exactly matching slot.
        if (player.isCreative()) {
            return true; // No consumption in creative mode
        }

        // Search through player's inventory for matching items
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);

            if (ItemStack.isSameItemSameComponents(stack, camo)) {
                // Found matching item, consume 1
                stack.shrink(1);
                MechTrowel.LOGGER.debug("Consumed camo material: {}", camo.getItem().getDescriptionId());
                return true;
            }
        }

        MechTrowel.LOGGER.debug("No camo material found in inventory: {}", camo.getItem().getDescriptionId());
        return false;
    }
}
