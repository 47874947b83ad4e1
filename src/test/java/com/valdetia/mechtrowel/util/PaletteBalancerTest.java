/*
 * Checks PaletteBalancer on palettes made only of stone entries with chosen weights. Each test
 * sets some locks, makes one balancing call, then reads each entry's share through getPercentage.
 * Most tests also check that the shares add up to 100.
 */
package com.valdetia.mechtrowel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.data.PaletteData;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class PaletteBalancerTest {

    /**
     * Every entry uses the same stone state and starts unlocked, so tests differ only by weight
     * and by the locks they set afterwards.
     */
    private static PaletteData palette(int... weights) {
        PaletteData palette = new PaletteData("Test");
        for (int weight : weights) {
            palette.getBlocks().add(new PaletteData.WeightedBlock(Blocks.STONE.defaultBlockState(), weight, false));
        }
        return palette;
    }

    /**
     * Sums getPercentage over every index, so an empty palette gives 0.
     */
    private static int total(PaletteData palette) {
        int total = 0;
        for (int i = 0; i < palette.getBlocks().size(); i++) {
            total += palette.getPercentage(i);
        }
        return total;
    }

    @Test
    void changingOneWeightKeepsLockedOnesAndTotalAtHundred() {
        PaletteData palette = palette(40, 30, 30);
        palette.setLocked(0, true);

        // Raising index 1 from 30 to 50 takes the extra 20 from index 2, the only other unlocked
        // entry (30 − 20 = 10), while locked index 0 stays at 40.
        PaletteBalancer.handlePercentageChange(palette, 1, 30, 50);

        assertEquals(40, palette.getPercentage(0));
        assertEquals(50, palette.getPercentage(1));
        assertEquals(10, palette.getPercentage(2));
        assertEquals(100, total(palette));
    }

    @Test
    void autoBalanceScalesUnlockedAroundLocks() {
        PaletteData palette = palette(50, 10, 10);
        palette.setLocked(0, true);

        // Locked index 0 keeps 50, so the two unlocked entries must share the other 50; only the
        // sum is checked, not how it is split.
        PaletteBalancer.autoBalance(palette);

        assertEquals(50, palette.getPercentage(0));
        assertEquals(100, total(palette));
        assertTrue(PaletteBalancer.isBalanced(palette));
    }

    @Test
    void locksAtHundredAreReleasedAndSplitEqually() {
        PaletteData palette = palette(60, 60);
        palette.setLocked(0, true);
        palette.setLocked(1, true);

        // The two locked entries add up to 120, above 100, so the asserts expect both to be
        // unlocked and given 50 each.
        PaletteBalancer.autoBalance(palette);

        assertEquals(50, palette.getPercentage(0));
        assertEquals(50, palette.getPercentage(1));
        assertTrue(!palette.isLocked(0) && !palette.isLocked(1));
    }

    @Test
    void equalDistributionRespectsLocks() {
        PaletteData palette = palette(10, 45, 45);
        palette.setLocked(0, true);

        // With index 0 locked at 10, the remaining 90 split equally over two entries gives 45
        // each, which they already held.
        PaletteBalancer.equalDistribution(palette, true);

        assertEquals(10, palette.getPercentage(0));
        assertEquals(45, palette.getPercentage(1));
        assertEquals(45, palette.getPercentage(2));
        assertEquals(100, total(palette));
    }
}
