/*
 * Radio-style buttons drawn as dark slots, plus a group class that keeps only one of them
 * selected. A click runs the Button press handler, which calls the group's select. That deselects
 * the previous button and selects the clicked one through setSelected. The onSelect callback fires
 * only when a button goes from unselected to selected. Each button holds a reference to its group,
 * set when the group adds it; a button with no group ignores clicks.
 */
package com.valdetia.mechtrowel.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Radio button with slot-style graphics.
 * Used in groups where only one can be selected.
 */
public class StyledRadioButton extends Button {

    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int BORDER_LIGHT = 0xFF5A5A5A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_COLOR_INACTIVE = 0xFF808080;
    private static final int ACTIVE_INDICATOR = 0xFF4CAF50;
    private static final int HOVER_OVERLAY = 0x20FFFFFF;

    private boolean selected;
    private final Consumer<StyledRadioButton> onSelect;
    private RadioButtonGroup group;

    public StyledRadioButton(int x, int y, int width, int height, Component text,
                            boolean initiallySelected, Consumer<StyledRadioButton> onSelect) {
        // Clicking a button that is already selected does nothing, so a click can never clear the
        // selection.
        super(x, y, width, height, text, button -> {
            StyledRadioButton radioButton = (StyledRadioButton) button;
            if (!radioButton.selected && radioButton.group != null) {
                radioButton.group.select(radioButton);
            }
        }, DEFAULT_NARRATION);
        this.selected = initiallySelected;
        this.onSelect = onSelect;
    }

    public void setGroup(RadioButtonGroup group) {
        this.group = group;
    }

    /**
     * Setting true twice fires onSelect once, and deselecting never fires it. Calling this
     * directly skips the group, so the group's selected field can then disagree with the buttons.
     */
    public void setSelected(boolean selected) {
        boolean wasSelected = this.selected;
        this.selected = selected;
        if (selected && !wasSelected && onSelect != null) {
            onSelect.accept(this);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // Draw slot background
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, SLOT_BG);

        // Draw inset border
        renderBorder(guiGraphics, getX(), getY(), width, height);

        // Draw selection indicator (green border when selected)
        if (selected) {
            renderSelectionBorder(guiGraphics, getX(), getY(), width, height);

            // Draw filled center for selected state
            guiGraphics.fill(getX() + 2, getY() + 2, getX() + width - 2, getY() + height - 2, 0x1A4CAF50);
        }

        // Hover effect
        if (isHovered && !selected) {
            // Hover only lightens unselected buttons; a selected one keeps its tinted fill.
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, HOVER_OVERLAY);
        }

        // Draw centered text
        Component displayText = this.getMessage();
        int textWidth = Minecraft.getInstance().font.width(displayText);
        int textX = getX() + (width - textWidth) / 2;
        // Centering assumes an 8-pixel glyph height: height 20 gives an offset of 6. Horizontally,
        // width 60 and text width 24 give x+18. Text wider than the button gets a negative offset
        // and spills past the left edge.
        int textY = getY() + (height - 8) / 2;
        int textColor = selected ? TEXT_COLOR : TEXT_COLOR_INACTIVE;

        guiGraphics.drawString(Minecraft.getInstance().font, displayText, textX, textY, textColor, false);

        // Disabled overlay
        if (!active) {
            // Drawn last, so the dark overlay covers the text and the selection marks too.
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
        }
    }

    /**
     * Dark top and left edges with light bottom and right edges give the sunken look. Using
     * width-1 keeps the lines inside the filled area.
     */
    private void renderBorder(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        // Inset effect
        guiGraphics.hLine(x, x + width - 1, y, BORDER_DARK);
        guiGraphics.vLine(x, y, y + height - 1, BORDER_DARK);
        guiGraphics.hLine(x, x + width - 1, y + height - 1, BORDER_LIGHT);
        guiGraphics.vLine(x + width - 1, y, y + height - 1, BORDER_LIGHT);
    }

    /**
     * Drawn one pixel inside the outer border, so the two borders sit side by side without
     * overlapping.
     */
    private void renderSelectionBorder(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        int green = ACTIVE_INDICATOR;
        // Draw inner green border
        guiGraphics.hLine(x + 1, x + width - 2, y + 1, green);
        guiGraphics.hLine(x + 1, x + width - 2, y + height - 2, green);
        guiGraphics.vLine(x + 1, y + 1, y + height - 2, green);
        guiGraphics.vLine(x + width - 2, y + 1, y + height - 2, green);
    }

    /**
     * Manager for mutually exclusive radio button groups.
     */
    public static class RadioButtonGroup {
        final List<StyledRadioButton> buttons = new ArrayList<>();
        private StyledRadioButton selected;

        /**
         * When several added buttons start selected, the last one wins. Earlier ones are switched
         * off without any callback, and onSelect is not fired for the added button. Adding the
         * same button twice puts it in the list twice.
         */
        public void add(StyledRadioButton button) {
            buttons.add(button);
            button.setGroup(this);
            if (button.isSelected()) {
                if (selected != null) {
                    selected.setSelected(false);
                }
                selected = button;
            }
        }

        public void select(StyledRadioButton button) {
            // Buttons never added to this group are ignored.
            if (!buttons.contains(button)) return;

            // Deselect previous
            if (selected != null && selected != button) {
                selected.setSelected(false);
            }

            // Select new
            selected = button;
            button.setSelected(true);
        }

        public StyledRadioButton getSelected() {
            return selected;
        }

        public void clear() {
            // Buttons keep their reference to this group. Their clicks still reach select, which
            // then returns early because the list is empty.
            buttons.clear();
            selected = null;
        }

        /**
         * Get the first button in the group, or null if the group is empty.
         */
        public StyledRadioButton getFirst() {
            return buttons.isEmpty() ? null : buttons.get(0);
        }
    }
}
