package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Flood-fill searches that choose wand targets. Build modes walk connected matching blocks in the
 * plane of the clicked face and return the replaceable cells one step out along that face. Replace
 * modes return the matching blocks themselves. Every result is capped at maxBlocks, limited by the
 * configured wand range, and sorted nearest first.
 */
public class WandModeHelper {
    
    // Gradient mode - matches blocks against the gradient's relevant palettes
    public static List<BlockPos> findConnectedPositionsGradient(Level level, BlockPos clickedPos, 
                                                               GradientData gradientData, List<PaletteData> palettes,
                                                               Direction clickedFace, Player player, int maxBlocks) {
        // Breadth-first from clickedPos. A neighbour is queued only if its block is in a relevant
        // palette and the cell in front of it is both in range and replaceable.
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>(); // Track blocks we've visited
        Queue<BlockPos> toProcess = new LinkedList<>();
        
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Get relevant palette indices for the clicked position (based on gradient logic)
        Set<Integer> relevantPaletteIndices = getRelevantPaletteIndices(gradientData, clickedPos, player);
        
        // Step 1: Check if block is available in any relevant gradient palette
        boolean foundInGradient = false;
        // Indices outside the palette list are skipped instead of throwing, so they simply match
        // nothing.
        for (int paletteIndex : relevantPaletteIndices) {
            if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                PaletteData palette = palettes.get(paletteIndex);
                if (isBlockInPalette(clickedState, palette)) {
                    foundInGradient = true;
                    break;
                }
            }
        }
        
        // A gradient with no sections yields no indices, so this always returns an empty list in
        // that case.
        if (!foundInGradient) {
            return result; // Return empty list if block is not in any gradient palette
        }
        
        // Step 2: Check if the position we'd place at is available
        BlockPos startPos = clickedPos.relative(clickedFace);
        // If the cell directly in front of the clicked block is occupied, nothing is returned,
        // even when other cells would be free.
        if (!canPlaceAt(level, startPos)) {
            return result;
        }
        
