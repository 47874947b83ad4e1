/*
 * Shows one chosen entry of an integer option list in a closed box and, when opened, up to five
 * rows beneath it that scroll by wheel, track click or thumb drag. renderWidget draws only the
 * closed box; the list is drawn only through renderDropdownOverlay, which the owning screen calls
 * after the other widgets. Row height, visible count and thumb size are recomputed the same way in
 * rendering and in every mouse handler, so these formulas must change together. Labels come from
 * displayFunction and optional block icons from iconProvider. Choosing a row updates selectedIndex
 * and the label and passes the option value to onSelectionChange, while updateOptions swaps the
 * contents without any callback.
 */
package com.valdetia.mechtrowel.gui.widget;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A dropdown selection widget for palettes.
 * Supports:
 * - Optional icon rendering on left
 * - Clickable options list with hover effects
 * - Custom scrollbar for lists with >5 items
 * - Mouse wheel scrolling when list is open
 * - Visual states: normal, hovered, selected
 */
public class PaletteDropdown extends AbstractWidget {
    /**
     * Shared by the drawing code and the mouse handlers to turn pixel positions into rows and
     * scroll offsets.
     */
    private static final int ITEM_HEIGHT = 20;
    private static final int MAX_VISIBLE_ITEMS = 5;
    private static final int SCROLLBAR_WIDTH = 6;
    
    // Colors
    private static final int SLOT_BG = 0xFF3C3C3C;  // Dark gray slot background
    private static final int BORDER_DARK = 0xFF1E1E1E;  // Dark border (top/left)
    private static final int BORDER_LIGHT = 0xFF5A5A5A;  // Light border (bottom/right)
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int DROPDOWN_BG = 0xFF2C2C2C;  // Opaque dropdown background
    private static final int HOVER_COLOR = 0xFF4C4C4C;
    private static final int SELECTED_HIGHLIGHT = 0x40FFFFFF;
    
    /**
     * Stored as given and cleared and refilled in place by updateOptions, so the caller's list
     * must be mutable.
     */
    private final List<Integer> options;
    private final Function<Integer, Component> displayFunction;
    private final Consumer<Integer> onSelectionChange;
    private Function<Integer, BlockState> iconProvider;
    /**
     * An index into options, not an option value; an out-of-range index leaves the label as it was
     * and draws no closed-box icon.
     */
    private int selectedIndex;
    
    private boolean isOpen = false;
    private int scrollOffset = 0;
    /**
     * Recomputed by renderDropdown each frame, -1 when the pointer is over no row.
     */
    private int hoveredIndex = -1;
    private boolean isDraggingScrollbar = false;
    /**
     * Distance from the thumb top to the grab point, so dragging keeps the thumb under the cursor
     * instead of snapping its top to it.
     */
    private int scrollbarDragOffset = 0;
    private boolean needsFullRefresh = false;
    
    public PaletteDropdown(int x, int y, int width, int height,
                          List<Integer> options, int initialSelection,
                          Function<Integer, Component> displayFunction,
                          Consumer<Integer> onSelectionChange) {
        super(x, y, width, height, Component.empty());
        this.options = options;
        this.displayFunction = displayFunction;
        this.onSelectionChange = onSelectionChange;
        this.selectedIndex = initialSelection;
        
        updateMessage();
    }
    
    private void updateMessage() {
        // With an out-of-range index the previous message stays, which after construction is the
        // empty component.
        if (selectedIndex >= 0 && selectedIndex < options.size()) {
            setMessage(displayFunction.apply(options.get(selectedIndex)));
        }
    }
    
    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        
        // Background with inset 3D effect
        graphics.fill(getX(), getY(), getX() + width, getY() + height, SLOT_BG);
        
        // Inset border - dark on top/left, light on bottom/right (like a pressed slot)
        renderInsetBorder(graphics, getX(), getY(), width, height);
        
