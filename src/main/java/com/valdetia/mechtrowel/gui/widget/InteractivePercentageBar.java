/*
 * Draws a small bar for a 0–100 value that can be changed by mouse wheel, by typing into an edit
 * box, or frozen by a right-click lock. The EditBox built in the constructor overlays the bar only
 * while isTextInputMode is set: startTextInput opens it, Enter commits through finishTextInput,
 * and Escape or locking leave through cancelTextInput. Rendering, drag, key and character events
 * reach the box only in that mode. Scroll and typed values are clamped to 1–100 and reported
 * through onPercentageChanged only when they differ from the current value, while setPercentage
 * accepts 0 and reports nothing.
 */
package com.valdetia.mechtrowel.gui.widget;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Interactive percentage widget.
 * Displays a percentage value as a gradient-colored bar with text overlay.
 * 
 * Controls:
 * - Mouse scroll: Adjust percentage (Shift: ±1, normal: ±5)
 * - Left click: Enter text input mode for typed entry
 * - Right click: Toggle locked/unlocked state
 */
public class InteractivePercentageBar extends AbstractWidget {
    /**
     * Both constructors pass this constant, not their width argument, to the superclass, and
     * getWidth returns it, so every bar has this fixed size.
     */
    private static final int WIDTH = 22;
    private static final int HEIGHT = 10;
    
    private static final int TRACK_DARK = 0xFF2A2A2A;
    private static final int TRACK_SHADOW = 0xFF1A1A1A;
    private static final int TRACK_MAIN = 0xFF4A4A4A;
    
    private static final int FILL_HIGHLIGHT = 0x44FFFFFF;
    private static final int FILL_SHADOW = 0x44000000;
    
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_SHADOW = 0xFF000000;
    
    private static final int HOVER_OVERLAY = 0x22FFFFFF;
    private static final int BAR_COLOR_LOCKED = 0xFFAA55FF;
    
    private int percentage = 0;
    private boolean locked = false;
    private boolean isTextInputMode = false;

    /**
     * Called without a null check on every user change, so it must be non-null.
     */
    private final Consumer<Integer> onPercentageChanged;
    /**
     * Null when the five-argument constructor is used; mouseClicked checks before calling it.
     */
    private final Consumer<Boolean> onLockToggled;
    private EditBox textInput;
    private final Screen parentScreen;

    
    public InteractivePercentageBar(int x, int y, int width, Screen parentScreen, Consumer<Integer> onPercentageChanged) {
        this(x, y, width, parentScreen, onPercentageChanged, null);
    }
    
    public InteractivePercentageBar(int x, int y, int width, Screen parentScreen, 
                                   Consumer<Integer> onPercentageChanged, Consumer<Boolean> onLockToggled) {
        super(x, y, WIDTH, HEIGHT, Component.empty());
        this.onPercentageChanged = onPercentageChanged;
        this.onLockToggled = onLockToggled;
        this.parentScreen = parentScreen;
        
        // Create text input field (hidden by default)
        this.textInput = new EditBox(parentScreen.getMinecraft().font, x, y, WIDTH, HEIGHT, Component.empty());
        // Three digits allow up to 999, which finishTextInput clamps down to 100.
        this.textInput.setMaxLength(3);
        this.textInput.setValue("0");
        // Only digits pass, so a minus sign is rejected, but the box can still be emptied, which
        // finishTextInput handles as a parse failure.
        this.textInput.setFilter(s -> s.matches("\\d*")); // Only allow digits
        this.textInput.setVisible(false);
        
        this.visible = true;
    }
    
    /**
     * Set the percentage value directly.
     */
    public void setPercentage(int percentage) {
        // Unlike the user paths this allows 0 and fires no callback; the box is only resynced
        // outside text mode so digits being typed are not overwritten.
        this.percentage = Mth.clamp(percentage, 0, 100);
        if (!isTextInputMode) {
            this.textInput.setValue(String.valueOf(this.percentage));
        }
    }
    
    public int getPercentage() {
        return percentage;
    }
    
    /**
     * Set the locked state directly.
     */
    public void setLocked(boolean locked) {
        // Unlike a right-click, this neither closes an open edit box nor calls onLockToggled.
        this.locked = locked;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;
        
        // Only one of the two is drawn per frame, so the box fully replaces the bar while editing.
        if (isTextInputMode) {
            this.textInput.render(guiGraphics, mouseX, mouseY, partialTick);
        } else {
            renderBar(guiGraphics);
        }
    }
    
