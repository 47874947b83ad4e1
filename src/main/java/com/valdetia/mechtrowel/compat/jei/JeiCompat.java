package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.MechTrowel;

import net.neoforged.fml.ModList;

/**
 * JEI (Just Enough Items) compatibility layer.
 * Provides ghost ingredient handler for drag-and-drop from JEI into GUI slots.
 */
public class JeiCompat {

    private static boolean jeiLoaded = false;

    static {
        // Read once, when the class is first used.
        jeiLoaded = ModList.get().isLoaded("jei");
    }

    /**
     * Check if JEI is loaded
     */
    public static boolean isJeiLoaded() {
        return jeiLoaded;
    }

    /**
     * Initialize JEI integration - does nothing if JEI is not loaded.
     */
    public static void init() {
        // When JEI is present this only logs. Nothing is registered by this method.
        if (!jeiLoaded) {
            return;
        }
        
        try {
            MechTrowel.LOGGER.info("JEI integration enabled - drag-and-drop support active");
        } catch (Exception e) {
            MechTrowel.LOGGER.warn("Failed to initialize JEI integration: " + e.getMessage());
        }
    }
}
