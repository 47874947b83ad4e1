/*
 * Picks a palette entry at random, with chance proportional to its weight, by summing all weights
 * and then walking the running total. selectBlock unwraps the chosen entry's state and yields null
 * for a null or empty palette.
 */
package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.PaletteData;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class WeightedBlockSelector {

    public static BlockState selectBlock(PaletteData palette, RandomSource random) {
        PaletteData.WeightedBlock selected = selectWeightedBlock(palette, random);
        return selected != null ? selected.getState() : null;
    }

    public static PaletteData.WeightedBlock selectWeightedBlock(PaletteData palette, RandomSource random) {
        if (palette == null || palette.isEmpty()) {
            return null;
        }

        float totalWeight = 0.0f;
        for (PaletteData.WeightedBlock block : palette.getBlocks()) {
            totalWeight += block.getWeight();
        }

        // A non-positive total cannot be sampled, so the first entry is returned every time.
        if (totalWeight <= 0.0f) {
            return palette.getBlocks().get(0);
        }

        // Example: weights 1 and 3 give a total of 4. A draw of 0.3 scales to 1.2, which passes 1
        // and falls within 4, so the second entry wins about three times in four.
        float randomValue = random.nextFloat() * totalWeight;
        float currentWeight = 0.0f;

        for (PaletteData.WeightedBlock block : palette.getBlocks()) {
            currentWeight += block.getWeight();
            if (randomValue <= currentWeight) {
                return block;
            }
        }

        // Fallback - should not reach here if weights are positive
        return palette.getBlocks().get(palette.getBlocks().size() - 1);
    }
}