    private void renderBar(GuiGraphics guiGraphics) {
        // Flat background box
        guiGraphics.fill(getX(), getY(), getX() + WIDTH, getY() + HEIGHT, TRACK_DARK);
        
        // Inner shadow on top and left edges
        guiGraphics.hLine(getX() + 1, getX() + WIDTH - 2, getY() + 1, TRACK_SHADOW);
        guiGraphics.vLine(getX() + 1, getY() + 1, getY() + HEIGHT - 2, TRACK_SHADOW);
        
        // Draw track background (main flat fill)
        int trackX = getX() + 2;
        int trackY = getY() + 2;
        int trackW = WIDTH - 4;
        // The track starts 2 px inside the frame and is 7 px tall, leaving the bottom row of the
        // dark frame visible.
        int trackH = HEIGHT - 3;
        guiGraphics.fill(trackX, trackY, getX() + WIDTH - 1, trackY + trackH, TRACK_MAIN);
        
        // Render fill if percentage > 0
        if (percentage > 0) {
            // Fill is trackW (18) scaled by the value with integer division: 50 gives 9, 100 gives
            // 18, and 3 gives 54 / 100 = 0, which max raises to 1 so any nonzero value shows a
            // column.
            int fillWidth = Math.max(1, (trackW * percentage) / 100);
            
            // Flat color based on locked state or gradient
            int barColor;
            // A locked bar uses the fixed purple instead of the value-based gradient.
            if (locked) {
                barColor = BAR_COLOR_LOCKED;
            } else {
                barColor = calculateGradientColor(percentage);
            }
            
            // Fill bar - flat rectangle from left
            guiGraphics.fill(trackX, trackY, trackX + fillWidth, trackY + trackH, barColor);
            
            // Subtle highlight on top edge of fill
            guiGraphics.hLine(trackX, trackX + fillWidth - 1, trackY, FILL_HIGHLIGHT);
            
            // Subtle shadow on bottom edge of fill
            guiGraphics.hLine(trackX, trackX + fillWidth - 1, trackY + trackH - 1, FILL_SHADOW);
            
            // Highlight on right edge of fill region (if not 100%)
            if (fillWidth > 1 && percentage < 100) {
                // The edge highlight is skipped at 100, where the fill spans the track, and at one
                // column, where it would cover the whole fill.
                guiGraphics.vLine(trackX + fillWidth - 1, trackY, trackY + trackH - 1, FILL_HIGHLIGHT);
            }
        }
        
        // Locked indicator - small inner border
        if (locked) {
            // Half-transparent purple strips on the outer left and right columns mark the locked
            // state even when the value is 0.
            guiGraphics.fill(getX(), getY(), getX() + 1, getY() + HEIGHT, 0x88AA55FF);
            guiGraphics.fill(getX() + WIDTH - 1, getY(), getX() + WIDTH, getY() + HEIGHT, 0x88AA55FF);
        }
        
        // Hover highlight - flat overlay
        if (this.isHovered()) {
            guiGraphics.fill(getX(), getY(), getX() + WIDTH, getY() + HEIGHT, HOVER_OVERLAY);
        }
        
        // Centered text with drop shadow
        String text = String.valueOf(percentage);
        // Centers the number with integer division; for example a 12-px-wide "100" starts at x +
        // 5.
        int textX = getX() + (WIDTH - parentScreen.getMinecraft().font.width(text)) / 2;
        int textY = getY() + 1;
        
        // The shadow is drawn first and 1 px down-right so the white text lands on top of it.
        guiGraphics.drawString(parentScreen.getMinecraft().font, text, textX + 1, textY + 1, TEXT_SHADOW, false);
        guiGraphics.drawString(parentScreen.getMinecraft().font, text, textX, textY, TEXT_COLOR, false);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.visible || !this.active) return false;
        
        if (this.isMouseOver(mouseX, mouseY)) {
            // Left-clicking again while already editing restarts entry and reloads the current
            // value, discarding typed digits; a left-click on a locked bar falls through below.
            if (button == 0 && !locked) {  // Left click - start text entry only if unlocked
                startTextInput();
                return true;
            } else if (button == 1) {  // Right click - toggle locked state
                locked = !locked;
                if (locked) cancelTextInput(); // a locked bar takes no typed value
                if (onLockToggled != null) {
                    onLockToggled.accept(locked);
                }
                return true;
            }
        }
        
        // Handle clicks in text input mode
        if (isTextInputMode) {
            return this.textInput.mouseClicked(mouseX, mouseY, button);
        }
        
