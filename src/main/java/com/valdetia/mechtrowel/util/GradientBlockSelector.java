package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.PaletteData;

import net.minecraft.util.RandomSource;

/**
 * Selects blocks from gradient palettes for gradient transfers.
 */
public class GradientBlockSelector {
    
    /**
     * Selects a block from a gradient section.
     * Handles the blend between primary and secondary palettes if this is a transition section.
     * 
     * @param result The gradient section result
     * @param random Random source for weighted selection
     * @return Selected block, or null if no block could be selected
     */
    public static PaletteData.WeightedBlock selectGradientBlock(
            GradientSelector.GradientSectionResult result,
            RandomSource random) {
        
        // A null section selects nothing.
        if (result == null) {
            return null;
        }
        
        // If this is a transition section with secondary palette, blend between them
        if (result.isTransition() && result.getSecondaryPalette() != null) {
            // A section marked as a transition but lacking a secondary palette draws only from the
            // primary one.
            return selectTransitionBlock(
                result.getPrimaryPalette(),
                result.getSecondaryPalette(),
                result.getTransitionWeight(),
                random
            );
        }
        
        // Normal single-palette selection
        return WeightedBlockSelector.selectWeightedBlock(result.getPrimaryPalette(), random);
    }
    
    /**
     * Selects a block during a transition between two palettes.
     * Uses the transition weight to probabilistically choose from which palette.
     * 
     * @param primaryPalette First palette
     * @param secondaryPalette Second palette
     * @param transitionWeight Weight toward secondary palette (0.0 = all primary, 1.0 = all secondary)
     * @param random Random source
     * @return Selected block
     */
    private static PaletteData.WeightedBlock selectTransitionBlock(
            PaletteData primaryPalette,
            PaletteData secondaryPalette,
            float transitionWeight,
            RandomSource random) {
        
        // Randomly choose which palette to use based on transition weight
        float choice = random.nextFloat();
        
        // nextFloat lies in [0, 1), so a weight of 0 never picks the secondary palette and 1
        // always does. A weight of 0.25 sends about one pick in four to the secondary palette. The
        // same random source is then used again inside the weighted selection.
        if (choice < transitionWeight) {
            // Use secondary palette
            return WeightedBlockSelector.selectWeightedBlock(secondaryPalette, random);
        } else {
            // Use primary palette
            return WeightedBlockSelector.selectWeightedBlock(primaryPalette, random);
        }
    }
}
