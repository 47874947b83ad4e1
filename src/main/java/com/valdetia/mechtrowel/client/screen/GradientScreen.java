/*
 * Client-side editor for the menu's GradientData: an ordered list of sized, coloured sections with
 * blend zones at each boundary, plus a position mode, an axis and optional start and end block
 * positions. Edits come from row buttons, text boxes, the hex colour dialog and handles dragged on
 * the preview bar. Each edit changes that GradientData in place and then calls sendUpdate, which
 * sends the whole object to the server. Drags are the exception: they send once, on release. The
 * layout switches to a compact variant when the scaled window is shorter than 322 pixels.
 */
package com.valdetia.mechtrowel.client.screen;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.widget.NoFocusButton;
import com.valdetia.mechtrowel.network.GradientUpdatePacket;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * State is split in two. GradientData is owned by the menu and edited in place. The screen keeps
 * its own UI state: list scroll, the open dropdown, the hex dialog, and drag and hover tracking.
 * Drag state is set in mouseClicked, used by mouseDragged and cleared in mouseReleased. Hover
 * state is refreshed every frame from renderBg. Row widgets capture section indexes, so any change
 * to the order or count of sections must be followed by updateSectionWidgets.
 */
public class GradientScreen extends AbstractContainerScreen<GradientMenu> {