        return false;
    }
    
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isTextInputMode) {
            return this.textInput.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return false;
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.visible || !this.active || locked) return false;
        
        if (this.isMouseOver(mouseX, mouseY) && !isTextInputMode) {
            // Scroll wheel adjusts percentage
            boolean shiftHeld = Screen.hasShiftDown();
            int step = shiftHeld ? 1 : 5;
            // signum makes every notch one step whatever its size, so a scroll of 3.0 moves by the
            // same amount as 1.0.
            int direction = (int) Math.signum(scrollY);
            
            // With a step of 5, 3 scrolled down gives -2 and clamps to 1, and 98 scrolled up gives
            // 100; a value of 0 from setPercentage jumps to at least 1 in either direction.
            int newPercentage = Mth.clamp(percentage + (direction * step), 1, 100);  // Min 1, never 0
            if (newPercentage != percentage) {
                percentage = newPercentage;
                onPercentageChanged.accept(percentage);
            }
            // The scroll is consumed even when the clamp leaves the value unchanged.
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isTextInputMode) {
            // Enter and Escape are handled before the box sees them; every other key is forwarded
            // to it.
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                finishTextInput();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelTextInput();
                return true;
            }
            return this.textInput.keyPressed(keyCode, scanCode, modifiers);
        }
        return false;
    }
    
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (isTextInputMode) {
            return this.textInput.charTyped(codePoint, modifiers);
        }
        return false;
    }
    
    /**
     * Calculate gradient color from red (0%) to yellow (50%) to green (100%)
     */
    private int calculateGradientColor(int percentage) {
        // At 25 the ratio is 0.25, so red stays 255 and green is 127; at 75 red falls to 127 and
        // green stays 255; both are 255 at 50.
        float ratio = percentage / 100.0f;
        int r, g;
        
        if (ratio <= 0.5f) {
            // Red to yellow
            r = 255;
            g = (int) (255 * (ratio * 2));
        } else {
            // Yellow to green
            r = (int) (255 * (2.0f - ratio * 2));
            g = 255;
        }
        
        // Alpha is forced opaque and blue is always zero.
        return 0xFF000000 | (r << 16) | (g << 8);
    }
    
    private void startTextInput() {
        isTextInputMode = true;
        // Each entry starts from the current value, not from what was last typed.
        textInput.setValue(String.valueOf(percentage));
        textInput.setVisible(true);
        textInput.setFocused(true);
        textInput.setPosition(getX(), getY());
        textInput.setSize(WIDTH, HEIGHT);
        // Select all text immediately
        textInput.setHighlightPos(0);
        textInput.setCursorPosition(textInput.getValue().length());
    }
    
    private void finishTextInput() {
        try {
            // An empty box makes parseInt throw, which lands in the catch below.
            int newPercentage = Integer.parseInt(textInput.getValue());
            // Typed 0 becomes 1 and typed 250 becomes 100; the callback fires only when the
            // clamped value differs from the current one.
            newPercentage = Mth.clamp(newPercentage, 1, 100);  // Min 1, never 0
            if (newPercentage != percentage) {
                percentage = newPercentage;
                onPercentageChanged.accept(percentage);
                // Update text input to match clamped value
                textInput.setValue(String.valueOf(percentage));
            }
        } catch (NumberFormatException e) {
            // Invalid input, restore previous value
            textInput.setValue(String.valueOf(percentage));
        }
        // Text mode is left whether the entry succeeded, was clamped, or failed to parse.
        cancelTextInput();
    }
    
    /**
     * Leaves the percentage untouched; whatever was typed stays in the hidden box until
     * startTextInput reloads it.
     */
    private void cancelTextInput() {
        isTextInputMode = false;
        textInput.setVisible(false);
        textInput.setFocused(false);
    }
    
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (textInput != null) {
            // The box is shown only when the bar is visible and currently editing, so hiding the
            // bar mid-edit also hides the box.
            textInput.setVisible(visible && isTextInputMode);
        }
    }
    
    @Override
    public void setY(int y) {
        super.setY(y);
        // textInput is null only before the constructor assigns it; otherwise the box follows the
        // bar so it opens at the bar's current position.
        if (textInput != null) {
            textInput.setY(y);
        }
    }
    
    @Override
    public void setX(int x) {
        super.setX(x);
        if (textInput != null) {
            textInput.setX(x);
        }
    }
    
    public boolean isInTextInputMode() {
        return isTextInputMode;
    }
    
    @Override
    public int getWidth() {
        return WIDTH;
    }
}
