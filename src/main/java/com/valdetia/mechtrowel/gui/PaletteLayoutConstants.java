package com.valdetia.mechtrowel.gui;

/**
 * Shared layout constants for palette screens to ensure perfect alignment
 */
public class PaletteLayoutConstants {
    // GUI dimensions
    public static final int GUI_WIDTH = 230;
    public static final int INVENTORY_TEX_HEIGHT = 100; // Standard inventory height (4 rows + hotbar + padding)
    public static final int DROPDOWN_Y = 1;
    public static final int BUTTONS_Y = 28;
    public static final int PALETTE_Y = 52;
    
    // Grid constants
    public static final int ROW_HEIGHT = 34;
    public static final int VERTICAL_SPACING = 34;
    public static final int CONTROLS_OFFSET = 2;
    public static final int CONTROLS_HEIGHT = 20;
    public static final int GLOBAL_OFFSET = 4;
    public static final int GLOBAL_HEIGHT = 20;
    public static final int INVENTORY_OFFSET = 24;
    public static final int INVENTORY_OFFSET_SMALL = 6;
    public static final int BUTTON_HEIGHT = 20;
    
    // Slot sizing
    public static final int SLOT_SIZE = 18;
    public static final int LOCK_WIDTH = 5;
    public static final int UNIT_GAP = 6;
    
    // Row spacing
    public static final int SLOT_Y_IN_ROW = 3;
    public static final int SLOT_TO_BAR_GAP = 2;
    // Center the slot/bar/lock stack within ROW_HEIGHT so equal space remains above and below
    public static final int BAR_Y_OFFSET = (ROW_HEIGHT - VERTICAL_SPACING) / 2 - 1; // -1
    public static final int LOCK_Y_OFFSET = BAR_Y_OFFSET - 3; // -4
    
    // Inventory positioning
    public static final int INVENTORY_SLOT_Y_OFFSET = 18;
    /**
     * Main inventory rows start 18 below the inventory anchor and span three 18-pixel rows to 72,
     * so the hotbar at 76 sits 4 pixels lower.
     */
    public static final int HOTBAR_Y_OFFSET = 76;

    // Keep some breathing room from the screen edges when clamping and centering
    public static final int SCREEN_MARGIN = 40;
    
    /**
     * Calculate the grid Y position from the PALETTE_Y anchor
     */
    public static int calculateGridY(int topPos) {
        return topPos + PALETTE_Y;
    }
    
    /**
     * Get inventory offset based on visible rows
     */
    public static int getInventoryOffset(int visibleRows) {
        // Two or fewer rows use the 6-pixel gap instead of 24.
        return visibleRows <= 2 ? INVENTORY_OFFSET_SMALL : INVENTORY_OFFSET;
    }
    
    /**
     * Calculate inventory Y position below the palette grid, controls and global row
     */
    public static int calculateInventoryY(int topPos, int visibleRows) {
        // With four rows the grid is at 52, the controls at 52 + 136 + 2 = 190, the global row at
        // 214 and the inventory at 214 + 20 + 24 = 258, plus topPos.
        int gridLocalY = PALETTE_Y; 
        int controlsLocalY = gridLocalY + (visibleRows * ROW_HEIGHT) + CONTROLS_OFFSET;
        int globalLocalY = controlsLocalY + CONTROLS_HEIGHT + GLOBAL_OFFSET;
        int inventoryLocalY = globalLocalY + GLOBAL_HEIGHT + getInventoryOffset(visibleRows);
        return topPos + inventoryLocalY;
    }
    
    /**
     * Calculate total GUI height for responsive sizing
     */
    public static int calculateTotalHeight(int visibleRows) {
        // This repeats the arithmetic of calculateInventoryY with topPos 0, so both must change
        // together. Four rows give 258 + 100 = 358, and two rows give 172 + 100 = 272.
        int gridLocalY = PALETTE_Y;
        int controlsLocalY = gridLocalY + (visibleRows * ROW_HEIGHT) + CONTROLS_OFFSET;
        int globalLocalY = controlsLocalY + CONTROLS_HEIGHT + GLOBAL_OFFSET;
        int inventoryLocalY = globalLocalY + GLOBAL_HEIGHT + getInventoryOffset(visibleRows);
        return inventoryLocalY + INVENTORY_TEX_HEIGHT;
    }

    /** Overload using the default of four visible rows */
    public static int calculateTotalHeight() {
        return calculateTotalHeight(4);
    }

}