    /**
     * Drawn at full size in renderBg: the standard texture in normal mode, the small one when
     * isCompactMode is set.
     */
    private static final ResourceLocation GRADIENT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "mechtrowel",
        "textures/gui/gradient_gui.png"
    );

    private static final ResourceLocation GRADIENT_TEXTURE_SMALL = ResourceLocation.fromNamespaceAndPath(
        "mechtrowel",
        "textures/gui/small_gradient_gui.png"
    );

    /**
     * Fixed width of the screen in GUI pixels. Every X constant below is an offset from leftPos
     * within this width.
     */
    private static final int GUI_WIDTH = 480;
    private static final int BASE_GUI_HEIGHT = 322;  // For 4 rows (not compact)
    private static final int SMALL_GUI_HEIGHT = 255; // Compact texture height
    /**
     * Used only as the fill colour of the hex colour dialog.
     */
    private static final int BG_COLOR = 0xFFC6C6C6;  // Match inventory background
    private static final int BORDER_LIGHT = 0xFFFFFFFF;
    private static final int BORDER_DARK = 0xFF555555;

    // Layout constants
    private static final int GRADIENT_PREVIEW_X = 20;
    // Width matches GUI content width (GUI_WIDTH - 40 for padding on each side)
    private static final int GRADIENT_PREVIEW_WIDTH = GUI_WIDTH - 40;
    /**
     * Section sizes map to pixels by multiplying their normalized fraction by the 440-pixel
     * preview width. The 80-pixel height holds the colour fills, the labels and the boundary
     * squares.
     */
    private static final int GRADIENT_PREVIEW_HEIGHT = 80;
    /**
     * The upper track starts TRACK_HEIGHT + TRACK_SPACING = 18 pixels above the preview top, and
     * the lower track starts 3 pixels below its bottom. Hover testing, click testing and diamond
     * drawing all derive handle Y from these two values, so the three must stay in agreement.
     */
    private static final int TRACK_HEIGHT = 15; // Height of handle tracks
    private static final int TRACK_SPACING = 3; // Spacing between track and preview area
    // Row positions (standard layout)
    // Layout: Preview -> Config Row 1 -> Config Row 2 -> Separator -> Section List -> Buttons
    private static final int PREVIEW_Y = 24;
    private static final int CONTENT_Y_ADJUST = -20;
    private static final int ROW1_Y = 131;           // Position modes (row 1)
    private static final int ROW2_Y = 156;           // Position inputs (row 2)
    private static final int SECTION_LIST_Y = 194;   // Section list

    // Compact GUI layout (255 height instead of 322)
    private static final int PREVIEW_Y_COMPACT = 21;
    private static final int CONTENT_Y_ADJUST_COMPACT = -19;
    private static final int ROW1_Y_COMPACT = 126;
    private static final int ROW2_Y_COMPACT = 151;      // Row 1 + 25 spacing
    private static final int SECTION_LIST_Y_COMPACT = 178;
    /**
     * Row pitch of the section list. Widget Y positions, maxScroll and every scroll step are built
     * from this 25-pixel unit.
     */
    private static final int SECTION_HEIGHT = 25;
    /**
     * Four rows of 25 pixels give the standard list height of 100 pixels, which
     * calculateVisibleSections applies outside compact mode.
     */
    private static final int MAX_VISIBLE_SECTIONS = 4; // Maximum visible before scrolling (not compact)
    private static final int BUTTON_HEIGHT = 20;

    // Section list constants
    private static final int LIST_X = 10;
    /**
     * The section list and both separators span from 10 to 470 within the 480-pixel screen.
     */
    private static final int LIST_WIDTH = GUI_WIDTH - 20;

    // Position mode controls (ROW1_Y)
    private static final int TAB_X = 10;
    private static final int TAB_WIDTH = 95;
    /**
     * The tabs sit side by side with 2-pixel gaps, at 10, 107 and 204, each 95 pixels wide.
     */
    private static final int TAB2_X = TAB_X + TAB_WIDTH + 2;
    private static final int TAB3_X = TAB2_X + TAB_WIDTH + 2;
    /**
     * The axis buttons are 45 pixels wide at 310, 360 and 410. That leaves 5-pixel gaps and ends
     * the row 25 pixels before the right edge.
     */
    private static final int AXIS_X = 310;
    private static final int AXIS_WIDTH = 45;
    private static final int AXIS2_X = 360;
    private static final int AXIS3_X = 410;

    // Relative mode inputs (ROW2_Y)
    private static final int DISTANCE_LABEL_X = 35;
    /**
     * Relative row layout: the DISTANCE caption is centred at 35, the box spans 65 to 130, BLOCKS
     * is centred at 155 and Set Current spans 190 to 270.
     */
    private static final int DISTANCE_INPUT_X = 65;
    private static final int DISTANCE_INPUT_WIDTH = 65;
    private static final int BLOCKS_LABEL_X = 155;
    private static final int SET_CURRENT_BUTTON_X = 190;

    // Absolute mode inputs (ROW2_Y)
    private static final int COORD_INPUT_WIDTH = 40;
    /**
     * Absolute row layout: each point has three 40-pixel boxes at a 43-pixel pitch, followed by a
     * 30-pixel Set button. The start group spans 42 to 204 and the end group 230 to 392.
     */
    private static final int START_X_INPUT_X = 42;
    private static final int START_Y_INPUT_X = 85;
    private static final int START_Z_INPUT_X = 128;
    private static final int START_SET_BUTTON_X = 174;
    private static final int END_X_INPUT_X = 230;
    private static final int END_Y_INPUT_X = 273;
    private static final int END_Z_INPUT_X = 316;
    private static final int END_SET_BUTTON_X = 362;

    // Click points mode buttons (ROW2_Y) - two buttons side by side below the tabs
    private static final int SET_START_BUTTON_X = 8;    // Start: 8 to 118 (110 wide)
    private static final int SET_END_BUTTON_X = 123;    // End: 123 to 233 (110 wide) [gap of 5px]
    private static final int SET_POINTS_BUTTON_WIDTH = 110;

    // Clear button for all modes (ROW2_Y, right side)
    private static final int CLEAR_BUTTON_X = 420;
    /**
     * Clear spans 420 to 470 in every mode, to the right of all mode-specific widgets.
     */
    private static final int CLEAR_BUTTON_WIDTH = 50;

    // Bottom buttons
    private static final int ADD_BUTTON_X = 10;
    /**
     * Bottom row layout: Add spans 10 to 110, Clear Sections 115 to 215, and Save 340 to 470.
     */
    private static final int ADD_BUTTON_WIDTH = 100;
    private static final int CLEAR_SECTIONS_BUTTON_X = 115;
    private static final int CLEAR_SECTIONS_BUTTON_WIDTH = 100;
    // Save button on the right side
    private static final int SAVE_BUTTON_X = GUI_WIDTH - 140;  // 480 - 140 = 340
    private static final int SAVE_BUTTON_WIDTH = 130;

    // Separator positions
    private static final int SEPARATOR1_Y = 126;           // Standard mode separator
    /**
     * renderBg draws each separator as a dark line over a light line, 2 pixels tall in total.
     */
    private static final int SEPARATOR1_Y_COMPACT = 123;   // Compact mode separator
    private static final int SEPARATOR2_Y = 184;            // Standard mode: between config and sections
    private static final int SEPARATOR2_Y_COMPACT = 173;   // Compact mode: ROW2_Y_COMPACT + 22

    private static final int MIN_THUMB_HEIGHT = 16; // Minimum scrollbar thumb height

    // Hex color input dialog constants
    private static final int HEX_DIALOG_WIDTH = 220;
    /**
     * The dialog is 220 by 85 and is centred on the whole window rather than the GUI image. The
     * input and button offsets below are relative to its top-left corner.
     */
    private static final int HEX_DIALOG_HEIGHT = 85;
    private static final int HEX_INPUT_X = 80;        // Input after label
    private static final int HEX_INPUT_Y = 32;        // Top section
    private static final int HEX_INPUT_WIDTH = 120;
    private static final int HEX_CONFIRM_X = 25;
    private static final int HEX_CANCEL_X = 115;
    private static final int HEX_BUTTON_Y = 58;       // Bottom section
    private static final int HEX_BUTTON_WIDTH = 80;

    // Dynamic section list properties (calculated in init)
    private int visibleSectionRows = MAX_VISIBLE_SECTIONS;
    /**
     * calculateVisibleSections sets these in init before any widget is placed. Normal mode uses 4
     * rows and 100 pixels, compact mode 2 rows and 50 pixels.
     */
    private int dynamicSectionListHeight = 75;
    /**
     * Chooses between the two sets of Y constants through the getters at the end of the class.
     */
    private boolean isCompactMode = false;

    // Section widgets
    private List<GradientSectionWidget> sectionWidgets = new ArrayList<>();
    private Button addSectionButton;
    private Button clearSectionsButton;

    // Scroll state
    private int scrollOffset = 0;
    /**
     * scrollOffset is the list's pixel offset and is kept within 0 to maxScroll. maxScroll is the
     * total row height minus the visible list height, so it is 0 whenever every row fits.
     */
    private int maxScroll = 0;

    // Position configuration widgets
    private Button relativeTabButton;
    private Button absoluteTabButton;
    private Button clickPointsTabButton;
    private Button axisHorizontalButton;
    private Button axisVerticalButton;
    private Button axisBothButton;

    /**
     * updatePositionWidgets adds only the current mode's widgets to the screen. These fields stay
     * null until their mode is first shown, which is why the key and character routing checks each
     * one for null.
     */
    private EditBox distanceInput;
    private EditBox startXInput, startYInput, startZInput;
    private EditBox endXInput, endYInput, endZInput;

    private Button setStartButton;
    private Button setEndButton;
    private Button setCurrentStartButton;
    private Button setCurrentEndButton;
    private Button setRelativePointsButton;
    private Button clearButton;
    private Button confirmButton;

    // Hex color input dialog
    private boolean showingHexInput = false;
    /**
     * While showingHexInput is true, every key, character, click, release and drag goes to the
     * dialog, and render dims everything else. editingSection is the section whose colour Confirm
     * will set.
     */
    private EditBox hexColorInput;
    private Button hexConfirmButton;
    private Button hexCancelButton;
    private GradientData.GradientSection editingSection;

    // Currently open dropdown
    private PaletteDropdownWidget openDropdown = null;

    // Dragging state
    private enum DragType {
        NONE,
        SECTION_BOUNDARY,
        LEFT_TRANSITION,
        RIGHT_TRANSITION
    }
    /**
     * DragType records what the left button grabbed in the preview: the size square on a boundary,
     * or the blend diamond above it (left) or below it (right). draggedIndex is the index of the
     * left section of that boundary, and -1 when nothing is held.
     */
    private DragType dragType = DragType.NONE;
    private int draggedIndex = -1;
    /**
     * These hold the press-time mouse X and the press-time sizes or transition percentages. Each
     * drag event recomputes the new values from them and the total mouse offset, instead of adding
     * up per-event deltas.
     */
    private float dragStartX = 0;
    private float initialLeftSize = 0;
    private float initialRightSize = 0;
    private float initialLeftTransition = 0;
    private float initialRightTransition = 0;

    // Hover state for visual feedback
    private DragType hoveredType = DragType.NONE;
    /**
     * updateHoveredElement recomputes these every frame. They are used only to choose highlight
     * colours while drawing.
     */
    private int hoveredIndex = -1;

    /**
     * imageHeight starts at the standard 322. init may shrink it for compact mode and then
     * recentres topPos.
     */
    public GradientScreen(GradientMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = BASE_GUI_HEIGHT;
        // Hide the inventory label by using an impossible Y position
        this.inventoryLabelY = 1000;  // Far below visible area
    }


    /**
     * The order of steps matters. Compact mode must be decided before any Y getter is read. The
     * add and clear buttons must exist before updateSectionWidgets sets their active flags and Y
     * positions. Default sections are created only after that first rebuild, because
     * initializeDefaultSections rebuilds the rows again and touches those same buttons.
     */
    @Override
    protected void init() {
        // super.init computes leftPos and topPos from the standard height. topPos is corrected
        // below once the real height is known.
        super.init();

        // Calculate dynamic sizing based on available screen height
        calculateVisibleSections();

        // Adjust GUI height for compact mode
        this.imageHeight = calculateDynamicHeight();
        // Example in compact mode: a scaled window height of 300 and an image height of 253 give
        // topPos = (300 - 253) / 2 = 23.
        this.topPos = (this.height - this.imageHeight) / 2; // Recenter after height change

        // Position configuration row 1 (tabs and axis) - calculated before sections
        initPositionConfigRow1();

        // Create position config widgets (variable row based on mode) - calculated before sections
        updatePositionWidgets();

        // Section list controls
        addSectionButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
            Component.literal("+ Add Section"),
            button -> addSection()
        ).bounds(leftPos + ADD_BUTTON_X, topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset(),
                ADD_BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());

        // All three bottom buttons share one Y: list top plus list height plus the mode's offset.
        // In standard mode that is 194 + 100 + 2 = 296 below topPos; in compact mode it is 178 +
        // 50 + 3 = 231.
        clearSectionsButton = addRenderableWidget(Button.builder(
            Component.literal("Clear Sections"),
            button -> clearAllSections()
        ).bounds(leftPos + CLEAR_SECTIONS_BUTTON_X, topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset(),
                CLEAR_SECTIONS_BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());

        // Save button
        confirmButton = addRenderableWidget(Button.builder(
            Component.literal("\u2713 Save Configuration"),
            button -> confirmAndClose()
        ).bounds(leftPos + SAVE_BUTTON_X, topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset(),
                SAVE_BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());

        // Initialize section widgets
        updateSectionWidgets();

        // Initialize with default sections if empty
        if (menu.getGradientData().getSections().isEmpty()) {
            // init runs again whenever the screen is re-initialized, so this fires whenever the
            // list happens to be empty at that moment, not only on first open.
            initializeDefaultSections();
        }

        // Update confirm button availability
        updateConfirmButton();
    }




    /**
     * Seeds two equal halves with blending on and 0.25 blend on each side. They use colour indexes
     * 0 and 1 and palettes 0 and 1; the palette index wraps to 0 when the trowel has only one
     * palette. The method then rebuilds the rows and sends the new data.
     */
    private void initializeDefaultSections() {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>();

        GradientData.GradientSection section1 = new GradientData.GradientSection();
        section1.setPaletteIndex(0);
        section1.setSize(0.5f);
        section1.setSmoothTransition(true);
        // With size 0.5 out of a total of 1.0 and 0.25 on each side, each half of a blend zone
        // covers 0.125 of the bar, which is 55 of its 440 pixels.
        section1.setLeftTransitionPercent(0.25f);
        section1.setRightTransitionPercent(0.25f);
        section1.setColorIndex(0);

        GradientData.GradientSection section2 = new GradientData.GradientSection();
        section2.setPaletteIndex(1 % menu.getTrowelData().getPalettes().size());
        section2.setSize(0.5f);
        section2.setSmoothTransition(true);
        section2.setLeftTransitionPercent(0.25f);
        section2.setRightTransitionPercent(0.25f);
        section2.setColorIndex(1);

        sections.add(section1);
        sections.add(section2);
        // setSections replaces the whole list, so the rows built from the old list are rebuilt
        // straight after.
        data.setSections(sections);

        updateSectionWidgets();
        sendUpdate();
    }

    /**
     * Rebuilds every row from the current data. sectionWidgets holds one entry per section in data
     * order. The old row buttons are removed from the screen first, so no button with a stale
     * index stays clickable. After that the add and clear button states, the scroll range, the row
     * visibility and the bottom button Y positions are recomputed.
     */
    private void updateSectionWidgets() {
        // Clean up old widgets
        for (GradientSectionWidget widget : sectionWidgets) {
            removeWidget(widget.paletteButton);
            removeWidget(widget.colorButton);
            removeWidget(widget.transitionButton);
            removeWidget(widget.deleteButton);
            removeWidget(widget.moveUpButton);
            removeWidget(widget.moveDownButton);
        }
        sectionWidgets.clear();

        // Create widgets for each section
        GradientData data = menu.getGradientData();
        for (int i = 0; i < data.getSections().size(); i++) {
            GradientData.GradientSection section = data.getSections().get(i);
            // Each row captures its index i in its button callbacks. That is why every removal or
            // reorder calls this method again.
            sectionWidgets.add(new GradientSectionWidget(i, section));
        }

        // Update button states based on section count
        addSectionButton.active = data.getSections().size() < GradientData.MAX_SECTIONS;
        // Add is greyed once MAX_SECTIONS is reached, and Clear Sections is greyed when the list
        // is empty.
        clearSectionsButton.active = !data.getSections().isEmpty();

        // Calculate max scroll
        int totalHeight = data.getSections().size() * SECTION_HEIGHT;
        // Example: six rows in standard mode give 150 - 100 = 50, which is two rows of scroll;
        // four or fewer rows give 0. Removing rows can leave scrollOffset above the new maxScroll,
        // so it is clamped next to avoid showing empty space at the bottom.
        maxScroll = Math.max(0, totalHeight - dynamicSectionListHeight);

        // Clamp scroll offset to valid range (in case sections were removed)
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // Update widget visibility after creating them
        updateSectionWidgetVisibility();

        // Update button positions to move down with list
        addSectionButton.setY(topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset());
        clearSectionsButton.setY(topPos + getSectionListY() + dynamicSectionListHeight + getButtonOffset());

        // Update confirm button availability
        updateConfirmButton();
    }

    /**
     * Places the row buttons for the current scrollOffset and hides every row that is not wholly
     * inside the list box. The buttons are real widgets and are not clipped by the list's scissor,
     * so a partly visible row would otherwise draw outside the frame.
     */
    private void updateSectionWidgetVisibility() {
        int listStartY = topPos + getSectionListY();
        int listEndY = listStartY + dynamicSectionListHeight;

        for (int i = 0; i < sectionWidgets.size(); i++) {
            GradientSectionWidget widget = sectionWidgets.get(i);
            int widgetY = listStartY + i * SECTION_HEIGHT - scrollOffset;

            // Strict clipping: only show widgets FULLY within visible area
            boolean isVisible = widgetY >= listStartY && (widgetY + SECTION_HEIGHT) <= listEndY;

            // Example, relative to topPos: list at 194 with height 100 and scrollOffset 25. Row 0
            // starts at 169 and is hidden. Rows 1 to 4 start at 194 through 269 and fit. Row 5
            // starts at 294, ends at 319, and is hidden.
            widget.paletteButton.visible = isVisible;
            widget.colorButton.visible = isVisible;
            // The last row has no following boundary, so its Blend/Sharp button is never shown,
            // even when the row itself is visible.
            widget.transitionButton.visible = isVisible && (i < sectionWidgets.size() - 1);
            widget.deleteButton.visible = isVisible;

            // Also need to hide move buttons when not visible
            widget.moveUpButton.visible = isVisible;
            widget.moveDownButton.visible = isVisible;

            // Update Y positions if visible
            if (isVisible) {
                // Buttons sit 2 pixels below the row top, placing the 20-pixel buttons in the
                // 25-pixel row with 2 pixels above and 3 below.
                int buttonY = widgetY + 2;
                widget.paletteButton.setY(buttonY);
                widget.colorButton.setY(buttonY);
                widget.transitionButton.setY(buttonY);
                widget.deleteButton.setY(buttonY);
                widget.moveUpButton.setY(buttonY);
                widget.moveDownButton.setY(buttonY);
            }
        }
    }

    /**
     * Creates the three mode tabs and the three axis buttons once per init. Unlike row 2, these
     * widgets never change with the mode; only their active flags do.
     */
    private void initPositionConfigRow1() {
        // Position mode tabs and axis buttons (ROW1_Y)
        int row1Y = topPos + getRow1Y();

        // Position mode tabs
        relativeTabButton = addRenderableWidget(Button.builder(
            Component.literal("Relative"),
            button -> setPositionMode(GradientData.GradientPositionMode.RELATIVE)
        ).bounds(leftPos + TAB_X, row1Y, TAB_WIDTH, BUTTON_HEIGHT)
        .build());

        absoluteTabButton = addRenderableWidget(Button.builder(
            Component.literal("Absolute"),
            button -> setPositionMode(GradientData.GradientPositionMode.ABSOLUTE)
        ).bounds(leftPos + TAB2_X, row1Y, TAB_WIDTH, BUTTON_HEIGHT)
        .build());

        clickPointsTabButton = addRenderableWidget(Button.builder(
            Component.literal("Click Points"),
            button -> setPositionMode(GradientData.GradientPositionMode.CLICK_POINTS)
        ).bounds(leftPos + TAB3_X, row1Y, TAB_WIDTH, BUTTON_HEIGHT)
        .build());

        // Axis toggle buttons
        axisHorizontalButton = addRenderableWidget(Button.builder(
            Component.literal("\u2b0c Hori"),
            button -> setAxis(GradientData.GradientAxis.HORIZONTAL)
        ).bounds(leftPos + AXIS_X, row1Y, AXIS_WIDTH, BUTTON_HEIGHT)
        .build());

        axisVerticalButton = addRenderableWidget(Button.builder(
            Component.literal("\u2b0d Vert"),
            button -> setAxis(GradientData.GradientAxis.VERTICAL)
        ).bounds(leftPos + AXIS2_X, row1Y, AXIS_WIDTH, BUTTON_HEIGHT)
        .build());

        axisBothButton = addRenderableWidget(Button.builder(
            Component.literal("Both"),
            button -> setAxis(GradientData.GradientAxis.BOTH)
        ).bounds(leftPos + AXIS3_X, row1Y, AXIS_WIDTH, BUTTON_HEIGHT)
        .build());

        // Update button states
        updatePositionModeButtons();
        updateAxisButtons();
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it rebuilds the row-2 widgets for the new
     * mode and sends the data. Entering RELATIVE never unconfirms, even when points exist.
     */
    private void setPositionMode(GradientData.GradientPositionMode mode) {
        GradientData data = menu.getGradientData();
        if (data.getPositionMode() != mode) {
            data.setPositionMode(mode);

            // If switching to absolute or click points mode and coordinates are set, unconfirm the gradient
            if ((mode == GradientData.GradientPositionMode.ABSOLUTE
                    || mode == GradientData.GradientPositionMode.CLICK_POINTS) &&
                (data.getStartPos() != null || data.getEndPos() != null)) {
                // The unconfirm request is sent before sendUpdate below. It is sent only when
                // entering ABSOLUTE or CLICK_POINTS while at least one point is already set.
                PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNCONFIRM_GRADIENT, 0, new CompoundTag()));
            }

            updatePositionModeButtons();
            updatePositionWidgets(); // Now handles all position config widgets
            sendUpdate();
        }
    }

    /**
     * Changes only the axis and the button states. Existing start and end points are kept as they
     * are, and no unconfirm is sent.
     */
    private void setAxis(GradientData.GradientAxis axis) {
        GradientData data = menu.getGradientData();
        if (data.getAxis() != axis) {
            data.setAxis(axis);
            updateAxisButtons();
            sendUpdate();
        }
    }

    /**
     * The tab for the current mode is disabled. The greyed button marks the selection and cannot
     * send the same mode again.
     */
    private void updatePositionModeButtons() {
        GradientData.GradientPositionMode currentMode = menu.getGradientData().getPositionMode();
        relativeTabButton.active = (currentMode != GradientData.GradientPositionMode.RELATIVE);
        absoluteTabButton.active = (currentMode != GradientData.GradientPositionMode.ABSOLUTE);
        clickPointsTabButton.active = (currentMode != GradientData.GradientPositionMode.CLICK_POINTS);
    }

    private void updateAxisButtons() {
        GradientData.GradientAxis currentAxis = menu.getGradientData().getAxis();
        axisHorizontalButton.active = (currentAxis != GradientData.GradientAxis.HORIZONTAL);
        axisVerticalButton.active = (currentAxis != GradientData.GradientAxis.VERTICAL);
        axisBothButton.active = (currentAxis != GradientData.GradientAxis.BOTH);
    }

    /**
     * Replaces the list with a new empty one. The preview then shows its no-sections message and
     * draws no handles.
     */
    private void clearAllSections() {
        menu.getGradientData().setSections(new ArrayList<>());
        updateSectionWidgets();
        sendUpdate();
    }

    /**
     * Appends a section of size 0.2 and then calls normalizeSections, which decides the final
     * proportions of all sections. Nothing happens once MAX_SECTIONS is reached.
     */
    private void addSection() {
        GradientData data = menu.getGradientData();
        if (data.getSections().size() < GradientData.MAX_SECTIONS) {
            // Works on a copy and hands it back through setSections. removeSection and both move
            // methods follow the same pattern.
            List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

            // Create new section with default values
            GradientData.GradientSection newSection = new GradientData.GradientSection();
            newSection.setSize(0.2f); // Start small
            // The colour index follows the new section's position, wrapped by the 13 preview
            // colours. Appending to a list of two gives index 2; appending to a list of thirteen
            // gives 0.
            newSection.setColorIndex(sections.size() % PALETTE_COLORS.length);

            // A section appended as the fifth or later gets 0.15 blend on each side instead of the
            // GradientSection default.
            if (sections.size() >= 4) {
                // For 5+ sections, give smaller transitions
                newSection.setLeftTransitionPercent(0.15f);
                newSection.setRightTransitionPercent(0.15f);
            }

            sections.add(newSection);
            data.setSections(sections);
            data.normalizeSections();

            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Out-of-range indexes are ignored. The remaining sizes go through normalizeSections, and all
     * rows are rebuilt so the rows after the removed one capture indexes shifted down by one.
     */
    private void removeSection(int index) {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

        if (index >= 0 && index < sections.size()) {
            sections.remove(index);
            data.setSections(sections);
            data.normalizeSections();

            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Swaps a section with the one before it; index 0 or an index past the end does nothing. Sizes
     * are not renormalized, because a swap keeps their sum.
     */
    private void moveSectionUp(int index) {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

        if (index > 0 && index < sections.size()) {
            GradientData.GradientSection temp = sections.get(index - 1);
            sections.set(index - 1, sections.get(index));
            sections.set(index, temp);
            data.setSections(sections);

            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Swaps a section with the one after it; the last index or an index out of range does nothing.
     * As with moving up, the sum of sizes is unchanged.
     */
    private void moveSectionDown(int index) {
        GradientData data = menu.getGradientData();
        List<GradientData.GradientSection> sections = new ArrayList<>(data.getSections());

        if (index >= 0 && index < sections.size() - 1) {
            GradientData.GradientSection temp = sections.get(index + 1);
            sections.set(index + 1, sections.get(index));
            sections.set(index, temp);
            data.setSections(sections);

            updateSectionWidgets();
            sendUpdate();
        }
    }

    /**
     * Rebuilds row 2 for the current position mode. Every mode-specific widget is removed first,
     * whichever mode created it, so switching modes never leaves widgets from the old mode on
     * screen. Then only the current mode's widgets are added, plus a fresh Clear button.
     */
    private void updatePositionWidgets() {
        // Remove existing widgets
        if (distanceInput != null) removeWidget(distanceInput);
        if (startXInput != null) removeWidget(startXInput);
        if (startYInput != null) removeWidget(startYInput);
        if (startZInput != null) removeWidget(startZInput);
        if (endXInput != null) removeWidget(endXInput);
        if (endYInput != null) removeWidget(endYInput);
        if (endZInput != null) removeWidget(endZInput);
        if (setStartButton != null) removeWidget(setStartButton);
        if (setEndButton != null) removeWidget(setEndButton);
        if (setCurrentStartButton != null) removeWidget(setCurrentStartButton);
        if (setCurrentEndButton != null) removeWidget(setCurrentEndButton);
        if (setRelativePointsButton != null) removeWidget(setRelativePointsButton);

        GradientData data = menu.getGradientData();
        int row2Y = topPos + getRow2Y();

        // Mode-specific widgets
        switch (data.getPositionMode()) {
            case RELATIVE:
                // Distance input
                distanceInput = addRenderableWidget(new EditBox(font,
                    leftPos + DISTANCE_INPUT_X, row2Y, DISTANCE_INPUT_WIDTH, 20, Component.literal("Distance")));
                // The value is set before the responder is attached, so filling the box from data
                // does not send an update.
                distanceInput.setValue(String.valueOf(data.getRelativeDistance()));
                distanceInput.setHint(Component.literal("10"));
                // Only text that parses as an int is stored and sent. An empty box, a lone minus
                // sign or a non-digit leaves the previous distance in place. Negative values such
                // as -5 do parse and are stored.
                distanceInput.setResponder(text -> {
                    try {
                        int distance = Integer.parseInt(text);
                        data.setRelativeDistance(distance);
                        updateConfirmButton();
                        sendUpdate();
                    } catch (NumberFormatException ignored) {}
                });

                // Set Current button for relative mode
                setRelativePointsButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                    Component.literal("Set Current"),
                    button -> calculateRelativeStartEndPoints(data)
                ).bounds(leftPos + SET_CURRENT_BUTTON_X, row2Y, 80, BUTTON_HEIGHT)
                .build());
                break;

            // Absolute mode shows six coordinate boxes. The start or end point is stored only when
            // all six boxes parse, as traced in updateAbsoluteCoordinates.
            case ABSOLUTE:
                // Start coordinates
                startXInput = addRenderableWidget(new EditBox(font,
                    leftPos + START_X_INPUT_X, row2Y, COORD_INPUT_WIDTH, 20, Component.literal("X")));
                startYInput = addRenderableWidget(new EditBox(font,
                    leftPos + START_Y_INPUT_X, row2Y, COORD_INPUT_WIDTH, 20, Component.literal("Y")));
                startZInput = addRenderableWidget(new EditBox(font,
                    leftPos + START_Z_INPUT_X, row2Y, COORD_INPUT_WIDTH, 20, Component.literal("Z")));

                startXInput.setHint(Component.literal("0"));
                startYInput.setHint(Component.literal("0"));
                startZInput.setHint(Component.literal("0"));

                // End coordinates
                endXInput = addRenderableWidget(new EditBox(font,
                    leftPos + END_X_INPUT_X, row2Y, COORD_INPUT_WIDTH, 20, Component.literal("X")));
                endYInput = addRenderableWidget(new EditBox(font,
                    leftPos + END_Y_INPUT_X, row2Y, COORD_INPUT_WIDTH, 20, Component.literal("Y")));
                endZInput = addRenderableWidget(new EditBox(font,
                    leftPos + END_Z_INPUT_X, row2Y, COORD_INPUT_WIDTH, 20, Component.literal("Z")));

                endXInput.setHint(Component.literal("0"));
                endYInput.setHint(Component.literal("0"));
                endZInput.setHint(Component.literal("0"));

                // Initialize values from data
                if (data.getStartPos() != null) {
                    // Existing points are copied into the boxes here, before any responder is
                    // attached, so showing stored points neither resends them nor unconfirms the
                    // gradient.
                    startXInput.setValue(String.valueOf(data.getStartPos().getX()));
                    startYInput.setValue(String.valueOf(data.getStartPos().getY()));
                    startZInput.setValue(String.valueOf(data.getStartPos().getZ()));
                }
                if (data.getEndPos() != null) {
                    endXInput.setValue(String.valueOf(data.getEndPos().getX()));
                    endYInput.setValue(String.valueOf(data.getEndPos().getY()));
                    endZInput.setValue(String.valueOf(data.getEndPos().getZ()));
                }

                // Add responders to update data when text changes
                startXInput.setResponder(text -> updateAbsoluteCoordinates());
                startYInput.setResponder(text -> updateAbsoluteCoordinates());
                startZInput.setResponder(text -> updateAbsoluteCoordinates());
                endXInput.setResponder(text -> updateAbsoluteCoordinates());
                endYInput.setResponder(text -> updateAbsoluteCoordinates());
                endZInput.setResponder(text -> updateAbsoluteCoordinates());

                // "Set" buttons use a narrow width so they don't touch the coordinate boxes
                setCurrentStartButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                    Component.literal("Set"),
                    button -> setCurrentPlayerPosition(true)
                ).bounds(leftPos + START_SET_BUTTON_X, row2Y, 30, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(Component.literal("Set to your current position")))
                .build());

                setCurrentEndButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                    Component.literal("Set"),
                    button -> setCurrentPlayerPosition(false)
                ).bounds(leftPos + END_SET_BUTTON_X, row2Y, 30, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(Component.literal("Set to your current position")))
                .build());
                break;

            // Points are picked in the world. Each button asks the server to start point selection
            // and then closes this screen.
            case CLICK_POINTS:
                // Click points mode - two buttons that trigger world interaction
                setStartButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                    Component.literal("Set Start Point"),
                    button -> setClickPoint(true)
                ).bounds(leftPos + SET_START_BUTTON_X, row2Y, SET_POINTS_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

                setEndButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                    Component.literal("Set End Point"),
                    button -> setClickPoint(false)
                ).bounds(leftPos + SET_END_BUTTON_X, row2Y, SET_POINTS_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
                break;
        }

        // Clear button for all modes
        if (clearButton != null) removeWidget(clearButton);
        // Clear is removed and recreated on every call, like the mode widgets, so init followed by
        // mode switches never leaves two Clear buttons stacked on the row.
        clearButton = addRenderableWidget(Button.builder(
            Component.literal("Clear"),
            button -> clearCoordinates()
        ).bounds(leftPos + CLEAR_BUTTON_X, row2Y, CLEAR_BUTTON_WIDTH, BUTTON_HEIGHT)
        .build());
    }

    /**
     * Runs on every text change in any of the six boxes. Start is stored once its three boxes
     * parse; end and the packets need all six. Example: with the start filled and the end X empty,
     * setStartPos runs, parseInt throws on the end X, and nothing is sent. Once all six parse, an
     * UNCONFIRM_GRADIENT request is sent first, then the data.
     */
    private void updateAbsoluteCoordinates() {
        try {
            GradientData data = menu.getGradientData();

            int startX = Integer.parseInt(startXInput.getValue());
            int startY = Integer.parseInt(startYInput.getValue());
            int startZ = Integer.parseInt(startZInput.getValue());
            data.setStartPos(new BlockPos(startX, startY, startZ));

            int endX = Integer.parseInt(endXInput.getValue());
            int endY = Integer.parseInt(endYInput.getValue());
            int endZ = Integer.parseInt(endZInput.getValue());
            data.setEndPos(new BlockPos(endX, endY, endZ));

            // When user manually changes coordinates, unconfirm the gradient
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNCONFIRM_GRADIENT, 0, new CompoundTag()));

            updateConfirmButton();
            sendUpdate();
        } catch (NumberFormatException ignored) {
            // Invalid input, don't update
        }
    }

    /**
     * Sends the start or end point request and closes the screen. The point itself is chosen
     * later, outside this screen.
     */
    private void setClickPoint(boolean isStart) {
        // Send packet to enable click point selection mode
        TrowelPacket.Action action = isStart
            ? TrowelPacket.Action.SET_GRADIENT_START_POINT
            : TrowelPacket.Action.SET_GRADIENT_END_POINT;

        PacketDistributor.sendToServer(new TrowelPacket(action, 0, new CompoundTag()));

        // Close the GUI so user can see the world and click
        onClose();
    }

    /**
     * Writes the player's current block position into the data as the start or end point. When the
     * matching boxes exist, it also writes the position into them. It then unconfirms the gradient
     * and sends. It does nothing when there is no client player.
     */
    private void setCurrentPlayerPosition(boolean isStart) {
        if (minecraft != null && minecraft.player != null) {
            BlockPos playerPos = minecraft.player.blockPosition();
            GradientData data = menu.getGradientData();

            if (isStart) {
                data.setStartPos(playerPos);
                if (startXInput != null) startXInput.setValue(String.valueOf(playerPos.getX()));
                if (startYInput != null) startYInput.setValue(String.valueOf(playerPos.getY()));
                if (startZInput != null) startZInput.setValue(String.valueOf(playerPos.getZ()));
            } else {
                data.setEndPos(playerPos);
                if (endXInput != null) endXInput.setValue(String.valueOf(playerPos.getX()));
                if (endYInput != null) endYInput.setValue(String.valueOf(playerPos.getY()));
                if (endZInput != null) endZInput.setValue(String.valueOf(playerPos.getZ()));
            }

            // When user manually sets a point, unconfirm the gradient
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNCONFIRM_GRADIENT, 0, new CompoundTag()));

            updateConfirmButton();
            sendUpdate();
        }
    }

    /**
     * Calculate start and end points for relative mode based on axis type.
     * Only calculates two points: the player position as center and a visual end point.
     */
    private void calculateRelativeStartEndPoints(GradientData data) {
        // Nothing happens without a client player: no points are set, no message is shown and
        // nothing is sent.
        if (minecraft != null && minecraft.player != null) {
            BlockPos playerPos = minecraft.player.blockPosition();
            int distance = data.getRelativeDistance();

            // Set start point at player position (center)
            data.setStartPos(playerPos);

            // Calculate only the visual indicator end position
            BlockPos visualEndPos;
            // Start is the player's block; end is distance blocks along the axis, on X for
            // HORIZONTAL and on Y for VERTICAL. The default branch treats any other axis like
            // HORIZONTAL.
            switch (data.getAxis()) {
                case HORIZONTAL:
                    // Radius along X-axis
                    visualEndPos = playerPos.offset(distance, 0, 0);
                    break;

                case VERTICAL:
                    // Height along Y-axis
                    visualEndPos = playerPos.offset(0, distance, 0);
                    break;

                case BOTH:
                    // For diagonal, show a point at 45 degrees
                    int diagDist = (int)(distance / Math.sqrt(2));
                    visualEndPos = playerPos.offset(diagDist, diagDist, 0);
                    break;

                default:
                    visualEndPos = playerPos.offset(distance, 0, 0);
                    break;
            }

            data.setEndPos(visualEndPos);

            // Debug logging
            MechTrowel.LOGGER.debug("Relative gradient center set: axis={}, radius={}", data.getAxis(), distance);
            MechTrowel.LOGGER.debug("  Center: {}", playerPos);

            // Provide feedback to player
            String axisDesc = switch (data.getAxis()) {
                case HORIZONTAL -> "horizontal radius";
                case VERTICAL -> "vertical distance";
                case BOTH -> "3D radius";
                default -> "radius";
            };
            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    Component.literal("\u2713 Gradient center set at " + playerPos + " with " + axisDesc + " of " + distance + " blocks")
                        .withStyle(ChatFormatting.GREEN),
                    true);
            }

            updateConfirmButton();
            sendUpdate();
        }
    }

    /**
     * Nulls both points, then rebuilds row 2. The rebuilt absolute boxes stay empty because there
     * is no point to copy. Any responder triggered by the empty values below finds an unparsable
     * box and stores nothing, so only the final sendUpdate reaches the server.
     */
    private void clearCoordinates() {
        GradientData data = menu.getGradientData();
        data.setStartPos(null);
        data.setEndPos(null);

        // Recreate widgets to update status displays
        updatePositionWidgets();

        if (startXInput != null) {
            startXInput.setValue("");
            startYInput.setValue("");
            startZInput.setValue("");
        }
        if (endXInput != null) {
            endXInput.setValue("");
            endYInput.setValue("");
            endZInput.setValue("");
        }

        updateConfirmButton();
        sendUpdate();
    }

    /**
     * Sends the entire GradientData with the trowel slot on every call. There is no diffing, so
     * each edit costs one full packet.
     */
    private void sendUpdate() {
        PacketDistributor.sendToServer(new GradientUpdatePacket(
            menu.getTrowelSlot(),
            menu.getGradientData()
        ));
    }

    /**
     * Packet order is fixed. First the final data goes out. Next, only if gradient mode is off,
     * the full trowel settings go out with it switched on. Last comes the confirm request. Each
     * later packet therefore follows the data it relies on. The screen then closes after a short
     * message.
     */
    private void confirmAndClose() {
        // Send final update
        sendUpdate();

        // Enable gradient mode if not already enabled
        if (!menu.getTrowelData().isGradientEnabled()) {
            menu.getTrowelData().setGradientEnabled(true);

            // UPDATE_SETTINGS carries the whole TrowelData saved into a tag, not just the gradient
            // flag.
            CompoundTag tag = new CompoundTag();
            menu.getTrowelData().save(tag);
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UPDATE_SETTINGS, 0, tag));
        }

        // Send confirmation to apply the gradient
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.CONFIRM_GRADIENT, 0, new CompoundTag()));

        // Show feedback message
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(
                Component.literal("\u2713 Gradient configuration saved and enabled!")
                    .withStyle(ChatFormatting.GREEN),
                true);
        }

        onClose();
    }

    /**
     * Opens the modal colour dialog for one section. The text box is registered with addWidget
     * rather than addRenderableWidget, so the normal render pass skips it. Only the dialog block
     * in render draws it, above the dim overlay.
     */
    private void openHexColorInput(GradientData.GradientSection section) {
        showingHexInput = true;
        editingSection = section;

        // Create hex input dialog widgets
        int dialogX = width / 2 - HEX_DIALOG_WIDTH / 2;
        int dialogY = height / 2 - HEX_DIALOG_HEIGHT / 2;

        hexColorInput = new EditBox(font, dialogX + HEX_INPUT_X, dialogY + HEX_INPUT_Y,
                                    HEX_INPUT_WIDTH, 20, Component.literal("Hex Color"));
        hexColorInput.setMaxLength(7); // Format: #RRGGBB
        hexColorInput.setValue("#");
        // The filter accepts an optional leading # and at most six hex digits in either case;
        // anything else is rejected as it is typed. With the maximum length of 7, valid input
        // looks like #A1B2C3 or A1B2C3.
        hexColorInput.setFilter(s -> s.matches("^#?[0-9A-Fa-f]{0,6}$"));
        hexColorInput.setFocused(true);
        addWidget(hexColorInput);

        hexConfirmButton = addRenderableWidget(Button.builder(Component.literal("Confirm"), button -> {
            applyHexColor();
        }).bounds(dialogX + HEX_CONFIRM_X, dialogY + HEX_BUTTON_Y, HEX_BUTTON_WIDTH, BUTTON_HEIGHT).build());

        hexCancelButton = addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> {
            closeHexColorInput();
        }).bounds(dialogX + HEX_CANCEL_X, dialogY + HEX_BUTTON_Y, HEX_BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    /**
     * Removes the three dialog widgets and nulls them. The null checks in the key, character,
     * click and render handlers rely on this.
     */
    private void closeHexColorInput() {
        showingHexInput = false;
        removeWidget(hexColorInput);
        removeWidget(hexConfirmButton);
        removeWidget(hexCancelButton);
        hexColorInput = null;
        hexConfirmButton = null;
        hexCancelButton = null;
        editingSection = null;
    }

    /**
     * Accepts exactly six digits after one leading # is stripped. #1A2B3C becomes 0xFF1A2B3C,
     * always fully opaque. Shorter input does nothing and leaves the dialog open. Setting
     * usingCustomColor makes the preview and the colour button use this value instead of the
     * palette colour.
     */
    private void applyHexColor() {
        if (hexColorInput != null && editingSection != null) {
            String hexValue = hexColorInput.getValue();
            if (hexValue.startsWith("#")) {
                hexValue = hexValue.substring(1);
            }

            if (hexValue.length() == 6) {
                try {
                    // The filter already limits input to hex digits, so the catch only shows a
                    // chat-bar message.
                    int color = 0xFF000000 | Integer.parseInt(hexValue, 16);
                    editingSection.setCustomColor(color);
                    editingSection.setUsingCustomColor(true);
                    sendUpdate();
                    closeHexColorInput();
                } catch (NumberFormatException e) {
                    // Show error to player
                    if (minecraft.player != null) {
                        minecraft.player.displayClientMessage(
                            Component.literal("Invalid hex color format")
                                .withStyle(ChatFormatting.RED), true);
                    }
                }
            }
        }
    }

    /**
     * Hit-tests the same shapes that renderGradientPreview draws. It checks each boundary from
     * left to right, in the order square, upper diamond, lower diamond, and the first match wins.
     * While a drag is active it returns at once, leaving the hover state as it was at the press,
     * so the highlight stays on the grabbed item.
     */
    private void updateHoveredElement(int mouseX, int mouseY) {
        if (dragType != DragType.NONE) return; // Don't update hover while dragging

        hoveredType = DragType.NONE;
        hoveredIndex = -1;

        int x = leftPos + GRADIENT_PREVIEW_X;
        int y = topPos + getPreviewY();
        GradientData data = menu.getGradientData();

        // Boundaries exist only between sections, so zero or one section leaves nothing to hover.
        if (data.getSections().size() <= 1) return;

        float totalSize = 0;
        for (GradientData.GradientSection section : data.getSections()) {
            totalSize += section.getSize();
        }

        // A zero total would make every normalized size a division by zero, so hit-testing stops
        // here.
        if (totalSize == 0) return;

        // Check section boundaries and transitions
        float currentPos = 0;
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection leftSection = data.getSections().get(i);
            GradientData.GradientSection rightSection = data.getSections().get(i + 1);

            float leftNormalizedSize = leftSection.getSize() / totalSize;
            float rightNormalizedSize = rightSection.getSize() / totalSize;

            // Example: two sections of 0.5 give a boundary at x + 0.5 * 440 = x + 220.
            int sectionBoundaryX = x + (int) ((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);

            // Check hover for section boundary
            int squareSize = 16;
            int squareHalfSize = squareSize / 2;
            int squareCenterY = y + GRADIENT_PREVIEW_HEIGHT / 2;

            // The 16 by 16 box is centred on the boundary and on the preview's vertical middle.
            // For the two-halves case that is x + 212 to x + 228 and y + 32 to y + 48.
            boolean inSquare = mouseX >= sectionBoundaryX - squareHalfSize &&
                              mouseX <= sectionBoundaryX + squareHalfSize &&
                              mouseY >= squareCenterY - squareHalfSize &&
                              mouseY <= squareCenterY + squareHalfSize;

            if (inSquare) {
                hoveredType = DragType.SECTION_BOUNDARY;
                hoveredIndex = i;
                return;
            }

            // Check hover for transition handles if smooth transition enabled
            // Uses a 12px diamond (6px radius)
            if (leftSection.isSmoothTransition()) {
                // Blend handles exist only where the left section of the boundary is smooth; the
                // right section's flag does not matter here.
                int diamondSize = 12;
                int halfSize = diamondSize / 2;

                // Left transition handle (track ABOVE preview)
                int leftTrackY = y - TRACK_HEIGHT - TRACK_SPACING;
                // The diamond centre is 7 pixels into the 15-pixel track, which is 11 pixels above
                // the preview top.
                int leftDiamondY = leftTrackY + 7;
                float leftTransitionOffset = leftNormalizedSize * leftSection.getLeftTransitionPercent();
                // The upper handle sits left of the boundary by the left section's width times its
                // left transition percent. For two halves at 0.25 that is 0.5 * 0.25 * 440 = 55
                // pixels, so the handle is at x + 165.
                int leftHandleX = sectionBoundaryX - (int) (leftTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                float leftDistance = Math.abs(mouseX - leftHandleX);
                float leftYDistance = Math.abs(mouseY - leftDiamondY);
                // Check if hovering over the diamond OR its column on the track
                boolean inTrackArea = mouseX >= (leftHandleX - halfSize) && mouseX <= (leftHandleX + halfSize) &&
                               mouseY >= leftTrackY && mouseY <= (leftTrackY + TRACK_HEIGHT);

                // A hit is either within 6 pixels of the diamond centre on both axes, or anywhere
                // in the handle's 13-pixel-wide column of the track.
                if ((leftDistance <= halfSize && leftYDistance <= halfSize) || inTrackArea) {
                    hoveredType = DragType.LEFT_TRANSITION;
                    hoveredIndex = i;
                    return;
                }

                // Right transition handle (track BELOW preview)
                int lowerTrackY = y + GRADIENT_PREVIEW_HEIGHT + TRACK_SPACING;
                int rightDiamondY = lowerTrackY + 7;
                float rightTransitionOffset = rightNormalizedSize * rightSection.getRightTransitionPercent();
                // The lower handle sits right of the boundary by the right section's width times
                // its right transition percent. For two halves that is x + 220 + 55 = x + 275.
                int rightHandleX = sectionBoundaryX + (int) (rightTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                float rightDistance = Math.abs(mouseX - rightHandleX);
                float rightYDistance = Math.abs(mouseY - rightDiamondY);
                // Check if hovering over the diamond OR its column on the track
                boolean inLowerTrackArea = mouseX >= (rightHandleX - halfSize) && mouseX <= (rightHandleX + halfSize) &&
                               mouseY >= lowerTrackY && mouseY <= (lowerTrackY + TRACK_HEIGHT);

                if ((rightDistance <= halfSize && rightYDistance <= halfSize) || inLowerTrackArea) {
                    hoveredType = DragType.RIGHT_TRANSITION;
                    hoveredIndex = i;
                    return;
                }
            }

            // currentPos advances only after a boundary gets no hit. It stays the running left
            // edge of section i + 1, as in the drawing loops.
            currentPos += leftNormalizedSize;
        }
    }

    /**
     * Draws everything that is not a widget: the background texture, the preview and its handles,
     * the separators, the row-2 labels, the list frame, the row dividers and the scrollbar. It
     * runs inside super.render before the widgets, so the widgets are drawn on top of all of this.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Update hover state
        updateHoveredElement(mouseX, mouseY);

        // Render main background using PNG textures
        if (isCompactMode) {
            // Render compact GUI texture (255 height)
            guiGraphics.blit(GRADIENT_TEXTURE_SMALL, leftPos, topPos, 0.0F, 0.0F,
                           GUI_WIDTH, SMALL_GUI_HEIGHT, GUI_WIDTH, SMALL_GUI_HEIGHT);
        } else {
            // Render standard GUI texture (322 height)
            guiGraphics.blit(GRADIENT_TEXTURE, leftPos, topPos, 0.0F, 0.0F,
                           GUI_WIDTH, BASE_GUI_HEIGHT, GUI_WIDTH, BASE_GUI_HEIGHT);
        }

        // Gradient preview
        renderGradientPreview(guiGraphics, lastMouseX, lastMouseY);

        // Separator after preview
        int previewSeparatorY = topPos + getSeparator1Y();
        // Each separator is a dark line with a light line under it, giving an etched look. The
        // second separator and the list frame use the same pairing.
        guiGraphics.fill(leftPos + LIST_X, previewSeparatorY, leftPos + LIST_X + LIST_WIDTH, previewSeparatorY + 1, BORDER_DARK);
        guiGraphics.fill(leftPos + LIST_X, previewSeparatorY + 1, leftPos + LIST_X + LIST_WIDTH, previewSeparatorY + 2, BORDER_LIGHT);

        // Position mode tab backgrounds
        drawPositionTabBackgrounds(guiGraphics);

        // Position config row labels and status (draw on background)
        renderPositionConfigLabels(guiGraphics);

        // Separator between position config and section list
        int sectionListSeparatorY = topPos + getSeparator2Y();
        guiGraphics.fill(leftPos + LIST_X, sectionListSeparatorY, leftPos + LIST_X + LIST_WIDTH, sectionListSeparatorY + 1, BORDER_DARK);
        guiGraphics.fill(leftPos + LIST_X, sectionListSeparatorY + 1, leftPos + LIST_X + LIST_WIDTH, sectionListSeparatorY + 2, BORDER_LIGHT);

        // Section list area with border and scissor clipping
        int listX = leftPos + LIST_X;
        int listY = topPos + getSectionListY();
        int listWidth = LIST_WIDTH;
        int listHeight = dynamicSectionListHeight;

        // Draw list border
        guiGraphics.fill(listX - 1, listY - 1, listX + listWidth + 1, listY, BORDER_DARK);
        // The frame is dark on the top and left and light on the bottom and right. It is drawn one
        // pixel outside the list box, which is then filled light grey.
        guiGraphics.fill(listX - 1, listY - 1, listX, listY + listHeight + 1, BORDER_DARK);
        guiGraphics.fill(listX - 1, listY + listHeight, listX + listWidth + 1, listY + listHeight + 1, BORDER_LIGHT);
        guiGraphics.fill(listX + listWidth, listY - 1, listX + listWidth + 1, listY + listHeight + 1, BORDER_LIGHT);
        guiGraphics.fill(listX, listY, listX + listWidth, listY + listHeight, 0xFFE8E8E8);

        // Enable scissor for list clipping
        guiGraphics.enableScissor(listX, listY, listX + listWidth, listY + listHeight);

        // Row separator lines
        GradientData data = menu.getGradientData();
        // Only divider lines are drawn under the scissor. Row content is made of widgets, which
        // updateSectionWidgetVisibility hides instead.
        for (int i = 0; i < data.getSections().size(); i++) {
            int rowY = listY + i * SECTION_HEIGHT - scrollOffset;

            // Skip if row is outside visible area
            if (rowY + SECTION_HEIGHT < listY || rowY > listY + listHeight) continue;

            // No divider is drawn above the first row or above a row sitting at the list's top
            // edge, so no line appears pressed against the frame.
            if (i > 0 && rowY > listY) {
                guiGraphics.fill(listX + 10, rowY - 1, listX + listWidth - 10, rowY, 0xFFCCCCCC);
            }
        }

        // Disable scissor
        guiGraphics.disableScissor();

        // Scrollbar
        if (maxScroll > 0) {
            int scrollbarWidth = 6;
            int scrollbarX = listX + listWidth - scrollbarWidth - 2;
            int scrollbarY = listY + 1;
            int scrollbarHeight = listHeight - 2;
            // The thumb is the visible share of the rows times the track, at least 16 pixels. Six
            // rows in standard mode give 100 / 150 * 98 = 65. It then moves over the remaining 33
            // pixels, so scrollOffset 25 of maxScroll 50 puts it 16 pixels down.
            int thumbHeight = Math.max(MIN_THUMB_HEIGHT, (int) ((float) dynamicSectionListHeight / (data.getSections().size() * SECTION_HEIGHT) * scrollbarHeight));
            int thumbY = scrollbarY + (int) ((float) scrollOffset / maxScroll * (scrollbarHeight - thumbHeight));

            // Bevel: a dark frame and a darker track, then the thumb with light top and left edges
            // and dark bottom and right edges.
            guiGraphics.fill(scrollbarX - 1, scrollbarY - 1, scrollbarX + scrollbarWidth + 1, scrollbarY + scrollbarHeight + 1, 0xFF373737);
            guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth, scrollbarY + scrollbarHeight, 0xFF1E1E1E);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0xFF8B8B8B);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + 1, 0xFFC6C6C6);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + 1, thumbY + thumbHeight, 0xFFC6C6C6);
            guiGraphics.fill(scrollbarX, thumbY + thumbHeight - 1, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0xFF555555);
            guiGraphics.fill(scrollbarX + scrollbarWidth - 1, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0xFF555555);
        }
    }

    /**
     * Draws the non-widget text of row 2 for the current mode. Relative mode gets the distance
     * captions and a set or not-set badge. Absolute mode gets START and END captions. Click-points
     * mode gets two colour-coded point badges.
     */
    private void renderPositionConfigLabels(GuiGraphics guiGraphics) {
        GradientData data = menu.getGradientData();
        int row2Y = topPos + getRow2Y();

        // Row 2: Context-specific labels and status
        switch (data.getPositionMode()) {
            case RELATIVE:
                // Draw labels for distance mode
                String distanceLabel = data.getAxis() == GradientData.GradientAxis.VERTICAL ? "HEIGHT:" : "DISTANCE:";
                // Only a VERTICAL axis changes the caption to HEIGHT; HORIZONTAL and BOTH both
                // read DISTANCE.
                int labelX = leftPos + DISTANCE_LABEL_X;
                guiGraphics.drawCenteredString(font, distanceLabel, labelX, row2Y + 5, 0xFFFFFF);

                String blocksLabel = "BLOCKS";
                int blocksX = leftPos + BLOCKS_LABEL_X;
                guiGraphics.drawCenteredString(font, blocksLabel, blocksX, row2Y + 5, 0xFFFFFF);

                // Draw status badge
                int relativeStatusX = leftPos + 280;
                int relativeBadgePadding = 4;
                int relativeBadgeHeight = 16;
                int relativeBadgeY = row2Y + 2;

                // The badge reads SET only when both points exist. calculateRelativeStartEndPoints
                // always sets both, while absolute entry can leave only the start set. Badge width
                // is the text width plus 4 pixels on each side. The last 2 rows of its 16-pixel
                // height use a darker shade as a bottom edge.
                if (data.getStartPos() != null && data.getEndPos() != null) {
                    String statusText = "\u25cf SET";
                    int textWidth = font.width(statusText);
                    int badgeWidth = textWidth + relativeBadgePadding * 2;

                    // Green background with border
                    guiGraphics.fill(relativeStatusX, relativeBadgeY, relativeStatusX + badgeWidth, relativeBadgeY + relativeBadgeHeight, 0xFF4CAF50);
                    guiGraphics.fill(relativeStatusX, relativeBadgeY + relativeBadgeHeight - 2, relativeStatusX + badgeWidth, relativeBadgeY + relativeBadgeHeight, 0xFF388E3C);
                    guiGraphics.drawString(font, statusText, relativeStatusX + relativeBadgePadding, relativeBadgeY + 4, 0xFFFFFFFF, false);
                } else {
                    String statusText = "\u25cb NOT SET";
                    int textWidth = font.width(statusText);
                    int badgeWidth = textWidth + relativeBadgePadding * 2;

                    // Gray background with border
                    guiGraphics.fill(relativeStatusX, relativeBadgeY, relativeStatusX + badgeWidth, relativeBadgeY + relativeBadgeHeight, 0xFF888888);
                    guiGraphics.fill(relativeStatusX, relativeBadgeY + relativeBadgeHeight - 2, relativeStatusX + badgeWidth, relativeBadgeY + relativeBadgeHeight, 0xFF666666);
                    guiGraphics.drawString(font, statusText, relativeStatusX + relativeBadgePadding, relativeBadgeY + 4, 0xFFFFFFFF, false);
                }
                break;

            case ABSOLUTE:
                String startLabel = "START";
                String endLabel = "END";

                // START label left of the START X box
                int startLabelX = leftPos + 22;
                guiGraphics.drawCenteredString(font, startLabel, startLabelX, row2Y + 6, 0xFFFFFF);

                // END label left of the END X box
                int endLabelX = leftPos + 217;
                guiGraphics.drawCenteredString(font, endLabel, endLabelX, row2Y + 6, 0xFFFFFF);
                break;

            case CLICK_POINTS:
                // Draw click points status badges (right side) - always show both tags with different colors
                int statusX = leftPos + 240;  // Position after buttons
                int badgePadding = 4;
                int badgeHeight = 16;
                int badgeY = row2Y + 2;

                // Draw both START and END badges with appropriate colors
                if (data.getStartPos() != null && data.getEndPos() != null) {
                    // Both set - Green for START, Red for END
                    String startCoords = String.format("\u25cf START: (%d, %d, %d)",
                        data.getStartPos().getX(),
                        data.getStartPos().getY(),
                        data.getStartPos().getZ());
                    String endCoords = String.format("\u25a0 END: (%d, %d, %d)",
                        data.getEndPos().getX(),
                        data.getEndPos().getY(),
                        data.getEndPos().getZ());

                    int startTextWidth = font.width(startCoords);
                    int endTextWidth = font.width(endCoords);
                    // The long form is swapped for a compact one when both badges, their 16 pixels
                    // of padding and the 5-pixel gap would pass a point 10 pixels before the right
                    // edge. In other words, the two texts together must fit in 470 - 240 - 21 =
                    // 209 pixels.
                    if (statusX + startTextWidth + endTextWidth + badgePadding * 4 + 5 > leftPos + imageWidth - 10) {
                        // Too narrow, use compact format
                        startCoords = String.format("\u25cf (%d,%d,%d)",
                            data.getStartPos().getX(), data.getStartPos().getY(), data.getStartPos().getZ());
                        endCoords = String.format("\u25a0 (%d,%d,%d)",
                            data.getEndPos().getX(), data.getEndPos().getY(), data.getEndPos().getZ());
                        startTextWidth = font.width(startCoords);
                        endTextWidth = font.width(endCoords);
                    }

                    // Start badge (green)
                    int badgeWidth = startTextWidth + badgePadding * 2;
                    guiGraphics.fill(statusX, badgeY, statusX + badgeWidth, badgeY + badgeHeight, 0xFF4CAF50);
                    guiGraphics.fill(statusX, badgeY + badgeHeight - 2, statusX + badgeWidth, badgeY + badgeHeight, 0xFF388E3C);
                    guiGraphics.drawString(font, startCoords, statusX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                    // End badge (red)
                    int endBadgeWidth = endTextWidth + badgePadding * 2;
                    int endBadgeX = statusX + badgeWidth + 5;
                    guiGraphics.fill(endBadgeX, badgeY, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFFE53935);
                    guiGraphics.fill(endBadgeX, badgeY + badgeHeight - 2, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFFC62828);
                    guiGraphics.drawString(font, endCoords, endBadgeX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                } else if (data.getStartPos() != null) {
                    // Only start set - Green badge for START, Gray for END
                    String startCoords = String.format("\u25cf START: (%d, %d, %d)",
                        data.getStartPos().getX(),
                        data.getStartPos().getY(),
                        data.getStartPos().getZ());
                    // With only the start set, its badge is green and the end badge shows just its
                    // caption in grey. The long start text is used here without the width check
                    // applied in the both-set case.
                    String endBadgeText = "\u25a0 END";

                    int startTextWidth = font.width(startCoords);
                    int badgeWidth = startTextWidth + badgePadding * 2;

                    guiGraphics.fill(statusX, badgeY, statusX + badgeWidth, badgeY + badgeHeight, 0xFF4CAF50);
                    guiGraphics.fill(statusX, badgeY + badgeHeight - 2, statusX + badgeWidth, badgeY + badgeHeight, 0xFF388E3C);
                    guiGraphics.drawString(font, startCoords, statusX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                    int endTextWidth = font.width(endBadgeText);
                    int endBadgeWidth = endTextWidth + badgePadding * 2;
                    int endBadgeX = statusX + badgeWidth + 5;

                    guiGraphics.fill(endBadgeX, badgeY, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFF888888);
                    guiGraphics.fill(endBadgeX, badgeY + badgeHeight - 2, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFF666666);
                    guiGraphics.drawString(font, endBadgeText, endBadgeX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                } else if (data.getEndPos() != null) {
                    // Only end set - Gray badge for START, Red for END
                    String startBadgeText = "\u25cf START";
                    String endCoords = String.format("\u25a0 END: (%d, %d, %d)",
                        data.getEndPos().getX(),
                        data.getEndPos().getY(),
                        data.getEndPos().getZ());

                    int startTextWidth = font.width(startBadgeText);
                    int badgeWidth = startTextWidth + badgePadding * 2;

                    guiGraphics.fill(statusX, badgeY, statusX + badgeWidth, badgeY + badgeHeight, 0xFF888888);
                    guiGraphics.fill(statusX, badgeY + badgeHeight - 2, statusX + badgeWidth, badgeY + badgeHeight, 0xFF666666);
                    guiGraphics.drawString(font, startBadgeText, statusX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                    int endTextWidth = font.width(endCoords);
                    int endBadgeWidth = endTextWidth + badgePadding * 2;
                    int endBadgeX = statusX + badgeWidth + 5;

                    guiGraphics.fill(endBadgeX, badgeY, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFFE53935);
                    guiGraphics.fill(endBadgeX, badgeY + badgeHeight - 2, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFFC62828);
                    guiGraphics.drawString(font, endCoords, endBadgeX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                } else {
                    // Nothing set - Both gray
                    String startBadgeText = "\u25cf START";
                    String endBadgeText = "\u25a0 END";

                    int startTextWidth = font.width(startBadgeText);
                    int badgeWidth = startTextWidth + badgePadding * 2;

                    guiGraphics.fill(statusX, badgeY, statusX + badgeWidth, badgeY + badgeHeight, 0xFF888888);
                    guiGraphics.fill(statusX, badgeY + badgeHeight - 2, statusX + badgeWidth, badgeY + badgeHeight, 0xFF666666);
                    guiGraphics.drawString(font, startBadgeText, statusX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);

                    int endTextWidth = font.width(endBadgeText);
                    int endBadgeWidth = endTextWidth + badgePadding * 2;
                    int endBadgeX = statusX + badgeWidth + 5;

                    guiGraphics.fill(endBadgeX, badgeY, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFF888888);
                    guiGraphics.fill(endBadgeX, badgeY + badgeHeight - 2, endBadgeX + endBadgeWidth, badgeY + badgeHeight, 0xFF666666);
                    guiGraphics.drawString(font, endBadgeText, endBadgeX + badgePadding, badgeY + 4, 0xFFFFFFFF, false);
                }
                break;
        }
    }

    private void drawPositionTabBackgrounds(GuiGraphics guiGraphics) {
        GradientData data = menu.getGradientData();
        int row1Y = topPos + getRow1Y();
        int row2Y = row1Y + 23;

        // Only computes the active tab and axis positions; nothing is drawn here
        int tabWidth = 90;
        int tabX = leftPos + 10;
        int activeX = tabX;
        if (data.getPositionMode() == GradientData.GradientPositionMode.ABSOLUTE) {
            activeX = tabX + tabWidth + 2;
        } else if (data.getPositionMode() == GradientData.GradientPositionMode.CLICK_POINTS) {
            activeX = tabX + (tabWidth + 2) * 2;
        }

        int axisX = leftPos + 290;
        int axisButtonWidth = 30;
        int activeAxisX = axisX;
        if (data.getAxis() == GradientData.GradientAxis.VERTICAL) {
            activeAxisX = axisX + axisButtonWidth + 2;
        } else if (data.getAxis() == GradientData.GradientAxis.BOTH) {
            activeAxisX = axisX + (axisButtonWidth + 2) * 2;
        }
    }

    private void updateConfirmButton() {
        if (confirmButton != null) {
            confirmButton.setMessage(Component.literal("\u2713 Save Configuration"));
            // Keep button always active - user can save at any time
            confirmButton.active = true;
        }
    }

    /**
     * Thirteen preview colours, indexed by a section's colorIndex. addSection and the colour
     * button both wrap indexes by this array's length, and every preview drawing path looks
     * colours up here unless a custom colour is in use.
     */
    private static final int[] PALETTE_COLORS = {
        0xFF6495ED,
        0xFFCC99FF,
        0xFF00FF7F,
        0xFFFFD700,
        0xFFFF0000,
        0xFF00FF00,
        0xFFFFFF00,
        0xFFFF00CF,
        0xFF00FFFF,
        0xFFFF8C00,
        0xFF000000,
        0xFFB0B0B0,
        0xFFFFFFFF
    };

    private void renderGradientPreviewHeader(GuiGraphics guiGraphics, int x, int y) {
        // No header is drawn
    }

    /**
     * Draws a 20-pixel dark disc in the preview's top-right, centred at x + 420, y + 20. The white
     * rim is plotted at each whole degree, and an arrow is chosen by axis.
     */
    private void drawGradientDirectionIndicator(GuiGraphics guiGraphics, int x, int y, GradientData.GradientAxis axis) {
        // Compact gradient direction indicator on the right side
        int indicatorX = x + GRADIENT_PREVIEW_WIDTH - 30;
        int indicatorY = y + 10;
        int size = 20;

        // Draw circle background
        int centerX = indicatorX + size / 2;
        int centerY = indicatorY + size / 2;

        // Draw filled circle
        for (int dy = -size / 2; dy <= size / 2; dy++) {
            for (int dx = -size / 2; dx <= size / 2; dx++) {
                // Fills each pixel of the 21 by 21 grid whose offset lies within radius 10, one 1
                // by 1 fill per pixel.
                if (dx * dx + dy * dy <= (size / 2) * (size / 2)) {
                    guiGraphics.fill(centerX + dx, centerY + dy, centerX + dx + 1, centerY + dy + 1, 0xBB000000);
                }
            }
        }

        // Draw circle border
        for (int i = 0; i < 360; i++) {
            double angle = Math.toRadians(i);
            int dx = (int) (Math.cos(angle) * (size / 2.0));
            int dy = (int) (Math.sin(angle) * (size / 2.0));
            guiGraphics.fill(centerX + dx, centerY + dy, centerX + dx + 1, centerY + dy + 1, 0xFFFFFFFF);
        }

        // Draw arrow based on axis
        switch (axis) {
            case HORIZONTAL:
                // Right arrow only
                drawArrow(guiGraphics, centerX - 6, centerY, centerX + 6, centerY, 0xFFFFFFFF, true);
                break;
            case VERTICAL:
                // Down arrow only
                drawArrow(guiGraphics, centerX, centerY - 6, centerX, centerY + 6, 0xFFFFFFFF, true);
                break;
            case BOTH:
                // Diagonal arrow (up-right)
                drawArrow(guiGraphics, centerX - 5, centerY + 5, centerX + 5, centerY - 5, 0xFFFFFFFF, true);
                break;
        }
    }

    /**
     * In thick mode the shaft is a 3-pixel-tall bar along y1 from x1 to x2 plus a 3-pixel-wide bar
     * along x1 from y1 to y2. For a horizontal arrow the second bar has zero height, and for a
     * vertical one the first has zero width. The head is two fills from the tip to points 4 pixels
     * back at 30 degrees either side of the direction.
     */
    private void drawArrow(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color, boolean thick) {
        // Draw arrow line
        if (thick) {
            guiGraphics.fill(x1, y1 - 1, x2, y1 + 2, color);
            guiGraphics.fill(x1 - 1, y1, x1 + 2, y2, color);
        } else {
            guiGraphics.fill(x1, y1, x2 + 1, y2 + 1, color);
        }

        // Draw arrowhead
        double angle = Math.atan2(y2 - y1, x2 - x1);
        int arrowLength = 4;
        double arrowAngle = Math.PI / 6;

        // Example for a horizontal arrow, angle 0: ax1 = x2 - (int)(4 * cos(-30 deg)) = x2 - 3,
        // and ay1 = y2 - (int)(4 * sin(-30 deg)) = y2 + 2.
        int ax1 = x2 - (int) (arrowLength * Math.cos(angle - arrowAngle));
        int ay1 = y2 - (int) (arrowLength * Math.sin(angle - arrowAngle));
        int ax2 = x2 - (int) (arrowLength * Math.cos(angle + arrowAngle));
        int ay2 = y2 - (int) (arrowLength * Math.sin(angle + arrowAngle));

        guiGraphics.fill(x2, y2, ax1 + 1, ay1 + 1, color);
        guiGraphics.fill(x2, y2, ax2 + 1, ay2 + 1, color);
    }

    /**
     * Draws in layers: frame and background, direction indicator, flat section fills with labels,
     * blend zones over the boundaries, boundary squares, the two handle tracks, and finally the
     * diamond handles. Each layer recomputes positions from the same normalized sizes. The hit
     * tests in updateHoveredElement and mouseClicked repeat these formulas, so a change here must
     * be made there too.
     */
    private void renderGradientPreview(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = leftPos + GRADIENT_PREVIEW_X;
        int y = topPos + getPreviewY();

        renderGradientPreviewHeader(guiGraphics, x, y);

        // Preview background border (outer)
        guiGraphics.fill(x - 2, y - 2, x + GRADIENT_PREVIEW_WIDTH + 2, y + GRADIENT_PREVIEW_HEIGHT + 2, 0xFF999999);

        // Preview inner border
        guiGraphics.fill(x - 1, y - 1, x + GRADIENT_PREVIEW_WIDTH + 1, y, BORDER_DARK);
        guiGraphics.fill(x - 1, y - 1, x, y + GRADIENT_PREVIEW_HEIGHT + 1, BORDER_DARK);
        guiGraphics.fill(x - 1, y + GRADIENT_PREVIEW_HEIGHT, x + GRADIENT_PREVIEW_WIDTH + 1, y + GRADIENT_PREVIEW_HEIGHT + 1, BORDER_LIGHT);
        guiGraphics.fill(x + GRADIENT_PREVIEW_WIDTH, y - 1, x + GRADIENT_PREVIEW_WIDTH + 1, y + GRADIENT_PREVIEW_HEIGHT + 1, BORDER_LIGHT);
        guiGraphics.fill(x, y, x + GRADIENT_PREVIEW_WIDTH, y + GRADIENT_PREVIEW_HEIGHT, 0xFFEEEEEE);

        // Draw gradient direction indicator
        GradientData data = menu.getGradientData();
        drawGradientDirectionIndicator(guiGraphics, x, y, data.getAxis());

        // An empty list and an all-zero size total each stop drawing early with a message, so no
        // handles are drawn in either case.
        if (data.getSections().isEmpty()) {
            guiGraphics.drawCenteredString(font, "No gradient sections defined",
                x + GRADIENT_PREVIEW_WIDTH / 2, y + GRADIENT_PREVIEW_HEIGHT / 2 - 4, 0x666666);
            return;
        }

        // Calculate total size
        float totalSize = 0;
        for (GradientData.GradientSection section : data.getSections()) {
            totalSize += section.getSize();
        }

        if (totalSize == 0) {
            guiGraphics.drawCenteredString(font, "All sections have 0 size",
                x + GRADIENT_PREVIEW_WIDTH / 2, y + GRADIENT_PREVIEW_HEIGHT / 2 - 4, 0x666666);
            return;
        }

        // Draw gradient sections (transitions are drawn afterwards)
        float currentPos = 0;
        for (int i = 0; i < data.getSections().size(); i++) {
            GradientData.GradientSection section = data.getSections().get(i);
            // Sizes are normalized by their sum, so any positive values work. Sizes 1, 1 and 2
            // fill 110, 110 and 220 pixels. Widths and positions are truncated to whole pixels.
            float normalizedSize = section.getSize() / totalSize;
            int sectionWidth = (int)(GRADIENT_PREVIEW_WIDTH * normalizedSize);
            int sectionX = x + (int)(currentPos * GRADIENT_PREVIEW_WIDTH);

            // Get palette color
            int color;
            if (section.isUsingCustomColor()) {
                color = section.getCustomColor();
            } else {
                color = PALETTE_COLORS[section.getColorIndex()];
            }

            // Fill section
            guiGraphics.fill(sectionX, y, sectionX + sectionWidth, y + GRADIENT_PREVIEW_HEIGHT, color);

            // Draw palette name and percentage if section is wide enough
            if (sectionWidth > 30) {
                // Get palette name
                TrowelData trowelData = menu.getTrowelData();
                // Palette indexes beyond the trowel's list fall back to the P-number label in the
                // else branch. Labels are only attempted on sections wider than 30 pixels.
                if (section.getPaletteIndex() < trowelData.getPalettes().size()) {
                    PaletteData palette = trowelData.getPalettes().get(section.getPaletteIndex());
                    String name = palette.getName();

                    // Dynamic font scale based on section width (0.7x to 1.5x)
                    float textScale = Math.min(1.5f, Math.max(0.7f, sectionWidth / 80.0f));

                    // Calculate max characters based on scaled text width
                    int maxChars = (int) (sectionWidth / (6 * textScale));
                    // Text scale is width / 80, clamped to 0.7 to 1.5, and truncation assumes
                    // about 6 pixels per character at that scale. A 220-pixel section gives scale
                    // 1.5 and 220 / 9 = 24 characters, so a 30-character name becomes its first 21
                    // characters plus three dots. When maxChars is 3 or less, the name is left
                    // whole.
                    if (name.length() > maxChars && maxChars > 3) {
                        name = name.substring(0, maxChars - 3) + "...";
                    }

                    // Draw percentage
                    String percent = String.format("%.0f%%", normalizedSize * 100);

                    // === Draw palette name with dynamic scale ===
                    guiGraphics.pose().pushPose();
                    // Name and percentage are centred on the section at z 100. The name sits 8
                    // scaled pixels above the middle, and the percentage 10 scaled pixels below
                    // the name, at three quarters of the name's scale.
                    float textX = sectionX + sectionWidth / 2.0f;
                    float textY = y + GRADIENT_PREVIEW_HEIGHT / 2.0f - 8 * textScale;
                    guiGraphics.pose().translate(textX, textY, 100.0f);
                    guiGraphics.pose().scale(textScale, textScale, 1.0f);
                    guiGraphics.drawCenteredString(font, name, 0, 0, 0xFFFFFFFF);
                    guiGraphics.pose().popPose();

                    // === Draw percentage slightly smaller (75% of name scale) ===
                    guiGraphics.pose().pushPose();
                    // The percentage turns gold on both sections beside the boundary being dragged
                    // while Shift is held, the same condition under which mouseDragged snaps sizes
                    // to 5 percent steps.
                    float percentScale = textScale * 0.75f;
                    guiGraphics.pose().translate(textX, textY + 10 * textScale, 100.0f);
                    guiGraphics.pose().scale(percentScale, percentScale, 1.0f);
                    // Gold color if shift-dragging
                    int percentColor = (dragType == DragType.SECTION_BOUNDARY && (i == draggedIndex || i == draggedIndex + 1) && Screen.hasShiftDown())
                        ? 0xFFFFD700 : 0xFFFFFFFF;
                    guiGraphics.drawCenteredString(font, percent, 0, 0, percentColor);
                    guiGraphics.pose().popPose();
                } else {
                    // Fallback to palette number if palette not found
                    float textScale = Math.min(1.5f, Math.max(0.7f, sectionWidth / 80.0f));
                    // Same layout as the named case, but labelled with the raw palette index, such
                    // as P3.
                    String text = "P" + section.getPaletteIndex();
                    String percent = String.format("%.0f%%", normalizedSize * 100);

                    // === Draw palette number with dynamic scale ===
                    guiGraphics.pose().pushPose();
                    float textX = sectionX + sectionWidth / 2.0f;
                    float textY = y + GRADIENT_PREVIEW_HEIGHT / 2.0f - 8 * textScale;
                    guiGraphics.pose().translate(textX, textY, 100.0f);
                    guiGraphics.pose().scale(textScale, textScale, 1.0f);
                    guiGraphics.drawCenteredString(font, text, 0, 0, 0xFFFFFFFF);
                    guiGraphics.pose().popPose();

                    // === Draw percentage slightly smaller (75% of name scale) ===
                    guiGraphics.pose().pushPose();
                    float percentScale = textScale * 0.75f;
                    guiGraphics.pose().translate(textX, textY + 10 * textScale, 100.0f);
                    guiGraphics.pose().scale(percentScale, percentScale, 1.0f);
                    // Gold color if shift-dragging
                    int percentColor = (dragType == DragType.SECTION_BOUNDARY && (i == draggedIndex || i == draggedIndex + 1) && Screen.hasShiftDown())
                        ? 0xFFFFD700 : 0xFFFFFFFF;
                    guiGraphics.drawCenteredString(font, percent, 0, 0, percentColor);
                    guiGraphics.pose().popPose();
                }
            }

            currentPos += normalizedSize;
        }

        // Draw transitions
        currentPos = 0;
        // For each boundary, the blend zone runs from the left section's left percent of its width
        // before the boundary to the right section's right percent of its width after it. Two
        // halves at 0.25 each give 55 + 55 pixels, from x + 165 to x + 275.
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection leftSection = data.getSections().get(i);
            GradientData.GradientSection rightSection = data.getSections().get(i + 1);

            float leftNormalizedSize = leftSection.getSize() / totalSize;
            float rightNormalizedSize = rightSection.getSize() / totalSize;

            // Calculate the transition zone boundaries
            float leftTransitionPortion = leftNormalizedSize * leftSection.getLeftTransitionPercent();
            float rightTransitionPortion = rightNormalizedSize * rightSection.getRightTransitionPercent();
            float totalTransitionWidth = leftTransitionPortion + rightTransitionPortion;

            int leftSectionEnd = x + (int)((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);
            int transitionStartX = leftSectionEnd - (int)(leftTransitionPortion * GRADIENT_PREVIEW_WIDTH);
            int transitionEndX = leftSectionEnd + (int)(rightTransitionPortion * GRADIENT_PREVIEW_WIDTH);
            int transitionWidth = transitionEndX - transitionStartX;

            // Smoothness comes from the left section only. The zone gets a translucent dark wash
            // and is then overpainted column by column. A sharp boundary, or a zero-width zone,
            // gets a 4-pixel engraved line instead.
            if (leftSection.isSmoothTransition() && transitionWidth > 0) {
                // Draw transition zone background
                guiGraphics.fill(transitionStartX, y, transitionEndX, y + GRADIENT_PREVIEW_HEIGHT, 0x33000000);

                // Draw color gradient within transition zone
                int leftColor;
                int rightColor;

                if (leftSection.isUsingCustomColor()) {
                    leftColor = leftSection.getCustomColor();
                } else {
                    leftColor = PALETTE_COLORS[leftSection.getColorIndex()];
                }

                if (rightSection.isUsingCustomColor()) {
                    rightColor = rightSection.getCustomColor();
                } else {
                    rightColor = PALETTE_COLORS[rightSection.getColorIndex()];
                }

                // Draw the color blend one pixel column at a time across the transition zone
                for (int j = 0; j < transitionWidth; j++) {
                    // blend goes from 0 at the zone start to just under 1 at its last column. With
                    // 110 columns, column 55 is an even mix.
                    float blend = (float)j / transitionWidth;
                    int blendedColor = blendColors(leftColor, rightColor, blend);
                    guiGraphics.fill(transitionStartX + j, y, transitionStartX + j + 1, y + GRADIENT_PREVIEW_HEIGHT, blendedColor);
                }
            } else {
                // Sharp transition - just draw a line
                guiGraphics.fill(leftSectionEnd - 2, y, leftSectionEnd - 1, y + GRADIENT_PREVIEW_HEIGHT, 0xFF333333);
                guiGraphics.fill(leftSectionEnd + 1, y, leftSectionEnd + 2, y + GRADIENT_PREVIEW_HEIGHT, 0xFFDDDDDD);
                guiGraphics.fill(leftSectionEnd - 1, y, leftSectionEnd, y + GRADIENT_PREVIEW_HEIGHT, 0xFF000000);
                guiGraphics.fill(leftSectionEnd, y, leftSectionEnd + 1, y + GRADIENT_PREVIEW_HEIGHT, 0xFFFFFFFF);
            }

            currentPos += leftNormalizedSize;
        }

        // Draw independent handles for each section boundary
        currentPos = 0;
        // Here currentPos advances before use, so transitionX is the right edge of section i. That
        // is the same boundary the other loops compute as currentPos plus leftNormalizedSize.
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            float normalizedSize = data.getSections().get(i).getSize() / totalSize;
            currentPos += normalizedSize;
            int transitionX = x + (int)(currentPos * GRADIENT_PREVIEW_WIDTH);

            // Check if this is the hovered section boundary
            boolean isHovered = hoveredType == DragType.SECTION_BOUNDARY && hoveredIndex == i;
            boolean isDragged = dragType == DragType.SECTION_BOUNDARY && draggedIndex == i;

            // Square handle size
            int squareSize = 16;
            // The square is 16 pixels, matching the hit boxes in updateHoveredElement and
            // mouseClicked; all three must change together.
            int squareHalfSize = squareSize / 2;
            int squareCenterY = y + GRADIENT_PREVIEW_HEIGHT / 2;

            // Draw boundary line: gold when dragged, gray when hovered, dark otherwise
            int lineColor = isDragged ? 0xFFFFD700 : (isHovered ? 0xFF666666 : 0xFF333333);
            guiGraphics.fill(transitionX - 1, y, transitionX + 1, y + GRADIENT_PREVIEW_HEIGHT, lineColor);

            // Square background with shadow
            int squareX = transitionX - squareHalfSize;
            int squareY = squareCenterY - squareHalfSize;

            // Shadow (only when not dragged)
            if (!isDragged) {
                // The shadow is offset 2 pixels down and right and is left out while the square is
                // dragged.
                guiGraphics.fill(squareX + 2, squareY + 2, squareX + squareSize + 2, squareY + squareSize + 2, 0x44000000);
            }

            // Background: gold when dragged, white when hovered, gray otherwise
            int bgColor = isDragged ? 0xFFFFD700 : (isHovered ? 0xFFFFFFFF : 0xFFE0E0E0);
            guiGraphics.fill(squareX, squareY, squareX + squareSize, squareY + squareSize, bgColor);

            // Square border: dark gold when dragged, highlight when hovered, dark otherwise
            int borderColor = isDragged ? 0xFFCC9900 : (isHovered ? 0xFFBBBBBB : 0xFF999999);
            guiGraphics.fill(squareX, squareY, squareX + squareSize, squareY + 1, borderColor); // Top
            guiGraphics.fill(squareX, squareY + squareSize - 1, squareX + squareSize, squareY + squareSize, borderColor); // Bottom
            guiGraphics.fill(squareX, squareY, squareX + 1, squareY + squareSize, borderColor); // Left
            guiGraphics.fill(squareX + squareSize - 1, squareY, squareX + squareSize, squareY + squareSize, borderColor); // Right

            // Grip lines
            int totalGripWidth = 8;
            // Three 1-pixel grip lines, 3 pixels apart, at 3 pixels left of the boundary, on it,
            // and 3 pixels right of it.
            int gripX = transitionX - totalGripWidth / 2 + 1;
            int gripY = squareCenterY - 5;
            int gripHeight = 10;

            for (int gripLine = 0; gripLine < 3; gripLine++) {
                int lineX = gripX + gripLine * 3;
                guiGraphics.fill(lineX, gripY, lineX + 1, gripY + gripHeight, 0xFF666666);
            }
        }

        // Draw transition handle tracks ONLY if at least one track has a handle
        boolean hasLeftHandles = false;
        boolean hasRightHandles = false;
        // One smooth boundary is enough to draw both tracks across the full width. The last
        // section's own flag is not checked, because it has no boundary after it.
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            if (data.getSections().get(i).isSmoothTransition()) {
                hasLeftHandles = true;
                hasRightHandles = true; // A blended boundary has handles on both tracks
                break;
            }
        }

        if (hasLeftHandles || hasRightHandles) {
            // Draw handle tracks
            if (hasLeftHandles) {
                int upperTrackY = y - TRACK_HEIGHT - TRACK_SPACING;
                drawBlendHandleTrack(guiGraphics, x, upperTrackY, GRADIENT_PREVIEW_WIDTH, TRACK_HEIGHT, hasLeftHandles);
            }
            if (hasRightHandles) {
                int lowerTrackY = y + GRADIENT_PREVIEW_HEIGHT + TRACK_SPACING;
                drawBlendHandleTrack(guiGraphics, x, lowerTrackY, GRADIENT_PREVIEW_WIDTH, TRACK_HEIGHT, hasRightHandles);
            }
        }

        // Draw blend handles (diamonds) for transitions where enabled
        currentPos = 0;
        for (int i = 0; i < data.getSections().size() - 1; i++) {
            GradientData.GradientSection leftSection = data.getSections().get(i);
            GradientData.GradientSection rightSection = data.getSections().get(i + 1);

            float leftNormalizedSize = leftSection.getSize() / totalSize;
            float rightNormalizedSize = rightSection.getSize() / totalSize;
            currentPos += leftNormalizedSize; // Move to section boundary

            int sectionBoundaryX = x + (int)(currentPos * GRADIENT_PREVIEW_WIDTH);

            // Handle X uses the same offsets as the hit tests. Each diamond takes the colour of
            // the section it extends into: the upper one the left section's colour, the lower one
            // the right section's.
            if (leftSection.isSmoothTransition()) {
                // Calculate independent handle positions
                float leftTransitionOffset = leftNormalizedSize * leftSection.getLeftTransitionPercent();
                int leftHandleX = sectionBoundaryX - (int)(leftTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                float rightTransitionOffset = rightNormalizedSize * rightSection.getRightTransitionPercent();
                int rightHandleX = sectionBoundaryX + (int)(rightTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                // Check hover states
                boolean leftHovered = hoveredType == DragType.LEFT_TRANSITION && hoveredIndex == i;
                boolean rightHovered = hoveredType == DragType.RIGHT_TRANSITION && hoveredIndex == i;

                // Draw left transition boundary line
                int leftLineColor = (dragType == DragType.LEFT_TRANSITION && draggedIndex == i) ?
                    0xCCFFD700 : (leftHovered ? 0xCCBBBBBB : 0xCC777777);
                guiGraphics.fill(leftHandleX - 1, y, leftHandleX + 1, y + GRADIENT_PREVIEW_HEIGHT, leftLineColor);

                // Draw right transition boundary line
                int rightLineColor = (dragType == DragType.RIGHT_TRANSITION && draggedIndex == i) ?
                    0xCCFFD700 : (rightHovered ? 0xCCBBBBBB : 0xCC777777);
                guiGraphics.fill(rightHandleX - 1, y, rightHandleX + 1, y + GRADIENT_PREVIEW_HEIGHT, rightLineColor);

                // Get colors for diamonds
                int leftColor = leftSection.isUsingCustomColor() ? leftSection.getCustomColor() : PALETTE_COLORS[leftSection.getColorIndex()];
                int rightColor = rightSection.isUsingCustomColor() ? rightSection.getCustomColor() : PALETTE_COLORS[rightSection.getColorIndex()];

                // Draw LEFT diamond handle (above preview, on its track)
                boolean leftDragging = (dragType == DragType.LEFT_TRANSITION && draggedIndex == i);
                // Snapping is signalled only while this handle is dragged with Shift held,
                // matching the 5 percent snap in mouseDragged.
                drawDiamondHandle(guiGraphics, leftHandleX, y, GRADIENT_PREVIEW_HEIGHT,
                    leftDragging, leftHovered, leftSection.getLeftTransitionPercent(), true, leftColor,
                    leftDragging && Screen.hasShiftDown());

                // Draw RIGHT diamond handle (below preview, on its track)
                boolean rightDragging = (dragType == DragType.RIGHT_TRANSITION && draggedIndex == i);
                drawDiamondHandle(guiGraphics, rightHandleX, y, GRADIENT_PREVIEW_HEIGHT,
                    rightDragging, rightHovered, rightSection.getRightTransitionPercent(), false, rightColor,
                    rightDragging && Screen.hasShiftDown());
            }
        }
    }

    /**
     * While the hex dialog is open, every key is consumed by it: Escape closes only the dialog,
     * Enter applies the colour, and other keys go to the text box, so none reach the screen's own
     * handling. Otherwise a focused distance or coordinate box gets the key first, and the
     * screen's handling runs only when the box did not use it.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Handle hex input dialog keyboard
        if (showingHexInput && hexColorInput != null) {
            // ESC closes the dialog
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeHexColorInput();
                return true;
            }

            // Enter confirms
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                applyHexColor();
                return true;
            }

            // Pass other keys to the hex input widget
            return hexColorInput.keyPressed(keyCode, scanCode, modifiers);
        }

        // Handle number input fields when editing
        if (distanceInput != null && distanceInput.isFocused()) {
            return distanceInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (startXInput != null && startXInput.isFocused()) {
            return startXInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (startYInput != null && startYInput.isFocused()) {
            return startYInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (startZInput != null && startZInput.isFocused()) {
            return startZInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (endXInput != null && endXInput.isFocused()) {
            return endXInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (endYInput != null && endYInput.isFocused()) {
            return endYInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (endZInput != null && endZInput.isFocused()) {
            return endZInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Mirrors the routing in keyPressed for typed characters. Here a focused box's result is
     * returned as is, with no fallback to the screen.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Handle hex input dialog
        if (showingHexInput && hexColorInput != null) {
            return hexColorInput.charTyped(codePoint, modifiers);
        }

        // Handle position config fields
        if (distanceInput != null && distanceInput.isFocused()) {
            return distanceInput.charTyped(codePoint, modifiers);
        }
        if (startXInput != null && startXInput.isFocused()) {
            return startXInput.charTyped(codePoint, modifiers);
        }
        if (startYInput != null && startYInput.isFocused()) {
            return startYInput.charTyped(codePoint, modifiers);
        }
        if (startZInput != null && startZInput.isFocused()) {
            return startZInput.charTyped(codePoint, modifiers);
        }
        if (endXInput != null && endXInput.isFocused()) {
            return endXInput.charTyped(codePoint, modifiers);
        }
        if (endYInput != null && endYInput.isFocused()) {
            return endYInput.charTyped(codePoint, modifiers);
        }
        if (endZInput != null && endZInput.isFocused()) {
            return endZInput.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Don't render any labels - we draw everything in renderBg and render()
    }

    /**
     * The mouse position is stored before super.render because renderBg, which runs inside it,
     * reads lastMouseX and lastMouseY. After that come the open dropdown list, then tooltips when
     * no dialog is shown, then the hex dialog over a half-black overlay.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Store mouse position for renderBg
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Render dropdown on top of the widgets (but behind hex input dialog)
        if (openDropdown != null && openDropdown.isOpen) {
            openDropdown.renderDropdown(guiGraphics, mouseX, mouseY);
        }

        if (!showingHexInput) {
            if (confirmButton != null && !confirmButton.active) {
                if (mouseX >= confirmButton.getX() && mouseX <= confirmButton.getX() + confirmButton.getWidth() &&
                    mouseY >= confirmButton.getY() && mouseY <= confirmButton.getY() + confirmButton.getHeight()) {
                }
            }
            // Always render tooltips last
            renderTooltip(guiGraphics, mouseX, mouseY);
        }

        // Render hex input dialog on top of everything with a high z-level
        if (showingHexInput && hexColorInput != null) {
            guiGraphics.pose().pushPose();
            // The z shift applies to the overlay and every dialog element drawn before popPose. It
            // keeps them above the dropdown list at z 400 and the diamond handles at z 500.
            guiGraphics.pose().translate(0.0f, 0.0f, 1000.0f); // Very high z-level to be on top of all GUI

            // Draw modal background overlay
            guiGraphics.fill(0, 0, width, height, 0x80000000);

            // Uses the same centring formula as openHexColorInput, so the drawn frame lines up
            // with the widgets placed there.
            int dialogX = width / 2 - HEX_DIALOG_WIDTH / 2;
            int dialogY = height / 2 - HEX_DIALOG_HEIGHT / 2;

            // Draw dialog shadow/depth effect
            guiGraphics.fill(dialogX + 4, dialogY + 4, dialogX + HEX_DIALOG_WIDTH + 4, dialogY + HEX_DIALOG_HEIGHT + 4, 0x44000000);

            // Draw dialog background
            guiGraphics.fill(dialogX, dialogY, dialogX + HEX_DIALOG_WIDTH, dialogY + HEX_DIALOG_HEIGHT, BG_COLOR);

            // Draw dialog inner border
            guiGraphics.fill(dialogX, dialogY, dialogX + HEX_DIALOG_WIDTH, dialogY + 1, BORDER_LIGHT); // Top
            guiGraphics.fill(dialogX, dialogY, dialogX + 1, dialogY + HEX_DIALOG_HEIGHT, BORDER_LIGHT); // Left
            guiGraphics.fill(dialogX, dialogY + HEX_DIALOG_HEIGHT - 1, dialogX + HEX_DIALOG_WIDTH, dialogY + HEX_DIALOG_HEIGHT, BORDER_DARK); // Bottom
            guiGraphics.fill(dialogX + HEX_DIALOG_WIDTH - 1, dialogY, dialogX + HEX_DIALOG_WIDTH, dialogY + HEX_DIALOG_HEIGHT, BORDER_DARK); // Right

            // Title - centered at top
            guiGraphics.drawCenteredString(font, "CUSTOM COLOR", width / 2, dialogY + 8, 0xFFFFFF);

            // Draw separator line under title
            guiGraphics.fill(dialogX + 10, dialogY + 22, dialogX + HEX_DIALOG_WIDTH - 10, dialogY + 23, BORDER_DARK);
            guiGraphics.fill(dialogX + 10, dialogY + 23, dialogX + HEX_DIALOG_WIDTH - 10, dialogY + 24, BORDER_LIGHT);

            // Label for hex input
            int inputBoxY = dialogY + HEX_INPUT_Y;
            // Centres the label against the 20-pixel box. With a 9-pixel line height, (20 - 9) / 2
            // + 1 = 6 pixels below the box top.
            int labelY = inputBoxY + (20 - font.lineHeight) / 2 + 1; // Center vertically
            guiGraphics.drawString(font, "Hex Code:", dialogX + 15, labelY, 0x404040, false);

            // Render hex input widget
            hexColorInput.render(guiGraphics, mouseX, mouseY, partialTick);

            // Render buttons
            if (hexConfirmButton != null) {
                // The buttons were added as renderable widgets, so they were already drawn once
                // under the overlay; drawing them again here puts them above it.
                hexConfirmButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }
            if (hexCancelButton != null) {
                hexCancelButton.render(guiGraphics, mouseX, mouseY, partialTick);
            }

            guiGraphics.pose().popPose();
        }
    }

    /**
     * Written by render each frame and passed on by renderBg to renderGradientPreview.
     */
    private int lastMouseX = 0;
    private int lastMouseY = 0;

    // Custom color button widget
    private class ColorButton extends Button {
        /**
         * A row's swatch button. Left click cycles the palette colour and right click opens the
         * hex dialog, both acting on this same section object.
         */
        private final GradientData.GradientSection section;

        public ColorButton(int x, int y, int width, int height, GradientData.GradientSection section) {
            // Left click also clears usingCustomColor, so cycling always leaves custom colour
            // mode. Index 12 wraps to 0.
            super(x, y, width, height, Component.empty(), button -> {
                section.setUsingCustomColor(false);
                section.setColorIndex((section.getColorIndex() + 1) % PALETTE_COLORS.length);
                sendUpdate();
            }, DEFAULT_NARRATION);
            this.section = section;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only the left and right buttons act. A right click must land on the widget, and a
            // left click is passed to Button's normal handling, which runs the cycle callback.
            if (this.active && this.visible) {
                if (button == 1 && this.clicked(mouseX, mouseY)) { // Right click
                    this.playDownSound(minecraft.getSoundManager());
                    openHexColorInput(section);
                    return true;
                } else if (button == 0) { // Left click - pass to super
                    return super.mouseClicked(mouseX, mouseY, button);
                }
            }
            return false;
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int color;
            // Draws an 18 by 18 colour square inside a one-pixel border, white when hovered and
            // black otherwise.
            if (section.isUsingCustomColor()) {
                color = section.getCustomColor();
            } else {
                color = PALETTE_COLORS[section.getColorIndex()];
            }

            // Draw color square
            guiGraphics.fill(getX() + 1, getY() + 1, getX() + 19, getY() + 19, color);

            // Draw border (white if hovered, black otherwise)
            boolean hovered = isHovered();
            int borderColor = hovered ? 0xFFFFFFFF : 0xFF000000;
            guiGraphics.fill(getX(), getY(), getX() + 20, getY() + 1, borderColor); // Top
            guiGraphics.fill(getX(), getY() + 19, getX() + 20, getY() + 20, borderColor); // Bottom
            guiGraphics.fill(getX(), getY(), getX() + 1, getY() + 20, borderColor); // Left
            guiGraphics.fill(getX() + 19, getY(), getX() + 20, getY() + 20, borderColor); // Right

            // Tooltip
            if (hovered) {
                // Masking with 0xFFFFFF drops the alpha so that #%06X prints six digits:
                // 0xFF1A2B3C shows as #1A2B3C.
                String tooltip = section.isUsingCustomColor()
                    ? String.format("Custom: #%06X | Right-click to change", section.getCustomColor() & 0xFFFFFF)
                    : "Left-click to cycle | Right-click for custom";
                guiGraphics.renderTooltip(font, Component.literal(tooltip), mouseX, mouseY);
            }
        }
    }

    /**
     * Groups the six buttons of one row. Here they are placed at the row's unscrolled Y.
     * updateSectionWidgets then calls updateSectionWidgetVisibility, which moves them for the
     * current scroll offset.
     */
    private class GradientSectionWidget {
        final int index;
        final PaletteDropdownWidget paletteButton;  // Custom dropdown
        final Button colorButton;
        final Button transitionButton;
        final Button deleteButton;
        final Button moveUpButton;
        final Button moveDownButton;

        GradientSectionWidget(int index, GradientData.GradientSection section) {
            this.index = index;
            int rowY = topPos + getSectionListY() + index * SECTION_HEIGHT;
            int buttonY = rowY + 2;

            // Palette selection using custom dropdown widget
            TrowelData trowelData = menu.getTrowelData();
            // The dropdown's callback changes the captured section object's palette directly
            // rather than looking it up by index.
            paletteButton = addRenderableWidget(new PaletteDropdownWidget(
                leftPos + 15, buttonY, 130, 20, section.getPaletteIndex(), trowelData,
                newIndex -> {
                    section.setPaletteIndex(newIndex);
                    sendUpdate();
                }
            ));

            // Custom color button (20px wide)
            colorButton = addRenderableWidget(new ColorButton(
                leftPos + 150, buttonY, 20, 20, section
            ));

            // Transition type button
            String transitionText = section.isSmoothTransition() ? "Blend" : "Sharp";
            transitionButton = addRenderableWidget(NoFocusButton.noFocusBuilder(
                Component.literal(transitionText),
                button -> toggleTransition()
            ).bounds(leftPos + 175, buttonY, 70, BUTTON_HEIGHT)
            .build());

            // The last row has no boundary after it, so its transition button is hidden here and
            // its move-down button is disabled below.
            if (index >= menu.getGradientData().getSections().size() - 1) {
                transitionButton.visible = false;
            }

            // Delete button
            deleteButton = addRenderableWidget(Button.builder(
                Component.literal("Remove"),
                button -> removeSection(index)
            ).bounds(leftPos + 250, buttonY, 55, BUTTON_HEIGHT)
            .build());

            // Move up/down buttons (on the right side, clear of Remove button)
            moveUpButton = addRenderableWidget(Button.builder(
                Component.literal("\u2191"),
                button -> moveSectionUp(index)
            ).bounds(leftPos + 320, buttonY, 20, BUTTON_HEIGHT)
            .build());

            // Remove, up and down call back with the index captured at construction. Each of those
            // operations rebuilds all rows, so the captured values match the data again
            // afterwards.
            moveDownButton = addRenderableWidget(Button.builder(
                Component.literal("\u2193"),
                button -> moveSectionDown(index)
            ).bounds(leftPos + 345, buttonY, 20, BUTTON_HEIGHT)
            .build());

            // Disable move up for first section
            if (index == 0) {
                moveUpButton.active = false;
            }
            // Disable move down for last section
            if (index >= menu.getGradientData().getSections().size() - 1) {
                moveDownButton.active = false;
            }
        }

        /**
         * Looks the section up by index at click time, flips its flag and updates only this row's
         * button text. The preview reads the flag directly on the next frame.
         */
        void toggleTransition() {
            GradientData.GradientSection section = menu.getGradientData().getSections().get(index);
            section.setSmoothTransition(!section.isSmoothTransition());
            String transitionText = section.isSmoothTransition() ? "Blend" : "Sharp";
            transitionButton.setMessage(Component.literal(transitionText));
            sendUpdate();
        }
    }

    // Helper method to blend two colors
    private int blendColors(int color1, int color2, float blend) {
        // Interpolates each 8-bit channel linearly, alpha included, truncating toward zero.
        // Blending 0xFF000000 and 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = (int)(a1 + (a2 - a1) * blend);
        int r = (int)(r1 + (r2 - r1) * blend);
        int g = (int)(g1 + (g2 - g1) * blend);
        int b = (int)(b1 + (b2 - b1) * blend);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Helper method to brighten a color
    private int brightenColor(int color) {
        // Scales red, green and blue by 1.3 and caps them at 255, keeping alpha. 200 is capped at
        // 255, and 196 becomes 254.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = Math.min(255, (int)(r * 1.3f));
        g = Math.min(255, (int)(g * 1.3f));
        b = Math.min(255, (int)(b * 1.3f));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Helper method to darken a color
    private int darkenColor(int color) {
        // Scales red, green and blue by 0.7 with truncation, keeping alpha. 255 becomes 178.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        r = (int)(r * 0.7f);
        g = (int)(g * 0.7f);
        b = (int)(b * 0.7f);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws a sunken bevel: dark top and left edges, light bottom and right edges, and a grey fill
     * with a darker inner top and left line. A faint centre line is added when hasHandles is true.
     */
    private void drawBlendHandleTrack(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean hasHandles) {
        // Outer border
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF666666); // Top
        guiGraphics.fill(x, y, x + 1, y + height, 0xFF666666); // Left
        guiGraphics.fill(x + 1, y + height - 1, x + width, y + height, 0xFFEEEEEE); // Bottom
        guiGraphics.fill(x + width - 1, y + 1, x + width, y + height, 0xFFEEEEEE); // Right

        // Inner background
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFAAAAAA);

        // Top inner edge for depth
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFF999999);

        // Left inner edge for depth
        guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 1, 0xFF999999);

        // Draw subtle center line for central tracking reference
        if (hasHandles) {
            int centerY = y + height / 2;
            guiGraphics.fill(x + 10, centerY, x + width - 10, centerY + 1, 0xFF888888);
        }
    }

    /**
     * Draws one 12-pixel diamond centred 7 pixels into its track, plus a percentage badge just
     * inside the preview edge, all at z 500 so they sit above widgets. The fill is gold while
     * dragged, the section colour brightened when hovered, and otherwise the plain section colour,
     * always with a darkened outline.
     */
    private void drawDiamondHandle(GuiGraphics guiGraphics, int x, int previewY, int previewHeight, boolean isDragged, boolean isHovered, float transitionPercent, boolean isAbove, int paletteColor, boolean isSnapping) {
        // Use palette color as base, with state-based modifications
        int mainColor = isDragged ? 0xFFFFD700 : (isHovered ? brightenColor(paletteColor) : paletteColor);
        int darkColor = isDragged ? 0xFFD4A000 : darkenColor(paletteColor);
        int shadowColor = 0x66000000;

        // Diamond size: 12px (6px radius)
        int diamondSize = 12;
        int halfSize = diamondSize / 2;

        // Diamond is centered on its 15px track (track starts 18px above or 3px below the preview)
        int trackY = isAbove ? previewY - TRACK_HEIGHT - TRACK_SPACING : previewY + previewHeight + TRACK_SPACING;
        int diamondY = trackY + 7;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0f, 0.0f, 500.0f); // Very high z-level to render above everything

        // Filled body: rows widening away from the top and bottom tips
        for (int i = 0; i < halfSize; i++) {
            // Row i of each half is 2(i + 1) pixels wide, so the body grows from 2 pixels at the
            // tips to 12 pixels at the two middle rows.
            int width = i + 1;
            guiGraphics.fill(x - width, diamondY - halfSize + i, x + width, diamondY - halfSize + i + 1, mainColor);
            guiGraphics.fill(x - width, diamondY + halfSize - i - 1, x + width, diamondY + halfSize - i, mainColor);
        }
        // Outline of the upper half
        for (int i = 0; i < halfSize; i++) {
            guiGraphics.fill(x - i - 1, diamondY - halfSize + i, x - i, diamondY - halfSize + i + 1, darkColor); // Left edge
            guiGraphics.fill(x + i, diamondY - halfSize + i, x + i + 1, diamondY - halfSize + i + 1, darkColor); // Right edge
        }
        // Outline of the lower half
        for (int i = 0; i < halfSize; i++) {
            guiGraphics.fill(x - halfSize + i, diamondY + i, x - halfSize + i + 1, diamondY + i + 1, darkColor); // Left edge
            guiGraphics.fill(x + halfSize - i - 1, diamondY + i, x + halfSize - i, diamondY + i + 1, darkColor); // Right edge
        }

        // Percentage text badge inside the preview area
        String percentText = String.format("%.0f%%", transitionPercent * 100);
        // The badge shows the transition percentage rounded to a whole number, so 0.25 reads 25%.
        // It is 12 pixels wider than its text and sits against the preview's top edge for the
        // upper handle and its bottom edge for the lower one.
        int textWidth = font.width(percentText);
        int textHeight = font.lineHeight;

        // Badge with yellow background when snapping, gray otherwise
        int badgeWidth = textWidth + 12;
        int badgeHeight = 14;
        int badgeX = x - badgeWidth / 2;
        // At the top edge of the preview for the upper handle, at the bottom edge for the lower one
        int badgeY = isAbove ? previewY : previewY + previewHeight - badgeHeight;

        // Background - yellow when snapping (shift held), gray otherwise
        int badgeColor = isSnapping ? 0xFFFFF4CC : 0xFFCCCCCC;
        guiGraphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight, badgeColor);
        // Top highlight
        guiGraphics.fill(badgeX + 1, badgeY + 1, badgeX + badgeWidth - 1, badgeY + 2, 0xFFE0E0E0);
        // Bottom shadow
        guiGraphics.fill(badgeX, badgeY + badgeHeight - 2, badgeX + badgeWidth, badgeY + badgeHeight, 0xFF999999);
        // Left border
        guiGraphics.fill(badgeX, badgeY, badgeX + 1, badgeY + badgeHeight - 2, 0xFF999999);
        // Right border
        guiGraphics.fill(badgeX + badgeWidth - 1, badgeY, badgeX + badgeWidth, badgeY + badgeHeight - 2, 0xFF999999);

        // Text - dark gray, gold when snapping
        int textX = badgeX + (badgeWidth - textWidth) / 2;
        int textY = badgeY + (badgeHeight - textHeight) / 2 + 1;
        int textColor = isSnapping ? 0xFFD4A000 : 0xFF333333;
        guiGraphics.drawString(font, percentText, textX, textY, textColor, false);

        guiGraphics.pose().popPose();
    }

    /**
     * Click priority runs as follows. An open hex dialog swallows every click. Next, an open
     * dropdown handles or swallows the click. Then a right click near a boundary toggles blending,
     * and a left click on a square or diamond starts a drag. Only after all that do ordinary
     * widgets get the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // If hex dialog is open, only allow interaction with dialog, block everything else
        if (showingHexInput) {
            // Check if clicking on hex input or its buttons only
            if (hexColorInput != null && hexColorInput.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            if (hexConfirmButton != null && hexConfirmButton.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            if (hexCancelButton != null && hexCancelButton.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            // Block all other clicks when dialog is open
            return true;
        }

        // Handle dropdown clicks first if one is open
        if (openDropdown != null && openDropdown.isOpen) {
            // Check if click is on dropdown menu itself (below the dropdown button)
            int dropdownMenuY = openDropdown.getY() + openDropdown.getHeight();
            // The list occupies VISIBLE_ITEMS times ITEM_HEIGHT, which is 60 pixels below the
            // dropdown button, whatever the palette count.
            int dropdownMenuHeight = openDropdown.VISIBLE_ITEMS * openDropdown.ITEM_HEIGHT;

            if (mouseX >= openDropdown.getX() && mouseX <= openDropdown.getX() + openDropdown.getWidth() &&
                mouseY >= dropdownMenuY && mouseY <= dropdownMenuY + dropdownMenuHeight) {
                // Click is in dropdown menu area - let dropdown handle it
                return openDropdown.mouseClicked(mouseX, mouseY, button);
            }

            // Check if click is on dropdown button itself
            if (openDropdown.isMouseOver(mouseX, mouseY)) {
                return openDropdown.mouseClicked(mouseX, mouseY, button);
            }

            // Check if click is on another dropdown button
            for (Renderable widget : this.renderables) {
                if (widget instanceof PaletteDropdownWidget) {
                    PaletteDropdownWidget dropdown = (PaletteDropdownWidget) widget;
                    if (dropdown != openDropdown && dropdown.isMouseOver(mouseX, mouseY)) {
                        // Close current dropdown and open the clicked one
                        openDropdown.setOpen(false);
                        return dropdown.mouseClicked(mouseX, mouseY, button);
                    }
                }
            }

            // Click is outside dropdown and menu - close and consume the click
            openDropdown.setOpen(false);
            return true; // Consume the click to prevent it from affecting other widgets
        }

        // Check for right-click first (Sharp/Blend toggle)
        if (button == 1) {
            // A right click toggles a boundary's blending when it is within 10 pixels of the
            // boundary horizontally and between 8 pixels above and 8 pixels below the preview. The
            // diamond centres, 11 pixels outside the preview, fall outside that band.
            int x = leftPos + GRADIENT_PREVIEW_X;
            int y = topPos + getPreviewY();
            GradientData data = menu.getGradientData();

            if (data.getSections().size() > 1) {
                float totalSize = 0;
                for (GradientData.GradientSection section : data.getSections()) {
                    totalSize += section.getSize();
                }

                if (totalSize > 0) {
                    float currentPos = 0;
                    for (int i = 0; i < data.getSections().size() - 1; i++) {
                        GradientData.GradientSection leftSection = data.getSections().get(i);
                        float leftNormalizedSize = leftSection.getSize() / totalSize;
                        int sectionBoundaryX = x + (int)((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);

                        // Check if right-clicking near the boundary (within 10px)
                        float boundaryDistance = (float) Math.abs(mouseX - sectionBoundaryX);
                        int handleExtension = 8;

                        if (boundaryDistance <= 10 && mouseY >= y - handleExtension && mouseY <= y + GRADIENT_PREVIEW_HEIGHT + handleExtension) {
                            // Toggle transition
                            leftSection.setSmoothTransition(!leftSection.isSmoothTransition());

                            // Update transition button widget text if it exists
                            if (i < sectionWidgets.size()) {
                                // Rows are built in section order, so row i holds boundary i's
                                // Blend/Sharp button, and its text is kept in step with the
                                // toggle.
                                GradientSectionWidget widget = sectionWidgets.get(i);
                                String transitionText = leftSection.isSmoothTransition() ? "Blend" : "Sharp";
                                widget.transitionButton.setMessage(Component.literal(transitionText));
                            }

                            sendUpdate();
                            return true;
                        }

                        currentPos += leftNormalizedSize;
                    }
                }
            }
        }

        // Check for left-click dragging (boundaries, transition handles)
        if (button == 0) {
            // The left-click hit tests repeat the shapes and order of updateHoveredElement. A hit
            // records the grabbed item, its index, the mouse X and the starting values; the
            // movement itself happens in mouseDragged.
            int x = leftPos + GRADIENT_PREVIEW_X;
            int y = topPos + getPreviewY();
            GradientData data = menu.getGradientData();

            if (data.getSections().size() > 1) {
                float totalSize = 0;
                for (GradientData.GradientSection section : data.getSections()) {
                    totalSize += section.getSize();
                }

                if (totalSize > 0) {
                    float currentPos = 0;
                    for (int i = 0; i < data.getSections().size() - 1; i++) {
                        GradientData.GradientSection leftSection = data.getSections().get(i);
                        GradientData.GradientSection rightSection = data.getSections().get(i + 1);

                        float leftNormalizedSize = leftSection.getSize() / totalSize;
                        float rightNormalizedSize = rightSection.getSize() / totalSize;
                        int sectionBoundaryX = x + (int)((currentPos + leftNormalizedSize) * GRADIENT_PREVIEW_WIDTH);

                        // Check if clicking on section boundary square handle (matches drawing dimensions)
                        int squareSize = 16; // 16x16 square (matches drawn size)
                        int squareHalfSize = squareSize / 2;
                        int squareCenterY = y + GRADIENT_PREVIEW_HEIGHT / 2;

                        boolean inSquare = mouseX >= sectionBoundaryX - squareHalfSize &&
                                          mouseX <= sectionBoundaryX + squareHalfSize &&
                                          mouseY >= squareCenterY - squareHalfSize &&
                                          mouseY <= squareCenterY + squareHalfSize;

                        if (inSquare) {
                            dragType = DragType.SECTION_BOUNDARY;
                            draggedIndex = i;
                            dragStartX = (float) mouseX;
                            // Both sizes next to the boundary are captured, so mouseDragged can
                            // move size from one to the other.
                            initialLeftSize = data.getSections().get(i).getSize();
                            initialRightSize = data.getSections().get(i + 1).getSize();
                            return true;
                        }

                        // Check transition handles if enabled (12px diamond, 6px radius)
                        if (leftSection.isSmoothTransition()) {
                            int diamondSize = 12;
                            int halfSize = diamondSize / 2;

                            // Left transition handle (track ABOVE preview)
                            int leftTrackY = y - TRACK_HEIGHT - TRACK_SPACING;
                            int leftDiamondY = leftTrackY + 7;
                            float leftTransitionOffset = leftNormalizedSize * leftSection.getLeftTransitionPercent();
                            int leftHandleX = sectionBoundaryX - (int) (leftTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                            float leftDistance = (float) Math.abs(mouseX - leftHandleX);
                            float leftYDistance = (float) Math.abs(mouseY - leftDiamondY);
                            // Check if clicking on the diamond OR its column on the track
                            boolean inTrackArea = mouseX >= (leftHandleX - halfSize) && mouseX <= (leftHandleX + halfSize) &&
                                           mouseY >= leftTrackY && mouseY <= (leftTrackY + TRACK_HEIGHT);
                            if ((leftDistance <= halfSize && leftYDistance <= halfSize) || inTrackArea) {
                                dragType = DragType.LEFT_TRANSITION;
                                draggedIndex = i;
                                dragStartX = (float) mouseX;
                                initialLeftTransition = leftSection.getLeftTransitionPercent();
                                return true;
                            }

                            // Right transition handle (track BELOW preview)
                            int lowerTrackY = y + GRADIENT_PREVIEW_HEIGHT + TRACK_SPACING;
                            int rightDiamondY = lowerTrackY + 7;
                            float rightTransitionOffset = rightNormalizedSize * rightSection.getRightTransitionPercent();
                            int rightHandleX = sectionBoundaryX + (int) (rightTransitionOffset * GRADIENT_PREVIEW_WIDTH);

                            float rightDistance = (float) Math.abs(mouseX - rightHandleX);
                            float rightYDistance = (float) Math.abs(mouseY - rightDiamondY);
                            // Check if clicking on the diamond OR its column on the track
                            boolean inLowerTrackArea = mouseX >= (rightHandleX - halfSize) && mouseX <= (rightHandleX + halfSize) &&
                                           mouseY >= lowerTrackY && mouseY <= (lowerTrackY + TRACK_HEIGHT);
                            if ((rightDistance <= halfSize && rightYDistance <= halfSize) || inLowerTrackArea) {
                                dragType = DragType.RIGHT_TRANSITION;
                                draggedIndex = i;
                                dragStartX = (float) mouseX;
                                initialRightTransition = rightSection.getRightTransitionPercent();
                                return true;
                            }
                        }

                        currentPos += leftNormalizedSize;
                    }
                }
            }
        }

        boolean handled = super.mouseClicked(mouseX, mouseY, button);

        // If click wasn't handled by any widget and a dropdown is open, close it
        if (!handled && openDropdown != null && openDropdown.isOpen) {
            openDropdown.setOpen(false);
            return true; // Consume the click
        }

        return handled;
    }

    /**
     * Ends any drag on left release. Only a boundary drag is renormalized, then one update is
     * sent. This is the only point where drag edits reach the server, since mouseDragged changes
     * the data locally. While the dialog is open, releases are consumed.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // If hex dialog is open, consume all mouse releases to prevent interaction with main UI
        if (showingHexInput) {
            return true;
        }

        if (button == 0 && dragType != DragType.NONE) {
            // Normalize sections when dragging ends
            if (dragType == DragType.SECTION_BOUNDARY) {
                menu.getGradientData().normalizeSections();
            }
            dragType = DragType.NONE;
            draggedIndex = -1;
            sendUpdate();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Each event recomputes from the press-time values and the total offset from dragStartX, so
     * missed or merged events do not build up error. While the hex dialog is open, drags are
     * consumed.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // If hex dialog is open, consume all mouse dragging to prevent interaction with main UI
        if (showingHexInput) {
            return true;
        }

        if (dragType != DragType.NONE && draggedIndex >= 0) {
            GradientData data = menu.getGradientData();

            double deltaX = mouseX - dragStartX;

            switch (dragType) {
                case SECTION_BOUNDARY:
                    // A boundary drag moves size between the two neighbours only, keeping their
                    // sum and therefore the total. With a total of 1.0, a 44-pixel move is 44 /
                    // 440 = 0.1, turning 0.5 and 0.5 into 0.6 and 0.4.
                    if (draggedIndex < data.getSections().size() - 1) {
                        double deltaPercent = deltaX / GRADIENT_PREVIEW_WIDTH;
                        double totalSize = 0;
                        for (GradientData.GradientSection section : data.getSections()) {
                            totalSize += section.getSize();
                        }

                        double sizeChange = deltaPercent * totalSize;
                        double newLeftSize = initialLeftSize + sizeChange;
                        double newRightSize = initialRightSize - sizeChange;

                        // Apply shift-snap to 5% increments
                        if (Screen.hasShiftDown()) {
                            // Snap left section to nearest 5%
                            double leftPercent = (newLeftSize / totalSize) * 100.0;
                            // Snap example: a left share of 62 percent rounds to 12 steps of 5, so
                            // the left becomes 0.60 of the total. The right takes the rest of the
                            // original pair's sum.
                            double snappedLeftPercent = Math.round(leftPercent / 5.0) * 5.0;
                            newLeftSize = (snappedLeftPercent / 100.0) * totalSize;

                            // Recalculate right section to maintain total
                            newRightSize = (initialLeftSize + initialRightSize) - newLeftSize;
                        }

                        // Minimum section size
                        double SOFT_MIN = 0.095;

                        // Only update if both sections stay above the minimum
                        if (newLeftSize >= SOFT_MIN && newRightSize >= SOFT_MIN) {
                            // If either side would fall below 0.095, the event is skipped. The
                            // sizes then stay at the last allowed values instead of being clamped.
                            data.getSections().get(draggedIndex).setSize((float) newLeftSize);
                            data.getSections().get(draggedIndex + 1).setSize((float) newRightSize);
                        }
                        // Sizes are normalized when the drag ends
                    }
                    break;

                // The upper handle sits left of the boundary, so moving right must shrink the left
                // percent. In a 220-pixel left section, a 22-pixel move right gives -0.1, turning
                // 0.25 into 0.15. The result is clamped to 0 to 1.
                case LEFT_TRANSITION:
                    if (draggedIndex < data.getSections().size() - 1) {
                        GradientData.GradientSection section = data.getSections().get(draggedIndex);

                        // Calculate section's NORMALIZED width (same way it's drawn)
                        float totalSize = 0;
                        for (GradientData.GradientSection s : data.getSections()) {
                            totalSize += s.getSize();
                        }
                        // Width is measured the way the preview draws it, so the handle follows
                        // the pointer one pixel for one pixel.
                        float sectionWidthPixels = (section.getSize() / totalSize) * GRADIENT_PREVIEW_WIDTH;

                        // Calculate percent change - INVERTED to match drag direction
                        float percentChange = -(float) (deltaX / sectionWidthPixels);
                        float newPercent = Math.max(0.0f, Math.min(1.0f, initialLeftTransition + percentChange));
                        // Snap example: 0.17 is 17 percent, which rounds to 3 steps of 5 and gives
                        // 0.15.
                        if (Screen.hasShiftDown()) {
                            // Snap to nearest 5%
                            float percentValue = newPercent * 100.0f;
                            float snappedPercent = Math.round(percentValue / 5.0f) * 5.0f;
                            newPercent = snappedPercent / 100.0f;
                            newPercent = Math.max(0.0f, Math.min(1.0f, newPercent)); // Clamp after snap
                        }
                        section.setLeftTransitionPercent(newPercent);
                    }
                    break;

                // The lower handle sits right of the boundary, inside the right section, so the
                // change is not inverted. Moving 22 pixels right in a 220-pixel section adds 0.1.
                case RIGHT_TRANSITION:
                    if (draggedIndex < data.getSections().size() - 1) {
                        GradientData.GradientSection rightSection = data.getSections().get(draggedIndex + 1);

                        // Calculate section's NORMALIZED width (same way it's drawn)
                        float totalSize = 0;
                        for (GradientData.GradientSection s : data.getSections()) {
                            totalSize += s.getSize();
                        }
                        float sectionWidthPixels = (rightSection.getSize() / totalSize) * GRADIENT_PREVIEW_WIDTH;

                        // Calculate percent change
                        float percentChange = (float) (deltaX / sectionWidthPixels);
                        float newPercent = Math.max(0.0f, Math.min(1.0f, initialRightTransition + percentChange));
                        if (Screen.hasShiftDown()) {
                            // Snap to nearest 5%
                            float percentValue = newPercent * 100.0f;
                            float snappedPercent = Math.round(percentValue / 5.0f) * 5.0f;
                            newPercent = snappedPercent / 100.0f;
                            newPercent = Math.max(0.0f, Math.min(1.0f, newPercent)); // Clamp after snap
                        }
                        rightSection.setRightTransitionPercent(newPercent);
                    }
                    break;
            }

            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * An open dropdown gets the wheel first when the pointer is over its list. Over the section
     * list, each wheel event moves one 25-pixel row up or down, whatever the delta's size.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Check if dropdown is open and handle scroll
        if (openDropdown != null && openDropdown.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) {
            return true;
        }

        int listX = leftPos + LIST_X;
        int listY = topPos + getSectionListY();

        // Check if mouse is over section list area
        if (mouseX >= listX && mouseX <= listX + LIST_WIDTH && mouseY >= listY && mouseY <= listY + dynamicSectionListHeight) {
            // Scroll by one row per tick
            int scrollAmount = (deltaY > 0) ? -SECTION_HEIGHT : SECTION_HEIGHT;

            // Apply scroll and clamp
            scrollOffset += scrollAmount;
            // Example: six rows in standard mode give maxScroll 50, so the offset takes 0, 25 and
            // 50, and scrolling further down stays at 50.
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

            // Snap to row boundaries
            if (scrollOffset % SECTION_HEIGHT != 0) {
                // Rounds an offset that is not a whole number of rows to the nearest row, so 37
                // becomes 25.
                scrollOffset = Math.round((float) scrollOffset / SECTION_HEIGHT) * SECTION_HEIGHT;
            }

            // Update widget visibility
            updateSectionWidgetVisibility();

            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    // Custom dropdown widget with scrolling support
    private class PaletteDropdownWidget extends AbstractWidget {
        /**
         * A palette picker drawn as a button whose list opens below it, three items tall and
         * scrolling when the trowel has more than three palettes. The screen's render draws the
         * list through renderDropdown, and the screen routes clicks and scrolls to the widget
         * while it is open.
         */
        private final TrowelData trowelData;
        private final Consumer<Integer> onSelectionChange;
        private int selectedIndex;
        private boolean isOpen = false;
        /**
         * hoveredIndex and scrollOffset shadow the screen's fields of the same names inside this
         * class. scrollOffset here counts pixels into the palette list.
         */
        private int hoveredIndex = -1;
        private int scrollOffset = 0;
        final int VISIBLE_ITEMS = 3;
        final int ITEM_HEIGHT = 20;

        public PaletteDropdownWidget(int x, int y, int width, int height, int initialIndex,
                                    TrowelData trowelData, Consumer<Integer> onSelectionChange) {
            super(x, y, width, height, Component.empty());
            this.trowelData = trowelData;
            this.selectedIndex = initialIndex;
            this.onSelectionChange = onSelectionChange;
            updateMessage();
        }

        /**
         * Keeps the screen's openDropdown pointing at the one open list. Opening closes any other
         * list and scrolls to the selection; closing clears the pointer only if it points to this
         * widget.
         */
        private void setOpen(boolean open) {
            this.isOpen = open;
            if (open) {
                // Close any other open dropdown
                if (openDropdown != null && openDropdown != this) {
                    openDropdown.isOpen = false;
                }
                openDropdown = this;
                scrollToSelected();
            } else {
                if (openDropdown == this) {
                    openDropdown = null;
                }
            }
        }

        /**
         * Places the selected item one row below the top where possible. With six palettes
         * maxScroll is 60, so item 0 gives 0, item 2 gives 20, and item 5 is capped at 60.
         */
        private void scrollToSelected() {
            if (selectedIndex >= 0 && selectedIndex < trowelData.getPalettes().size()) {
                // Scroll so the selected item is visible, one row below the top where possible
                int maxScroll = Math.max(0, (trowelData.getPalettes().size() - VISIBLE_ITEMS) * ITEM_HEIGHT);
                scrollOffset = Math.max(0, Math.min(maxScroll, (selectedIndex - 1) * ITEM_HEIGHT));
            } else {
                // Invalid selection, reset to top
                scrollOffset = 0;
            }
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
            // Scrolling applies only with more than three palettes and the pointer over the open
            // list. One wheel unit moves one 20-pixel item, and a fractional delta moves part of
            // an item.
            if (isOpen && trowelData.getPalettes().size() > VISIBLE_ITEMS) {
                // Check if mouse is over dropdown menu
                int dropdownY = getY() + height;
                int visibleHeight = VISIBLE_ITEMS * ITEM_HEIGHT;

                if (mouseX >= getX() && mouseX < getX() + width &&
                    mouseY >= dropdownY && mouseY < dropdownY + visibleHeight) {

                    int maxScroll = (trowelData.getPalettes().size() - VISIBLE_ITEMS) * ITEM_HEIGHT;
                    scrollOffset -= (int)(deltaY * ITEM_HEIGHT);

                    // Clamp to the scrollable range
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }

                    return true;
                }
            }
            return false;
        }

        /**
         * Shows the selected palette's name, or No Palette when the index falls outside the
         * trowel's list.
         */
        private void updateMessage() {
            if (selectedIndex >= 0 && selectedIndex < trowelData.getPalettes().size()) {
                setMessage(Component.literal(trowelData.getPalettes().get(selectedIndex).getName()));
            } else {
                setMessage(Component.literal("No Palette"));
            }
        }

        /**
         * Only the closed button is drawn here. The open list is drawn separately by
         * renderDropdown, so it can lie above the other widgets.
         */
        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Draw button background
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF3C3C3C);

            // Draw button borders
            graphics.fill(getX(), getY(), getX() + width, getY() + 1, 0xFF5A5A5A);
            graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, 0xFF1E1E1E);
            graphics.fill(getX(), getY(), getX() + 1, getY() + height, 0xFF5A5A5A);
            graphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, 0xFF1E1E1E);

            // Draw current selection text
            graphics.drawString(font, getMessage(), getX() + 5, getY() + 6, 0xFFFFFF);

            // Draw dropdown arrow
            String arrow = isOpen ? "\u25b2" : "\u25bc";
            graphics.drawString(font, arrow, getX() + width - 12, getY() + 6, 0xFFFFFF);
        }

        /**
         * Drawn at z 400 and clipped to the list box. Hover is recomputed here each frame, and the
         * rightmost 10 pixels are left to the scrollbar whenever the list scrolls.
         */
        public void renderDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
            if (!isOpen) return;

            graphics.pose().pushPose();
            graphics.pose().translate(0.0f, 0.0f, 400.0f); // Draw above the other widgets

            int dropdownY = getY() + height;
            int visibleHeight = VISIBLE_ITEMS * ITEM_HEIGHT;
            int totalItems = trowelData.getPalettes().size();
            boolean needsScroll = totalItems > VISIBLE_ITEMS;

            // Draw dropdown background
            graphics.fill(getX(), dropdownY, getX() + width, dropdownY + visibleHeight, 0xFF2C2C2C);

            // Draw dropdown borders
            graphics.fill(getX(), dropdownY, getX() + width, dropdownY + 1, 0xFF5A5A5A);
            graphics.fill(getX(), dropdownY + visibleHeight - 1, getX() + width, dropdownY + visibleHeight, 0xFF1E1E1E);
            graphics.fill(getX(), dropdownY, getX() + 1, dropdownY + visibleHeight, 0xFF5A5A5A);
            graphics.fill(getX() + width - 1, dropdownY, getX() + width, dropdownY + visibleHeight, 0xFF1E1E1E);

            // Enable scissor clipping for the dropdown area
            graphics.enableScissor(getX() + 1, dropdownY + 1, getX() + width - 1, dropdownY + visibleHeight - 1);

            // Draw dropdown items
            hoveredIndex = -1;  // Reset hover state first

            // Calculate which item is being hovered - exclude scrollbar area
            if (mouseX >= getX() && mouseX < getX() + width - (needsScroll ? 10 : 0) &&
                mouseY >= dropdownY && mouseY < dropdownY + visibleHeight) {
                // Example: the pointer 25 pixels into the list with scrollOffset 20 gives 45 / 20,
                // which is item 2.
                int relativeY = (mouseY - dropdownY) + scrollOffset;
                hoveredIndex = relativeY / ITEM_HEIGHT;
                if (hoveredIndex >= totalItems || hoveredIndex < 0) {
                    hoveredIndex = -1;
                }
            }

            for (int i = 0; i < totalItems; i++) {
                int optionY = dropdownY + (i * ITEM_HEIGHT) - scrollOffset;

                // Only draw items that overlap the visible area
                if (optionY + ITEM_HEIGHT >= dropdownY && optionY < dropdownY + visibleHeight) {
                    // Highlight hovered or selected item
                    if (i == hoveredIndex || i == selectedIndex) {
                        // The selected item gets a brighter highlight than the hovered one, and
                        // the selection colour wins when both apply.
                        int highlightColor = (i == selectedIndex) ? 0x40FFFFFF : 0x20FFFFFF;
                        graphics.fill(getX() + 1, optionY, getX() + width - (needsScroll ? 10 : 1),
                                    optionY + ITEM_HEIGHT, highlightColor);
                    }

                    // Draw option text
                    String paletteName = trowelData.getPalettes().get(i).getName();
                    graphics.drawString(font, paletteName, getX() + 5, optionY + 6, 0xFFFFFF);
                }
            }

            // Disable scissor
            graphics.disableScissor();

            // Draw scrollbar if needed
            if (needsScroll) {
                int scrollbarX = getX() + width - 8;
                int scrollbarY = dropdownY + 2;
                int scrollbarHeight = visibleHeight - 4;

                // Calculate scrollbar thumb
                int maxScroll = (totalItems - VISIBLE_ITEMS) * ITEM_HEIGHT;
                // The thumb is the visible share of the list, at least 20 pixels. Six palettes
                // give 60 / 120 * 56 = 28 pixels, and the thumb travels the remaining 28 as
                // scrollOffset goes from 0 to 60.
                int thumbHeight = Math.max(20, (int)((float)visibleHeight / (totalItems * ITEM_HEIGHT) * scrollbarHeight));
                int thumbY = scrollbarY + (int)((float)scrollOffset / maxScroll * (scrollbarHeight - thumbHeight));

                // Draw scrollbar background
                graphics.fill(scrollbarX, scrollbarY, scrollbarX + 6, scrollbarY + scrollbarHeight, 0xFF1A1A1A);

                // Draw scrollbar thumb
                graphics.fill(scrollbarX + 1, thumbY, scrollbarX + 5, thumbY + thumbHeight, 0xFF666666);
            }

            graphics.pose().popPose();
        }

        /**
         * A left click on the button toggles the list. While the list is open, a click on an item
         * selects it, updates the label, passes the index to the callback and closes the list. Any
         * other left click closes the list and is consumed. Other mouse buttons are ignored.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (button == 0) { // Left click
                if (isMouseOver(mouseX, mouseY)) {
                    setOpen(!isOpen);
                    return true;
                } else if (isOpen) {
                    // Check if clicking on dropdown item
                    int dropdownY = getY() + height;
                    int visibleHeight = VISIBLE_ITEMS * ITEM_HEIGHT;
                    boolean needsScroll = trowelData.getPalettes().size() > VISIBLE_ITEMS;

                    // Only allow clicks in the item area, not on the scrollbar
                    if (mouseX >= getX() && mouseX < getX() + width - (needsScroll ? 10 : 0) &&
                        mouseY >= dropdownY && mouseY < dropdownY + visibleHeight) {
                        // Uses the same row arithmetic as the hover test in renderDropdown, so the
                        // highlighted item is the one picked.
                        int relativeY = (int)(mouseY - dropdownY) + scrollOffset;
                        int clickedIndex = relativeY / ITEM_HEIGHT;
                        if (clickedIndex >= 0 && clickedIndex < trowelData.getPalettes().size()) {
                            selectedIndex = clickedIndex;
                            updateMessage();
                            onSelectionChange.accept(selectedIndex);
                            setOpen(false);
                            return true;
                        }
                    }

                    // Click outside - close dropdown
                    setOpen(false);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Not implemented
        }

        @Override
        public void setY(int y) {
            super.setY(y);
            // Dropdown position is computed dynamically based on getY() + height
        }
    }

    /**
     * Calculate dynamic section list height based on available screen space.
     * Forces compact mode for small screens (< 322 height).
     */
    private void calculateVisibleSections() {
        // The defaults are reset on every call, so a window resized back to 322 or taller returns
        // to the standard layout at the next init.
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();

        // Check if screen is too small for standard GUI (322 height)
        visibleSectionRows = MAX_VISIBLE_SECTIONS;
        dynamicSectionListHeight = MAX_VISIBLE_SECTIONS * SECTION_HEIGHT;
        isCompactMode = false;

        if (screenHeight < BASE_GUI_HEIGHT) {
            isCompactMode = true;
            visibleSectionRows = 2; // Show 2 rows in compact mode
            dynamicSectionListHeight = 2 * SECTION_HEIGHT; // 50 pixels
        }
    }



    /**
     * Calculate the total height of the GUI based on content.
     * Shrinks GUI when it doesn't fill the full 322px allocation.
     */
    private int calculateDynamicHeight() {
        // If not in compact mode (4 rows = full size), use base height
        if (visibleSectionRows == MAX_VISIBLE_SECTIONS) {
            // The standard layout always uses the full 322 pixels.
            return BASE_GUI_HEIGHT;
        }

        // In compact mode, calculate height based on actual content
        int bottomPadding = 2; // Minimal space from buttons to bottom edge

        // Calculate where the list ends
        int listEndY = getSectionListY() + dynamicSectionListHeight;

        // Buttons are positioned 3px below the list
        int buttonY = listEndY + 3;
        // Compact height comes from the list bottom: 178 + 50 + 3 + 20 + 2 = 253 pixels.
        int buttonBottom = buttonY + BUTTON_HEIGHT;

        // Total height = buttons bottom + padding to edge
        return buttonBottom + bottomPadding;
    }

    /**
     * Get preview Y position based on current mode
     */
    private int getPreviewY() {
        // Each getter switches on isCompactMode, so calculateVisibleSections must run before any
        // of them during init.
        return isCompactMode ? PREVIEW_Y_COMPACT : PREVIEW_Y;
    }

    /**
     * Get Row 1 Y position (position mode tabs)
     */
    private int getRow1Y() {
        return isCompactMode ? ROW1_Y_COMPACT : ROW1_Y;
    }

    /**
     * Get Row 2 Y position (coordinate inputs, Set buttons, Clear button)
     */
    private int getRow2Y() {
        return isCompactMode ? ROW2_Y_COMPACT : ROW2_Y;
    }

    /**
     * Get section list Y position
     */
    private int getSectionListY() {
        return isCompactMode ? SECTION_LIST_Y_COMPACT : SECTION_LIST_Y;
    }

    /**
     * Get separator 1 Y position (after preview)
     */
    private int getSeparator1Y() {
        return isCompactMode ? SEPARATOR1_Y_COMPACT : SEPARATOR1_Y;
    }

    /**
     * Get separator 2 Y position (between position config and section list)
     */
    private int getSeparator2Y() {
        return isCompactMode ? SEPARATOR2_Y_COMPACT : SEPARATOR2_Y;
    }

    /**
     * Get button Y offset from list bottom
     */
    private int getButtonOffset() {
        // A few pixels below the list in both modes
        return isCompactMode ? 3 : 2;
    }

}