        // Step 3: Start with the clicked position
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace);
        
        // Add the original clicked block to processing queue
        toProcess.offer(clickedPos);
        // The seed is marked visited before the loop so neighbours never queue it a second time.
        visitedBlocks.add(clickedPos);
        
        // SAFETY: Add iteration counter to prevent infinite loops
        int iterations = 0;
        // This cap is separate from maxBlocks and counts polled positions. With a range of 64, the
        // in-range disc in one plane holds about 12,900 positions, which is more than this cap.
        final int MAX_ITERATIONS = 10000;
        
        // Step 4: Process each block
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            if (++iterations > MAX_ITERATIONS) {
                MechTrowel.LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in gradient detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            
            // Check if we can place at the position facing this block
            BlockPos placePos = currentPos.relative(clickedFace);
            // Range is measured from startPos, the cell in front of the clicked block, not from
            // the clicked block itself.
            if (canPlaceAt(level, placePos) && isWithinRange(startPos, placePos, MechTrowel.Config.getWandMaxRange()) && !result.contains(placePos)) {
                result.add(placePos);
                
                // Stopping here skips the neighbour scan once the cap is reached.
                if (result.size() >= maxBlocks) {
                    break;
                }
            }
            
            // Check the 8 adjacent blocks in the plane perpendicular to clickedFace
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                // Skip if already visited
                if (visitedBlocks.contains(adjacentPos)) {
                    // Neighbours are marked visited even when they fail to match, so each
                    // position's state is read at most once per search.
                    continue;
                }
                
                // Mark as visited
                visitedBlocks.add(adjacentPos);
                
                BlockState adjacentState = level.getBlockState(adjacentPos);
                
                // Check if block is in any relevant gradient palette
                boolean adjacentInGradient = false;
                for (int paletteIndex : relevantPaletteIndices) {
                    if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                        PaletteData palette = palettes.get(paletteIndex);
                        if (isBlockInPalette(adjacentState, palette)) {
                            adjacentInGradient = true;
                            break;
                        }
                    }
                }
                
                if (adjacentInGradient) {
                    // Block is valid - check if we can place at its perpendicular position
                    BlockPos potentialPlacePos = adjacentPos.relative(clickedFace);
                    if (isWithinRange(startPos, potentialPlacePos, MechTrowel.Config.getWandMaxRange()) && 
                        canPlaceAt(level, potentialPlacePos)) {
                        toProcess.offer(adjacentPos);
                    }
                }
            }
        }
        
        // Sort positions by distance to the start position (closest first)
        Vec3 clickOrigin = Vec3.atCenterOf(startPos);
        // Squared distances give the same order as true distances. List.sort is stable, so ties
        // keep their discovery order.
        result.sort((a, b) -> {
            double distA = Vec3.atCenterOf(a).distanceToSqr(clickOrigin);
            double distB = Vec3.atCenterOf(b).distanceToSqr(clickOrigin);
            return Double.compare(distA, distB);
        });
        
        return result;
    }
    
    // Gradient Replace mode - matching with multi-palette support
    public static List<BlockPos> findConnectedPositionsGradientReplace(Level level, BlockPos clickedPos,
                                                                      GradientData gradientData, List<PaletteData> palettes,
                                                                      ItemStack offhandItem, Direction clickedFace, 
                                                                      Player player, int maxBlocks) {
        // Returns existing blocks to replace, not positions in front of them. A block item in the
        // offhand switches matching to exact block identity and ignores the gradient.
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>(); // Track blocks we've visited
        Queue<BlockPos> toProcess = new LinkedList<>();
        
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Check if the clicked block can be replaced (don't replace air)
        if (clickedState.isAir()) {
            // Air is never a starting point, whatever the palettes contain.
            return result; // Return empty list
        }
        
        // Step 1: Check matches and determine which palette this block belongs to
        boolean shouldReplace = false;
        
        // A non-block item or an empty offhand falls back to gradient palette matching.
        if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
            // Offhand replace mode - exact match
            BlockItem blockItem = (BlockItem) offhandItem.getItem();
            Block offhandBlock = blockItem.getBlock();
            shouldReplace = clickedState.getBlock() == offhandBlock;
        } else {
            // No offhand - check against gradient palettes
            Set<Integer> relevantPaletteIndices = getRelevantPaletteIndices(gradientData, clickedPos, player);
            for (int paletteIndex : relevantPaletteIndices) {
                if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                    PaletteData palette = palettes.get(paletteIndex);
                    if (isBlockInPalette(clickedState, palette)) {
                        shouldReplace = true;
                        break;
                    }
                }
            }
        }
        
        if (!shouldReplace) {
            return result; // Return empty list if block is not valid for replacement
        }
        
        // Step 3: Get plane offsets for adjacency detection
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace);
        
        // Add the original clicked block to processing queue
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // SAFETY: Add iteration counter to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        // Step 4: Process each block
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            if (++iterations > MAX_ITERATIONS) {
                MechTrowel.LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in gradient replace detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            // Each polled block is tested again and then checked with
            // ReplaceSystem.canReplaceBlock. A block that fails that check is left out of the
            // result but still spreads the search to its neighbours.
            BlockState currentState = level.getBlockState(currentPos);
            
            // Check if current block should be replaced (double-check for safety)
            boolean replaceThis = false;
            
            if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) offhandItem.getItem();
                replaceThis = currentState.getBlock() == blockItem.getBlock();
            } else {
                // No offhand - check against gradient palettes
                Set<Integer> currentRelevantPalettes = getRelevantPaletteIndices(gradientData, currentPos, player);
                for (int paletteIndex : currentRelevantPalettes) {
                    if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                        PaletteData palette = palettes.get(paletteIndex);
                        if (isBlockInPalette(currentState, palette)) {
                            replaceThis = true;
                            break;
                        }
                    }
                }
            }
            
            // Check if we can replace this block
            if (replaceThis && ReplaceSystem.canReplaceBlock(level, currentPos, currentState, player)) {
                result.add(currentPos);
            }
            
            // Check the 8 adjacent blocks in the plane perpendicular to clickedFace
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                // Skip if already visited or out of range
                if (visitedBlocks.contains(adjacentPos) || !isWithinRange(clickedPos, adjacentPos, MechTrowel.Config.getWandMaxRange())) {
                    continue;
                }
                
                // Mark as visited
                visitedBlocks.add(adjacentPos);
                
                BlockState adjacentState = level.getBlockState(adjacentPos);
                
                // Check if adjacent block matches our criteria
                boolean shouldCheck = false;
                
                if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                    BlockItem blockItem = (BlockItem) offhandItem.getItem();
                    shouldCheck = adjacentState.getBlock() == blockItem.getBlock();
                } else {
                    // Check against any palette
                    Set<Integer> adjacentRelevantPalettes = getRelevantPaletteIndices(gradientData, adjacentPos, player);
                    for (int paletteIndex : adjacentRelevantPalettes) {
                        if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
                            PaletteData palette = palettes.get(paletteIndex);
                            if (isBlockInPalette(adjacentState, palette)) {
                                shouldCheck = true;
                                break;
                            }
                        }
                    }
                }
                
                if (shouldCheck) {
                    toProcess.offer(adjacentPos);
                }
            }
        }
        
        // Sort positions by distance to clicked position (closest first)
        Vec3 clickOrigin = Vec3.atCenterOf(clickedPos);
        result.sort((a, b) -> {
            double distA = Vec3.atCenterOf(a).distanceToSqr(clickOrigin);
            double distB = Vec3.atCenterOf(b).distanceToSqr(clickOrigin);
            return Double.compare(distA, distB);
        });
        
        return result;
    }
    
    // Gradient with offhand - use offhand block as pattern
    public static List<BlockPos> findConnectedPositionsGradientWithOffhand(Level level, BlockPos clickedPos,
                                                                          ItemStack offhandStack, Direction clickedFace,
                                                                          Player player, int maxBlocks) {
        // Use the exact offhand block type (no palette restrictions)
        return findConnectedPositionsWithOffhand(level, clickedPos, offhandStack, clickedFace, player, maxBlocks);
    }
    
    // Core detection - blocks contained in the palette
    public static List<BlockPos> findConnectedPositions(Level level, BlockPos clickedPos, 
                                                       PaletteData palette, Direction clickedFace,
                                                       Player player, int maxBlocks) {
        // Same walk as the gradient build mode, but against a single palette. A null or empty
        // palette matches nothing, so the result is empty.
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>(); // Track blocks we've visited
        Queue<BlockPos> toProcess = new LinkedList<>();
        
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Step 1: Check if block is in palette
        if (!isBlockInPalette(clickedState, palette)) {
            return result; // Return empty list if block is not in palette
        }
        
        // Step 2: Check if the position we'd place at is available
        BlockPos startPos = clickedPos.relative(clickedFace);
        if (!canPlaceAt(level, startPos)) {
            return result; // Return empty list if we can't place here
        }
        
        // Step 3: Determine the plane and get offsets to check
        boolean isHorizontalPlane = clickedFace.getAxis() == Direction.Axis.Y; // Clicking on top/bottom face
        
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace);
        
        // Add the original clicked block to processing queue
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // SAFETY: Add iteration counter to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        // Step 4: Process each block
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            if (++iterations > MAX_ITERATIONS) {
                MechTrowel.LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in palette detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            
            // Check if we can place at the position facing this block
            BlockPos placePos = currentPos.relative(clickedFace);
            // A polled block can itself be unplaceable in front, since the seed is queued
            // unconditionally. It then adds nothing but still spreads the search.
            if (canPlaceAt(level, placePos) && isWithinRange(startPos, placePos, MechTrowel.Config.getWandMaxRange()) && !result.contains(placePos)) {
                result.add(placePos);
                
                if (result.size() >= maxBlocks) {
                    break;
                }
            }
            
            // Check the 8 adjacent blocks in the plane perpendicular to clickedFace
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                // Skip if already visited
                if (visitedBlocks.contains(adjacentPos)) {
                    continue;
                }
                
                // Mark as visited
                visitedBlocks.add(adjacentPos);
                
                BlockState adjacentState = level.getBlockState(adjacentPos);
                
                // Only matching neighbours whose front cell is free and in range are queued. This
                // stops the fill at the edge of the placeable area even where matching blocks
                // continue.
                if (isBlockInPalette(adjacentState, palette)) {
                    // Block is valid - check if we can place at its perpendicular position
                    BlockPos potentialPlacePos = adjacentPos.relative(clickedFace);
                    if (isWithinRange(startPos, potentialPlacePos, MechTrowel.Config.getWandMaxRange()) && 
                        canPlaceAt(level, potentialPlacePos)) {
                        toProcess.offer(adjacentPos);
                    }
                }
            }
        }
        
        // Sort positions by distance to the start position (closest first)
        Vec3 clickOrigin = Vec3.atCenterOf(startPos);
        result.sort((a, b) -> {
            double distA = Vec3.atCenterOf(a).distanceToSqr(clickOrigin);
            double distB = Vec3.atCenterOf(b).distanceToSqr(clickOrigin);
            return Double.compare(distA, distB);
        });
        
        return result;
    }
    
    /**
     * Build mode using the offhand block as the pattern. Matching compares Block identity only, so
     * for example stairs of any facing or half all count as the same block.
     */
    public static List<BlockPos> findConnectedPositionsWithOffhand(Level level, BlockPos clickedPos, 
                                                                   ItemStack offhandStack, Direction clickedFace,
                                                                   Player player, int maxBlocks) {
        List<BlockPos> result = new ArrayList<>();
        
        // An empty offhand or a non-block item gives an empty list.
        if (offhandStack.isEmpty() || !(offhandStack.getItem() instanceof BlockItem)) {
            return result;
        }
        
        BlockItem blockItem = (BlockItem) offhandStack.getItem();
        Block targetBlock = blockItem.getBlock();
        Set<BlockPos> visitedBlocks = new HashSet<>(); // Track blocks we've visited
        Queue<BlockPos> toProcess = new LinkedList<>();
        
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Check if clicked block is same as target block
        if (clickedState.getBlock() != targetBlock) {
            // The clicked block must itself be the offhand block, or nothing is placed.
            return result;
        }
        
        // Step 2: Check if the position we'd place at is available
        BlockPos startPos = clickedPos.relative(clickedFace);
        if (!canPlaceAt(level, startPos)) {
            return result; // Return empty list if we can't place here
        }
        
        // Get offsets for checking adjacent blocks
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace);
        
        // Add the original clicked block to processing queue
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // SAFETY: Add iteration counter to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        // Step 3: Process each block
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            if (++iterations > MAX_ITERATIONS) {
                MechTrowel.LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in offhand detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            
            // Check if we can place at the position facing this block
            BlockPos placePos = currentPos.relative(clickedFace);
            // Same placement rule as the palette mode: the cell must be replaceable and within
            // range of startPos.
            if (canPlaceAt(level, placePos) && isWithinRange(startPos, placePos, MechTrowel.Config.getWandMaxRange()) && !result.contains(placePos)) {
                result.add(placePos);
                
                if (result.size() >= maxBlocks) {
                    break;
                }
            }
            
            // Check the 8 adjacent blocks in the plane perpendicular to clickedFace
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                // Skip if already visited
                if (visitedBlocks.contains(adjacentPos)) {
                    continue;
                }
                
                // Mark as visited
                visitedBlocks.add(adjacentPos);
                
                BlockState adjacentState = level.getBlockState(adjacentPos);
                
                // Check if adjacent block is same as target block
                if (adjacentState.getBlock() == targetBlock) {
                    // Block is valid - check if we can place at its perpendicular position
                    BlockPos potentialPlacePos = adjacentPos.relative(clickedFace);
                    if (isWithinRange(startPos, potentialPlacePos, MechTrowel.Config.getWandMaxRange()) && 
                        canPlaceAt(level, potentialPlacePos)) {
                        toProcess.offer(adjacentPos);
                    }
                }
            }
        }
        
        // Sort positions by distance to the start position (closest first)
        Vec3 clickOrigin = Vec3.atCenterOf(startPos);
        result.sort((a, b) -> {
            double distA = Vec3.atCenterOf(a).distanceToSqr(clickOrigin);
            double distB = Vec3.atCenterOf(b).distanceToSqr(clickOrigin);
            return Double.compare(distA, distB);
        });
        
        return result;
    }
    
    /**
     * Returns the distinct palette indices of the sections in iteration order, stopping once three
     * are collected. For sections with indices 0, 0, 2, 1, 5 the result is {0, 2, 1}, and 5 is
     * never considered. The position and player arguments do not affect the result.
     */
    private static Set<Integer> getRelevantPaletteIndices(GradientData gradientData, BlockPos clickedPos, Player player) {
        Set<Integer> indices = new HashSet<>();
        
        // A gradient with no sections gives an empty set, so callers match nothing.
        if (gradientData.getSections().isEmpty()) {
            return indices; // Empty set when no gradient sections
        }
        
        // Collect the unique palette indices of all sections, at most 3
        Set<Integer> uniquePalettes = new HashSet<>();
        for (GradientData.GradientSection section : gradientData.getSections()) {
            uniquePalettes.add(section.getPaletteIndex());
            if (uniquePalettes.size() >= 3) {
                break;
            }
        }
        return uniquePalettes;
    }
    
    /**
     * Compares Block only. State properties of palette entries are ignored, so any state of a
     * listed block matches.
     */
    private static boolean isBlockInPalette(BlockState state, PaletteData palette) {
        // A null or empty palette never matches, which lets callers pass either without a separate
        // check.
        if (palette == null || palette.isEmpty()) {
            return false;
        }
        
        Block block = state.getBlock();
        
        for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
            if (weightedBlock.getState().getBlock() == block) {
                return true;
            }
        }
        
        return false;
    }
    
    private static boolean isSameBlock(BlockState state1, BlockState state2) {
        return state1.getBlock() == state2.getBlock();
    }
    
    /**
     * A cell qualifies only when its current state reports itself replaceable, such as air.
     */
    private static boolean canPlaceAt(Level level, BlockPos pos) {
        BlockState currentState = level.getBlockState(pos);
        return currentState.canBeReplaced();
    }
    
    /**
     * Compares squared distances to avoid a square root. With maxRange 5 the limit is 25, so an
     * offset of (3,4,0) is in range and (4,4,0), at 32, is not. maxRange * maxRange is int
     * arithmetic, so it only squares without overflow up to 46340.
     */
    private static boolean isWithinRange(BlockPos origin, BlockPos target, int maxRange) {
        return origin.distSqr(target) <= maxRange * maxRange;
    }
    
    /**
     * Returns the eight neighbours in the plane perpendicular to the face's axis. Diagonals are
     * included so blocks touching only at a corner still connect. Opposite faces share a plane, so
     * UP and DOWN give the same offsets.
     */
    private static BlockPos[] getOffsetsForPlane(Direction clickedFace) {
        switch (clickedFace) {
            case UP:
            case DOWN:
                // Horizontal plane - check 8 neighbors
                return new BlockPos[] {
                    new BlockPos(0, 0, -1),   // North
                    new BlockPos(0, 0, 1),    // South
                    new BlockPos(-1, 0, 0),   // West
                    new BlockPos(1, 0, 0),    // East
                    new BlockPos(-1, 0, -1),  // Northwest
                    new BlockPos(1, 0, -1),   // Northeast
                    new BlockPos(-1, 0, 1),   // Southwest
                    new BlockPos(1, 0, 1)     // Southeast
                };
            case NORTH:
            case SOUTH:
                // Vertical plane facing Z - check 8 neighbors
                return new BlockPos[] {
                    new BlockPos(0, 1, 0),    // Up
                    new BlockPos(0, -1, 0),   // Down
                    new BlockPos(-1, 0, 0),   // West
                    new BlockPos(1, 0, 0),    // East
                    new BlockPos(-1, 1, 0),   // Up-West
                    new BlockPos(1, 1, 0),    // Up-East
                    new BlockPos(-1, -1, 0),  // Down-West
                    new BlockPos(1, -1, 0)    // Down-East
                };
            case EAST:
            case WEST:
                // Vertical plane facing X - check 8 neighbors
                return new BlockPos[] {
                    new BlockPos(0, 1, 0),    // Up
                    new BlockPos(0, -1, 0),   // Down
                    new BlockPos(0, 0, -1),   // North
                    new BlockPos(0, 0, 1),    // South
                    new BlockPos(0, 1, -1),   // Up-North
                    new BlockPos(0, 1, 1),    // Up-South
                    new BlockPos(0, -1, -1),  // Down-North
                    new BlockPos(0, -1, 1)    // Down-South
                };
            default:
                // Default to all orthogonal directions
                return new BlockPos[] {
                    new BlockPos(0, 1, 0),
                    new BlockPos(0, -1, 0),
                    new BlockPos(0, 0, -1),
                    new BlockPos(0, 0, 1),
                    new BlockPos(-1, 0, 0),
                    new BlockPos(1, 0, 0)
                };
        }
    }
    
    // Find connected positions for replace-in-place mode
    public static List<BlockPos> findConnectedPositionsForReplace(Level level, BlockPos clickedPos, 
                                                                  PaletteData palette, ItemStack offhandItem,
                                                                  Direction clickedFace, Player player, int maxBlocks) {
        // Replace-in-place counterpart of the palette build mode. A block item in the offhand
        // takes priority; otherwise the palette decides. With no block item in the offhand and a
        // null or empty palette, nothing matches.
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visitedBlocks = new HashSet<>(); // Track blocks we've visited
        Queue<BlockPos> toProcess = new LinkedList<>();
        
        BlockState clickedState = level.getBlockState(clickedPos);
        
        // Check if the clicked block can be replaced (don't replace air)
        if (clickedState.isAir()) {
            // Air is never a starting point, whatever the palette contains.
            return result; // Return empty list
        }
        
        // Step 1: Determine replacement criteria
        boolean shouldReplace = false;
        
        if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
            // Offhand replace mode - check if block matches offhand type
            BlockItem blockItem = (BlockItem) offhandItem.getItem();
            Block offhandBlock = blockItem.getBlock();
            shouldReplace = clickedState.getBlock() == offhandBlock;
        } else if (palette != null && !palette.isEmpty()) {
            // Palette replace mode - check if block is in palette
            shouldReplace = isBlockInPalette(clickedState, palette);
        }
        
        if (!shouldReplace) {
            return result; // Return empty list if block is not valid for replacement
        }
        
        // Step 2: Get plane offsets for adjacency detection
        BlockPos[] offsetsToCheck = getOffsetsForPlane(clickedFace);
        
        // Add the original clicked block to processing queue
        toProcess.offer(clickedPos);
        visitedBlocks.add(clickedPos);
        
        // SAFETY: Add iteration counter to prevent infinite loops
        int iterations = 0;
        final int MAX_ITERATIONS = 10000;
        
        // Step 3: Process each block
        while (!toProcess.isEmpty() && result.size() < maxBlocks) {
            if (++iterations > MAX_ITERATIONS) {
                MechTrowel.LOGGER.error("[WAND] SAFETY BREAK: Exceeded max iterations ({}) in replace detection!", MAX_ITERATIONS);
                break;
            }
            
            BlockPos currentPos = toProcess.poll();
            BlockState currentState = level.getBlockState(currentPos);
            
            // Check if current block should be replaced
            boolean replaceThis = false;
            
            if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) offhandItem.getItem();
                replaceThis = currentState.getBlock() == blockItem.getBlock();
            } else if (palette != null) {
                // An empty palette reaches this branch, but isBlockInPalette returns false for it,
                // so nothing is replaced.
                replaceThis = isBlockInPalette(currentState, palette);
            }
            
            // Check if we can replace this block
            if (replaceThis && ReplaceSystem.canReplaceBlock(level, currentPos, currentState, player)) {
                // The range limit applies to neighbours before queueing, so every position added
                // here is the seed or lies within range of clickedPos.
                result.add(currentPos);
            }
            
            // Check the 8 adjacent blocks in the plane perpendicular to clickedFace
            for (BlockPos offset : offsetsToCheck) {
                BlockPos adjacentPos = currentPos.offset(offset);
                
                // Skip if already visited or out of range
                if (visitedBlocks.contains(adjacentPos) || !isWithinRange(clickedPos, adjacentPos, MechTrowel.Config.getWandMaxRange())) {
                    // Range is measured from clickedPos. Positions outside it are skipped without
                    // being marked visited, so later neighbours re-test them and reject them
                    // again.
                    continue;
                }
                
                // Mark as visited
                visitedBlocks.add(adjacentPos);
                
                BlockState adjacentState = level.getBlockState(adjacentPos);
                
                // Check if adjacent block matches our replacement criteria
                boolean shouldCheck = false;
                
                if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                    BlockItem blockItem = (BlockItem) offhandItem.getItem();
                    shouldCheck = adjacentState.getBlock() == blockItem.getBlock();
                } else if (palette != null) {
                    shouldCheck = isBlockInPalette(adjacentState, palette);
                }
                
                if (shouldCheck) {
                    toProcess.offer(adjacentPos);
                }
            }
        }
        
        // Sort positions by distance to clicked position (closest first)
        Vec3 clickOrigin = Vec3.atCenterOf(clickedPos);
        result.sort((a, b) -> {
            double distA = Vec3.atCenterOf(a).distanceToSqr(clickOrigin);
            double distB = Vec3.atCenterOf(b).distanceToSqr(clickOrigin);
            return Double.compare(distA, distB);
        });
        
        return result;
    }
}
