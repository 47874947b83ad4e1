package com.valdetia.mechtrowel.compat.framedblocks;

import com.valdetia.mechtrowel.MechTrowel;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Reflection-based integration with FramedBlocks.
 * 
 * Camo is applied by temporarily placing the camo item in the player's main hand
 * and invoking the block entity's "handleInteraction" method, as if the player
 * had right-clicked the block.
 */
public class FramedIntegration {

    /**
     * Apply a camo block to a framed block entity.
     * 
     * @param blockEntity The FramedBlockEntity
     * @param camo The BlockState to use as camo
     * @param player The player used for the simulated interaction
     * @return true if camo was applied
     */
    public static boolean applyCamo(BlockEntity blockEntity, BlockState camo, Player player) {
        // Every failure, including a missing method or a failed reflective call, ends in the catch
        // below and returns false.
        try {
            // Get the camo block's class to check if it's safe
            String camoClassName = camo.getBlock().getClass().getName();
            
            // Explicitly block framed blocks as camo
            if (camoClassName.contains("framed") || camoClassName.contains("Framed")) {
                MechTrowel.LOGGER.debug("Blocked framed block as camo: {}", 
                    camo.getBlock().getDescriptionId());
                return false;
            }
            
            // Unlike isValidFramedCamo, this checks the exact state passed in, not the block's
            // default state.
            if (camo.hasBlockEntity()) {
                MechTrowel.LOGGER.debug("Blocked BlockEntity block as camo: {}", 
                    camo.getBlock().getDescriptionId());
                return false;
            }
            
            // Build an item stack for the camo block
            ItemStack camoStack = new ItemStack(camo.getBlock());
            
            // Store the current state
            ItemStack originalItem = player.getMainHandItem();
            
            // Temporarily set the camo item in hand
            player.setItemInHand(InteractionHand.MAIN_HAND, camoStack);
            
            // Create a BlockHitResult as if clicking on the block
            BlockPos pos = blockEntity.getBlockPos();
            // Simulated click at the block's center on its top face, with inside set to false.
            BlockHitResult hitResult = new BlockHitResult(
                Vec3.atCenterOf(pos),
                Direction.UP,
                pos,
                false
            );
            
            // getMethod finds only public methods, including inherited ones, with exactly this
            // name and parameter list. A mismatch throws and yields false after the hand is
            // restored.
            try {
                // Invoke the handleInteraction method on the FramedBlockEntity
                Method handleInteraction = blockEntity.getClass().getMethod(
                    "handleInteraction", 
                    Player.class, 
                    InteractionHand.class, 
                    BlockHitResult.class
                );
                
                handleInteraction.invoke(blockEntity, player, InteractionHand.MAIN_HAND, hitResult);
            } finally {
                // Restore original item
                player.setItemInHand(InteractionHand.MAIN_HAND, originalItem);
            }
            
            // Verify camo was applied by checking that getCamo now holds the camo block
            Method getCamo = blockEntity.getClass().getMethod("getCamo");
            Object newCamo = getCamo.invoke(blockEntity);
            // getContent is looked up on the runtime class of whatever getCamo returned.
            Object content = newCamo != null ? newCamo.getClass().getMethod("getContent").invoke(newCamo) : null;
            
            if (newCamo != null && !newCamo.toString().contains("Empty")
                    && content instanceof BlockState state && state.getBlock() == camo.getBlock()) {
                MechTrowel.LOGGER.debug("Successfully applied camo {} to framed block at {}", 
                    camo.getBlock().getDescriptionId(), pos);
                return true;
            } else {
                MechTrowel.LOGGER.warn("Failed to apply camo {} to framed block at {}", 
                    camo.getBlock().getDescriptionId(), pos);
                return false;
            }
            
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Exception while applying camo to framed block: {}", e.getMessage(), e);
            return false;
        }
    }
}
