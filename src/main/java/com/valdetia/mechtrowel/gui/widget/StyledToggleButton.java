package com.valdetia.mechtrowel.gui.widget;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Toggle button with two variants:
 * 1. Momentary - single click action (no animation)
 * 2. On/Off toggle - click toggles state with animated vertical cube on the right
 * 
 * Design:
 * Slot background with inset border.
 * Cube slides vertically within the track when toggled.
 */
public class StyledToggleButton extends Button {

    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int BORDER_LIGHT = 0xFF5A5A5A;
    private static final int TEXT_COLOR = 0xFFFFFF;
    /**
     * Taken from the given width, not added to it; the label area shrinks by this much.
     */
    private static final int TOGGLE_WIDTH = 8;
    private static final int CUBE_SIZE = 4;
    
    // Cube colors
    private static final int ON_COLOR = 0xFF4CAF50;    // Green when toggled on
    private static final int OFF_COLOR = 0xFFF44336;   // Red when toggled off

    private final boolean isToggle;
    private boolean toggled;
    private final Consumer<Boolean> onToggle;
    private final Runnable onClick;
    private float animationProgress = 0.0f;

    /**
     * Creates a toggle button (On/Off with animated cube)
     */
    public StyledToggleButton(int x, int y, int width, int height, Component text,
                             boolean initialState, Consumer<Boolean> onToggle) {
        // Flips first, then passes the new state, so isToggled() inside the callback already
        // matches the argument.
        super(x, y, width, height, text, button -> {
            StyledToggleButton stb = (StyledToggleButton) button;
            stb.toggled = !stb.toggled;
            if (stb.onToggle != null) {
                stb.onToggle.accept(stb.toggled);
            }
        }, DEFAULT_NARRATION);
        this.isToggle = true;
        this.toggled = initialState;
        this.animationProgress = initialState ? 1.0f : 0.0f;
        this.onToggle = onToggle;
        this.onClick = null;
    }

    /**
     * Creates a momentary button (single click, no animation)
     */
    public StyledToggleButton(int x, int y, int width, int height, Component text, Runnable onClick) {
        // With a null onClick the button does nothing when pressed.
        super(x, y, width, height, text, button -> {
            if (((StyledToggleButton) button).onClick != null) {
                ((StyledToggleButton) button).onClick.run();
            }
        }, DEFAULT_NARRATION);
        this.isToggle = false;
        this.toggled = false;
        this.onToggle = null;
        this.onClick = onClick;
    }

    /**
     * Ignored for momentary buttons, which always report false. Does not call onToggle; the cube
     * animates to the new spot rather than snapping.
     */
    public void setToggled(boolean toggled) {
        if (isToggle) {
            this.toggled = toggled;
        }
    }

    public boolean isToggled() {
        return toggled;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // Update animation
        if (isToggle) {
            // Advances per rendered frame, not per unit of time: 0.2 a frame takes 5 frames from 0
            // to 1, faster at higher frame rates. The min/max clamp lands exactly on the target so
            // the != check stops.
            float targetProgress = toggled ? 1.0f : 0.0f;
            if (animationProgress != targetProgress) {
                float animSpeed = 0.2f;
                if (animationProgress < targetProgress) {
                    animationProgress = Math.min(animationProgress + animSpeed, targetProgress);
                } else {
                    animationProgress = Math.max(animationProgress - animSpeed, targetProgress);
                }
            }
        }

        // Calculate button width (make room for toggle indicator if needed)
        int buttonWidth = isToggle ? width - TOGGLE_WIDTH : width;

        // Draw slot background
        guiGraphics.fill(getX(), getY(), getX() + buttonWidth, getY() + height, SLOT_BG);

        // Draw inset border
        renderInsetBorder(guiGraphics, getX(), getY(), buttonWidth, height);

        // Hover effect
        if (isHovered) {
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + buttonWidth - 1, getY() + height - 1, 0x20FFFFFF);
        }

        // Draw centered text
        Component displayText = this.getMessage();
        int textWidth = Minecraft.getInstance().font.width(displayText);
        // Centred within the label area only, not over the track.
        int textX = getX() + (buttonWidth - textWidth) / 2;
        int textY = getY() + (height - 8) / 2;

        guiGraphics.drawString(Minecraft.getInstance().font, displayText, textX, textY, TEXT_COLOR, false);

        // Draw toggle indicator on the right side (for toggle buttons only)
        if (isToggle) {
            renderToggleIndicator(guiGraphics, getX() + buttonWidth, getY(), TOGGLE_WIDTH, height);
        }

        // Disabled overlay
        if (!active) {
            // Covers the full width, track included.
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
        }
    }

    private void renderInsetBorder(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.hLine(x, x + width - 1, y, BORDER_DARK);
        guiGraphics.vLine(x, y, y + height - 1, BORDER_DARK);
        guiGraphics.hLine(x, x + width - 1, y + height - 1, BORDER_LIGHT);
        guiGraphics.vLine(x + width - 1, y, y + height - 1, BORDER_LIGHT);
    }

    private void renderToggleIndicator(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Draw the track (background)
        guiGraphics.fill(x, y, x + w, y + h, SLOT_BG);
        renderInsetBorder(guiGraphics, x, y, w, h);

        // Calculate cube position (slides from top to bottom with animation)
        int cubeX = x + (w - CUBE_SIZE) / 2;  // Centered horizontally
        int topY = y + 2;
        int bottomY = y + h - CUBE_SIZE - 2;
        // Height 20 gives topY y+2 and bottomY y+14; at progress 0.5 the cube sits at y+8. The
        // cast truncates.
        int cubeY = (int)(topY + (bottomY - topY) * animationProgress);

        // Draw the cube
        renderCube(guiGraphics, cubeX, cubeY);
    }

    private void renderCube(GuiGraphics guiGraphics, int x, int y) {
        // Colour follows the state at once while the position is still sliding.
        int color = toggled ? ON_COLOR : OFF_COLOR;

        // Hover glow
        if (isHovered) {
            int glowColor = toggled ? 0x3300FF00 : 0x33FF0000;
            // One pixel larger than the cube on every side.
            guiGraphics.fill(x - 1, y - 1, x + CUBE_SIZE + 1, y + CUBE_SIZE + 1, glowColor);
        }

        // Fill cube
        guiGraphics.fill(x, y, x + CUBE_SIZE, y + CUBE_SIZE, color);

        // Simple border
        guiGraphics.hLine(x, x + CUBE_SIZE - 1, y, 0x33FFFFFF);
        guiGraphics.vLine(x, y, y + CUBE_SIZE - 1, 0x33FFFFFF);
    }
}
