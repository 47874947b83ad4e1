package com.valdetia.mechtrowel.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Shared utility for stair placement behavior (Link vs Straight mode).
 */
public class StairPlacementHelper {
    
    /**
     * Applies the correct stair shape based on the link mode setting.
     * 
     * @param blockState Original block state
     * @param level The level
     * @param pos Target position
     * @param linkEnabled Whether Link mode is enabled
     * @return Modified block state with correct shape
     */
    public static BlockState applyStairShape(BlockState blockState, Level level, BlockPos pos, boolean linkEnabled) {
        // In Link mode a stair keeps the shape the placement logic already worked out from its
        // neighbours. Only non-link placements or non-stair blocks fall through to the checks
        // below.
        if (linkEnabled && blockState.getBlock() instanceof StairBlock) {
            return blockState;
        }
        
        // Any state carrying a stairs shape is forced straight here, even in Link mode if its
        // block is not a StairBlock. States without the property come back unchanged.
        if (blockState.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
            return blockState.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
        }
        
        return blockState;
    }
    
    /**
     * Post-processes stair placement after the block has been placed.
     * Handles Link mode updateShape calls and Straight mode shape reset.
     * 
     * @param level The level
     * @param pos Position where stairs were placed
     * @param placedState The block state that was placed
     * @param linkEnabled Whether Link mode is enabled
     */
    public static void postProcessStairPlacement(Level level, BlockPos pos, BlockState placedState, boolean linkEnabled) {
        // Non-stair blocks are left exactly as placed in both modes.
        if (!(placedState.getBlock() instanceof StairBlock)) {
            return;
        }
        
        if (!linkEnabled) {
            // STRAIGHT MODE: Force straight shape
            if (placedState.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
                BlockState straightState = placedState.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
                // UPDATE_KNOWN_SHAPE stops the neighbour shape updates that would let this stair
                // and adjacent stairs bend toward each other again. UPDATE_CLIENTS still syncs the
                // straight state.
                level.setBlock(pos, straightState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        } else {
            // LINK MODE: Apply updateShape logic from StairBlock
            BlockState newState = placedState;
            // The state is passed through all four horizontal neighbours in turn, so each
            // updateShape call sees the shape produced by the previous one.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighborState = level.getBlockState(neighborPos);
                newState = newState.updateShape(direction, neighborState, level, pos, neighborPos);
            }
            
            // Block states are shared instances, so a reference comparison detects a change.
            // UPDATE_ALL lets neighbouring stairs react to the new shape.
            if (newState != placedState) {
                level.setBlock(pos, newState, Block.UPDATE_ALL);
            }
        }
    }
    
    /**
     * Checks if a stair block should connect to an adjacent block based on Link mode.
     * This enforces that Link mode can ONLY connect to other stairs.
     * 
     * @param stairState The stair block state
     * @param adjacentState The adjacent block state
     * @param linkEnabled Whether Link mode is enabled
     * @return True if stair shape should update to connect
     */
    public static boolean shouldConnect(BlockState stairState, BlockState adjacentState, boolean linkEnabled) {
        // CRITICAL: Only connect if Link mode is enabled
        if (!linkEnabled) return false;
        
        // CRITICAL: Link mode can ONLY connect to other stairs, never full blocks
        if (!(stairState.getBlock() instanceof StairBlock)) return false;
        // Both states are stairs past this point, so HALF exists on each and getValue has a value
        // to return.
        if (!(adjacentState.getBlock() instanceof StairBlock)) return false;
        
        // Both are stairs with Link mode enabled - check if they should connect
        // Connect if they're on the same half (top or bottom)
        return stairState.getValue(BlockStateProperties.HALF) == adjacentState.getValue(BlockStateProperties.HALF);
    }
}