        // Semi-transparent hover overlay
        if (mouseX >= getX() && mouseX < getX() + width && 
            mouseY >= getY() && mouseY < getY() + height && !isOpen) {
            // The hover tint is suppressed while open so the box does not look pressable while the
            // list is shown.
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0x20FFFFFF);
        }
        
        // Text (with small padding for inset effect)
        Component text = getMessage();
        int textX = getX() + 6;
        // Vertically centers 8-px-tall text; with a height of 20 it sits 6 px below the top.
        int textY = getY() + (height - 8) / 2;
        
        // Render icon if provider is available
        int iconOffset = 0;
        if (iconProvider != null && selectedIndex >= 0 && selectedIndex < options.size()) {
            BlockState iconBlock = iconProvider.apply(options.get(selectedIndex));
            if (iconBlock != null) {
                graphics.pose().pushPose();
                graphics.pose().translate(textX, getY() + 2, 0);
                graphics.pose().scale(0.95f, 0.95f, 0.95f);
                graphics.renderItem(new ItemStack(iconBlock.getBlock()), 0, 0);
                graphics.pose().popPose();
                // When an icon is drawn the label moves 20 px right, just past the roughly 15 px
                // scaled item.
                iconOffset = 20;  // Space for icon
            }
        }
        
        graphics.drawString(Minecraft.getInstance().font, text, textX + iconOffset, textY, TEXT_COLOR, false);
        
        // Arrow indicator
        int arrowX = getX() + width - 14;
        int arrowY = getY() + height / 2 - 2;
        // The arrow reflects the open state: up while open, down while closed.
        graphics.drawString(Minecraft.getInstance().font, isOpen ? "▲" : "▼", arrowX, arrowY, TEXT_COLOR, false);
    }
    
    /**
     * Draws a one-pixel frame on the outermost pixels, dark on top and left and light on bottom
     * and right.
     */
    private void renderInsetBorder(GuiGraphics graphics, int x, int y, int w, int h) {
        // Top border (dark)
        graphics.hLine(x, x + w - 1, y, BORDER_DARK);
        // Left border (dark)
        graphics.vLine(x, y, y + h - 1, BORDER_DARK);
        // Bottom border (light)
        graphics.hLine(x, x + w - 1, y + h - 1, BORDER_LIGHT);
        // Right border (light)
        graphics.vLine(x + w - 1, y, y + h - 1, BORDER_LIGHT);
    }
    
    /**
     * Renders the dropdown overlay. Must be called AFTER all other widgets are rendered
     * to ensure the overlay appears on top.
     */
    public void renderDropdownOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        // Nothing else draws the list, so an owner that never calls this gets a dropdown that
        // opens invisibly.
        if (!visible || !isOpen) return;
        
        renderDropdown(graphics, mouseX, mouseY);
    }
    
    private void renderDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        // The list sits directly under the box, so mouse handlers use the same origin.
        int dropdownY = getY() + height;
        // Three options give a 60-px list; twelve are capped at five rows, 100 px.
        int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
        int dropdownHeight = visibleItems * ITEM_HEIGHT;
        
        boolean needsScrollbar = options.size() > MAX_VISIBLE_ITEMS;
        int dropdownWidth = needsScrollbar ? (width) : width;
        
        // Opaque background with slight shadow
        graphics.fill(getX() - 2, dropdownY - 2, getX() + dropdownWidth + 2, 
                     dropdownY + dropdownHeight + 2, 0xCC000000);
        graphics.fill(getX(), dropdownY, getX() + dropdownWidth, dropdownY + dropdownHeight, DROPDOWN_BG);
        
        // Dropdown border (inset style to match main box)
        graphics.vLine(getX(), dropdownY, dropdownY + dropdownHeight, BORDER_DARK);
        graphics.vLine(getX() + dropdownWidth - 1, dropdownY, dropdownY + dropdownHeight, BORDER_LIGHT);
        graphics.hLine(getX(), getX() + dropdownWidth, dropdownY + dropdownHeight - 1, BORDER_LIGHT);
        
        // Reset before the loop so leaving the list clears the hover on the next frame.
        hoveredIndex = -1;
        
        for (int i = 0; i < visibleItems; i++) {
            // scrollOffset slides the five-row window; the break stops early if fewer options
            // remain past the offset than there are rows.
            int optionIndex = i + scrollOffset;
            if (optionIndex >= options.size()) break;
            
            int itemY = dropdownY + i * ITEM_HEIGHT;
            // With a scrollbar, rows stop short of it so hover and selection never overlap the
            // scrollbar column.
            int itemWidth = needsScrollbar ? width - SCROLLBAR_WIDTH : width;
            
            // Hover highlight
            if (mouseX >= getX() && mouseX < getX() + itemWidth && 
                mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                hoveredIndex = optionIndex;
                graphics.fill(getX(), itemY, getX() + itemWidth, itemY + ITEM_HEIGHT, HOVER_COLOR);
            }
            
            // Selected highlight
            if (optionIndex == selectedIndex) {
                // The inset highlight appears only when the selected option lies inside the
                // visible window.
                graphics.fill(getX() + 2, itemY + 2, getX() + itemWidth - 2, itemY + ITEM_HEIGHT - 2, SELECTED_HIGHLIGHT);
            }
            
            // Text (with small padding for inset effect)
            Component itemText = displayFunction.apply(options.get(optionIndex));
            int itemTextX = getX() + 6;
            int itemTextY = itemY + 6;
            
            // Render icon if provider is available
            int iconOffset = 0;
            if (iconProvider != null) {
                BlockState iconBlock = iconProvider.apply(options.get(optionIndex));
                if (iconBlock != null) {
                    graphics.pose().pushPose();
                    graphics.pose().translate(itemTextX, itemY + 2, 0);
                    graphics.pose().scale(0.95f, 0.95f, 0.95f);
                    graphics.renderItem(new ItemStack(iconBlock.getBlock()), 0, 0);
                    graphics.pose().popPose();
                    iconOffset = 20;  // Space for icon
                }
            }
            
            graphics.drawString(Minecraft.getInstance().font, itemText, itemTextX + iconOffset, itemTextY, TEXT_COLOR, false);
            
            // Item separator lines (subtle) on all items except the last
            if (i < visibleItems - 1) {
                graphics.hLine(getX() + 2, getX() + itemWidth - 2, itemY + ITEM_HEIGHT - 1, BORDER_DARK);
            }
        }
        
        // Render scrollbar if needed (inset style matching main box)
        if (needsScrollbar) {
            renderScrollbar(graphics, mouseX, mouseY, dropdownY, dropdownHeight);
        }
    }
    
    private void renderScrollbar(GuiGraphics graphics, int mouseX, int mouseY, int dropdownY, int dropdownHeight) {
        int scrollbarX = getX() + width - SCROLLBAR_WIDTH;
        
        // Scrollbar background with inset border matching main box
        graphics.fill(scrollbarX, dropdownY, getX() + width, dropdownY + dropdownHeight, BORDER_DARK);
        graphics.vLine(scrollbarX - 1, dropdownY, dropdownY + dropdownHeight, BORDER_DARK);
        
        // Calculate scrollbar handle position and size
        int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
        // Thumb position runs from 0 at the first offset to 1 at maxScroll, for example 12 options
        // give maxScroll 7 and offset 7 gives 1.
        float scrollPercentage = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        
        // With 12 options, 100 × 5 / 12 = 41 px; with many options the 20-px floor keeps the thumb
        // grabbable.
        int handleHeight = Math.max(20, (dropdownHeight * MAX_VISIBLE_ITEMS) / options.size());
        // The thumb travels over the track minus its own height, so at 41 px and full scroll its
        // top is 59 px down and its bottom meets the list bottom.
        int handleY = dropdownY + (int) ((dropdownHeight - handleHeight) * scrollPercentage);
        
        // Handle with dynamic brightness
        boolean isHoveringScrollbar = mouseX >= scrollbarX && mouseX < getX() + width && 
                                      mouseY >= handleY && mouseY < handleY + handleHeight;
        // Brighter handle while hovered or dragged
        int handleColor = (isDraggingScrollbar || isHoveringScrollbar) ? 0xFF6A6A6A : 0xFF4A4A4A;
        graphics.fill(scrollbarX + 1, handleY, getX() + width - 1, handleY + handleHeight, handleColor);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        
        // Only the left button is handled; other buttons return false.
        if (button == 0) {  // Left click
            // Check dropdown options click first (before closing dropdown)
            if (isOpen) {
                int dropdownY = getY() + height;
                int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
                boolean needsScrollbar = options.size() > MAX_VISIBLE_ITEMS;
                int itemWidth = needsScrollbar ? width - SCROLLBAR_WIDTH : width;
                
                // Check scrollbar drag
                if (needsScrollbar && mouseX >= getX() + width - SCROLLBAR_WIDTH && mouseX < getX() + width) {
                    int dropdownHeight = visibleItems * ITEM_HEIGHT;
                    int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
                    float scrollPercentage = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
                    int handleHeight = Math.max(20, (dropdownHeight * MAX_VISIBLE_ITEMS) / options.size());
                    int handleY = dropdownY + (int) ((dropdownHeight - handleHeight) * scrollPercentage);
                    
                    if (mouseY >= handleY && mouseY < handleY + handleHeight) {
                        isDraggingScrollbar = true;
                        // Grab offset; mouseDragged subtracts it to find the new thumb top.
                        scrollbarDragOffset = (int) mouseY - handleY;
                        return true;
                    } else if (mouseY >= dropdownY && mouseY < dropdownY + dropdownHeight) {
                        // Click on scrollbar track
                        float clickPosition = (float) (mouseY - dropdownY) / dropdownHeight;
                        scrollOffset = Mth.clamp((int) (clickPosition * (maxScroll + 1)), 0, maxScroll);
                        return true;
                    }
                }
                
                // Check option selection
                if (mouseX >= getX() && mouseX < getX() + itemWidth && 
                    mouseY >= dropdownY && mouseY < dropdownY + visibleItems * ITEM_HEIGHT) {
                    // A click 45 px below the list top is row 2, and at offset 3 that is option
                    // index 5.
                    int clickedIndex = (int) ((mouseY - dropdownY) / ITEM_HEIGHT) + scrollOffset;
                    if (clickedIndex >= 0 && clickedIndex < options.size()) {
                        selectedIndex = clickedIndex;
                        updateMessage();
                        // The callback receives the option value, not its index.
                        onSelectionChange.accept(options.get(selectedIndex));
                        isOpen = false;
                        return true;
                    }
                }
                
                // Click outside options - close dropdown
                isOpen = false;
                return true;
            }
            
            // Check if clicked on dropdown button
            if (mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height) {
                // scrollOffset is not reset, so the list reopens where it was last scrolled.
                isOpen = true;
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!visible) return false;
        
        // Only a thumb press in mouseClicked sets the flag, so drags started elsewhere do nothing.
        if (isDraggingScrollbar && button == 0) {
            int dropdownY = getY() + height;
            int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
            int dropdownHeight = visibleItems * ITEM_HEIGHT;
            int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
            int handleHeight = Math.max(20, (dropdownHeight * MAX_VISIBLE_ITEMS) / options.size());
            
            int newHandleY = (int) mouseY - scrollbarDragOffset;
            // With a 41-px thumb the run is 59 px; a thumb top 30 px down gives 30 / 59 ≈ 0.51 and
            // an offset of 3 at maxScroll 7. max(1, …) keeps the divisor positive.
            float scrollPercentage = (float) (newHandleY - dropdownY) / Math.max(1, dropdownHeight - handleHeight);
            scrollOffset = Mth.clamp((int) (scrollPercentage * maxScroll), 0, maxScroll);
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        
        if (button == 0) {
            // Every left release ends a drag and is reported as handled, even when no drag was in
            // progress.
            isDraggingScrollbar = false;
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible || !isOpen) return false;
        
        // Wheel scrolling applies only when there are more than five options and the pointer is
        // over the list.
        if (options.size() > MAX_VISIBLE_ITEMS) {
            int dropdownY = getY() + height;
            int visibleItems = Math.min(options.size(), MAX_VISIBLE_ITEMS);
            int dropdownHeight = visibleItems * ITEM_HEIGHT;
            
            if (mouseX >= getX() && mouseX < getX() + width && 
                mouseY >= dropdownY && mouseY < dropdownY + dropdownHeight) {
                int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
                // One row per wheel event: a positive scrollY moves toward the start, any other
                // value moves toward the end.
                int scrollAmount = scrollY > 0 ? -1 : 1;
                scrollOffset = Mth.clamp(scrollOffset + scrollAmount, 0, maxScroll);
                return true;
            }
        }
        
        return false;
    }
    
    public void updateOptions(List<Integer> newOptions, int newSelectedIndex) {
        // Check if anything changed
        boolean optionsChanged = !this.options.equals(newOptions);
        boolean selectionChanged = this.selectedIndex != newSelectedIndex;
        
        if (optionsChanged || selectionChanged) {
            int oldScrollOffset = this.scrollOffset;
            // Refills the list given to the constructor rather than keeping the new list object.
            this.options.clear();
            this.options.addAll(newOptions);
            this.selectedIndex = newSelectedIndex;
            
            // Try to maintain the same scroll position, but clamp it to valid bounds
            int maxScroll = Math.max(0, options.size() - MAX_VISIBLE_ITEMS);
            // The offset is kept where possible: offset 6 with eight new options gives maxScroll
            // 3, so it drops to 3.
            this.scrollOffset = Math.min(oldScrollOffset, maxScroll);
            
            // Only the label is refreshed; onSelectionChange is not called and the open state is
            // unchanged.
            updateMessage();
        }
    }
    
    public boolean isOpen() {
        return isOpen;
    }
    
    public void close() {
        // Closes without a callback and leaves any scrollbar drag flag as it is.
        isOpen = false;
    }
    
    public void setIconProvider(Function<Integer, BlockState> iconProvider) {
        // Can be set after construction; null turns icons off in both the box and the list.
        this.iconProvider = iconProvider;
    }
    
    /**
     * Refreshes the displayed text of the current selection.
     */
    public void refreshDisplay() {
        // The label is cached in the widget's message, so this is needed when displayFunction
        // would now give different text for the same option.
        updateMessage();
    }
    
    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
