package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.PaletteData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a palette's whole-number percentages summing to 100, editing the palette in place. Index i
 * always refers to the i-th entry of getBlocks().
 */
public class PaletteBalancer {
    
    /**
     * Auto-balances palette to total 100% with smart redistribution
     * Rules: 
     * 1. Keep locked percentages unchanged if possible
     * 2. Change unlocked percentages proportionally 
     * 3. Don't go below 1%
     * 4. Unlock all blocks if everything is locked or locks leave less than 1% per unlocked block
     */
    public static void autoBalance(PaletteData palette) {
        // Without this return, an empty palette reaches the equal-share fallback below with zero
        // unlocked blocks and divides by zero.
        if (palette.getBlocks().isEmpty()) return;
        
        int currentTotal = 0;
        int lockedTotal = 0;
        List<Integer> unlockedIndices = new ArrayList<>();
        
        // Calculate current totals
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            int percentage = palette.getPercentage(i);
            currentTotal += percentage;
            
            if (palette.isLocked(i)) {
                lockedTotal += percentage;
            } else {
                unlockedIndices.add(i);
            }
        }
        
        // If already at 100%, nothing to do
        if (currentTotal == 100) return;
        
        // If no unlocked blocks, handle special case
        if (unlockedIndices.isEmpty()) {
            // Unlock all if everything is locked
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                palette.setLocked(i, false);
                unlockedIndices.add(i);
            }
            // Every block is unlocked now, so the full 100 is shared among blocks that were all
            // locked.
            lockedTotal = 0;
        }
        
        // If locks leave less than 1% per unlocked block, handle problematic locks
        if (lockedTotal > 100 - unlockedIndices.size()) {
            // Unlock all blocks and redistribute equally
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                palette.setLocked(i, false);
            }
            equalDistribution(palette);
            return;
        }
        
        int targetForUnlocked = 100 - lockedTotal;
        int currentUnlockedTotal = currentTotal - lockedTotal;
        
        // Simple proportional redistribution for unlocked blocks
        if (currentUnlockedTotal > 0 && !unlockedIndices.isEmpty()) {
            // The factor maps the current unlocked sum onto the free share. For example, a target
            // of 60 and a current sum of 40 give 1.5, so 10 becomes 15.
            float scaleFactor = (float) targetForUnlocked / currentUnlockedTotal;
            int distributed = 0;
            
            // This stops before the last block so that block can take the rounding leftover.
            for (int i = 0; i < unlockedIndices.size() - 1; i++) {
                int index = unlockedIndices.get(i);
                int currentPct = palette.getPercentage(index);
                // Keep at least 1% for each block still to come
                int newPct = Math.max(1, Math.min(Math.round(currentPct * scaleFactor), targetForUnlocked - distributed - (unlockedIndices.size() - 1 - i)));
                
                palette.setPercentage(index, newPct);
                distributed += newPct;
            }
            
            // Last block gets remaining amount
            if (!unlockedIndices.isEmpty()) {
                int lastIndex = unlockedIndices.get(unlockedIndices.size() - 1);
                // The last block absorbs rounding. Three unlocked blocks at 1 each with a target
                // of 100 give a factor of about 33.3, which yields 33, 33 and then 34.
                palette.setPercentage(lastIndex, Math.max(1, targetForUnlocked - distributed));
            }
        } else {
            // Fallback: distribute equally
            int basePercentage = targetForUnlocked / unlockedIndices.size();
            int remainder = targetForUnlocked % unlockedIndices.size();
            
            for (int i = 0; i < unlockedIndices.size(); i++) {
                int index = unlockedIndices.get(i);
                int percentage = basePercentage + (i < remainder ? 1 : 0);
                palette.setPercentage(index, Math.max(1, percentage));
            }
        }
    }
    
    /**
     * Handle percentage change during editing
     * Adjusts other unlocked blocks smoothly to maintain 100% total
     */
    public static void handlePercentageChange(PaletteData palette, int changedIndex, int oldPercentage, int newPercentage) {
        if (oldPercentage == newPercentage) return;
        
        // Set the new percentage first
        palette.setPercentage(changedIndex, newPercentage);
        
        // Moving 30 to 20 gives a difference of 10, which is handed to the other unlocked blocks
        // one point at a time.
        int difference = oldPercentage - newPercentage; // Positive if decreased, negative if increased
        
        // Find other unlocked blocks
        List<Integer> otherUnlockedIndices = new ArrayList<>();
        List<Integer> otherUnlockedPercentages = new ArrayList<>();
        
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            if (i != changedIndex && !palette.isLocked(i)) {
                otherUnlockedIndices.add(i);
                otherUnlockedPercentages.add(palette.getPercentage(i));
            }
        }
        
        // With no other unlocked block, the new value stands even if the total is no longer 100.
        if (otherUnlockedIndices.isEmpty()) {
            return; // No other unlocked blocks to adjust
        }
        
        // Distribute the difference among other unlocked blocks
        if (difference > 0) {
            // Increase other blocks' percentages (when we decreased current block)
            for (int i = 0; i < difference; i++) {
                // Find the block with smallest percentage and increase it
                int lowestIndex = -1;
                int lowestPercentage = Integer.MAX_VALUE;
                
                for (int j = 0; j < otherUnlockedIndices.size(); j++) {
                    int blockIndex = otherUnlockedIndices.get(j);
                    int currentPct = palette.getPercentage(blockIndex);
                    // The strict comparison means ties go to the earliest block, so raises spread
                    // evenly from the lowest values up.
                    if (currentPct < lowestPercentage) {
                        lowestPercentage = currentPct;
                        lowestIndex = j;
                    }
                }
                
                if (lowestIndex != -1) {
                    int blockIndex = otherUnlockedIndices.get(lowestIndex);
                    palette.setPercentage(blockIndex, palette.getPercentage(blockIndex) + 1);
                }
            }
        } else if (difference < 0) {
            // Decrease other blocks' percentages (when we increased current block)
            int needed = Math.abs(difference);
            
            for (int i = 0; i < needed; i++) {
                // Find the block with highest percentage that can be decreased (>1%)
                int highestIndex = -1;
                int highestPercentage = 0;
                
                for (int j = 0; j < otherUnlockedIndices.size(); j++) {
                    int blockIndex = otherUnlockedIndices.get(j);
                    int currentPct = palette.getPercentage(blockIndex);
                    // A block is never taken below 1. Ties go to the earliest block.
                    if (currentPct > 1 && currentPct > highestPercentage) {
                        highestPercentage = currentPct;
                        highestIndex = j;
                    }
                }
                
                if (highestIndex != -1) {
                    int blockIndex = otherUnlockedIndices.get(highestIndex);
                    palette.setPercentage(blockIndex, palette.getPercentage(blockIndex) - 1);
                } else {
                    // Cannot decrease any more, clamp the current block to what remains
                    int currentTotal = 0;
                    for (int j = 0; j < palette.getBlocks().size(); j++) {
                        if (j != changedIndex) {
                            currentTotal += palette.getPercentage(j);
                        }
                    }
                    // Every other block is at its floor, so the changed block takes whatever
                    // locked and unlocked blocks leave. This makes the sum exactly 100.
                    palette.setPercentage(changedIndex, 100 - currentTotal);
                    break;
                }
            }
        }
        
        // Final verification and correction if needed
        int total = 0;
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            total += palette.getPercentage(i);
        }
        
        // The whole remaining gap goes to one block in a single step, clamped at 1.
        if (total != 100 && !otherUnlockedIndices.isEmpty()) {
            // Apply minimal correction to balance
            int adjustIndex = -1;
            if (total > 100) {
                // Need to decrease - find first block that can be decreased (>1%)
                for (int idx : otherUnlockedIndices) {
                    if (palette.getPercentage(idx) > 1) {
                        adjustIndex = idx;
                        break;
                    }
                }
            } else {
                // Need to increase - use first available block
                adjustIndex = otherUnlockedIndices.get(0);
            }
            
            if (adjustIndex != -1) {
                int adjustment = 100 - total;
                int currentValue = palette.getPercentage(adjustIndex);
                palette.setPercentage(adjustIndex, Math.max(1, currentValue + adjustment));
            }
        }
    }
    
    
    /**
     * Check if palette is perfectly balanced (total = 100%)
     */
    public static boolean isBalanced(PaletteData palette) {
        int total = 0;
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            total += palette.getPercentage(i);
        }
        // Only an exact sum of 100 counts; both 99 and 101 are unbalanced.
        return total == 100;
    }
    
    /**
     * Force equal distribution among all blocks, ignoring locks
     */
    public static void equalDistribution(PaletteData palette) {
        equalDistribution(palette, false);
    }
    
    /**
     * Force equal distribution - optionally respect locked blocks
     */
    public static void equalDistribution(PaletteData palette, boolean respectLocks) {
        int blockCount = palette.getBlocks().size();
        if (blockCount == 0) return;
        
        if (!respectLocks) {
            // Equal distribution among ALL blocks (traditional behavior)
            int basePercentage = 100 / blockCount;
            int remainder = 100 % blockCount;
            
            for (int i = 0; i < blockCount; i++) {
                int percentage = basePercentage + (i < remainder ? 1 : 0);
                palette.setPercentage(i, percentage);
            }
        } else {
            // Equal distribution among UNLOCKED blocks only
            int lockedTotal = 0;
            List<Integer> unlockedIndices = new ArrayList<>();
            
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                if (palette.isLocked(i)) {
                    lockedTotal += palette.getPercentage(i);
                } else {
                    unlockedIndices.add(i);
                }
            }
            
            // This fallback ignores locks but leaves the lock flags set.
            // redistributeAfterBlockChange instead clears them.
            if (unlockedIndices.isEmpty() || lockedTotal > 100 - unlockedIndices.size()) {
                // Fallback to traditional behavior
                equalDistribution(palette, false);
                return;
            }
            
            // Distribute remaining percentage among unlocked blocks
            int availablePercentage = 100 - lockedTotal;
            int basePercentage = availablePercentage / unlockedIndices.size();
            int remainder = availablePercentage % unlockedIndices.size();
            
            for (int i = 0; i < unlockedIndices.size(); i++) {
                int index = unlockedIndices.get(i);
                int percentage = basePercentage + (i < remainder ? 1 : 0);
                palette.setPercentage(index, Math.max(1, percentage));
            }
        }
    }
    
    /**
     * Redistribute percentages after blocks were added or removed
     * ONLY affects unlocked blocks - locked blocks maintain their percentages
     * WARNING: Unlocks all blocks if no unlocked blocks exist or locks leave less than 1% per unlocked block
     */
    public static void redistributeAfterBlockChange(PaletteData palette) {
        if (palette.getBlocks().isEmpty()) return;
        
        int lockedTotal = 0;
        List<Integer> unlockedIndices = new ArrayList<>();
        
        // Calculate locked total and find unlocked blocks
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            if (palette.isLocked(i)) {
                lockedTotal += palette.getPercentage(i);
            } else {
                unlockedIndices.add(i);
            }
        }
        
        // Clear locks if no unlocked blocks exist or locks leave less than 1% per unlocked block
        if (unlockedIndices.isEmpty() || lockedTotal > 100 - unlockedIndices.size()) {
            // Auto-unlock all blocks when nothing can be distributed
            for (int i = 0; i < palette.getBlocks().size(); i++) {
                palette.setLocked(i, false);
            }
            // Now distribute equally among all blocks
            equalDistribution(palette);
            return;
        }
        
        // Always redistribute - even if locked total is low
        int availablePercentage = 100 - lockedTotal;
        int basePercentage = availablePercentage / unlockedIndices.size();
        int remainder = availablePercentage % unlockedIndices.size();
        
        for (int i = 0; i < unlockedIndices.size(); i++) {
            int index = unlockedIndices.get(i);
            int percentage = basePercentage + (i < remainder ? 1 : 0);
            palette.setPercentage(index, Math.max(1, percentage)); // Ensure minimum 1%
        }
    }
}
