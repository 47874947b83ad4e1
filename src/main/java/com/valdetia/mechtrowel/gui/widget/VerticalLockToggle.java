package com.valdetia.mechtrowel.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Vertical lock toggle button
 * 
 * Compact vertical slot-style toggle with internal sliding cube
 * - Red = locked
 * - Green = unlocked
 */
public class VerticalLockToggle extends Button {

    // Dimensions
    private static final int TRACK_WIDTH = 6;
    /**
     * Size is fixed; the constructor takes no width or height.
     */
    private static final int TRACK_HEIGHT = 12;
    private static final int CUBE_SIZE = 4;
    
    // Colors
    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int BORDER_LIGHT = 0xFF5A5A5A;
    
    // Cube colors
    private static final int ON_COLOR = 0xFF4CAF50;    // Green
    private static final int OFF_COLOR = 0xFFF44336;   // Red

    private boolean locked;
    private final OnLockToggle onToggle;
    private float animationProgress = 0.0f;
    private boolean isProcessingClick = false;
    private boolean hasBeenInitialized = false; // Track if initial state was set

    public interface OnLockToggle {
        void onToggle(boolean isLocked);
    }

    public VerticalLockToggle(int x, int y, boolean initialLocked, OnLockToggle onToggle) {
        // Empty text because getMessage builds the label from the lock state.
        super(x, y, TRACK_WIDTH, TRACK_HEIGHT, Component.empty(), 
              button -> {
                  VerticalLockToggle toggle = (VerticalLockToggle) button;
                  // Drops clicks while an earlier toggle is still pending.
                  if (!toggle.isProcessingClick) {
                      toggle.toggle();
                  }
              }, 
              DEFAULT_NARRATION);
        this.locked = initialLocked;
        this.animationProgress = initialLocked ? 1.0f : 0.0f;
        this.onToggle = onToggle;
    }

    /**
     * Minecraft.tell queues the flag reset to run later on the client thread. Clicks arriving
     * before it runs are dropped.
     */
    private void toggle() {
        if (isProcessingClick) return; // Prevent multiple clicks
        
        isProcessingClick = true;
        
        boolean newLocked = !locked;
        
        // Notify callback immediately
        if (onToggle != null) {
            // Runs before the field changes, so isLocked() inside the callback still returns the
            // old state. A setLocked call from the callback clears the processing flag early.
            onToggle.onToggle(newLocked);
        }
        
        // Set the new state
        this.locked = newLocked;
        
        // Reset processing flag
        Minecraft.getInstance().tell(() -> {
            isProcessingClick = false;
        });
    }

    /**
     * Sets the lock state. The first call snaps the cube into place;
     * later calls let it animate to the new position.
     */
    public void setLocked(boolean locked) {
        // Force set during initialization
        if (!hasBeenInitialized) {
            // Snaps even though the constructor already set the state, so the first external value
            // never animates.
            this.locked = locked;
            this.animationProgress = locked ? 1.0f : 0.0f;
            this.hasBeenInitialized = true;
        } else {
            // After initialization, only update if it's different
            if (this.locked != locked) {
                this.locked = locked;
                // Don't snap the animation, let it animate naturally
            }
        }
        
        // Always reset processing flag
        isProcessingClick = false;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // Update animation
        float targetProgress = locked ? 1.0f : 0.0f;
        if (animationProgress != targetProgress) {
            // 0.15 a frame: six steps reach 0.9 and the seventh clamps to 1.0.
            float animSpeed = 0.15f;
            if (animationProgress < targetProgress) {
                animationProgress = Math.min(animationProgress + animSpeed, targetProgress);
            } else {
                animationProgress = Math.max(animationProgress - animSpeed, targetProgress);
            }
        }

        // Draw just the button background 
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, SLOT_BG);

        // Draw inset border
        renderInsetBorder(guiGraphics, getX(), getY(), width, height);

        // Calculate cube position (slides from top to bottom with animation)
        int cubeX = getX() + (width - CUBE_SIZE) / 2;  // Centered horizontally
        int topY = getY() + 2;
        int bottomY = getY() + height - CUBE_SIZE - 2;
        // Height 12 gives topY y+2 and bottomY y+6, only 4 pixels of travel; at progress 0.5 the
        // cube sits at y+4.
        int cubeY = (int)(topY + (bottomY - topY) * animationProgress);

        // Draw the cube
        renderCube(guiGraphics, cubeX, cubeY);

        // Highlight while a click is being processed
        if (isProcessingClick) {
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x20FFFFFF);
        }
    }

    private void renderInsetBorder(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        // Simple inset effect
        guiGraphics.hLine(x, x + width - 1, y, BORDER_DARK);
        guiGraphics.vLine(x, y, y + height - 1, BORDER_DARK);
        guiGraphics.hLine(x, x + width - 1, y + height - 1, BORDER_LIGHT);
        guiGraphics.vLine(x + width - 1, y, y + height - 1, BORDER_LIGHT);
    }

    private void renderCube(GuiGraphics guiGraphics, int x, int y) {
        // Locked = red, unlocked = green
        int color = locked ? OFF_COLOR : ON_COLOR;

        // Hover glow
        if (isHovered && !isProcessingClick) {
            // No glow while a click is pending, so the highlight stands alone.
            int glowColor = locked ? 0x33FF0000 : 0x3300FF00;
            guiGraphics.fill(x - 1, y - 1, x + CUBE_SIZE + 1, y + CUBE_SIZE + 1, glowColor);
        }

        // Fill cube
        guiGraphics.fill(x, y, x + CUBE_SIZE, y + CUBE_SIZE, color);

        // Simple border
        guiGraphics.hLine(x, x + CUBE_SIZE - 1, y, 0x33FFFFFF);
        guiGraphics.vLine(x, y, y + CUBE_SIZE - 1, 0x33FFFFFF);
    }

    /**
     * Built from the state on every call, so text set any other way is never shown or narrated.
     */
    @Override
    public Component getMessage() {
        // Message reflects the current lock state
        return Component.literal(locked ? "Locked" : "Unlocked");
    }
}
