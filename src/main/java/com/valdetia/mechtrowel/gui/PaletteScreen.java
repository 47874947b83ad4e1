package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.gui.widget.InteractivePercentageBar;
import com.valdetia.mechtrowel.gui.widget.NoFocusButton;
import com.valdetia.mechtrowel.gui.widget.PaletteDropdown;
import com.valdetia.mechtrowel.gui.widget.StyledToggleButton;
import com.valdetia.mechtrowel.gui.widget.VerticalLockToggle;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.valdetia.mechtrowel.util.PaletteBalancer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Every widget is built once per init and kept in a field; modes are shown by flipping visibility
 * rather than by adding or removing widgets, so updateUI and the hide methods must cover every
 * widget that belongs to a mode.
 */
public class PaletteScreen extends AbstractContainerScreen<PaletteMenu> {
    
    // Textures
    private static final ResourceLocation PALETTE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "mechtrowel", "textures/gui/palette_gui.png"
    );
    /**
     * Chosen by renderBg when two or fewer rows are visible; it is drawn with height
     * PALETTE_TEX_HEIGHT_SMALL instead of PALETTE_TEX_HEIGHT.
     */
    private static final ResourceLocation PALETTE_TEXTURE_SMALL = ResourceLocation.fromNamespaceAndPath(
        "mechtrowel", "textures/gui/small_palette_gui.png"
    );
    /**
     * Drawn once per visible grid row on top of the panel texture, centered horizontally: (230 -
     * 203) / 2 = 13 pixels in from leftPos.
     */
    private static final ResourceLocation PALETTE_ROW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "mechtrowel", "textures/gui/palette_row_gui.png"
    );
    /**
     * Drawn at calculatedInventoryY and centered: (230 - 176) / 2 = 27 pixels in from leftPos; its
     * height also forms the bottom part of imageHeight in init.
     */
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "mechtrowel", "textures/gui/inventory_gui.png"
    );
    
    /**
     * These sizes are passed to blit both as the drawn region and as the whole texture size, so
     * each pair must equal the pixel size of its PNG for the image to be sampled one-to-one.
     */
    private static final int PALETTE_TEX_WIDTH = 230;
    private static final int PALETTE_TEX_HEIGHT = 32 + 6 * 34 + 4; // 240
    private static final int PALETTE_TEX_HEIGHT_SMALL = 172; // small texture, used for 2 rows or fewer
    private static final int PALETTE_ROW_TEX_WIDTH = 203;
    private static final int PALETTE_ROW_TEX_HEIGHT = 34;
    private static final int INVENTORY_TEX_WIDTH = 176;
    private static final int INVENTORY_TEX_HEIGHT = 100;
    
    /**
     * Absolute GUI coordinates filled in by init once topPos is known; render, renderBg, the click
     * hit tests and the positioning methods all read them, so they are only valid after init has
     * run and are recomputed each time it runs again.
     */
    private int calculatedInventoryY; // Store calculated inventory Y position
    private int calculatedGridY; // Store calculated grid Y position
    private int dropdownY; // Store dropdown Y position
    private int calculatedControlsY; // Store controls Y position
    private int calculatedGlobalY; // Store global settings Y position

    // Palette management
    private TrowelData trowelData;
    /**
     * The active PaletteData object itself, not a copy: weight, lock and config edits mutate it
     * directly, and savePalette puts this same object back into the menu's TrowelData.
     */
    private PaletteData currentPalette;
    /**
     * Palette index sent with rename, delete, save and per-slot config packets; it is set in the
     * constructor and changed again only when containerTick adopts new data.
     */
    private int currentPaletteIndex;

    // Top row
    private PaletteDropdown paletteSelector;
    private Button createButton;
    private Button renameButton;
    private Button deleteButton;

    // Rename / delete mode widgets
    private EditBox renameBox;
    private Button confirmDeleteButton;
    private Button cancelDeleteButton;

    // Rename mode state
    private boolean isRenaming = false;
    /**
     * updateUI treats the screen as being in its normal state only when this flag and the other
     * four mode flags (renaming, copycat, framed, rotation) are all false.
     */
    private boolean isDeleting = false;
    private Button confirmRenameButton;
    private Button cancelRenameButton;
    /**
     * One-slot container holding only the preview item drawn in the rename icon slot;
     * selectedIconBlock is the BlockState actually sent with RENAME_PALETTE, and the two are
     * cleared together on finish or cancel.
     */
    private SimpleContainer iconContainer;
    private BlockState selectedIconBlock;

    
    
    // Grid components
    private List<InteractivePercentageBar> percentageBars;
    /**
     * Both lists are filled in the same loop in initPaletteGrid, one entry per palette slot, so
     * index i in either list means palette slot i, not the position of a block in the palette's
     * block list.
     */
    private List<VerticalLockToggle> lockButtons;

    // Bottom row
    private Button resetButton;
    private Button equalButton;
    
    /**
     * True while updateUI pushes stored values into the bars, so that onPercentageChanged and
     * onLockToggled can ignore callbacks fired by those programmatic setPercentage and setLocked
     * calls; typed percentage input is still let through.
     */
    private boolean isUpdatingUI = false;

    // Throttle for updateUI
    private long lastUpdateTime = 0;

    // copycat config
    private boolean isConfiguringCopycat = false;
    /**
     * -1 means no slot is being edited. workingCopycatConfig is a separate object changed by the
     * Lit and Axis buttons and the material picker; it reaches the palette only when
     * finishCopycatConfig passes it to onCopycatConfigChanged.
     */
    private int copycatConfigSlot = -1;
    private CopycatBlockConfig workingCopycatConfig = null;
    private Button copycatLitButton;
    private Button copycatAxisButton;
    private Button copycatRotationButton; // open rotation config

    // Copycat config instruction text
    private Component copycatInstructionText;

     // framed config
    private boolean isConfiguringFramed = false;
    /**
     * Same scheme as the copycat fields: -1 when idle, and workingFramedConfig holds the camo
     * being chosen until finishFramedConfig applies it to the slot's palette entry.
     */
    private int framedConfigSlot = -1;
    private FramedBlockConfig workingFramedConfig = null;
    private Button framedRotationButton; 

    // Framed config instruction text
    private Component framedInstructionText;
    // Rotation config
    private boolean isConfiguringRotation = false;
    /**
     * Every slot in this set receives workingRotationConfig when the editor is confirmed, closed
     * with Escape or the inventory key, or replaced by a normal click on another slot; because it
     * is a set, a ctrl-click on a slot already chosen removes it instead of adding it twice.
     */
    private Set<Integer> rotationConfigSlots = new HashSet<>(); // Multiple slots can be configured at once
    /**
     * Working rotation settings shared by all selected slots; openRotationConfig copies it from
     * the first clicked slot's stored config, and slots ctrl-clicked in afterwards take this copy
     * rather than their own settings.
     */
    private BlockRotationConfig workingRotationConfig = null;
    /**
     * It also decides whether the lower grey panel is drawn and whether the Confirm and Reset
     * buttons sit on the global-settings row or centered between the controls and global rows.
     */
    private boolean rotationBlockHasProperties = false; // True if selected block has stair/slab/openable properties
    private StyledToggleButton rotationNorthButton;
    private StyledToggleButton rotationSouthButton;
    private StyledToggleButton rotationEastButton;
    private StyledToggleButton rotationWestButton;
    private StyledToggleButton rotationUpButton;
    private StyledToggleButton rotationDownButton;
    // Stair/Slab/Open property buttons
    private StyledToggleButton rotationStairAutoButton;
    private StyledToggleButton rotationStairTopButton;
    private StyledToggleButton rotationStairBottomButton;
    private StyledToggleButton rotationSlabAutoButton;
    private StyledToggleButton rotationSlabTopButton;
    private StyledToggleButton rotationSlabBottomButton;
    private StyledToggleButton rotationOpenAutoButton;
    private StyledToggleButton rotationOpenOpenButton;
    private StyledToggleButton rotationOpenClosedButton;
    private StyledToggleButton rotationStairLinkButton; // Link stair top/bottom rotation
    private Button rotationConfirmButton;
    private Button rotationResetButton; // Clear all locks and reset to defaults

    // Settings row
    private StyledToggleButton replaceToggle;
    private StyledToggleButton previewToggle;
    private StyledToggleButton gradientButton;
    private Button undoButton;  // not a toggle. Undo last action. Only Visible in Wand Mode.

    

    // Scrolling
    private int scrollOffset = 0;
    /**
     * maxScrollOffset is totalRows - visibleRows when scrolling is possible and 0 otherwise;
     * scrollOffset counts whole rows scrolled past and is kept between 0 and that maximum by init,
     * mouseScrolled and mouseDragged.
     */
    private int maxScrollOffset = 0;
    private boolean canScroll = false;
    /**
     * Replaced in init by calculateVisibleRows, which keeps at most four rows and drops rows down
     * to a floor of two when the scaled window is too short.
     */
    private int visibleRows = 4; // Default to showing 4 rows
    /**
     * Set when a left click lands on the scrollbar track and cleared on any left-button release;
     * while it is set, mouseDragged maps the cursor height to a scroll offset and drawScrollBar
     * draws the thumb highlighted.
     */
    private boolean isScrolling = false;
    private double scrollingStartY = 0;

    private static final int LOCK_HEIGHT = 14;
    

       
    /**
     * Loads the trowel's palette data from the menu and makes sure an active palette exists before
     * any widget is built, so later code can read currentPalette without creating one first.
     */
    public PaletteScreen(PaletteMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // imageWidth is fixed at the panel texture width; the height set here is only a starting
        // value, since init recomputes imageHeight from the number of rows that fit on screen.
        this.imageWidth = PALETTE_TEX_WIDTH;
        this.imageHeight = PaletteLayoutConstants.calculateTotalHeight();
        
        this.trowelData = menu.getTrowelData();
        
        // Initialize palettes if empty
        if (trowelData.getPalettes().isEmpty()) {
            // A trowel without palettes gets one named "Default", saved to the trowel stack right
            // away so the menu's data holds it too.
            PaletteData defaultPalette = new PaletteData();
            defaultPalette.setName("Default");
            trowelData.addPalette(defaultPalette);
            trowelData.save(menu.getTrowelStack());
        }
        
        // Load current palette
        this.currentPaletteIndex = trowelData.getActivePaletteIndex();
        // getActivePalette may give null when the stored active index does not point at a palette;
        // the fallback below handles that case.
        this.currentPalette = trowelData.getActivePalette();
        
        // If somehow still null, select first palette
        if (currentPalette == null && !trowelData.getPalettes().isEmpty()) {
            // Falls back to the first palette and persists index 0, so the next time the screen
            // opens the active index is valid.
            currentPaletteIndex = 0;
            currentPalette = trowelData.getPalettes().get(0);
            trowelData.setActivePaletteIndex(0);
            trowelData.save(menu.getTrowelStack());
        }
        
        // The lists stay empty until initPaletteGrid fills them; the icon container has exactly
        // one slot, used only for the rename preview.
        this.percentageBars = new ArrayList<>();
        this.lockButtons = new ArrayList<>();
        this.iconContainer = new SimpleContainer(1);
    }
    
    /**
     * Runs whenever the screen is opened or resized. Order matters: visible rows must be known
     * before the menu lays out its slots and before any Y position is computed, and the layout
     * fields must be set before the widget builders that read them.
     */
    @Override
    protected void init() {
        super.init();
    
        // Calculate visible rows based on screen height
        calculateVisibleRows();
    
        // Set the visible rows in the menu (for slot positioning)
        this.menu.setVisibleRows(this.visibleRows);
    
        // Calculate scrolling parameters
        int totalRows = this.menu.paletteRows;
        // Example: 6 palette rows with 4 visible gives canScroll true and maxScrollOffset 2;
        // clamping scrollOffset keeps an old offset valid when a resize lets more rows show.
        this.canScroll = totalRows > this.visibleRows;
        this.maxScrollOffset = this.canScroll ? (totalRows - this.visibleRows) : 0;
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScrollOffset);
        this.menu.updateScrollOffset(this.scrollOffset);
        
        // Calculate Y positions based on visible rows
        int paletteEndY = PaletteLayoutConstants.PALETTE_Y + (this.visibleRows * PaletteLayoutConstants.ROW_HEIGHT);
        // Each region starts below the previous one: controls follow the last visible row, the
        // global settings row follows the controls, and the inventory follows the global row with
        // a gap that depends on visibleRows; all four values are relative to topPos here.
        int controlsY = paletteEndY + PaletteLayoutConstants.CONTROLS_OFFSET;
        int globalY = controlsY + PaletteLayoutConstants.CONTROLS_HEIGHT + PaletteLayoutConstants.GLOBAL_OFFSET;
        int inventoryY = globalY + PaletteLayoutConstants.GLOBAL_HEIGHT + PaletteLayoutConstants.getInventoryOffset(this.visibleRows);

        // Update the image height to match what we calculated
        this.imageHeight = inventoryY + INVENTORY_TEX_HEIGHT;
        // imageHeight has just been replaced by the real layout height (inventory top plus the
        // 100-pixel inventory texture), so the panel is centered on its true size.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
        
        // Update all widget initializations to use the stored positions
        int x = this.leftPos;
        
        // Calculate the correct Y position for grid
        this.dropdownY = this.topPos + PaletteLayoutConstants.DROPDOWN_Y;
        // dropdownY must be set before initPaletteButtons runs, because initRenameUI and
        // initRotationConfigUI place the rename box and the direction buttons relative to it.
        this.calculatedGridY = this.topPos + PaletteLayoutConstants.PALETTE_Y;
        this.calculatedInventoryY = this.topPos + inventoryY;
        this.calculatedControlsY = this.topPos + controlsY;
        this.calculatedGlobalY = this.topPos + globalY;
        
        // The builders run top to bottom. initPaletteButtons also builds the rename, delete,
        // copycat, framed and rotation widgets and calls updateUI before the grid, controls and
        // global widgets exist, which is why updateUI checks those fields for null.
        initPaletteDropdown(x, this.dropdownY);
        initPaletteButtons(x, this.topPos + PaletteLayoutConstants.BUTTONS_Y);
        initPaletteGrid(x, this.calculatedGridY);
        initPaletteControls(x, this.topPos + controlsY);
        initGlobalSettings(x, this.topPos + globalY);
        
        // Sync container
        this.menu.syncContainerWithPalette();
        
        // Update UI with current palette state
        lastUpdateTime = 0; // not skipped after the call in initPaletteButtons
        // This refresh reads the slot contents that syncContainerWithPalette has just filled, so
        // the grid bars match the palette from the first frame.
        updateUI();
        // Property and action buttons were created at placeholder coordinates; they can be placed
        // only now that calculatedControlsY and calculatedGlobalY exist.
        updateRotationButtonPositions();
        // Moves each bar and lock onto its slot's current position for the scroll offset and hides
        // those whose slot is out of view.
        applyScrollToWidgets();
    }
    
    /**
     * Builds the palette dropdown from the list of palette indices. Choosing an entry only sends
     * SWITCH_PALETTE; the screen's own currentPaletteIndex changes later, when containerTick
     * notices that the menu's active index has changed.
     */
    private void initPaletteDropdown(int x, int y) {
        // Ensure we have at least one palette
        if (trowelData.getPalettes().isEmpty()) {
            // This guard only fills the screen's in-memory data; unlike the constructor it does
            // not save to the trowel stack.
            PaletteData defaultPalette = new PaletteData();
            defaultPalette.setName("Default");
            trowelData.addPalette(defaultPalette);
            this.currentPaletteIndex = 0;
            this.currentPalette = defaultPalette;
        }
        
        // Create list of palette indices
        List<Integer> paletteIndices = new ArrayList<>();
        // Options are palette indices 0..n-1 rather than names, so labels and icons are looked up
        // when drawn and follow renames without rebuilding the list.
        for (int i = 0; i < trowelData.getPalettes().size(); i++) {
            paletteIndices.add(i);
        }
        
        // The dropdown is 210 wide from x + 10, leaving 10 pixels on each side of the 230-pixel
        // panel.
        paletteSelector = new PaletteDropdown(
            x + 10, y + 5, 210, 20,
            paletteIndices,
            currentPaletteIndex,
            idx -> {
                // The bounds check keeps a stale index, such as one left over after a palette was
                // deleted, from throwing; it shows "No Palette" instead.
                if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                    return Component.literal(trowelData.getPalettes().get(idx).getName());
                }
                return Component.literal("No Palette");
            },
            value -> {
                // Re-selecting the palette that is already active sends nothing.
                if (value != currentPaletteIndex) {
                    PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.SWITCH_PALETTE, value, new CompoundTag()));
                }
            }
        );
        
        // Set the icon provider
        paletteSelector.setIconProvider(idx -> {
            // Returns the palette's icon BlockState, or null for an out-of-range index or a
            // palette without an icon.
            if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                return trowelData.getPalettes().get(idx).getIconBlock();
            }
            return null;
        });
        
        addRenderableWidget(paletteSelector);
    }
    
    /**
     * Creates one percentage bar and one lock toggle per palette slot, filled with that slot's
     * stored weight and lock state. The lists are cleared first so that running init again does
     * not leave entries from the previous layout in them.
     */
    private void initPaletteGrid(int x, int y) {
        this.percentageBars.clear();
        this.lockButtons.clear();

        // 7 columns of 23px units with 6px spacing
        int unitWidth = 23; 
        // For example, if PALETTE_COLUMNS is 7, totalWidth = 23 * 7 + 36 = 197 and startX = x +
        // (230 - 197) / 2 = x + 16.
        int totalWidth = (unitWidth * PaletteMenu.PALETTE_COLUMNS) + 36;
        int startX = x + (this.imageWidth - totalWidth) / 2;
        
        PaletteData palette = currentPalette;
        
        // Pre-populate with default values or existing palette data
        for (int i = 0; i < this.menu.paletteSlots; i++) {
            // Slots are numbered row by row: with 7 columns, slot 9 is row 1, column 2.
            int row = i / PaletteMenu.PALETTE_COLUMNS;
            int col = i % PaletteMenu.PALETTE_COLUMNS;
            
            // Calculate position
            int slotX = startX + col * (unitWidth + PaletteLayoutConstants.UNIT_GAP);
            // Y positions are computed for every row, including rows past visibleRows;
            // applyScrollToWidgets later moves each widget to its slot's real position or hides
            // it.
            int slotY = y + row * PaletteLayoutConstants.ROW_HEIGHT + PaletteLayoutConstants.SLOT_Y_IN_ROW;  // Add padding offset
            
            // Check if there's an original block in this slot
            ItemStack containerItem = this.menu.paletteContainer.getItem(i);
            // A weight is shown only when the slot holds a BlockItem and the palette has a
            // WeightedBlock whose slotPosition equals this slot index; the palette's block order
            // is not assumed to match slot order.
            boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
            
            // Find the specific block data for this exact slot index
            PaletteData.WeightedBlock paletteBlock = null;
            if (hasBlock && palette != null) {
                for (PaletteData.WeightedBlock block : palette.getBlocks()) {
                    if (block.getSlotPosition() == i) {
                        paletteBlock = block;
                        break;
                    }
                }
            }

            // Capture i for lambda - must be final
            final int slotIndex = i;
            
            int barY = slotY + 18 + 2 - 1; // 18 + 2 - 1 = 19
            // Both callbacks capture slotIndex, so the handlers receive the grid slot number
            // rather than the block's position in the palette list.
            InteractivePercentageBar percentBar = new InteractivePercentageBar(
                slotX, barY, 18,
                this, 
                newPercentage -> onPercentageChanged(slotIndex, newPercentage),
                locked -> onLockToggled(slotIndex, locked)
            );
            
            // Update the percentage and lock state to match the palette data
            if (paletteBlock != null) {
                // Weights are floats and are rounded to whole percent for display, so a stored
                // 33.4 shows as 33.
                percentBar.setPercentage(Math.round(paletteBlock.getWeight()));
                percentBar.setLocked(paletteBlock.isLocked());
                percentBar.setVisible(true);
                percentBar.active = true;
            } 
            else {
                // No palette block for this slot - hide the bar
                percentBar.setPercentage(0); 
                // Slots without a palette entry get a hidden, inactive bar so that clicks and
                // scroll events skip it.
                percentBar.setVisible(false);
                percentBar.active = false;
            }
            
            this.percentageBars.add(percentBar);
            addRenderableWidget(percentBar);
            
            // Create lock button with correct position
            int lockY = slotY + 0; 
            // The lock sits to the right of the 18-pixel slot and starts in the stored lock state;
            // both the lock and the bar report through onLockToggled, which sets the two to the
            // same state.
            boolean initialLocked = paletteBlock != null && paletteBlock.isLocked();
            VerticalLockToggle lockButton = new VerticalLockToggle(
                slotX + 18, lockY,
                initialLocked,
                locked -> onLockToggled(slotIndex, locked)
            );
            lockButton.visible = paletteBlock != null;
            this.lockButtons.add(lockButton);
            addRenderableWidget(lockButton);
        }
    }
    
    /**
     * Builds the top row of Create, Rename and Delete, plus every overlay widget that shares this
     * area in another mode: rename confirm and cancel, delete confirm and cancel, copycat Lit,
     * Axis and Confirm, the two Rotation buttons and the rotation editor. Overlays start hidden
     * and updateUI decides which set shows.
     */
    private void initPaletteButtons(int x, int y) {
        int buttonWidth = 65;
        int buttonSpacing = 5;
        // Three 65-pixel buttons with 5-pixel gaps: 65 * 3 + 5 * 2 = 205, so the row starts at x +
        // (230 - 205) / 2 = x + 12.
        int totalButtonWidth = (buttonWidth * 3) + (buttonSpacing * 2);
        int buttonStartX = x + (this.imageWidth - totalButtonWidth) / 2;
        
        // Create button (plus)
        createButton = NoFocusButton.noFocusBuilder(
            Component.translatable("gui.mechtrowel.create"),
            btn -> createNewPalette()
        ).bounds(buttonStartX, y, buttonWidth, 20).build();
        addRenderableWidget(createButton);
        
        // Rename button
        renameButton = NoFocusButton.noFocusBuilder(
            Component.translatable("gui.mechtrowel.rename"),
            btn -> startRename()
        ).bounds(buttonStartX + buttonWidth + buttonSpacing, y, buttonWidth, 20).build();
        addRenderableWidget(renameButton);
        
        // Delete button
        deleteButton = NoFocusButton.noFocusBuilder(
            Component.translatable("gui.mechtrowel.delete"),
            btn -> startDelete()
        ).bounds(buttonStartX + (buttonWidth + buttonSpacing) * 2, y, buttonWidth, 20).build();
        addRenderableWidget(deleteButton);

        // Initialize rename UI
        initRenameUI(x, y);

        // delete Buttons
        int deleteButtonWidth = 70;
        int deleteButtonSpacing = 10;
        // Two 70-pixel buttons with a 10-pixel gap make 150 pixels, starting at x + 40.
        int deleteTotalWidth = (deleteButtonWidth * 2) + deleteButtonSpacing;
        int deleteButtonStartX = x + (this.imageWidth - deleteTotalWidth) / 2;
        
        confirmDeleteButton = NoFocusButton.noFocusBuilder(
            Component.literal("Confirm \u2713").withStyle(ChatFormatting.RED),
            btn -> confirmDelete()
        ).bounds(deleteButtonStartX, y, deleteButtonWidth, 20).build();
        confirmDeleteButton.visible = false;
        addRenderableWidget(confirmDeleteButton);

        cancelDeleteButton = NoFocusButton.noFocusBuilder(
            Component.literal("Cancel \u2717").withStyle(ChatFormatting.GRAY),
            btn -> cancelDelete()
        ).bounds(deleteButtonStartX + deleteButtonWidth + deleteButtonSpacing, y, deleteButtonWidth, 20).build();
        cancelDeleteButton.visible = false;
        addRenderableWidget(cancelDeleteButton);

        // Initialize copycat configuration buttons
        int copycatButton1Width = 60;  // "Lit"
        int copycatButton2Width = 70;  // "Axis: xxxx"
        int copycatButton3Width = 70;  // "Confirm"
        int copycatButtonSpacing = 5;
        // 60 + 70 + 70 + 5 * 2 = 210, so the copycat row starts at x + 10.
        int copycatTotalWidth = copycatButton1Width + copycatButton2Width + copycatButton3Width + (copycatButtonSpacing * 2);
        int copycatButtonStartX = x + (this.imageWidth - copycatTotalWidth) / 2;
        
        copycatLitButton = NoFocusButton.noFocusBuilder(
            Component.literal("Lit \u2600"),
            btn -> toggleCopycatLit()
        ).bounds(copycatButtonStartX, y, copycatButton1Width, 20).build();
        copycatLitButton.visible = false;
        addRenderableWidget(copycatLitButton);
        
        // Axis button - narrow, shows axis mode
        copycatAxisButton = NoFocusButton.noFocusBuilder(
            Component.literal("Axis: Off"),
            btn -> cycleCopycatAxis()
        ).bounds(copycatButtonStartX + copycatButton1Width + copycatButtonSpacing, y, copycatButton2Width, 20).build();
        copycatAxisButton.visible = false;
        addRenderableWidget(copycatAxisButton);
        
        // Confirm button - wide, final row
        Button copycatDoneButton = NoFocusButton.noFocusBuilder(
            Component.literal("Confirm ").withStyle(ChatFormatting.WHITE).append(Component.literal("\u2713").withStyle(ChatFormatting.GREEN)),
            btn -> { if (isConfiguringCopycat) finishCopycatConfig(); else if (isConfiguringFramed) finishFramedConfig(); } //both

        ).bounds(copycatButtonStartX + copycatButton1Width + copycatButton2Width + (copycatButtonSpacing * 2), y, copycatButton3Width, 20).build();
        // copycatDoneButton is not kept in a field: updateUI and the two hide methods find it by
        // scanning the renderables for a Button whose text contains both "Confirm" and the check
        // mark and that is none of the three named confirm buttons, so its label must keep those
        // two parts. Pressing it finishes whichever of the copycat or framed editors is open.
        copycatDoneButton.visible = false;
        addRenderableWidget(copycatDoneButton);
        
        // Rotation buttons for copycat / framed config (positioned in updateUI)

        int rotationButtonWidth = 70;
        // The Rotation buttons start at (0, 0) and updateUI centers them in the controls region on
        // each refresh. Pressing one opens the rotation editor for the slot being edited, and
        // openRotationConfig then finishes the copycat or framed editor, saving its changes.
        copycatRotationButton = NoFocusButton.noFocusBuilder(
            Component.literal("Rotation"),
            btn -> { if (isConfiguringCopycat && copycatConfigSlot >= 0) openRotationConfig(copycatConfigSlot); }
        ).bounds(0, 0, rotationButtonWidth, 20).build();
        copycatRotationButton.visible = false;
        addRenderableWidget(copycatRotationButton);

        framedRotationButton = NoFocusButton.noFocusBuilder(
            Component.literal("Rotation"),
            btn -> { if (isConfiguringFramed && framedConfigSlot >= 0) openRotationConfig(framedConfigSlot);  }
        ).bounds(0, 0, rotationButtonWidth, 20).build();
        framedRotationButton.visible = false;
        addRenderableWidget(framedRotationButton);


        // Initialize rotation configuration buttons
        initRotationConfigUI(x, y);
    

        // This call happens before the grid, controls and global widgets are created, so it relies
        // on the null checks for those fields inside updateUI.
        updateUI();
    }

    /**
     * Creates the rotation editor's widgets, all hidden. The six direction buttons are laid out
     * here relative to dropdownY; the property buttons and the Reset and Confirm buttons are
     * created at the placeholder (x, y) and moved by updateRotationButtonPositions.
     */
    private void initRotationConfigUI(int x, int y) {
        // Direction buttons across the top
        int dirButtonWidth = 50;
        int dirButtonSpacing = 4;
        // Three 50-pixel buttons with 4-pixel gaps make 158 pixels, starting at x + (230 - 158) /
        // 2 = x + 36; the second row sits 23 pixels below the first.
        int dirRowWidth = (dirButtonWidth * 3) + (dirButtonSpacing * 2);
        int dirStartX = x + (this.imageWidth - dirRowWidth) / 2;
        int dirRow1Y = dropdownY + 5;      // Use dropdown Y position as reference
        int dirRow2Y = dirRow1Y + 20 + 3;
        
        // Direction toggle buttons - Row 1: Up, North, Down
        rotationUpButton = new StyledToggleButton(
            dirStartX, dirRow1Y, dirButtonWidth, 20, 
            Component.literal("Up"), false,
            toggled -> onRotationDirectionToggle(Direction.UP, toggled));
        rotationUpButton.visible = false;
        addRenderableWidget(rotationUpButton);
        
        rotationNorthButton = new StyledToggleButton(
            dirStartX + dirButtonWidth + dirButtonSpacing, dirRow1Y, dirButtonWidth, 20, 
            Component.literal("North"), false,
            toggled -> onRotationDirectionToggle(Direction.NORTH, toggled));
        rotationNorthButton.visible = false;
        addRenderableWidget(rotationNorthButton);
        
        rotationDownButton = new StyledToggleButton(
            dirStartX + (dirButtonWidth + dirButtonSpacing) * 2, dirRow1Y, dirButtonWidth, 20, 
            Component.literal("Down"), false,
            toggled -> onRotationDirectionToggle(Direction.DOWN, toggled));
        rotationDownButton.visible = false;
        addRenderableWidget(rotationDownButton);
        
        // Direction toggle buttons - Row 2: West, South, East
        rotationWestButton = new StyledToggleButton(
            dirStartX, dirRow2Y, dirButtonWidth, 20, 
            Component.literal("West"), false,
            toggled -> onRotationDirectionToggle(Direction.WEST, toggled));
        rotationWestButton.visible = false;
        addRenderableWidget(rotationWestButton);
        
        rotationSouthButton = new StyledToggleButton(
            dirStartX + dirButtonWidth + dirButtonSpacing, dirRow2Y, dirButtonWidth, 20, 
            Component.literal("South"), false,
            toggled -> onRotationDirectionToggle(Direction.SOUTH, toggled));
        rotationSouthButton.visible = false;
        addRenderableWidget(rotationSouthButton);
        
        rotationEastButton = new StyledToggleButton(
            dirStartX + (dirButtonWidth + dirButtonSpacing) * 2, dirRow2Y, dirButtonWidth, 20, 
            Component.literal("East"), false,
            toggled -> onRotationDirectionToggle(Direction.EAST, toggled));
        rotationEastButton.visible = false;
        addRenderableWidget(rotationEastButton);
        
        // Property buttons (stair/slab/open) - positioned later in updateRotationButtonPositions
        int propButtonWidth = 42;
        // Each property group starts with Auto toggled on. Each button's callback acts only when
        // the button is switched on: it stores the mode and re-syncs the whole group so only the
        // button matching the stored mode shows as on.
        int propButtonSpacing = 3;
        
        // Stair property buttons (Auto, Top, Bottom)
        rotationStairAutoButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Auto"), true,
            toggled -> { if (toggled) { setRotationStairMode(RotationLockData.StairMode.AUTO); }});
        rotationStairAutoButton.visible = false;
        addRenderableWidget(rotationStairAutoButton);
        
        rotationStairTopButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Top"), false,
            toggled -> { if (toggled) { setRotationStairMode(RotationLockData.StairMode.TOP); }});
        rotationStairTopButton.visible = false;
        addRenderableWidget(rotationStairTopButton);
        
        rotationStairBottomButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Bottom"), false,
            toggled -> { if (toggled) { setRotationStairMode(RotationLockData.StairMode.BOTTOM); }});
        rotationStairBottomButton.visible = false;
        addRenderableWidget(rotationStairBottomButton);
                
        // Slab property buttons (Auto, Top, Bottom)
        rotationSlabAutoButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Auto"), true,
            toggled -> { if (toggled) { setRotationSlabMode(RotationLockData.SlabMode.AUTO); }});
        rotationSlabAutoButton.visible = false;
        addRenderableWidget(rotationSlabAutoButton);
        
        rotationSlabTopButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Top"), false,
            toggled -> { if (toggled) { setRotationSlabMode(RotationLockData.SlabMode.TOP); }});
        rotationSlabTopButton.visible = false;
        addRenderableWidget(rotationSlabTopButton);
        
        rotationSlabBottomButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Bottom"), false,
            toggled -> { if (toggled) { setRotationSlabMode(RotationLockData.SlabMode.BOTTOM); }});
        rotationSlabBottomButton.visible = false;
        addRenderableWidget(rotationSlabBottomButton);
        
        // Open property buttons (Auto, Open, Closed)
        rotationOpenAutoButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Auto"), true,
            toggled -> { if (toggled) { setRotationOpenMode(RotationLockData.OpenMode.AUTO); }});
        rotationOpenAutoButton.visible = false;
        addRenderableWidget(rotationOpenAutoButton);
        
        rotationOpenOpenButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Open"), false,
            toggled -> { if (toggled) { setRotationOpenMode(RotationLockData.OpenMode.OPEN); }});
        rotationOpenOpenButton.visible = false;
        addRenderableWidget(rotationOpenOpenButton);
        
        rotationOpenClosedButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Closed"), false,
            toggled -> { if (toggled) { setRotationOpenMode(RotationLockData.OpenMode.CLOSED); }});
        rotationOpenClosedButton.visible = false;
        addRenderableWidget(rotationOpenClosedButton);
        
        // Stair Link toggle (controls whether stair top/bottom rotate together)
        // Default is linked (locks together), unlinking allows independent top/bottom rotation
        rotationStairLinkButton = new StyledToggleButton(
            x, y, propButtonWidth, 20, 
            Component.literal("Link"), true,
            toggled -> { if (workingRotationConfig != null) {workingRotationConfig.setStairLink(toggled);}});
        // The Link button writes straight into the working config and is only shown for stairs;
        // resetRotationConfig and openRotationConfig set its toggle themselves because
        // updateRotationPropertyButtonStates does not touch it.
        rotationStairLinkButton.visible = false;
        addRenderableWidget(rotationStairLinkButton);
        
        
        // Action buttons (Reset and Confirm)
        int actionButtonWidth = 70;
        
       
        // Both action buttons are placed later by updateRotationButtonPositions; Reset clears the
        // working config and Confirm applies it to every selected slot.
        rotationResetButton = NoFocusButton.noFocusBuilder(
            Component.literal("Reset").withStyle(ChatFormatting.WHITE),
            btn -> resetRotationConfig()
        ).bounds(x, y, actionButtonWidth, 20).build();
        rotationResetButton.visible = false;
        addRenderableWidget(rotationResetButton);

        rotationConfirmButton = NoFocusButton.noFocusBuilder(
            Component.literal("Confirm ").withStyle(ChatFormatting.WHITE).append(Component.literal("\u2713").withStyle(ChatFormatting.GREEN)),
            btn -> finishRotationConfig()
        ).bounds(x, y, actionButtonWidth, 20).build();
        rotationConfirmButton.visible = false;
        addRenderableWidget(rotationConfirmButton);
    
    }

    /**
     * Clears the working rotation config and re-syncs the direction and property buttons. Nothing
     * is saved here; the cleared settings reach the palette only when the editor is confirmed or
     * otherwise finished.
     */
    private void resetRotationConfig() {
        if (workingRotationConfig != null) {
            workingRotationConfig.clear();
            updateRotationDirectionButtonStates();
            updateRotationPropertyButtonStates();
            // Reset link button to default (linked/locked together)
            if (rotationStairLinkButton != null) {rotationStairLinkButton.setToggled(true);}
        }
    }

    /**
     * The three mode setters change only the working config and refresh the button group; they do
     * nothing when no rotation editor is open.
     */
    private void setRotationStairMode(RotationLockData.StairMode mode) {
        if (workingRotationConfig != null) {
            workingRotationConfig.setStairMode(mode);
            updateRotationPropertyButtonStates();
        }
    }

    private void setRotationSlabMode(RotationLockData.SlabMode mode) {
        if (workingRotationConfig != null) {
            workingRotationConfig.setSlabMode(mode);
            updateRotationPropertyButtonStates();
        }
    }

    private void setRotationOpenMode(RotationLockData.OpenMode mode) {
        if (workingRotationConfig != null) {
            workingRotationConfig.setOpenMode(mode);
            updateRotationPropertyButtonStates();
        }
    }

    /**
     * Sets each group's buttons from the working config, leaving on only the button whose mode
     * matches; for example a stair mode of TOP turns Top on and Auto and Bottom off.
     */
    private void updateRotationPropertyButtonStates() {
        if (workingRotationConfig == null) return;
        
        RotationLockData.StairMode stairMode = workingRotationConfig.getStairMode();
        if (rotationStairAutoButton != null) {rotationStairAutoButton.setToggled(stairMode == RotationLockData.StairMode.AUTO);}
        if (rotationStairTopButton != null) {rotationStairTopButton.setToggled(stairMode == RotationLockData.StairMode.TOP);}
        if (rotationStairBottomButton != null) {rotationStairBottomButton.setToggled(stairMode == RotationLockData.StairMode.BOTTOM);}
        
        RotationLockData.SlabMode slabMode = workingRotationConfig.getSlabMode();
        if (rotationSlabAutoButton != null) {rotationSlabAutoButton.setToggled(slabMode == RotationLockData.SlabMode.AUTO);}
        if (rotationSlabTopButton != null) {rotationSlabTopButton.setToggled(slabMode == RotationLockData.SlabMode.TOP);}
        if (rotationSlabBottomButton != null) {rotationSlabBottomButton.setToggled(slabMode == RotationLockData.SlabMode.BOTTOM);}
        
        RotationLockData.OpenMode openMode = workingRotationConfig.getOpenMode();
        if (rotationOpenAutoButton != null) {rotationOpenAutoButton.setToggled(openMode == RotationLockData.OpenMode.AUTO);}
        if (rotationOpenOpenButton != null) {rotationOpenOpenButton.setToggled(openMode == RotationLockData.OpenMode.OPEN);}
        if (rotationOpenClosedButton != null) {rotationOpenClosedButton.setToggled(openMode == RotationLockData.OpenMode.CLOSED);}
    }

    /**
     * Example: with North locked, clicking Up clears all locks, locks UP and re-syncs, so North
     * shows off. Clicking the lit button again switches it off, which clears all locks and leaves
     * no direction locked.
     */
    private void onRotationDirectionToggle(Direction direction, boolean toggled) {
        if (workingRotationConfig == null) return;
        
        // Direction buttons are mutually exclusive - clear all and set only this one
        workingRotationConfig.clearLocks();
        if (toggled) {
            workingRotationConfig.setDirectionLock(direction);
        }
        
        updateRotationDirectionButtonStates();
    }
    /**
     * Reads each of the six directions back from the working config, so the buttons show what the
     * config holds rather than their own click history.
     */
    private void updateRotationDirectionButtonStates() {
        if (workingRotationConfig == null) return;
        
        if (rotationNorthButton != null) rotationNorthButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.NORTH));
        if (rotationSouthButton != null) rotationSouthButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.SOUTH));
        if (rotationEastButton != null) rotationEastButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.EAST));
        if (rotationWestButton != null) rotationWestButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.WEST));
        if (rotationUpButton != null) rotationUpButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.UP));
        if (rotationDownButton != null) rotationDownButton.setToggled(workingRotationConfig.isDirectionLocked(Direction.DOWN));
    }

    /**
     * Places the rotation editor's widgets from leftPos and the stored Y values. It runs in init
     * and whenever the selection changes, since the row used by the action buttons depends on
     * rotationBlockHasProperties.
     */
    private void updateRotationButtonPositions() {
        // Top region
        int dirButtonWidth = 50;
        int dirButtonSpacing = 4;
        int dirRowWidth = (dirButtonWidth * 3) + (dirButtonSpacing * 2);
        int dirStartX = leftPos + (this.imageWidth - dirRowWidth) / 2;
        int dirRow1Y = dropdownY + 5;  
        int dirRow2Y = dirRow1Y + 20 + 3;
        
        // Direction toggle buttons - Row 1: Up, North, Down
        if (rotationUpButton != null) {
            rotationUpButton.setX(dirStartX);
            rotationUpButton.setY(dirRow1Y);
        }
        if (rotationNorthButton != null) {
            rotationNorthButton.setX(dirStartX + dirButtonWidth + dirButtonSpacing);
            rotationNorthButton.setY(dirRow1Y);
        }
        if (rotationDownButton != null) {
            rotationDownButton.setX(dirStartX + (dirButtonWidth + dirButtonSpacing) * 2);
            rotationDownButton.setY(dirRow1Y);
        }
        
        // Direction toggle buttons - Row 2: West, South, East
        if (rotationWestButton != null) {
            rotationWestButton.setX(dirStartX);
            rotationWestButton.setY(dirRow2Y);
        }
        if (rotationSouthButton != null) {
            rotationSouthButton.setX(dirStartX + dirButtonWidth + dirButtonSpacing);
            rotationSouthButton.setY(dirRow2Y);
        }
        if (rotationEastButton != null) {
            rotationEastButton.setX(dirStartX + (dirButtonWidth + dirButtonSpacing) * 2);
            rotationEastButton.setY(dirRow2Y);
        }
        
        // Property buttons (middle) - 4 for stairs, 3 for others
        int propButtonWidth = 42;
        int propButtonSpacing = 3;
        // Stair row: 42 * 4 + 3 * 3 = 177 pixels, starting at leftPos + 26; slab and open rows: 42
        // * 3 + 3 * 2 = 132 pixels, starting at leftPos + 49. All three groups share one y, propY.
        int stairPropWidth = (propButtonWidth * 4) + (propButtonSpacing * 3);
        int otherPropWidth = (propButtonWidth * 3) + (propButtonSpacing * 2);
        int stairPropStartX = leftPos + (this.imageWidth - stairPropWidth) / 2;
        int otherPropStartX = leftPos + (this.imageWidth - otherPropWidth) / 2;
        
        // Middle region
        int propY = calculatedControlsY + 1;

        // Stair property buttons (Auto, Top, Bottom, Link)
        if (rotationStairAutoButton != null) {rotationStairAutoButton.setX(stairPropStartX); rotationStairAutoButton.setY(propY);}
        if (rotationStairTopButton != null) {rotationStairTopButton.setX(stairPropStartX + propButtonWidth + propButtonSpacing); rotationStairTopButton.setY(propY);}
        if (rotationStairBottomButton != null) {rotationStairBottomButton.setX(stairPropStartX + (propButtonWidth + propButtonSpacing) * 2); rotationStairBottomButton.setY(propY);}

        if (rotationStairLinkButton != null) {rotationStairLinkButton.setX(stairPropStartX + (propButtonWidth + propButtonSpacing) * 3); rotationStairLinkButton.setY(propY);}

        // Slab property buttons (Auto, Top, Bottom)
        if (rotationSlabAutoButton != null) {rotationSlabAutoButton.setX(otherPropStartX); rotationSlabAutoButton.setY(propY);}
        if (rotationSlabTopButton != null) {rotationSlabTopButton.setX(otherPropStartX + propButtonWidth + propButtonSpacing); rotationSlabTopButton.setY(propY);}
        if (rotationSlabBottomButton != null) {rotationSlabBottomButton.setX(otherPropStartX + (propButtonWidth + propButtonSpacing) * 2); rotationSlabBottomButton.setY(propY);}

        // Open property buttons (Auto, Open, Closed)
        if (rotationOpenAutoButton != null) {rotationOpenAutoButton.setX(otherPropStartX); rotationOpenAutoButton.setY(propY);}
        if (rotationOpenOpenButton != null) {rotationOpenOpenButton.setX(otherPropStartX + propButtonWidth + propButtonSpacing); rotationOpenOpenButton.setY(propY);}
        if (rotationOpenClosedButton != null) {rotationOpenClosedButton.setX(otherPropStartX + (propButtonWidth + propButtonSpacing) * 2); rotationOpenClosedButton.setY(propY);}
        
        
        // Bottom region
        // Action buttons - below the properties if present, otherwise centered
        int actionButtonWidth = 70;
        int actionButtonSpacing = 10;
        int actionTotalWidth = (actionButtonWidth * 2) + actionButtonSpacing;
        int actionStartX = leftPos + (this.imageWidth - actionTotalWidth) / 2;
        int actionButtonY;
        
        // With property buttons, Confirm and Reset go on the global-settings row below them.
        // Without, they are centered: availableHeight = global - controls + 20 and y = controls +
        // (availableHeight - 20) / 2, the midpoint; for example controls 200 and global 230 give y
        // = 215.
        if (rotationBlockHasProperties) {   // Below properties
            actionButtonY = calculatedGlobalY;
        } 
        else {       // Center in region
            int availableHeight = calculatedGlobalY - calculatedControlsY + 20;
            actionButtonY = calculatedControlsY + (availableHeight - 20) / 2;
        }
        
        // Left/right buttons
        if (rotationConfirmButton != null) {rotationConfirmButton.setX(actionStartX); rotationConfirmButton.setY(actionButtonY);}
        // Reset goes 10 pixels to the right of Confirm, in a 150-pixel pair starting at leftPos +
        // 40.
        if (rotationResetButton != null) {rotationResetButton.setX(actionStartX + actionButtonWidth + actionButtonSpacing); rotationResetButton.setY(actionButtonY);}
        
        
    }
    
    /**
     * Builds the row under the grid: Reset and Equal as a centered 130-pixel pair starting at x +
     * 50, and the narrow Undo button after them. Undo's visibility is set here from the building
     * mode and re-read from it by updateUI on each refresh.
     */
    private void initPaletteControls(int x, int y) {
        int buttonWidth = 60;
        int buttonSpacing = 10;
        int totalButtonWidth = (buttonWidth * 2) + buttonSpacing;
        int buttonStartX = x + (this.imageWidth - totalButtonWidth) / 2;

        // Reset button
        resetButton = NoFocusButton.noFocusBuilder(
            Component.translatable("gui.mechtrowel.reset"),
            btn -> resetPalette()
        ).bounds(buttonStartX, y, buttonWidth, 20)
        .tooltip(Tooltip.create(
            Component.literal("Reset Palette").withStyle(ChatFormatting.WHITE)
                .append("\n")
                .append(Component.literal("Clear all locks, rotation configs,").withStyle(ChatFormatting.GRAY))
                .append("\n")
                .append(Component.literal("camos, and distribute evenly").withStyle(ChatFormatting.GRAY))
        ))
         .build();
        addRenderableWidget(resetButton);
        
        // Equal button
        equalButton = NoFocusButton.noFocusBuilder(
            Component.translatable("gui.mechtrowel.equal"),
            btn -> equalDistribution()
        ).bounds(buttonStartX + buttonWidth + buttonSpacing, y, buttonWidth, 20)
         .tooltip(Tooltip.create(
            Component.literal("Equal Distribution").withStyle(ChatFormatting.WHITE)
                .append("\n")
                .append(Component.literal("Distribute evenly (respects locks)").withStyle(ChatFormatting.GRAY))
        ))
         .build();
        addRenderableWidget(equalButton);

         // Undo button - arrow symbol (⟲), narrower width
        int undoButtonWidth = 25;
        // buttonStartX + 60 + 60 + 10 + 10 places Undo 10 pixels past Equal's right edge, which is
        // at buttonStartX + 130.
        int undoButtonX = buttonStartX + buttonWidth + buttonWidth + buttonSpacing + 10;
        // Undo sends UNDO_WAND with value 0 and an empty tag; no local state changes.
        undoButton = NoFocusButton.noFocusBuilder(
            Component.literal("⟲"),
            btn -> PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UNDO_WAND, 0, new CompoundTag()))
        ).bounds(undoButtonX, y, undoButtonWidth, 20)
         .tooltip(Tooltip.create(
            Component.literal("Undo Last Wand Action").withStyle(ChatFormatting.WHITE)
                .append("\n")
                .append(Component.literal("Revert up to the last 3 wand actions").withStyle(ChatFormatting.GRAY))
        ))
         .build();
        addRenderableWidget(undoButton);
        
         // Initially visible only in Wand mode
        undoButton.visible = (trowelData.getBuildingMode() == TrowelData.BuildingMode.WAND);
    }

    /**
     * Creates the rename text box at the dropdown's position and its Confirm and Cancel buttons on
     * the top button row, all hidden until startRename. The box is 170 wide from x + 10, leaving
     * room on its right for the icon slot that render draws.
     */
    private void initRenameUI(int x, int buttonsY) {        
        // Rename text field (initially hidden)
        int renameBoxWidth = 170;
        renameBox = new EditBox(font, x + 10, dropdownY + 5, renameBoxWidth, 20, Component.literal("New Name"));
        // Names are limited to 20 characters by the box; finishRename trims the result and
        // substitutes a default when it ends up empty.
        renameBox.setMaxLength(20);
        renameBox.setVisible(false);
        addRenderableWidget(renameBox);
        
        // Confirm/Cancel buttons for rename (initially hidden)
        int renameButtonWidth = 70;
        int renameButtonSpacing = 10;
        int renameTotalWidth = (renameButtonWidth * 2) + renameButtonSpacing;
        int renameButtonStartX = x + (this.imageWidth - renameTotalWidth) / 2;
        
        confirmRenameButton = NoFocusButton.noFocusBuilder(
            Component.literal("Confirm ").withStyle(ChatFormatting.WHITE).append(Component.literal("\u2713").withStyle(ChatFormatting.GREEN)),
            btn -> finishRename()
        ).bounds(renameButtonStartX, buttonsY, renameButtonWidth, 20).build();
        confirmRenameButton.visible = false;
        addRenderableWidget(confirmRenameButton);
        
        cancelRenameButton = NoFocusButton.noFocusBuilder(
            Component.literal("Cancel ").withStyle(ChatFormatting.WHITE).append(Component.literal("\u2717").withStyle(ChatFormatting.RED)),
            btn -> cancelRename()
        ).bounds(renameButtonStartX + renameButtonWidth + renameButtonSpacing, buttonsY, renameButtonWidth, 20).build();
        cancelRenameButton.visible = false;
        addRenderableWidget(cancelRenameButton);
    }
    
    /**
     * Builds the global settings row. The Replace toggle exists only when the config enables
     * replace mode, so replaceToggle may stay null and every use of it is null-checked.
     */
    private void initGlobalSettings(int x, int y) {
        int toggleWidth = 52;
        int featureWidth = 52;
        int buttonSpacing = 3;
        
        boolean showReplace = MechTrowel.Config.isReplaceModeEnabled();
        int buttonCount = showReplace ? 3 : 2;
        int toggleCount = showReplace ? 2 : 1;
        int featureCount = 1;
        // With Replace: 52 * 2 + 52 + 3 * 2 = 162 pixels, starting at x + 34. Without: 52 + 52 + 3
        // = 107 pixels, starting at x + 61.
        int totalWidth = toggleWidth * toggleCount + featureWidth * featureCount + buttonSpacing * (buttonCount - 1);
        int startX = x + (this.imageWidth - totalWidth) / 2;
        
        int currentX = startX;
        
        // Replace mode toggle
        if (showReplace) {
            replaceToggle = new StyledToggleButton(
                currentX, y, toggleWidth, 20,
                Component.literal("Replace"),
                trowelData.isReplaceMode(),
                value -> {
                    // Replace changes the local TrowelData and then sends the whole serialized
                    // TrowelData in one UPDATE_SETTINGS packet.
                    trowelData.setReplaceMode(value);
                    sendSettingsUpdate();
                }
            );
            replaceToggle.setTooltip(Tooltip.create(
                Component.literal("Replace Mode").withStyle(ChatFormatting.WHITE).append("\n")
                    .append(Component.literal("Replace existing blocks when placing").withStyle(ChatFormatting.GRAY))
            ));
            addRenderableWidget(replaceToggle);
            currentX += toggleWidth + buttonSpacing;
        }
        
        // Preview mode toggle
        previewToggle = new StyledToggleButton(
            currentX, y, toggleWidth, 20,
            Component.literal("Preview"),
            trowelData.isPreviewActive(),
            value -> {
                trowelData.setPreviewActive(value); // keep the screen's copy in step
                // TOGGLE_PREVIEW carries no value; the packet only names the action, while the
                // local copy is set from the button's new state.
                PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.TOGGLE_PREVIEW, 0, new CompoundTag()));
            }
                
        );
        previewToggle.setTooltip(Tooltip.create(
            Component.literal("Preview Mode").withStyle(ChatFormatting.WHITE).append("\n")
                .append(Component.literal("Show wireframe preview before placing").withStyle(ChatFormatting.GRAY))
        ));
        addRenderableWidget(previewToggle);
        currentX += toggleWidth + buttonSpacing;
        
        // Gradient button
        boolean hasGradientActive = !trowelData.getGradientData().getSections().isEmpty() && trowelData.isGradientEnabled();

        // The button shows as on only when gradient sections exist and gradients are enabled. An
        // anonymous subclass replaces the toggle's click handling: left-click opens the gradient
        // screen and right-click flips the enabled state, so the value callback is not what drives
        // clicks.
        gradientButton = new StyledToggleButton(
            currentX, y, featureWidth, 20,
            Component.literal("Gradient"),
            hasGradientActive,
            value -> openGradientScreen()
        ) {
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                if (visible && active && isMouseOver(mouseX, mouseY)) {
                    // Right-click toggles only when sections exist; otherwise it falls through and
                    // returns false so the click can go to other handlers.
                    if (button == 1) { // Right-click
                        if (!trowelData.getGradientData().getSections().isEmpty()) {
                            // Toggle gradient state
                            boolean newState = !trowelData.isGradientEnabled();
                            trowelData.setGradientEnabled(newState);
                            setToggled(newState);
                            sendSettingsUpdate();
                            updateGradientButtonTooltip();

                            // Play click sound
                            playDownSound(minecraft.getSoundManager());
                            return true;
                        }
                    } 
                    else if (button == 0) { // Left-click - open gradient screen
                        // Play click sound
                        playDownSound(minecraft.getSoundManager());
                        openGradientScreen();
                        return true;
                    }
                }
                return false;
            }
        };
        
        // The tooltip depends on whether gradients are configured and enabled, so it is rebuilt
        // here and again after every toggle and refresh.
        updateGradientButtonTooltip();
        addRenderableWidget(gradientButton);

    }
    
    /**
     * Brings every widget in line with the mode flags and the menu's data: it refreshes the
     * dropdown, sets mode visibility, enables Create and Delete by palette count, re-reads
     * TrowelData, recomputes each slot's bar and lock, and re-syncs the global toggles.
     */
    private void updateUI() {
        // Skip rapid duplicate calls
        long currentTime = System.currentTimeMillis();
        // Calls less than 50 ms after the previous run are dropped, not deferred; a caller that
        // must refresh right away has to reset lastUpdateTime first, as init does.
        if (currentTime - lastUpdateTime < 50) { // 50 ms
            return;
        }
        lastUpdateTime = currentTime;
        
        isUpdatingUI = true;

        // Update palette selector - refresh its options
        if (paletteSelector != null) {
            // The option list is replaced only while the dropdown is closed, so the entries under
            // the cursor do not change during a selection.
            if (!paletteSelector.isOpen()) { // Only update if dropdown is closed
                List<Integer> indices = new ArrayList<>();
                for (int i = 0; i < trowelData.getPalettes().size(); i++) {
                    indices.add(i);
                }
                paletteSelector.updateOptions(indices, currentPaletteIndex);
            }
            paletteSelector.setIconProvider(idx -> {
                if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                    return trowelData.getPalettes().get(idx).getIconBlock();
                }
                return null;
            });
        }

        // normalState holds only when none of the five modes is active. paletteSelector is used
        // without a null check from here on, so updateUI must not run before initPaletteDropdown.
        boolean normalState = !isRenaming && !isDeleting && !isConfiguringCopycat && !isConfiguringFramed && !isConfiguringRotation; 
        paletteSelector.visible = normalState;        
        createButton.visible = normalState;
        renameButton.visible = normalState;
        deleteButton.visible = normalState;
        renameBox.visible = isRenaming;
        confirmRenameButton.visible = isRenaming;
        cancelRenameButton.visible = isRenaming;
        confirmDeleteButton.visible = isDeleting;
        cancelDeleteButton.visible = isDeleting;

        // Copycat configuration UI - show in normal position
        copycatLitButton.visible = isConfiguringCopycat;
        copycatAxisButton.visible = isConfiguringCopycat;
        // The copycat and framed Rotation buttons are centered in the controls region with the
        // same formula as the rotation editor's centered action row, which works out to y =
        // controls + (global - controls) / 2.
        if (copycatRotationButton != null) {
            copycatRotationButton.visible = isConfiguringCopycat;
            // Centered in the controls region
            int rotBtnWidth = 70;
            int rotBtnX = leftPos + (this.imageWidth - rotBtnWidth) / 2;
            int availableHeight = calculatedGlobalY - calculatedControlsY + 20;
            int rotBtnY = calculatedControlsY + (availableHeight - 20) / 2;
            copycatRotationButton.setX(rotBtnX);
            copycatRotationButton.setY(rotBtnY);
        }

        if (framedRotationButton != null) {
            framedRotationButton.visible =  isConfiguringFramed;
            // Centered in the controls region
            int rotBtnWidth = 70;
            int rotBtnX = leftPos + (this.imageWidth - rotBtnWidth) / 2;
            int availableHeight = calculatedGlobalY - calculatedControlsY + 20;
            int rotBtnY = calculatedControlsY + (availableHeight - 20) / 2;
            framedRotationButton.setX(rotBtnX);
            framedRotationButton.setY(rotBtnY);
        }

        // Finds the unnamed copycat and framed Confirm button by its label, skipping the three
        // confirm buttons held in fields, and shows it in either editor.
        if(!renderables.isEmpty()){
            for (Renderable widget : renderables) {
                if (widget instanceof Button btn) {
                    if (btn.getMessage().getString().contains("Confirm") && btn.getMessage().getString().contains("\u2713")) {
                        if (btn != confirmRenameButton && btn != confirmDeleteButton && btn != rotationConfirmButton) {
                            btn.visible = isConfiguringCopycat || isConfiguringFramed;
                        }
                    }
                }
            }
        }
        
        // Rotation configuration UI
        if (rotationNorthButton != null) rotationNorthButton.visible = isConfiguringRotation;
        if (rotationSouthButton != null) rotationSouthButton.visible = isConfiguringRotation;
        if (rotationEastButton != null) rotationEastButton.visible = isConfiguringRotation;
        if (rotationWestButton != null) rotationWestButton.visible = isConfiguringRotation;
        if (rotationUpButton != null) rotationUpButton.visible = isConfiguringRotation;
        if (rotationDownButton != null) rotationDownButton.visible = isConfiguringRotation;
        
        if (rotationConfirmButton != null) rotationConfirmButton.visible = isConfiguringRotation;
        if (rotationResetButton != null) rotationResetButton.visible = isConfiguringRotation;
        
        // Bottom region is hidden whenever any config mode is active
        boolean hideBottomSection = isConfiguringRotation || isConfiguringCopycat || isConfiguringFramed;
        // Reset, Equal and the settings toggles are hidden in any editor because the editors place
        // their own widgets in that area. Undo is only hidden here; whether it shows otherwise is
        // decided near the end of this method.
        if (resetButton != null) resetButton.visible = !hideBottomSection;
        if (equalButton != null) equalButton.visible = !hideBottomSection;
        if (undoButton != null && hideBottomSection) {undoButton.visible = false;}
        if (replaceToggle != null) replaceToggle.visible = !hideBottomSection;
        if (previewToggle != null) previewToggle.visible = !hideBottomSection;
        if (gradientButton != null) gradientButton.visible = !hideBottomSection;
        
        // Update button states based on palette count
        createButton.active = trowelData.getPalettes().size() < MechTrowel.Config.getMaxPalettes();
        // Create stays enabled while the palette count is below the configured maximum; Delete
        // needs at least two palettes so the last one cannot be removed.
        deleteButton.active = trowelData.getPalettes().size() > 1;
        
        // Always refresh the trowel data and current palette
        this.trowelData = this.menu.getTrowelData();
        // Re-read from the menu so the bars below, and later edits, use the menu's current
        // TrowelData and active palette.
        this.currentPalette = trowelData.getActivePalette();
        
        // Update percentage bars
        for (int i = 0; i < percentageBars.size(); i++) {
            // Three cases per slot: a block with a palette entry shows its stored weight and lock;
            // a block without an entry yet shows a placeholder share, unlocked; an empty or
            // non-block slot hides both widgets.
            ItemStack containerItem = this.menu.paletteContainer.getItem(i);
            boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
    
            if (hasBlock && currentPalette != null) {
                // Find the specific block data for this exact slot index
                PaletteData.WeightedBlock paletteBlock = null;
                for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                    if (block.getSlotPosition() == i) {
                        paletteBlock = block;
                        break;
                    }
                }
        
                if (paletteBlock != null) {
                    percentageBars.get(i).setVisible(true);
                    percentageBars.get(i).active = true;
                    int percentage = Math.round(paletteBlock.getWeight());
                    percentageBars.get(i).setPercentage(percentage);
                    percentageBars.get(i).setLocked(paletteBlock.isLocked());
                    lockButtons.get(i).setLocked(paletteBlock.isLocked());
                    lockButtons.get(i).visible = true;
                } 
                else {
                    // Set percentage based on palette distribution (without modifying palette)
                    // Count blocks without GUI manipulation
                    int existingBlockCount = currentPalette.getBlocks().size();
                    // Placeholder only, nothing is written: with 3 existing blocks it shows 100 /
                    // 4 = 25, and with none it shows 100.
                    int tempPercentage = existingBlockCount > 0 ? 100 / (existingBlockCount + 1) : 100;
    
                    percentageBars.get(i).setVisible(true);
                    percentageBars.get(i).active = true;
                    percentageBars.get(i).setPercentage(tempPercentage);
                    percentageBars.get(i).setLocked(false);
                    lockButtons.get(i).setLocked(false);
                    lockButtons.get(i).visible = true;
                }
            } 
            else {
                percentageBars.get(i).setPercentage(0);
                percentageBars.get(i).setVisible(false);
                percentageBars.get(i).active = false;
                lockButtons.get(i).visible = false;
            }
        }

        // The global toggles are re-synced from TrowelData except during rotation editing, where
        // they are hidden anyway; Undo is likewise left hidden during rotation editing.
        if (replaceToggle != null && !isConfiguringRotation) replaceToggle.setToggled(trowelData.isReplaceMode());
        if (previewToggle != null && !isConfiguringRotation) previewToggle.setToggled(trowelData.isPreviewActive());
        if (gradientButton != null && !isConfiguringRotation) {
            gradientButton.setToggled(!trowelData.getGradientData().getSections().isEmpty() && trowelData.isGradientEnabled()); 
            updateGradientButtonTooltip();
        }
        if (undoButton != null && !isConfiguringRotation) {
            boolean shouldShowUndo = (trowelData.getBuildingMode() == TrowelData.BuildingMode.WAND);
            undoButton.visible = shouldShowUndo;
        }

        isUpdatingUI = false;
    }
    
    /**
     * Handles a new value from a percentage bar: finds the slot's palette entry, clamps the value
     * to 1..100 (0 becomes 1, 150 becomes 100), compares it with the stored weight rounded the way
     * the bars show it, and only on a difference lets PaletteBalancer adjust the other weights,
     * copies those into the other bars and saves. A stored 24.6 and a new 25 count as no change.
     * Slots without an entry are ignored.
     */
    private void onPercentageChanged(int slot, int newPercentage) {
        // Check if this is a text input change (user manually typing)
        boolean isTextInputChange = false;
        // Text-entry changes are detected so they are applied even while isUpdatingUI is set.
        if (slot < percentageBars.size()) {
            isTextInputChange = percentageBars.get(slot).isInTextInputMode();
        }
        
        // Always allow text input changes, even during UI updates
        if (currentPalette != null && (!isUpdatingUI || isTextInputChange)) {
            
            // Find the specific block for this exact slot position 
            PaletteData.WeightedBlock targetBlock = null;
            // paletteIndex is the block's position in the palette list, which PaletteBalancer is
            // given; it can differ from the slot number when blocks are not stored in slot order.
            int paletteIndex = -1; // Store the index in the palette list
            
            // Look for a block with this slot position
            for (int i = 0; i < currentPalette.getBlocks().size(); i++) {
                if (currentPalette.getBlocks().get(i).getSlotPosition() == slot) {
                    targetBlock = currentPalette.getBlocks().get(i);
                    paletteIndex = i;
                    break;
                }
            }
            
            // If no block found for this slot, ignore the change
            if (targetBlock == null || paletteIndex == -1) {
                return;
            }
            
            // Clamp the new percentage 
            newPercentage = Math.max(1, Math.min(100, newPercentage));
            
            // Get old percentage before making changes
            int oldPercentage = Math.round(targetBlock.getWeight());
            
            // Only process if there's an actual change
            if (oldPercentage != newPercentage) {
                // Use PaletteBalancer with the correct palette index
                PaletteBalancer.handlePercentageChange(currentPalette, paletteIndex, oldPercentage, newPercentage);
               
                // Update the other percentage bars from the palette data
                // Only if this wasn't already a UI update
                if (!isUpdatingUI) {
                    // Every other slot with a palette entry gets its rebalanced weight, rounded;
                    // the bar that sent the change already shows its value and is skipped.
                    for (int i = 0; i < percentageBars.size(); i++) {
                        if (i != slot) {  // Don't update the one we just changed
                            ItemStack containerItem = this.menu.paletteContainer.getItem(i);
                            boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                            
                            if (hasBlock && currentPalette != null) {
                                // Find the block data for this slot
                                PaletteData.WeightedBlock paletteBlock = null;
                                for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                                    if (block.getSlotPosition() == i) {
                                        paletteBlock = block;
                                        break;
                                    }
                                }
                                
                                if (paletteBlock != null) {
                                    // Update the visual display with the balanced value
                                    int balancedPercentage = Math.round(paletteBlock.getWeight());
                                    percentageBars.get(i).setPercentage(balancedPercentage);
                                }
                            }
                        }
                    }
                }
                
                // Save the palette
                savePalette();
            }
        }
    }
    
    /**
     * Applies a lock change from either the bar or the lock button of a slot. Data is re-read from
     * the menu first, the WeightedBlock for the slot is updated, both widgets are set to match,
     * and the palette is saved.
     */
    private void onLockToggled(int slot, boolean locked) {
        if (currentPalette != null && !isUpdatingUI) {
            // Refresh data
            this.trowelData = this.menu.getTrowelData();
            this.currentPalette = trowelData.getActivePalette();
            
            // The re-read can yield no active palette, in which case nothing changes.
            if (currentPalette == null) return;
            
            // Find block by slot position
            PaletteData.WeightedBlock targetBlock = null;
            for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                if (block.getSlotPosition() == slot) {
                    targetBlock = block;
                    break;
                }
            }
            
            if (targetBlock == null) return;
            
            // Update lock state
            targetBlock.setLocked(locked);
            
            // Force UI update for this button
            if (slot < lockButtons.size()) {
                // Both widgets are set so the one that was not clicked also shows the new state.
                lockButtons.get(slot).setLocked(locked);
            }
            if (slot < percentageBars.size()) {
                percentageBars.get(slot).setLocked(locked);
            }
            savePalette();
        }
    }
    
    /**
     * Rebalances the palette when PaletteBalancer reports it unbalanced and refreshes the widgets.
     * It changes only the in-memory palette; nothing here saves or sends it.
     */
    private void checkAndBalance() {
        if (currentPalette == null) return;
        
        if (!PaletteBalancer.isBalanced(currentPalette)) {
            PaletteBalancer.autoBalance(currentPalette);
            updateUI();
        }
    }
    
    /**
     * Asks the server to create a palette named after the next number, for example "Palette 4"
     * when three exist. Nothing is added locally; containerTick sees the palette count change and
     * refreshes the dropdown.
     */
    private void createNewPalette() {
        if (trowelData.getPalettes().size() < MechTrowel.Config.getMaxPalettes()) {
            CompoundTag nameTag = new CompoundTag();
            nameTag.putString("name", "Palette " + (trowelData.getPalettes().size() + 1));
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.CREATE_PALETTE, 0, nameTag));
        }
    }
    
    /**
     * Enters rename mode, pre-filling the box with the current name and the icon slot with the
     * current icon. It reads currentPalette without a null check, so it relies on an active
     * palette being present.
     */
    private void startRename() {
        isRenaming = true;
        isDeleting = false;

        // Close any open dropdowns first
        if (paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
        }

        renameBox.setValue(currentPalette.getName());
        renameBox.setFocused(true);
        // A highlight position of 0 with the cursor at the end selects the whole name, so typing
        // replaces it.
        renameBox.setHighlightPos(0);
        renameBox.setCursorPosition(renameBox.getValue().length());
        
        // Set current icon if available
        if (currentPalette.getIconBlock() != null) {
            selectedIconBlock = currentPalette.getIconBlock();
            // Convert BlockState back to ItemStack for display
            ItemStack iconStack = new ItemStack(selectedIconBlock.getBlock());
            iconContainer.setItem(0, iconStack);
        } 
        else {
            selectedIconBlock = null;
            iconContainer.setItem(0, ItemStack.EMPTY);
        }
        
        updateUI();
    }
    
    /**
     * Leaves rename mode and sends RENAME_PALETTE only when the name or the icon differs from the
     * stored values. The local palette is not edited; the new name shows after containerTick
     * notices the change in the menu's data.
     */
    private void finishRename() {
        if (isRenaming && currentPalette != null) {
            String newName = renameBox.getValue().trim();
            if (newName.isEmpty()) {
                // An empty or all-space name falls back to the palette's number, for example
                // "Palette 2" for index 1.
                newName = "Palette " + (currentPaletteIndex + 1);
            }
            
            isRenaming = false;
            
            // Check if anything changed
            boolean nameChanged = !newName.equals(currentPalette.getName());
            // The icon counts as changed when a different block was picked, or when the icon was
            // cleared while the palette has one.
            boolean iconChanged = (selectedIconBlock != null && !selectedIconBlock.equals(currentPalette.getIconBlock())) ||
                                (selectedIconBlock == null && currentPalette.getIconBlock() != null);
            
            if (nameChanged || iconChanged) {
                CompoundTag nameTag = new CompoundTag();
                nameTag.putString("name", newName);
                // The packet carries either the new icon state or a clearIcon flag; when neither
                // applies the tag holds only the name.
                if (selectedIconBlock != null) { // Only include icon block if we have one
                    nameTag.put("iconBlock", NbtUtils.writeBlockState(selectedIconBlock));
                } 
                else if (currentPalette.getIconBlock() != null && selectedIconBlock == null) {
                    // Explicitly clear the icon if it's being removed
                    nameTag.putBoolean("clearIcon", true);
                }
                
                PacketDistributor.sendToServer(new TrowelPacket(
                    TrowelPacket.Action.RENAME_PALETTE, 
                    currentPaletteIndex, 
                    nameTag
                ));
            }
            
            // Clear the icon container for next use
            selectedIconBlock = null;
            iconContainer.setItem(0, ItemStack.EMPTY);
            
            updateUI();
            if (paletteSelector != null) {
                paletteSelector.refreshDisplay(); // Force immediate update
            }
        }
    }

    
    /**
     * Leaves rename mode without sending anything and clears the chosen icon, so the next rename
     * starts from the palette's stored icon.
     */
    private void cancelRename() {
        isRenaming = false;
        selectedIconBlock = null;
        iconContainer.setItem(0, ItemStack.EMPTY);
        updateUI();
        if (paletteSelector != null) {
            paletteSelector.refreshDisplay();
        }
    }
    
/**
 * Enters delete-confirmation mode only when more than one palette exists, matching the Delete
 * button's enabled state, and closes the dropdown so its list is not left open under the
 * confirmation box.
 */
private void startDelete() {
        if (trowelData.getPalettes().size() > 1) {
            isDeleting = true;
            isRenaming = false;

             // Close any open dropdowns first
            if (paletteSelector != null && paletteSelector.isOpen()) paletteSelector.close();

            updateUI();
        }
    }
        
    /**
     * Sends DELETE_PALETTE for the current index and leaves delete mode. The screen does not
     * change its own palette data; containerTick picks up the new palette count and active index
     * and refreshes.
     */
    private void confirmDelete() {
        if (trowelData.getPalettes().size() > 1 && isDeleting) {
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.DELETE_PALETTE, currentPaletteIndex, new CompoundTag()));
            isDeleting = false;
        }
    }

    /**
     * Leaves delete mode without sending anything.
     */
    private void cancelDelete() {
        isDeleting = false;
        updateUI();
    }
    
    /**
     * Resets the whole current palette: every block is unlocked, renumbered and stripped of
     * rotation, copycat and framed configs, then weights are spread evenly, the slots are refilled
     * from the palette and everything is saved. The Reset button is disabled while this runs.
     */
    private void resetPalette() {
        if (currentPalette == null || currentPalette.isEmpty()) return;
        if (resetButton != null) resetButton.active=false;
        
        // Get fresh data from container
        this.trowelData = this.menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        
        // Checked again because the re-read from the menu may return a different palette, an empty
        // one, or none.
        if (currentPalette == null || currentPalette.isEmpty()) return;
     
        // Unlock all blocks and clear their configs
        for (int i = 0; i < currentPalette.getBlocks().size(); i++) {
            // Slot positions are renumbered to match list order, so blocks at slots 0, 3 and 5
            // move to slots 0, 1 and 2; syncContainerWithPalette below refills the grid in that
            // order.
            PaletteData.WeightedBlock block = currentPalette.getBlocks().get(i);
            
            // Reset lock
            currentPalette.setLocked(i, false);
            
            // Ensure correct slot position
            block.setSlotPosition(i);
            
            // Clear rotation and camo configs
            block.setRotationConfig(null);
            block.setCopycatConfig(null);
            block.setFramedConfig(null);
        }
        
        // Equal distribution
        PaletteBalancer.equalDistribution(currentPalette);
        
        // Update container
        this.menu.syncContainerWithPalette();
        
        // Update UI
        for (int i = 0; i < currentPalette.getBlocks().size(); i++) {
            // Bars are updated at each block's new slot position, which after renumbering equals
            // its list index.
            int slot = currentPalette.getBlocks().get(i).getSlotPosition();
            if (slot < percentageBars.size()) {
                percentageBars.get(slot).setLocked(false);
                percentageBars.get(slot).setPercentage(Math.round(currentPalette.getBlocks().get(i).getWeight()));
            }
            if (slot < lockButtons.size()) {
                lockButtons.get(slot).setLocked(false);
            }
        }
        
        // Save
        savePalette();
        if (resetButton != null) resetButton.active=true;
    }
    
    /**
     * Spreads weights evenly through PaletteBalancer with its second argument true, refreshes the
     * bars and saves. Unlike resetPalette it keeps locks, configs and slot positions as they are.
     */
    private void equalDistribution() {
        
        if (currentPalette == null || currentPalette.isEmpty()) return;
        if (equalButton != null) equalButton.active=false;

        // Get fresh data
        this.trowelData = this.menu.getTrowelData();
        this.currentPalette = trowelData.getActivePalette();
        
        if (currentPalette == null || currentPalette.isEmpty()) return;

        // Only redistribute unlocked blocks
        PaletteBalancer.equalDistribution(currentPalette, true);
        
        updateUI();
        savePalette();
        if (equalButton != null) equalButton.active=true;
    }
    
    /**
     * Writes currentPalette into the menu's TrowelData at currentPaletteIndex, saves that data to
     * the trowel stack, broadcasts the menu's changes and sends the serialized palette with
     * SAVE_PALETTE. The palette object is stored by reference; when the index is past the end of
     * the menu's list nothing is replaced, but the data is still saved and the packet still sent.
     */
    private void savePalette() {
        if (currentPalette != null) {
            // Get fresh data from the menu
            TrowelData freshTrowelData = this.menu.getTrowelData();
            
            // Update the specific palette in the fresh data
            if (currentPaletteIndex < freshTrowelData.getPalettes().size()) {
                PaletteData containerPalette = freshTrowelData.getPalettes().get(currentPaletteIndex);
                
                // Look up the block for each filled slot (no changes are made here)
                for (int i = 0; i < this.menu.paletteSlots; i++) {
                    ItemStack containerItem = this.menu.paletteContainer.getItem(i);
                    if (!containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem) {
                        for (PaletteData.WeightedBlock block : containerPalette.getBlocks()) {
                            if (block.getSlotPosition() == i) {
                                break;
                            }
                        }
                    }
                }
                
                // Replace the palette with the current one
                freshTrowelData.getPalettes().set(currentPaletteIndex, currentPalette);
            }
            
            // Save the fresh data
            freshTrowelData.save(this.menu.getTrowelStack());
            this.menu.broadcastChanges();
            
            // Send update to server
            CompoundTag paletteTag = new CompoundTag();
            currentPalette.save(paletteTag);
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.SAVE_PALETTE, currentPaletteIndex, paletteTag));
        }
    }
    
    /**
     * Sends every setting at once by serializing the whole TrowelData, palettes included, into the
     * UPDATE_SETTINGS tag.
     */
    private void sendSettingsUpdate() {
        CompoundTag settingsTag = new CompoundTag();
        trowelData.save(settingsTag);
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.UPDATE_SETTINGS, 0, settingsTag));
    }
    
    /**
     * Opening is left to the server; the packet carries value 0 and a null tag.
     */
    private void openGradientScreen() {
        // Send packet to server to handle opening gradient GUI
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.OPEN_GRADIENT_GUI, 0, null));
    }
    
    /**
     * Reports whether the trowel-wide rotation lock data differs from its defaults: any locked
     * face, a stair or slab mode other than AUTO, or an unlinked stair setting.
     */
    private boolean hasActiveRotationSettings() {
        RotationLockData rotationData = trowelData.getRotationLockData();
        
        // Check if any directions are locked
        if (!rotationData.getLockedFaces().isEmpty()) {
            return true;
        }
        
        // Check if stair mode is not default
        if (rotationData.getStairMode() != RotationLockData.StairMode.AUTO) {
            return true;
        }

         if (rotationData.getSlabMode() != RotationLockData.SlabMode.AUTO) {
            return true;
        }

        
        // Check if stair link is unlinked (default is true/linked)
        if (!rotationData.isStairLink()) {
            return true;
        }
        
        return false; // Default settings are inactive
    }
    
    /**
     * Builds the Gradient button's tooltip: a title, then Active or Disabled when sections exist
     * (or Not configured when none do), then click instructions. Because Tooltip.create takes one
     * Component, the lines are chained into one with "\n" between them.
     */
    private void updateGradientButtonTooltip() {
        if (gradientButton == null) return;
        
        List<Component> tooltipLines = new ArrayList<>();
        tooltipLines.add(Component.literal("Gradient Settings").withStyle(ChatFormatting.WHITE));
        
        boolean hasGradientConfigured = !trowelData.getGradientData().getSections().isEmpty();
        
        if (hasGradientConfigured) {
            // Status section
            if (trowelData.isGradientEnabled()) {
                tooltipLines.add(Component.literal("Active").withStyle(ChatFormatting.GREEN));
            } else {
                tooltipLines.add(Component.literal("Disabled").withStyle(ChatFormatting.RED));
            }

             // Instructions section
            tooltipLines.add(Component.empty());
            tooltipLines.add(Component.literal("Left-click: ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("Configure settings").withStyle(ChatFormatting.GRAY)));
            tooltipLines.add(Component.literal("Right-click: ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("Toggle on/off").withStyle(ChatFormatting.GRAY)));
                
           
        } 
        else {
            tooltipLines.add(Component.literal("Not configured").withStyle(ChatFormatting.GRAY));

            // Instructions section
            tooltipLines.add(Component.empty());
              tooltipLines.add(Component.literal("Left-click: ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("Configure settings").withStyle(ChatFormatting.GRAY)));
        }
        
        if (tooltipLines.size() > 1) {
            Component combinedTooltip = tooltipLines.get(0);
            for (int i = 1; i < tooltipLines.size(); i++) {
                   combinedTooltip = Component.empty()
                    .append(combinedTooltip)
                    .append("\n")
                    .append(tooltipLines.get(i));
            }
            gradientButton.setTooltip(Tooltip.create(combinedTooltip));
        } 
        else if (!tooltipLines.isEmpty()) {
            gradientButton.setTooltip(Tooltip.create(tooltipLines.get(0)));
        }
    }
    
    /**
     * Draws the panel, one row strip per visible palette row, the inventory panel and, in rotation
     * editing, the grey editor panels; drawing these in the background pass puts them underneath
     * the widgets.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Center the palette texture horizontally
        // Choose texture based on visible rows
        int bgX = leftPos + (imageWidth - PALETTE_TEX_WIDTH) / 2;
        // Two or fewer visible rows use the shorter texture; the row strips below cover the grid
        // in either case.
        if (visibleRows <= 2) {
            // Use small palette texture for 1-2 rows
            graphics.blit(PALETTE_TEXTURE_SMALL, bgX, topPos, 0, 0, PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT_SMALL, PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT_SMALL);
        } else {
            // Use full palette texture for 3+ rows
            graphics.blit(PALETTE_TEXTURE, bgX, topPos, 0, 0, PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT, PALETTE_TEX_WIDTH, PALETTE_TEX_HEIGHT);
        }
        
        // Draw row backgrounds to fill the gaps - only for visible rows
        int rowTexX = leftPos + (imageWidth - PALETTE_ROW_TEX_WIDTH) / 2;
        // Only rows that exist after scrolling get a strip: with 6 rows, 4 visible and
        // scrollOffset 2, min(4, 6 - 2) = 4 strips are drawn.
        int rowsToDraw = Math.min(visibleRows, this.menu.paletteRows - scrollOffset);
        for (int row = 0; row < rowsToDraw; row++) {
            int rowY = calculatedGridY + row * PaletteLayoutConstants.ROW_HEIGHT;
            graphics.blit(PALETTE_ROW_TEXTURE, rowTexX, rowY, 0, 0, PALETTE_ROW_TEX_WIDTH, PALETTE_ROW_TEX_HEIGHT, PALETTE_ROW_TEX_WIDTH, PALETTE_ROW_TEX_HEIGHT);
        }
        
        // Center the inventory texture horizontally
        int invTexX = leftPos + (imageWidth - INVENTORY_TEX_WIDTH) / 2;
        // Inventory background - use calculated position
        graphics.blit(INVENTORY_TEXTURE, invTexX, calculatedInventoryY, 0, 0, INVENTORY_TEX_WIDTH, INVENTORY_TEX_HEIGHT, INVENTORY_TEX_WIDTH, INVENTORY_TEX_HEIGHT);
        
        // Draw backgrounds for rotation configuration sections
        if (isConfiguringRotation) {
            renderRotationConfigBackgrounds(graphics);
        }
        
    }
    
    /**
     * Draws an 18-pixel bevelled slot frame, dark on the top and left and white on the bottom and
     * right. Callers pass the item position minus 1 so the 16-pixel item sits inside the frame.
     */
    private void drawSlot(GuiGraphics graphics, int x, int y) {
        // Add outline
        graphics.fill(x, y, x + 18, y + 1, 0xFF373737); // Top
        graphics.fill(x, y, x + 1, y + 18, 0xFF373737);  // Left
        graphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF); // Bottom
        graphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF); // Right
    }
    
    
    /**
     * Label positions are relative to leftPos and topPos, which is why topPos is subtracted from
     * the stored inventory Y; (230 - 176) / 2 + 8 = 35 puts the label 8 pixels inside the
     * inventory texture's left edge.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        
        // Draw inventory label - use calculated position
        int invLabelX = (imageWidth - INVENTORY_TEX_WIDTH) / 2 + 8;
        int invLabelY = calculatedInventoryY - topPos + 6;
        graphics.drawString(font, playerInventoryTitle, invLabelX, invLabelY, 0x404040, false);
    }

    /**
     * Item and widget tooltips are suppressed while the dropdown list is open, since the list is
     * drawn over the same area.
     */
    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Don't render native tooltips if dropdown is open
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return;
        }
        
        // Call parent's renderTooltip for non-dropdown tooltips
        super.renderTooltip(graphics, mouseX, mouseY);
    }
    
    /**
     * Drawing order: widgets are placed for the current scroll, the parent draws background,
     * widgets and slots, and this method then adds the scrollbar, disabled-button hints, the
     * rename icon slot, the delete box, the copycat and framed boxes, tooltips and finally the
     * dropdown list on top.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        applyScrollToWidgets();
        // Render the standard elements
        super.render(graphics, mouseX, mouseY, partialTick);
        restoreWidgetPositions();

        int x = leftPos;
        int y = topPos;
       
       // Alignment
        int unitWidth = 23;
        int totalWidth = (unitWidth * PaletteMenu.PALETTE_COLUMNS) + 36;
        int startX = x + (this.imageWidth - totalWidth) / 2;
        int gridY = calculatedGridY;
        
        // Only enable scissor if scrolling is actually possible
        if (canScroll) {
            int scissorLeft = startX - 5;
            int scissorRight = startX + totalWidth + 5;
            int scissorTop = gridY - 2;
            int scissorBottom = gridY + visibleRows * PaletteLayoutConstants.ROW_HEIGHT;
            graphics.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);
        }
        if (canScroll) {
            graphics.disableScissor();
        }
        // Draw scrollbar
        if (canScroll) {
            // The scrollbar is drawn only when the palette has more rows than fit.
            drawScrollBar(graphics, mouseX, mouseY);
        }

        
        // Disabled buttons give no feedback of their own, so these tooltips explain why Create or
        // Delete is unavailable.
        if (createButton.isHoveredOrFocused() && !createButton.active) {
            graphics.renderTooltip(font, Component.literal("Maximum palettes reached (" + MechTrowel.Config.getMaxPalettes() + ")"), mouseX, mouseY);
        }
        if (deleteButton.isHoveredOrFocused() && !deleteButton.active) {
            graphics.renderTooltip(font, Component.literal("Cannot delete the last palette"), mouseX, mouseY);
        }

        // Draw slot for icon selection when renaming
        if (isRenaming) {
            // The icon slot is centered in the space right of the rename box: the box ends at
            // leftPos + 180, leaving 50 pixels, so slotX = leftPos + 180 + (50 - 18) / 2 = leftPos
            // + 196.
            int remainingSpace = this.leftPos + this.imageWidth - (renameBox.getX() + renameBox.getWidth());
            int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int slotY = renameBox.getY() + 1;
            
            drawSlot(graphics, slotX - 1, slotY - 1);
            
            // Render the icon if present
            if (!iconContainer.getItem(0).isEmpty()) {
                graphics.renderItem(iconContainer.getItem(0), slotX, slotY);
            }
        }
        
        
        // Draw deletion confirmation box ON TOP of everything else
        if (isDeleting && currentPalette != null) {
            // The confirmation box takes the dropdown's place and size, since the dropdown is
            // hidden in delete mode; it is drawn after the widgets so it covers them.
            int boxX = paletteSelector.getX();
            int boxY = paletteSelector.getY();
            int boxWidth = 210;  // Match dropdown width
            int boxHeight = paletteSelector.getHeight();  // Match dropdown height
            
            // Draw the dialog box
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF3C3C3C);
            // Top-left borders (darker)
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 1, 0xFF1E1E1E); // Top
            graphics.fill(boxX, boxY, boxX + 1, boxY + boxHeight, 0xFF1E1E1E); // Left
            // Bottom-right borders (lighter)
            graphics.fill(boxX + 1, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A); // Bottom
            graphics.fill(boxX + boxWidth - 1, boxY + 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A); // Right
            // Faint red tint
            graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + boxHeight - 1, 0x20FF0000);
            
                
            MutableComponent deleteText = Component.literal("DELETE \"").withStyle(ChatFormatting.RED);
            int textX = boxX + 5;
            int textY = boxY + 6;
            
            // With an icon, the text is drawn in two parts with the item between them, scaled to
            // 0.75 (16 pixels become 12) and followed by 2 pixels of space, hence the 14-pixel
            // advance.
            if (currentPalette.getIconBlock() != null) {
                // Draw "DELETE \"" first
                graphics.drawString(font, deleteText, textX, textY, 0xFFFFFF, false);
                textX += font.width(deleteText);
                
                // Draw the icon
                ItemStack iconStack = new ItemStack(currentPalette.getIconBlock().getBlock());
                graphics.pose().pushPose();
                graphics.pose().translate(textX, boxY + 2, 0);
                graphics.pose().scale(0.75f, 0.75f, 0.75f);
                graphics.renderItem(iconStack, 0, 0);
                graphics.pose().popPose();
                textX += 14; // Icon width + spacing
                
                // Draw the name and closing quote
                Component nameAndQuote = Component.literal(currentPalette.getName())
                    .withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("\"?").withStyle(ChatFormatting.RED));
                graphics.drawString(font, nameAndQuote, textX, textY, 0xFFFFFF, false);
            } else {
                // Draw the complete text
                MutableComponent fullMessage = deleteText
                    .append(Component.literal(currentPalette.getName()).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("\"?").withStyle(ChatFormatting.RED));
                    
                graphics.drawString(font, fullMessage, textX, textY, 0xFFFFFF, false);
            }
        }
        
        // Render custom tooltips
        if (isRenaming) {
            int remainingSpace = this.leftPos + this.imageWidth - (renameBox.getX() + renameBox.getWidth());
            int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int slotY = renameBox.getY() + 1;
            
            // The hover area matches the drawn frame: one pixel around the 16-pixel item on each
            // side.
            if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
                List<Component> tooltip = new ArrayList<>();
                if (iconContainer.getItem(0).isEmpty()) {
                    tooltip.add(Component.literal("Click to set icon"));
                    tooltip.add(Component.literal("Left-click any block").withStyle(ChatFormatting.GRAY));
                } 
                else {
                    tooltip.add(iconContainer.getItem(0).getHoverName());
                    tooltip.add(Component.literal("Right-click to remove").withStyle(ChatFormatting.GRAY));
                }
                
                graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
            }
        }
        
        // material slot
        if (isConfiguringCopycat) {
            // The copycat material box is 183 wide at leftPos + 10, and its slot sits 10 pixels
            // past the box at leftPos + 203; mouseClicked and the framed editor use the same
            // numbers.
            int boxX = leftPos + 10;
            int boxY = dropdownY + 5;
            int boxWidth = 183;
            int slotX = boxX + boxWidth + 10;  
            int slotY = boxY + 1;
            
            if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
                List<Component> tooltip = new ArrayList<>();
                if (workingCopycatConfig != null && workingCopycatConfig.getMaterial() != null) {
                    tooltip.add(Component.literal(workingCopycatConfig.getMaterial().getBlock().getName().getString()));
                    tooltip.add(Component.literal("Click another block to change").withStyle(ChatFormatting.GRAY));
                } 
                else {
                    tooltip.add(Component.literal("Click to set material"));
                    tooltip.add(Component.literal("Left-click any block").withStyle(ChatFormatting.GRAY));
                }
                
                graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
            }
        }
        
        // material instruction text 
        if (isConfiguringCopycat) {
            int boxWidth = 183;
            int boxHeight = 20;
            int boxX = leftPos + 10;
            int boxY = dropdownY + 5;
            
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF3C3C3C);
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 1, 0xFF1E1E1E);
            graphics.fill(boxX, boxY, boxX + 1, boxY + boxHeight, 0xFF1E1E1E);
            graphics.fill(boxX + 1, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A);
            graphics.fill(boxX + boxWidth - 1, boxY + 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A);
            
            Component materialText;
            if (workingCopycatConfig != null && workingCopycatConfig.getMaterial() != null) {
                String blockName = workingCopycatConfig.getMaterial().getBlock().getName().getString();
                // Long names are cut one character at a time until the name plus "..." fits in 183
                // - 85 = 98 pixels, beside the "Select Material: " prefix.
                int maxTextWidth = boxWidth - 85;
                if (font.width(blockName) > maxTextWidth) {
                    while (font.width(blockName + "...") > maxTextWidth && blockName.length() > 0) {
                        blockName = blockName.substring(0, blockName.length() - 1);
                    }
                    blockName = blockName + "...";
                }
                materialText = Component.literal("Select Material: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(blockName).withStyle(ChatFormatting.WHITE));
            } 
            else {
                materialText = Component.literal("Select Material: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("None").withStyle(ChatFormatting.DARK_GRAY));
            }
            
            graphics.drawString(font, materialText, boxX + 5, boxY + 6, 0xFFFFFF, false);
           
              int slotX = boxX + boxWidth + 10;  
            int slotY = boxY + 1;
            drawSlot(graphics, slotX - 1, slotY - 1);
            
            if (workingCopycatConfig != null && workingCopycatConfig.getMaterial() != null) {
                ItemStack materialStack = new ItemStack(workingCopycatConfig.getMaterial().getBlock());
                graphics.renderItem(materialStack, slotX, slotY);
            }
        }
         // camos
 
        
        if (isConfiguringFramed) {
            // The framed editor reuses the copycat box and slot geometry; only the labels and the
            // value shown (camo instead of material) differ.
            int boxX = leftPos + 10;
            int boxY = dropdownY + 5;
            int boxWidth = 183;
            int slotX = boxX + boxWidth + 10;  
            int slotY = boxY + 1;
            
            if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
                List<Component> tooltip = new ArrayList<>();
                if (workingFramedConfig != null && workingFramedConfig.getCamo() != null) {
                    tooltip.add(Component.literal(workingFramedConfig.getCamo().getBlock().getName().getString()));
                    tooltip.add(Component.literal("Click another block to change").withStyle(ChatFormatting.GRAY));
                } 
                else {
                    tooltip.add(Component.literal("Click to set camo"));
                    tooltip.add(Component.literal("Left-click any block").withStyle(ChatFormatting.GRAY));
                }
                
                graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
            }
        }

        if (isConfiguringFramed) {
            int boxWidth = 183;
            int boxHeight = 20;
            int boxX = leftPos + 10;
            int boxY = dropdownY + 5;
            
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF3C3C3C);
            graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 1, 0xFF1E1E1E);
            graphics.fill(boxX, boxY, boxX + 1, boxY + boxHeight, 0xFF1E1E1E);
            graphics.fill(boxX + 1, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A);
            graphics.fill(boxX + boxWidth - 1, boxY + 1, boxX + boxWidth, boxY + boxHeight, 0xFF5A5A5A);
            
            Component camoText;
            if (workingFramedConfig != null && workingFramedConfig.getCamo() != null) {
                String blockName = workingFramedConfig.getCamo().getBlock().getName().getString();
                // Same truncation as the copycat box, against the same 98-pixel width.
                int maxTextWidth = boxWidth - 85;
                if (font.width(blockName) > maxTextWidth) {
                    while (font.width(blockName + "...") > maxTextWidth && blockName.length() > 0) {
                        blockName = blockName.substring(0, blockName.length() - 1);
                    }
                    blockName = blockName + "...";
                }
                camoText = Component.literal("Select Camo: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(blockName).withStyle(ChatFormatting.WHITE));
            } 
            else {
                camoText = Component.literal("Select Camo: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("None").withStyle(ChatFormatting.DARK_GRAY));
            }
            
            graphics.drawString(font, camoText, boxX + 5, boxY + 6, 0xFFFFFF, false);
           
            int slotX = boxX + boxWidth + 10;  
            int slotY = boxY + 1;
            drawSlot(graphics, slotX - 1, slotY - 1);
            
            if (workingFramedConfig != null && workingFramedConfig.getCamo() != null) {
                ItemStack camoStack = new ItemStack(workingFramedConfig.getCamo().getBlock());
                graphics.renderItem(camoStack, slotX, slotY);
            }
        }

       // Tooltips!
        this.renderTooltip(graphics, mouseX, mouseY);
        
        // Render dropdown AFTER everything else, including boxes
        if (paletteSelector != null) {
            // Increase Z-level for dropdown
            graphics.pose().pushPose();
            // Raising z by 300 draws the open list above rendered items, which would otherwise
            // show through it.
            graphics.pose().translate(0, 0, 300); 
            paletteSelector.renderDropdownOverlay(graphics, mouseX, mouseY);
            graphics.pose().popPose();
        }
    }
    
    /**
     * Key handling is a priority chain: a percentage bar in text entry takes every key, then
     * rename, delete, the copycat and framed editors, rotation editing and the open dropdown; only
     * keys that pass all of these reach the parent, which can close the screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {

        // Check if any percentage bar is in text input mode first
        for (InteractivePercentageBar bar : percentageBars) {
            if (bar.isInTextInputMode()) {
                if (keyCode == GLFW.GLFW_KEY_ENTER) {
                    bar.keyPressed(keyCode, scanCode, modifiers); // Let the bar handle it
                    return true;
                }
                if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                    bar.keyPressed(keyCode, scanCode, modifiers); // Let the bar handle it
                    return true;
                }
                // Route all other keys to the bar
                bar.keyPressed(keyCode, scanCode, modifiers);
                return true;
            }
        }

        // Handle rename box keys
        if (isRenaming) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                finishRename();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelRename();
                return true;
            }
            renameBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        
        // These modal states swallow every key so neither Escape nor the inventory key can close
        // the screen while a choice is pending; in the copycat and framed editors Escape applies
        // the settings and leaves the editor.
        if (isDeleting) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) cancelDelete();
            return true; // Consume all keys
        }
        // if (copycat config)
        if (isConfiguringCopycat) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { finishCopycatConfig(); return true;}
            return true; // Consume all keys during configuration
        }

        if (isConfiguringFramed) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { finishFramedConfig(); return true;}
            return true; // Consume all keys during configuration
        }

        if (isConfiguringRotation) {
            // Escape or the inventory key applies the rotation settings to all selected slots.
            // Escape stops there; the inventory key goes on to the parent handler, so the settings
            // are saved before the screen closes.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || minecraft.options.keyInventory.matches(keyCode, scanCode)) {
                finishRotationConfig();
                if (keyCode == GLFW.GLFW_KEY_ESCAPE) return true; // Escape consumed, inventory passes through
            }
        }
        
        // With the dropdown open, Escape closes just the list instead of the whole screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    /**
     * Typed characters follow the same order as keyPressed: a bar in text entry first, then the
     * rename box, then the parent.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Check if any percentage bar is in text input mode
        for (InteractivePercentageBar bar : percentageBars) {
            if (bar.isInTextInputMode()) {
                bar.charTyped(codePoint, modifiers);
                return true;
            }
        }
        
        if (isRenaming) {
            renameBox.charTyped(codePoint, modifiers);
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }
    
    /**
     * Each tick compares the menu's TrowelData with the screen's copy and refreshes only on a
     * difference, so changes made by the server in answer to a packet show up here. Nothing is
     * compared while the dropdown is open.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
         
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return;
        }
        
        // Get the latest trowel data
        TrowelData latestData = this.menu.getTrowelData();
        
        // Check if any data has actually changed
        boolean dataChanged = false;
        
        // Check if palette count or active palette changed
        if (trowelData.getPalettes().size() != latestData.getPalettes().size()) {
            dataChanged = true;
        }
        
        // A changed active index is how a dropdown selection reaches the screen.
        if (trowelData.getActivePaletteIndex() != latestData.getActivePaletteIndex()) {
            dataChanged = true;
        }
        
        // Check if current palette name or icon changed
        if (currentPalette != null && currentPaletteIndex < latestData.getPalettes().size()) {
            // The current palette is compared with the entry at the same index in the new data:
            // name, icon, block count, and each block's slot and weight, where weights within 0.1
            // of each other count as equal (25.0 against 25.05 does not trigger).
            PaletteData latestPalette = latestData.getPalettes().get(currentPaletteIndex);
            if (!currentPalette.getName().equals(latestPalette.getName())) {
                dataChanged = true;
            }
            // Check if icon changed
            boolean iconChanged = (currentPalette.getIconBlock() == null && latestPalette.getIconBlock() != null) ||
                                (currentPalette.getIconBlock() != null && latestPalette.getIconBlock() == null) ||
                                (currentPalette.getIconBlock() != null && latestPalette.getIconBlock() != null && 
                                !currentPalette.getIconBlock().equals(latestPalette.getIconBlock()));
            if (iconChanged) {
                dataChanged = true;
            }
            if (currentPalette.getBlocks().size() != latestPalette.getBlocks().size()) {
                dataChanged = true;
            }
            
            // Also check block weights/positions
            for (int i = 0; i < latestPalette.getBlocks().size(); i++) {
                if (i < currentPalette.getBlocks().size()) {
                    PaletteData.WeightedBlock currentBlock = currentPalette.getBlocks().get(i);
                    PaletteData.WeightedBlock latestBlock = latestPalette.getBlocks().get(i);
                    if (currentBlock.getSlotPosition() != latestBlock.getSlotPosition() ||
                        Math.abs(currentBlock.getWeight() - latestBlock.getWeight()) > 0.1f) {
                        dataChanged = true;
                        break;
                    }
                }
            }
        }
            
        // Only update if something actually changed
        if (dataChanged) {
            // On a change the screen adopts the new data and active palette, and leaves rename,
            // delete and copycat editing without applying anything; framed and rotation editing
            // are left as they are.
            this.trowelData = latestData;
            this.currentPaletteIndex = trowelData.getActivePaletteIndex();
            this.currentPalette = trowelData.getActivePalette();
            
            // Cancel any open edit modes
            if (isRenaming) isRenaming = false;
            if (isDeleting) isDeleting = false;
            if (isConfiguringCopycat) {isConfiguringCopycat = false; copycatConfigSlot = -1; workingCopycatConfig = null;}
         
            
            // Only update dropdown if it's not open
            if (paletteSelector != null && paletteSelector.isOpen()) {
                // Only update icons if dropdown is open
                paletteSelector.setIconProvider(idx -> {
                    if (idx >= 0 && idx < trowelData.getPalettes().size()) {
                        return trowelData.getPalettes().get(idx).getIconBlock();
                    }
                    return null;
                });
            } 
            else {
                // Full update only if dropdown is closed
                updateUI();
            }
            
            if (paletteSelector != null) {
                paletteSelector.refreshDisplay();
            }
        }
        

        boolean containerChanged = false;
        
        // Check if the count of items changed
        if (currentPalette != null) {
            // Separately from the data check, the number of block items in the palette slots is
            // compared with the palette's block count, and each bar's visibility with whether its
            // slot holds a block; either mismatch forces a refresh.
            int containerBlockCount = 0;
            for (int i = 0; i < this.menu.paletteSlots; i++) {
                ItemStack containerItem = this.menu.paletteContainer.getItem(i);
                if (!containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem) {
                    containerBlockCount++;
                }
            }
            
            if (containerBlockCount != currentPalette.getBlocks().size()) {
                containerChanged = true;
                // Force a full refresh to clear orphaned blocks
                this.trowelData = latestData;
                this.currentPalette = trowelData.getActivePalette();

            }
            
            // Also do the slot check for percentage bar visibility
            for (int i = 0; i < this.menu.paletteSlots; i++) {
                ItemStack containerItem = this.menu.paletteContainer.getItem(i);
                boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                // percentageBars is indexed by slot here, which relies on it holding one entry per
                // palette slot, as initPaletteGrid builds it.
                boolean barVisible = percentageBars.get(i).visible;
                
                if (hasBlock != barVisible) {
                    containerChanged = true;
                    break;
                }
            }
        }
        
        // Only refresh once
        if (containerChanged || dataChanged) {
            // When either check found a change, the data is re-read once and the widgets are
            // refreshed.
            this.trowelData = this.menu.getTrowelData();
            this.currentPalette = trowelData.getActivePalette();
            
            // Only update dropdown if it's not open - preserve selected icon during dropdown interaction
            if (paletteSelector != null && paletteSelector.isOpen()) {
                // Update percentage bars individually like updateUI does
                for (int i = 0; i < percentageBars.size(); i++) {
                    ItemStack containerItem = this.menu.paletteContainer.getItem(i);
                    boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                    
                    if (hasBlock && currentPalette != null) {
                        // Find the block data for this slot
                        PaletteData.WeightedBlock paletteBlock = null;
                        for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                            if (block.getSlotPosition() == i) {
                                paletteBlock = block;
                                break;
                            }
                        }
                        
                        if (paletteBlock != null) {
                            percentageBars.get(i).setVisible(true);
                            percentageBars.get(i).active = true;
                            percentageBars.get(i).setPercentage(Math.round(paletteBlock.getWeight()));
                            percentageBars.get(i).setLocked(paletteBlock.isLocked());
                            lockButtons.get(i).setLocked(paletteBlock.isLocked());
                            lockButtons.get(i).visible = true;
                        } else {
                            percentageBars.get(i).setPercentage(0);
                            percentageBars.get(i).setVisible(false);
                            percentageBars.get(i).active = false;
                            lockButtons.get(i).visible = false;
                        }
                    } else {
                        percentageBars.get(i).setPercentage(0);
                        percentageBars.get(i).setVisible(false);
                        percentageBars.get(i).active = false;
                        lockButtons.get(i).visible = false;
                    }
                }
            } 
            else {
                // Dropdown is closed, safe to do full update
                updateUI();
            }
            
            if (paletteSelector != null) {
                paletteSelector.refreshDisplay();
            }
        }

        // if (copycat config) 
        if (isConfiguringCopycat && copycatConfigSlot >= 0) {
            // While the copycat editor is open, emptying the edited slot or replacing its block
            // with a non-copycat block finishes the editor; the working config is then applied
            // only if the slot still has a palette entry.
            ItemStack slotItem = this.menu.paletteContainer.getItem(copycatConfigSlot);
            if (slotItem.isEmpty() || !(slotItem.getItem() instanceof BlockItem blockItem) || !CreateCompat.isCopycatBlock(blockItem.getBlock())) {
                finishCopycatConfig();
            }
        }
    }

    /**
     * Clicks are handled in a fixed order, each step returning as soon as it consumes the click:
     * scrollbar, open dropdown, editor selection on a palette slot, percentage bars, the
     * outside-click checks of the copycat, rename and delete modes, then picking materials, camos
     * and icons, and finally the parent's slot handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {

        
        // scrollbar
        if (canScroll && button == 0) {
            int scrollBarWidth = 6;
            // Scrollbar track: 6 pixels wide, 6 pixels in from the panel's right edge and as tall
            // as the visible rows; drawScrollBar and mouseDragged use the same geometry.
            int scrollBarX = leftPos + imageWidth - scrollBarWidth - 6;
            int scrollBarTop = calculatedGridY;
            int scrollBarHeight = visibleRows * PaletteLayoutConstants.ROW_HEIGHT;
            
            if (mouseX >= scrollBarX && mouseX < scrollBarX + scrollBarWidth && mouseY >= scrollBarTop && mouseY < scrollBarTop + scrollBarHeight) {
                isScrolling = true;
                return true;
            }
        }
        
        // Let palette selector handle clicks on itself and its options
        if (paletteSelector != null && paletteSelector.isOpen()) {
            // First, let the dropdown handle the click if it's within its bounds
            boolean handled = paletteSelector.mouseClicked(mouseX, mouseY, button);
            // If the dropdown didn't handle it (click outside), close it. But still return to prevent slot interaction.
            if (!handled) paletteSelector.close();
            // Returning true even when the click missed the list keeps it from reaching a slot.
            return true;
        }
        
        // START Configure Rotation
        // Check palette slots - config rotation
        if (button == 0 && !isRenaming && !isDeleting) {
            // A left click on a filled palette slot opens an editor and is consumed, so it never
            // reaches the menu's slot handling: copycat blocks get the copycat editor, framed
            // blocks the framed editor, and any other block the rotation editor, where holding
            // Ctrl adds the slot to the current selection.
            int unitWidth = 23;
            int totalWidth = (unitWidth * PaletteMenu.PALETTE_COLUMNS) + 36;
            int startX = leftPos + (this.imageWidth - totalWidth) / 2;
            
            for (int row = 0; row < visibleRows; row++) {
                // Screen rows map to palette rows through scrollOffset: with offset 2, screen row
                // 0 is palette row 2, which with 7 columns starts at slot 14.
                int actualRow = row + scrollOffset;
                if (actualRow >= this.menu.paletteRows) break;

                for (int col = 0; col < PaletteMenu.PALETTE_COLUMNS; col++) {
                    int slotIndex = actualRow * PaletteMenu.PALETTE_COLUMNS + col;
                    if (slotIndex >= this.menu.paletteSlots) break;
                    
                    int slotX = startX + col * (unitWidth + PaletteLayoutConstants.UNIT_GAP);
                    int slotY = calculatedGridY + row * PaletteLayoutConstants.ROW_HEIGHT;

                    if (mouseX >= slotX && mouseX < slotX + PaletteLayoutConstants.SLOT_SIZE && mouseY >= slotY && mouseY < slotY + PaletteLayoutConstants.SLOT_SIZE) {
                        ItemStack slotItem = this.menu.paletteContainer.getItem(slotIndex);
                        if (!slotItem.isEmpty() && slotItem.getItem() instanceof BlockItem blockItem) {
                            setFocused(null);
                            // Check for copycat block first
                            if (CreateCompat.isCopycatBlock(blockItem.getBlock())) {
                                openCopycatConfig(slotIndex);
                                return true; // Press handled
                            }
                            // Check for framed block 
                            if (FramedBlocksCompat.isFramedBlock(blockItem.getBlock())) {
                                openFramedConfig(slotIndex);
                                return true;
                            }
                            // Ctrl-click adds to the current rotation selection
                            openRotationConfig(slotIndex, hasControlDown());
                            return true;
                        }
                    }
                }
            }
        }
        // END Configure Rotation

        // Let percentage bars handle clicks
        for (int i = 0; i < percentageBars.size(); i++) {
            // A bar in text entry takes clicks on itself; any other click cancels its entry by
            // passing key code 256, GLFW's Escape, and is consumed.
            InteractivePercentageBar bar = percentageBars.get(i);
            if (bar.visible) {
                if (bar.isInTextInputMode()) {
                    // If clicking inside the text field, let it handle the click.
                    if (bar.isMouseOver(mouseX, mouseY)) {
                        return bar.mouseClicked(mouseX, mouseY, button);
                    } 
                    else {
                        // Clicking outside the text field should cancel editing
                        bar.keyPressed(256, 0, 0); // Simulate Escape key
                        return true;
                    }
                }
                
                // If not in text input mode, behave normally
                if (bar.active && bar.isMouseOver(mouseX, mouseY)) {
                    return bar.mouseClicked(mouseX, mouseY, button);
                }
            }
        }

// copycat config cancel 
if (isConfiguringCopycat) {
    // In the copycat editor, a click anywhere other than the material box, its slot, the Lit, Axis
    // or Rotation buttons, a visible check-mark button or any slot finishes the editor and applies
    // its settings.
    int boxX = this.leftPos + 10;
    int boxY = dropdownY + 5;
    int boxWidth = 183;
    int boxHeight = 20;
    int slotX = boxX + boxWidth + 10;  
    int slotY = boxY + 1;
    
    // Check if click is on any copycat config elements
    boolean clickOnCopycatElements = 
        (mouseX >= boxX && mouseX < boxX + boxWidth && mouseY >= boxY && mouseY < boxY + boxHeight) || // text area
        (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) || // material slot
        copycatLitButton.isMouseOver(mouseX, mouseY) ||
        copycatAxisButton.isMouseOver(mouseX, mouseY) ||
        (copycatRotationButton != null && copycatRotationButton.visible && copycatRotationButton.isMouseOver(mouseX, mouseY)) ||
        renderables.stream().anyMatch(widget -> // All confirm buttons
            widget instanceof Button btn && 
            btn.getMessage().getString().contains("\u2713") && 
            btn.visible && 
            btn.isMouseOver(mouseX, mouseY)
        );
    
    // Also check if clicking on slots during copycat configuration
    boolean clickOnSlots = false;
    
    // 1. Check all menu slots
    for (Slot slot : this.menu.slots) {
        // isHovering takes slot coordinates relative to leftPos and topPos, as the parent class
        // stores them.
        if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
            clickOnSlots = true;
            break;
        }
    }
    
    // 2. Check palette grid slots
    if (!clickOnSlots) {
        int unitWidth = 23;
        int totalWidth = (unitWidth * PaletteMenu.PALETTE_COLUMNS) + 36;
        int paletteStartX = this.leftPos + (this.imageWidth - totalWidth) / 2;
        
        for (int row = 0; row < visibleRows; row++) {
            int actualRow = row + scrollOffset;
            if (actualRow >= this.menu.paletteRows) break;

            for (int col = 0; col < PaletteMenu.PALETTE_COLUMNS; col++) {
                int slotIndex = actualRow * PaletteMenu.PALETTE_COLUMNS + col;
                if (slotIndex >= this.menu.paletteSlots) break;
                
                int checkSlotX = paletteStartX + col * (unitWidth + PaletteLayoutConstants.UNIT_GAP);
                int checkSlotY = calculatedGridY + row * PaletteLayoutConstants.ROW_HEIGHT;
                
                if (mouseX >= checkSlotX && mouseX < checkSlotX + PaletteLayoutConstants.SLOT_SIZE &&
                    mouseY >= checkSlotY && mouseY < checkSlotY + PaletteLayoutConstants.SLOT_SIZE) {
                    clickOnSlots = true;
                    break;
                }
            }
            if (clickOnSlots) break;
        }
    }
    
    // Only finish config if clicking truly outside all relevant areas
    if (!clickOnCopycatElements && !clickOnSlots) {
        finishCopycatConfig();
        return true;
    }
}

// rename icon 
if (isRenaming) {
    // Calculate icon slot position
    int remainingSpace = this.leftPos + this.imageWidth - (renameBox.getX() + renameBox.getWidth());
    // This is the same icon slot render draws, at leftPos + 196.
    int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
    int slotY = renameBox.getY() + 1;
    
    // Handle clicking in the icon slot itself
    if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
        // Right-click inside the slot clears the chosen icon; a left click inside it goes on to
        // the selection code below and does not cancel rename.
        if (button == 1) { // Right-click to remove icon
            selectedIconBlock = null;
            iconContainer.setItem(0, ItemStack.EMPTY);
            return true;
        }
        // Don't return here - let the icon selection code below handle it
    }
    
    // Check if click is on any rename UI elements
    boolean clickOnRenameElements = 
        renameBox.isMouseOver(mouseX, mouseY) || // text box
        confirmRenameButton.isMouseOver(mouseX, mouseY) || // confirm button
        cancelRenameButton.isMouseOver(mouseX, mouseY) || // cancel button
        (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17); // icon slot
    
    // Check if clicking on slots
    boolean clickOnSlots = false;
    
    int unitWidth = 23;
    int totalWidth = (unitWidth * PaletteMenu.PALETTE_COLUMNS) + 36;
    int startX = leftPos + (this.imageWidth - totalWidth) / 2;
    int gridY = calculatedGridY;

    // 1. Check visible palette ghost slots
    for (int i = 0; i < this.menu.paletteSlots && i < this.menu.slots.size(); i++) {
        Slot slot = this.menu.slots.get(i);
        if (slot instanceof GhostSlot) {
            // Only check visible slots (y >= 0)
            if (slot.y >= 0 && mouseX >= slot.x && mouseX < slot.x + PaletteLayoutConstants.SLOT_SIZE && mouseY >= slot.y && mouseY < slot.y + PaletteLayoutConstants.SLOT_SIZE) {
                clickOnSlots = true;
                break;
            }
        }
    }
    
    // 2. Check all menu slots
    if (!clickOnSlots) {
        for (Slot slot : this.menu.slots) {
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                clickOnSlots = true;
                break;
            }
        }
    }
    
    // Only cancel if clicking outside all relevant areas
    if (!clickOnRenameElements && !clickOnSlots) {
        // A click outside the box, its buttons, the icon slot and every slot cancels rename
        // without sending anything.
        cancelRename();
        return true;
    }
}

// Handle confirm delete dialog clicks
if (isDeleting) {
    // The delete box has the dropdown's position and size, matching what render draws.
    int boxX = paletteSelector.getX();
    int boxY = paletteSelector.getY();
    int boxWidth = 210;  // Match dropdown width
    int boxHeight = paletteSelector.getHeight();  // Match dropdown height
    
    // Check if click is on any delete UI elements
    boolean clickOnDeleteElements = 
        confirmDeleteButton.isMouseOver(mouseX, mouseY) || // confirm button
        cancelDeleteButton.isMouseOver(mouseX, mouseY) || // cancel button
        (mouseX >= boxX && mouseX < boxX + boxWidth && mouseY >= boxY && mouseY < boxY + boxHeight); // dialog box
    
    // A click outside the confirmation box and its two buttons cancels delete.
    if (!clickOnDeleteElements) {
        cancelDelete();
        return true;
    }
}

// Handle copycat material icon clicking (after checking for outside clicks)
if (isConfiguringCopycat) {
    // Clicks on the material slot only keep the editor open. A click on a block in the player's
    // inventory sets the material to that block's default state, or plays the item-break sound
    // when Create does not accept the block as copycat material.
    int boxX = leftPos + 10;
    int boxY = dropdownY + 5;
    int boxWidth = 183;
    int slotX = boxX + boxWidth + 10;  
    int slotY = boxY + 1;
    
    // Handle clicking in the material slot itself
    if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
        // Don't set any state - just return to keep the screen open
        return true;
    }
    
    // Handle clicking on player inventory to select material
    for (int i = 0; i < this.menu.slots.size(); i++) {
        Slot slot = this.menu.slots.get(i);
        if (slot.container instanceof Inventory) {
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (!CreateCompat.isValidCopycatMaterial(blockItem.getBlock())) {
                        // Play error sound and do nothing
                        if (minecraft != null && minecraft.player != null) {
                            minecraft.player.playSound(SoundEvents.ITEM_BREAK, 0.5F, 1.5F);
                        }
                        return true; 
                    }
                    // updateCopycatConfigButtons runs after setting the material so Lit and Axis
                    // are enabled, disabled or reset for the new material.
                    if (workingCopycatConfig != null) {
                        workingCopycatConfig.setMaterial(blockItem.getBlock().defaultBlockState());
                        updateCopycatConfigButtons();
                    }
                    return true;
                }
            }
        }
    }
}

// Handle framed camo icon clicking (after checking for outside clicks)
if (isConfiguringFramed) {
    // Camo picking works like material picking above, checked against FramedBlocksCompat; no
    // buttons depend on the camo, so none are updated.
    int boxX = leftPos + 10;
    int boxY = dropdownY + 5;
    int boxWidth = 183;
    int boxHeight = 20;
    int slotX = boxX + boxWidth + 10;  
    int slotY = boxY + 1;
    
    // Handle clicking in the camo slot itself
    if (mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17) {
        // Don't set any state - just return to keep the screen open
        return true;
    }
    
    // Handle clicking on player inventory to select camo
    for (int i = 0; i < this.menu.slots.size(); i++) {
        Slot slot = this.menu.slots.get(i);
        if (slot.container instanceof Inventory) {
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (!FramedBlocksCompat.isValidFramedCamo(blockItem.getBlock())) {
                        // Play error sound and do nothing
                        if (minecraft != null && minecraft.player != null) {
                            minecraft.player.playSound(SoundEvents.ITEM_BREAK, 0.5F, 1.5F);
                        }
                        return true;
                    }
                    if (workingFramedConfig != null) {
                        workingFramedConfig.setCamo(blockItem.getBlock().defaultBlockState());
                    }
                    return true;
                }
            }
        }
    }
}
        // Handle icon selection clicking on the ORIGINAL BLOCKS in the grid
        if (isRenaming) {
            // Calculate palette grid position
            int unitWidth = 23;
            // In rename mode, a click on a filled palette slot or on an inventory block picks that
            // block's default state as the icon and shows its item in the icon slot.
            int totalWidth = (unitWidth * PaletteMenu.PALETTE_COLUMNS) + 36;
            int paletteStartX = this.leftPos + (this.imageWidth - totalWidth) / 2;
            
            // Check which block was clicked
            for (int row = 0; row < visibleRows; row++) {
                int actualRow = row + scrollOffset;
                if (actualRow >= this.menu.paletteRows) break;

                for (int col = 0; col < PaletteMenu.PALETTE_COLUMNS; col++) {
                    int slotIndex = actualRow * PaletteMenu.PALETTE_COLUMNS + col;
                    if (slotIndex >= this.menu.paletteSlots) break;
                   
                    int checkSlotX = paletteStartX + col * (unitWidth + PaletteLayoutConstants.UNIT_GAP);
                    int checkSlotY = calculatedGridY + row * PaletteLayoutConstants.ROW_HEIGHT;

                    if (mouseX >= checkSlotX && mouseX < checkSlotX + PaletteLayoutConstants.SLOT_SIZE &&
                        mouseY >= checkSlotY && mouseY < checkSlotY + PaletteLayoutConstants.SLOT_SIZE) {
                        
                        
                        // Get the ACTUAL item from the container slot
                        ItemStack slotItem = this.menu.paletteContainer.getItem(slotIndex);
                        if (!slotItem.isEmpty() && slotItem.getItem() instanceof BlockItem blockItem) {
                            selectedIconBlock = blockItem.getBlock().defaultBlockState();
                            iconContainer.setItem(0, new ItemStack(blockItem));
                            return true;
                        }
                    }
                }
            }
            
            // Also check player inventory
            for (int i = 0; i < this.menu.slots.size(); i++) {
                Slot slot = this.menu.slots.get(i);
                if (slot.container instanceof Inventory) {
                    if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                        ItemStack stack = slot.getItem();
                        if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                            selectedIconBlock = blockItem.getBlock().defaultBlockState();
                            iconContainer.setItem(0, new ItemStack(blockItem));
                            return true;
                        }
                    }
                }
            }
        }
        
        // If palette selector is open, don't pass clicks to parent
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return false;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

        
    // Override slotClicked to ensure slot updates are handled properly
    @Override
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        // Special handling for ghost slots
        if (slot instanceof GhostSlot) {
            // Ghost slot clicks go straight to the parent without the refresh below.
            super.slotClicked(slot, slotId, mouseButton, type);
            
            return;
        }
        
        // Regular slots
        super.slotClicked(slot, slotId, mouseButton, type);
        
        // If it was a palette slot, refresh the UI
        if (slotId >= 0 && slotId < this.menu.paletteSlots) {
            // After a click in the palette slot range the data is re-read and the bars refreshed,
            // subject to updateUI's 50 ms throttle.
            this.trowelData = this.menu.getTrowelData();
            this.currentPalette = trowelData.getActivePalette();
            updateUI();
        }
    }
    @Override
    public void onClose() {
        super.onClose();
    }
    
    // Scrolling
    private void calculateVisibleRows() {
        // Calculate how many rows can fit with current settings
        this.visibleRows = Math.min(4, this.menu.paletteRows);
        
        // Starting from at most four rows, one row is dropped at a time while the fixed parts (98
        // pixels plus the inventory offset and the 100-pixel inventory texture), the rows and
        // SCREEN_MARGIN exceed the scaled window height. Two rows is the floor even if they do not
        // fit; a palette with fewer rows keeps its own count.
        int screenHeight = this.minecraft.getWindow().getGuiScaledHeight();
        
        // Keep reducing visible rows until it fits (but minimum 2 rows)
        while (this.visibleRows > 2) {
            int fixedHeight = 98 + 
                            PaletteLayoutConstants.getInventoryOffset(this.visibleRows) + 
                            INVENTORY_TEX_HEIGHT;
            int paletteHeight = this.visibleRows * PaletteLayoutConstants.ROW_HEIGHT;
            int totalRequiredHeight = fixedHeight + paletteHeight + PaletteLayoutConstants.SCREEN_MARGIN; // Some padding
            
            if (totalRequiredHeight <= screenHeight) {
                break;
            }
            this.visibleRows--;
        }
    }

    /**
     * Scroll goes first to a hovered active bar in a visible row, then to the open dropdown, then
     * moves the grid when the cursor is over the palette area, and otherwise to the parent.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Check if mouse is over any percentage bar
        for (int i = 0; i < percentageBars.size(); i++) {
            InteractivePercentageBar bar = percentageBars.get(i);
            
            // Calculate which row this slot is in
            int row = i / PaletteMenu.PALETTE_COLUMNS;
            
            // Check if this row is currently visible
            if (row >= scrollOffset && row < scrollOffset + visibleRows) {
                // The bars already sit at their scrolled positions (applyScrollToWidgets)
                
                // If the mouse is over this bar and the bar is active, delegate the scroll
                if (bar.visible && bar.active && bar.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) {
                    return true; // The event was handled by the percentage bar
                }
            }
        }
        
        if (paletteSelector != null && paletteSelector.isOpen()) {
            return paletteSelector.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
        
        if (canScroll && isMouseInPaletteArea(mouseX, mouseY)) {
            // Scrolling up (positive deltaY) lowers the offset; a whole notch moves one row, and
            // the result is clamped to 0..maxScrollOffset before the menu is told and the widgets
            // follow.
            scrollOffset = (int) Math.max(0, Math.min(maxScrollOffset, scrollOffset - deltaY));
            this.menu.updateScrollOffset(scrollOffset);
            applyScrollToWidgets();
            return true;
        }
        
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * The scroll area is the panel's full width across the visible rows, not just the slot grid.
     */
    private boolean isMouseInPaletteArea(double mouseX, double mouseY) {
        int paletteTop = calculatedGridY;
        int paletteBottom = calculatedGridY + visibleRows * PaletteLayoutConstants.ROW_HEIGHT;
        
        return mouseX >= leftPos && mouseX < leftPos + imageWidth && 
            mouseY >= paletteTop && mouseY < paletteBottom;
    }

    /**
     * Draws the rotation editor's grey panels with a dark top-left and white bottom-right border:
     * one 49 pixels tall behind the direction buttons and, for blocks with property buttons, one
     * from 2 pixels above the controls row to 3 pixels below the global row's buttons.
     */
    private void renderRotationConfigBackgrounds(GuiGraphics graphics) {
        // Define standard colors
        int bgColor = 0xFFAFAFAF;
        int borderTopLeft = 0xFF8B8B8B;
        int borderBottomRight = 0xFFFFFFFF;
        int bgWidth = 203;
        
        // Top background - for directional buttons
        int bgX = leftPos + (this.imageWidth - bgWidth) / 2;
        int topBgY = dropdownY + 2;
        int topBgHeight = 49; // 2 rows of direction buttons plus padding
        
        graphics.fill(bgX, topBgY, bgX + bgWidth, topBgY + topBgHeight, bgColor);
        graphics.hLine(bgX, bgX + bgWidth - 1, topBgY, borderTopLeft);
        graphics.vLine(bgX, topBgY, topBgY + topBgHeight - 1, borderTopLeft);
        graphics.hLine(bgX, bgX + bgWidth - 1, topBgY + topBgHeight - 1, borderBottomRight);
        graphics.vLine(bgX + bgWidth - 1, topBgY, topBgY + topBgHeight - 1, borderBottomRight);
        
        // Bottom background - for property buttons (only if block has properties)
        if (rotationBlockHasProperties) {
            int bottomBgY = calculatedControlsY - 2;
            int bottomBgHeight = (calculatedGlobalY - calculatedControlsY) + 20 + 5;
            
            graphics.fill(bgX, bottomBgY, bgX + bgWidth, bottomBgY + bottomBgHeight, bgColor);
            graphics.hLine(bgX, bgX + bgWidth - 1, bottomBgY, borderTopLeft);
            graphics.vLine(bgX, bottomBgY, bottomBgY + bottomBgHeight - 1, borderTopLeft);
            graphics.hLine(bgX, bgX + bgWidth - 1, bottomBgY + bottomBgHeight - 1, borderBottomRight);
            graphics.vLine(bgX + bgWidth - 1, bottomBgY, bottomBgY + bottomBgHeight - 1, borderBottomRight);
        }
    
    }

    /**
     * Draws the scrollbar's sunken track and its thumb; the thumb's length shows the visible
     * fraction of rows and its position the scroll fraction.
     */
    private void drawScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        int scrollBarWidth = 6;
        int scrollBarX = leftPos + imageWidth - scrollBarWidth - 6;
        int scrollBarTop = calculatedGridY + 1;
        int scrollBarHeight = (visibleRows * PaletteLayoutConstants.ROW_HEIGHT) - 2;
        
        // --- Draw Scrollbar Track (Sunken Groove) ---
        int trackX1 = scrollBarX;
        int trackY1 = scrollBarTop;
        int trackX2 = scrollBarX + scrollBarWidth;
        int trackY2 = scrollBarTop + scrollBarHeight;
        
        graphics.fill(trackX1 - 1, trackY1 - 1, trackX2 + 1, trackY2 + 1, 0xFF373737);
        graphics.fill(trackX1, trackY1, trackX2, trackY2, 0xFF1E1E1E);

    
        // --- Calculate Scrollbar Thumb (Handle) ---
        float scrollPercent = 0;
        if (maxScrollOffset > 0) {
            scrollPercent = (float)scrollOffset / maxScrollOffset;
        }
        
        // Example: 4 of 8 rows visible on a 134-pixel track gives a 67-pixel thumb (never under
        // 16); at offset 2 of 4 it sits (134 - 67) * 0.5 = 33 pixels down.
        int thumbHeight = Math.max(16, (int)(((float)visibleRows / this.menu.paletteRows) * scrollBarHeight));
        int thumbY = scrollBarTop + (int)((scrollBarHeight - thumbHeight) * scrollPercent);

        // --- Draw Scrollbar Thumb (Button) ---
        boolean isHovering = mouseX >= scrollBarX && mouseX < scrollBarX + scrollBarWidth && mouseY >= thumbY && mouseY < thumbY + thumbHeight;
        // The thumb is drawn lighter while hovered or being dragged.
        boolean isActive = isHovering || isScrolling;
    
        int thumbX1 = scrollBarX;
        int thumbX2 = scrollBarX + scrollBarWidth;
        int thumbY1 = thumbY;
        int thumbY2 = thumbY + thumbHeight;

        // Define colors based on hover state
        int mainColor = isActive ? 0xFFC6C6C6 : 0xFF8B8B8B;
        int highlightColor = isActive ? 0xFFFFFFFF : 0xFFC6C6C6;
        int shadowColor = isActive ? 0xFF8B8B8B : 0xFF555555;

        // Draw the button
        graphics.fill(thumbX1, thumbY1, thumbX2, thumbY2, mainColor);
        graphics.fill(thumbX1, thumbY1, thumbX2, thumbY1 + 1, highlightColor); // Top
        graphics.fill(thumbX1, thumbY1, thumbX1 + 1, thumbY2, highlightColor); // Left
        graphics.fill(thumbX1, thumbY2 - 1, thumbX2, thumbY2, shadowColor);   // Bottom
        graphics.fill(thumbX2 - 1, thumbY1, thumbX2, thumbY2, shadowColor);   // Right

    }
    /**
     * While dragging the scrollbar, the offset follows the cursor with the thumb's center under
     * it: percent = (mouseY - top - thumb / 2) / (track - thumb), clamped to 0..1. With track 134
     * and thumb 67, the cursor 67 pixels below the top gives (67 - 33.5) / 67 = 0.5, so offset
     * (int)(4 * 0.5) = 2.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Let palette selector handle drag if open
        if (paletteSelector != null && paletteSelector.isOpen()) {
            if (paletteSelector.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        
        if (isScrolling && canScroll) {
            // --- Calculate new scroll position based on drag ---
            int scrollBarTop = calculatedGridY + 1;
            int scrollBarHeight = (visibleRows * PaletteLayoutConstants.ROW_HEIGHT) - 2;
        
            int thumbHeight = Math.max(16, (int)(((float)visibleRows / this.menu.paletteRows) * scrollBarHeight));
            double scrollRange = scrollBarHeight - thumbHeight;
        
            // Calculate the mouse's relative position on the track
            double scrollPercent = (mouseY - scrollBarTop - (thumbHeight / 2.0)) / scrollRange;
        
            // Clamp the percentage to be between 0.0 and 1.0
            scrollPercent = Math.max(0, Math.min(1, scrollPercent));
        
            // Map the percentage to the actual scroll offset
            scrollOffset = (int)(maxScrollOffset * scrollPercent);
        
            // Update the main container
            this.menu.updateScrollOffset(scrollOffset);
            applyScrollToWidgets();
            return true;
        }
        
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * The dropdown always hears the release so it can end its own drag; a left release also ends
     * scrollbar dragging.
     */
    @Override 
    public boolean mouseReleased(double mouseX, double mouseY, int button) {

        // Notify palette selector of mouse release
        if (paletteSelector != null) {
            paletteSelector.mouseReleased(mouseX, mouseY, button);
        }
        
        if (button == 0) {
            isScrolling = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Draws palette ghost slots itself and leaves other slots to the parent. Palette slots
     * scrolled out of view have a negative y and are skipped; visible ones get a hover highlight,
     * the item, and a purple marker: a full outline while the slot is being edited, or a line
     * along the bottom when it has a camo or rotation config.
     */
    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {

         // Only skip rendering for palette slots that are off-screen
        if (slot instanceof GhostSlot && slot.index < this.menu.paletteSlots) {
            if (slot.y < 0) return; // Don't render, but keep the slot hoverable/clickable
            
            // This is a palette ghost slot
            int x = slot.x;
            int y = slot.y;
            
            // Get the item in this slot
            ItemStack stack = slot.getItem();
        
            // Check if camo or rotation is configured
            boolean hasConfiguredCamo = false;
            boolean hasConfiguredRotation = false;

            // The slot's palette entry is found by slotPosition; its copycat or framed config
            // counts only if it reports itself configured.
            if (currentPalette != null && !stack.isEmpty()) {
                    for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                        if (block.getSlotPosition() == slot.index) {
                            // Check for copycat camo
                            if (block.getCopycatConfig() != null && block.getCopycatConfig().isConfigured()) {
                                hasConfiguredCamo = true;
                            }
                            // Check for framed camo
                            if (block.getFramedConfig() != null && block.getFramedConfig().isConfigured()) {
                                hasConfiguredCamo = true;
                            }
                            
                            // Check for any custom rotation config
                            if (block.hasRotationConfig()) {
                                hasConfiguredRotation = true;
                            }
                            break;
                        }
                    }
                }

            
            // Render slot hover highlight
            if (this.hoveredSlot == slot && slot.isActive()) {
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0x80FFFFFF);
            }
            
            // Render the item
            graphics.renderItem(stack, x, y);
            graphics.renderItemDecorations(font, stack, x, y);
        
            // Determine state: currently being configured, already configured, or neither
            boolean isCurrentlyConfiguringRotation = isConfiguringRotation && rotationConfigSlots.contains(slot.index);
            boolean isCurrentlyConfiguringCopycat = isConfiguringCopycat && copycatConfigSlot == slot.index;
            boolean isCurrentlyConfiguringFramed = isConfiguringFramed && framedConfigSlot == slot.index;
            boolean isCurrentlyConfiguring = isCurrentlyConfiguringRotation || isCurrentlyConfiguringCopycat || isCurrentlyConfiguringFramed;

            // 1. ACTIVE EDITING - purple outline
            if (isCurrentlyConfiguring) {
                graphics.pose().pushPose();
                // The markers are pushed 200 units toward the viewer so they draw over the item.
                graphics.pose().translate(0, 0, 200);
                int edgeColor = 0xFFAA55FF; // Purple
                int innerColor = 0x60AA55FF;
                graphics.fill(x, y, x + 16, y + 1, edgeColor); // Top
                graphics.fill(x, y + 15, x + 16, y + 16, edgeColor); // Bottom
                graphics.fill(x, y + 1, x + 1, y + 15, edgeColor); // Left
                graphics.fill(x + 15, y + 1, x + 16, y + 15, edgeColor); // Right
                graphics.fill(x + 1, y + 1, x + 15, y + 2, innerColor);
                graphics.fill(x + 1, y + 14, x + 15, y + 15, innerColor);
                graphics.fill(x + 1, y + 2, x + 2, y + 14, innerColor);
                graphics.fill(x + 14, y + 2, x + 15, y + 14, innerColor);
                graphics.pose().popPose();
            }
           
            // 2. CONFIGURED - purple line at the bottom
            else if (hasConfiguredCamo || hasConfiguredRotation) {
                 graphics.pose().pushPose();
                 graphics.pose().translate(0, 0, 200);
                 graphics.fill(x, y + 14, x + 16, y + 15, 0x80AA55FF); 
                 graphics.fill(x, y + 15, x + 16, y + 16, 0xFFAA55FF); 
                 graphics.pose().popPose();
            }
        } 
        else {
            // Regular slots (player inventory) render normally
            super.renderSlot(graphics, slot);
        }
    }
    /**
     * Hover test that treats palette slots scrolled out of view as never hovered and otherwise
     * uses the parent's panel-relative check.
     */
    private boolean isSlotHovered(Slot slot, double mouseX, double mouseY) {
        // For palette slots that are scrolled out of view, don't consider them hovered
        if (slot instanceof GhostSlot && slot.index < this.menu.paletteSlots) {
            if (slot.y < 0) return false; // Ghost palette slot is fully hidden
        }
        
        // For all other slots (fully visible, partially visible, or regular slots)
        return this.isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }
    /**
     * Moves each bar and lock to follow its slot. It reads slot.x and slot.y, which are relative
     * to the panel, converts them to screen coordinates, and relies on the first entries of
     * menu.slots being the palette slots in slot order.
     */
    private void applyScrollToWidgets() {
        // Update percentage bar and lock positions based on their slot's scroll position
        for (int i = 0; i < percentageBars.size() && i < lockButtons.size() && i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.slots.get(i);
            if (slot instanceof GhostSlot) {
            
                InteractivePercentageBar bar = percentageBars.get(i);
                VerticalLockToggle lock = lockButtons.get(i);
                
                // If slot is hidden (y < 0), hide the widgets
                if (slot.y < 0) {
                    // A negative y means the slot is scrolled out of view.
                    bar.visible = false;
                    lock.visible = false;
                } else {
                    // Calculate positions based on slot's current position
                    int screenX = leftPos + slot.x;
                    int screenY = topPos + slot.y;
                    
                    // Position percentage bar below the slot
                    bar.setX(screenX - 1);  
                    // The bar goes 18 pixels below the slot's top and one pixel left of it, and
                    // the lock 17 pixels to its right.
                    bar.setY(screenY + 18 + 2 - 1 - 1);  
                    
                    // Position lock to the right of the slot
                    lock.setX(screenX + 18 - 1);  
                    lock.setY(screenY + 0); // Lift of Lock-Button
                    
                    // Update visibility based on slot content
                    ItemStack containerItem = this.menu.paletteContainer.getItem(i);
                    boolean hasBlock = !containerItem.isEmpty() && containerItem.getItem() instanceof BlockItem;
                    
                    // Visibility follows the same rule as elsewhere: shown only when the slot
                    // holds a block item with a palette entry.
                    if (hasBlock && currentPalette != null) {
                        PaletteData.WeightedBlock paletteBlock = null;
                        for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                            if (block.getSlotPosition() == i) {
                                paletteBlock = block;
                                break;
                            }
                        }
                        if (paletteBlock != null) {
                            bar.visible = true;
                            lock.visible = true;
                        } else {
                            bar.visible = false;
                            lock.visible = false;
                        }
                    } else {
                        bar.visible = false;
                        lock.visible = false;
                    }
                }
            }
        }
    }

    private void restoreWidgetPositions() {
        // Nothing to restore - widgets are positioned directly in applyScrollToWidgets
    }
    
    /**
     * Keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    /**
     * Layout accessors; the values are in GUI pixels and change each time init runs.
     */
    public int getLeftPos() {
        return this.leftPos;
    }

    public int getTopPos() {
        return this.topPos;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }
    public int getVisibleRows() {
        return this.visibleRows;
    }

    public int getCalculatedGridY() {
        return this.calculatedGridY;
    }

    // copycat feature methods
    private void openCopycatConfig(int slot) {
        
        // Get the palette block for this slot
        PaletteData.WeightedBlock paletteBlock = null;
        // The copycat editor opens only for a slot that has a palette entry.
        if (currentPalette != null) {
            for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                if (block.getSlotPosition() == slot) {
                    paletteBlock = block;
                    break;
                }
            }
        }
        if (paletteBlock == null) return;

        // Open copycat configuration for this slot
        isConfiguringCopycat = true;
        copycatConfigSlot = slot;

        // isConfiguringCopycat is set before the other editors are finished, so the updateUI they
        // call already sees copycat mode; finishing rotation or framed editing applies their
        // pending settings.
        if (isConfiguringRotation) {
            finishRotationConfig();
        }
        if (isConfiguringFramed){
            finishFramedConfig();
        }
        // Close any open dropdowns
        if (paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
        }
        
        // Initialize working copy from existing config or create new
        if (paletteBlock.getCopycatConfig() != null) {
            // The working config is a new object with the stored material, lit flag and axis mode
            // copied in, so changes stay out of the palette until the editor finishes.
            workingCopycatConfig = new CopycatBlockConfig();
            workingCopycatConfig.setMaterial(paletteBlock.getCopycatConfig().getMaterial());
            workingCopycatConfig.setLit(paletteBlock.getCopycatConfig().isLit());
            workingCopycatConfig.setAxisMode(paletteBlock.getCopycatConfig().getAxisMode());
        } 
        else {
            workingCopycatConfig = new CopycatBlockConfig();
        }
        
        // Update button text
        updateCopycatConfigButtons();
        updateUI(); 
    }

    private void finishCopycatConfig() {
        // Both branches leave copycat mode and hide its buttons; only this first one applies the
        // working config, and it needs both a working config and a slot.
        if (workingCopycatConfig != null && copycatConfigSlot != -1) {
            // Apply changes to the palette block
            onCopycatConfigChanged(copycatConfigSlot, workingCopycatConfig);
            
            // Clear state
            isConfiguringCopycat = false;
            copycatConfigSlot = -1;
            workingCopycatConfig = null;
            hideCopycatConfigButtons();
            updateUI(); // Redraw layout
           
          
        } 
    
        else {
            // Nothing to apply, just clear state
            isConfiguringCopycat = false;
            copycatConfigSlot = -1;
            workingCopycatConfig = null;
            hideCopycatConfigButtons();
            updateUI();
        }
    }

    /**
     * Hides the Lit, Axis and Rotation buttons and the unnamed Confirm button found by its label,
     * leaving the three named confirm buttons alone.
     */
    private void hideCopycatConfigButtons() {
        if (copycatLitButton != null) copycatLitButton.visible = false;
        if (copycatAxisButton != null) copycatAxisButton.visible = false;
        if (copycatRotationButton != null) copycatRotationButton.visible = false;
      
        if (!renderables.isEmpty()) {
            for (Renderable widget : renderables) {
                if (widget instanceof Button btn) {
                    if (btn.getMessage().getString().contains("Confirm") && btn.getMessage().getString().contains("\u2713")) {
                        if (btn != confirmRenameButton && btn != confirmDeleteButton && btn != rotationConfirmButton) {// Don't touch other confirms
                            btn.visible = false;
                        }
                    }
                }
            }
        }
    }



    /**
     * Lit flips only in the working config; updateCopycatConfigButtons may set it straight back to
     * false when the material has no lit property.
     */
    private void toggleCopycatLit() {
        if (workingCopycatConfig != null) {
            workingCopycatConfig.setLit(!workingCopycatConfig.isLit());
            updateCopycatConfigButtons();
        }
    }

    private void cycleCopycatAxis() {
        if (workingCopycatConfig != null) {
            // next() gives the following axis mode; updateCopycatConfigButtons then forces OFF
            // when the material has no axis property.
            CopycatBlockConfig.AxisMode newMode = workingCopycatConfig.getAxisMode().next();
            workingCopycatConfig.setAxisMode(newMode);
            updateCopycatConfigButtons();
        }

    }

    /**
     * Refreshes Lit and Axis from the working config and its material. Each button is enabled only
     * when Create reports that the material supports the property, and an unsupported value is
     * reset first, so a material without an axis property always ends with axis OFF and a grey,
     * disabled Axis button.
     */
    public void updateCopycatConfigButtons() {
    if (workingCopycatConfig == null) return;
    
    // Update Lit button
    if (copycatLitButton != null) {
        // Only enable Lit button if material supports it
        boolean supportsLit = false;
        if (workingCopycatConfig.getMaterial() != null) {
            supportsLit = CreateCompat.supportsLitProperty(workingCopycatConfig.getMaterial());
        }
        
        // Auto-reset if block doesn't support and was set to lit
        if (!supportsLit && workingCopycatConfig.isLit()) {
            workingCopycatConfig.setLit(false);
        }
        
        if (supportsLit && workingCopycatConfig.isLit()) {
            copycatLitButton.setMessage(Component.literal("Lit ").withStyle(ChatFormatting.WHITE).append(Component.literal("\u2600").withStyle(ChatFormatting.YELLOW)));
        } 
        else {
            copycatLitButton.setMessage(Component.literal("Lit ").withStyle(ChatFormatting.GRAY).append(Component.literal("\u2600").withStyle(ChatFormatting.DARK_GRAY)));
        }
        copycatLitButton.active = supportsLit;
    }
    
    // Update Axis button
    if (copycatAxisButton != null) {
        // Only enable Axis button if material supports it
        boolean supportsAxis = false;
        if (workingCopycatConfig.getMaterial() != null) {
            supportsAxis = CreateCompat.supportsAxisProperty(workingCopycatConfig.getMaterial());
        }
        
        // Auto-reset if block doesn't support and axis not off
        if (!supportsAxis && workingCopycatConfig.getAxisMode() != CopycatBlockConfig.AxisMode.OFF) {
            workingCopycatConfig.setAxisMode(CopycatBlockConfig.AxisMode.OFF);
        }
        
        String axisText = "Axis: " + workingCopycatConfig.getAxisMode().getDisplayName();
        if (supportsAxis && workingCopycatConfig.getAxisMode() != CopycatBlockConfig.AxisMode.OFF) {
            copycatAxisButton.setMessage(Component.literal(axisText).withStyle(ChatFormatting.WHITE));
        } else {
            copycatAxisButton.setMessage(Component.literal(axisText).withStyle(ChatFormatting.GRAY));
        }
        copycatAxisButton.active = supportsAxis;
        }
    }

    /**
     * Stores the config on the slot's palette entry, saves the whole palette, then also sends a
     * slot-only UPDATE_COPYCAT_CONFIG with the slot number and the serialized config. The config
     * object itself is stored on the entry, not a copy.
     */
    private void onCopycatConfigChanged(int slot, CopycatBlockConfig config) {
        if (currentPalette == null) return;
        
        // Find the block by slot position
        PaletteData.WeightedBlock paletteBlock = null;
        for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
            if (block.getSlotPosition() == slot) {
                paletteBlock = block;
                break;
            }
        }
        
        if (paletteBlock != null) {
            paletteBlock.setCopycatConfig(config);
            savePalette();
            
            // Send the update immediately
            CompoundTag updateTag = new CompoundTag();
            updateTag.putInt("slot", slot);
            CompoundTag configTag = new CompoundTag();
            config.save(configTag);
            updateTag.put("config", configTag);
            
            PacketDistributor.sendToServer(new TrowelPacket(
                TrowelPacket.Action.UPDATE_COPYCAT_CONFIG,
                currentPaletteIndex,
                updateTag
            ));
        }
    }

    // Framed Block Configuration Methods
    private void openFramedConfig(int slot) {
        // Mutual Exclusion Check
        if (isRenaming || isDeleting) return;

        // Get the palette block for this slot
        PaletteData.WeightedBlock paletteBlock = null;
        // The framed editor, like the copycat one, opens only for a slot that has a palette entry.
        if (currentPalette != null) {
            for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                if (block.getSlotPosition() == slot) {
                    paletteBlock = block;
                    break;
                }
            }
        }
        if (paletteBlock == null) return;

        // Open camo configuration for this slot
        isConfiguringFramed = true;
        framedConfigSlot = slot;

        // Finishing the rotation or copycat editor here applies its pending settings before framed
        // editing takes over.
        if (isConfiguringRotation) {
            finishRotationConfig();
        }
        if (isConfiguringCopycat) {
            finishCopycatConfig();
        }
        
        // Close any open dropdowns
        if (paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
        }
        
        // Initialize working copy from existing config or create new
        if (paletteBlock.getFramedConfig() != null) {
            // Only the camo is copied into the fresh working config.
            workingFramedConfig = new FramedBlockConfig();
            workingFramedConfig.setCamo(paletteBlock.getFramedConfig().getCamo());
        } 
        else {
            workingFramedConfig = new FramedBlockConfig();
        }
        
        // Set instruction text
        framedInstructionText = Component.literal("Drag a block from your inventory or JEI to set camo");
        updateUI();

    }

    private void finishFramedConfig() {
        // Both branches leave framed mode and hide its buttons; only this first one applies the
        // camo.
        if (workingFramedConfig != null && framedConfigSlot != -1) {
            // Apply changes to the palette block
            onFramedConfigChanged(framedConfigSlot, workingFramedConfig);
            
            // Clear state
            isConfiguringFramed = false;
            framedConfigSlot = -1;
            workingFramedConfig = null;
            hideFramedConfigButtons();
            updateUI();
           
        } else {
            // Nothing to apply, just clear state
            isConfiguringFramed = false;
            framedConfigSlot = -1;
            workingFramedConfig = null;
            hideFramedConfigButtons();
            updateUI();
        }
    }

    /**
     * Hides the framed Rotation button and the shared unnamed Confirm button, found by its label.
     */
    private void hideFramedConfigButtons() {
        if (framedRotationButton != null) framedRotationButton.visible = false;
        
      
        if (!renderables.isEmpty()) {
            for (Renderable widget : renderables) {
                if (widget instanceof Button btn) {
                    if (btn.getMessage().getString().contains("Confirm") && btn.getMessage().getString().contains("\u2713")) {
                        if (btn != confirmRenameButton && btn != confirmDeleteButton && btn != rotationConfirmButton) {// Don't touch other confirms
                            btn.visible = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the framed config on the slot's entry, saves the palette and sends
     * UPDATE_FRAMED_CONFIG with the slot number and serialized config, the same two-step sync the
     * copycat and rotation editors use.
     */
    private void onFramedConfigChanged(int slot, FramedBlockConfig config) {
        if (currentPalette == null) return;
        
        // Find the block by slot position
        PaletteData.WeightedBlock paletteBlock = null;
        for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
            if (block.getSlotPosition() == slot) {
                paletteBlock = block;
                break;
            }
        }
        
        if (paletteBlock != null) {
            paletteBlock.setFramedConfig(config);
            savePalette();
            
            // Send the update immediately
            CompoundTag updateTag = new CompoundTag();
            updateTag.putInt("slot", slot);
            CompoundTag configTag = new CompoundTag();
            config.save(configTag);
            updateTag.put("config", configTag);
            
            PacketDistributor.sendToServer(new TrowelPacket(
                TrowelPacket.Action.UPDATE_FRAMED_CONFIG,
                currentPaletteIndex,
                updateTag
            ));
        }
    }

    // Basic Getters
    public boolean isConfiguringFramed() {
        return isConfiguringFramed;
    }

    /**
     * Returns the live working object, so changes made through it are what finishFramedConfig
     * applies.
     */
    public FramedBlockConfig getWorkingFramedConfig() {
        return workingFramedConfig;
    }

    public boolean isRenaming() {
        return this.isRenaming;
    }

    public boolean isConfiguringCopycat() {
        return this.isConfiguringCopycat;
    }

    public EditBox getRenameBox() {
        return this.renameBox;
    }

    /**
     * Sets only the BlockState sent on rename; the preview in iconContainer is separate and is not
     * touched here.
     */
    public void setSelectedIconBlock(BlockState blockState) {
        this.selectedIconBlock = blockState;
    }

    public SimpleContainer getIconContainer() {
        return this.iconContainer;
    }   

    public int getDropdownY() {
        return this.dropdownY;
    }

    /**
     * Also returns the live working object rather than a copy.
     */
    public CopycatBlockConfig getWorkingCopycatConfig() {
        return this.workingCopycatConfig;
    }

    // Configure Rotation
    private void openRotationConfig(int slot) {
        // A plain open never adds to an existing selection.
        openRotationConfig(slot, false);
    }

    /**
     * Opens rotation config for a slot. Supports multi-selection during config mode via ctrl-click.
     * During config mode: normal click confirms and selects new, control-click toggles selection.
     */
    private void openRotationConfig(int slot, boolean addToSelection) {
        // Rotation editing is refused in rename and delete modes and for slots without a palette
        // entry.
        if (isRenaming || isDeleting) return;

        // Get the palette block for this slot
        PaletteData.WeightedBlock paletteBlock = null;
        if (currentPalette != null) {
            for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
                if (block.getSlotPosition() == slot) {
                    paletteBlock = block;
                    break;
                }
            }
        }
        if (paletteBlock == null) return;

        // CTRL-CLICK: Add to/toggle selection during config mode (instead of completing config)
        if (addToSelection && isConfiguringRotation && !rotationConfigSlots.isEmpty()) {
            // Ctrl-click while editing toggles the slot in the selection without touching the
            // working config, so a newly added slot takes the settings being edited. Removing the
            // last slot cancels the editor without applying anything.
            if (rotationConfigSlots.contains(slot)) {
                rotationConfigSlots.remove(slot);
                if (rotationConfigSlots.isEmpty()) {
                    cancelRotationConfig(); // Last removed, cancel
                    return;
                }
            } else {
                rotationConfigSlots.add(slot); // Add to selection
            }
            // Property buttons are recomputed for the new selection and the action row moved,
            // since which property rows show depends on every selected block.
            updateRotationPropertyButtonsForSelection();
            updateRotationButtonPositions();
            updateUI();
            return;
        }

        // NORMAL-CLICK: Confirm current selection and start new config
        if (isConfiguringRotation && !rotationConfigSlots.isEmpty() && workingRotationConfig != null) {
            // A normal click while editing first applies the working config to every selected
            // slot, then starts over with only the clicked slot.
            for (int selectedSlot : rotationConfigSlots) {
                onRotationConfigChanged(selectedSlot, workingRotationConfig);
            }
        }

        // Start new config with this slot as first selection
        isConfiguringRotation = true;
        // The selection is set before the other editors are finished, so the updateUI they call
        // already sees rotation mode with this slot.
        rotationConfigSlots.clear();
        rotationConfigSlots.add(slot);
        
        // Close other config modes
        if (isConfiguringCopycat) {
            finishCopycatConfig();
        }
        if (isConfiguringFramed) {
            finishFramedConfig();
        }
        
        // Close any open dropdowns
        if (paletteSelector != null && paletteSelector.isOpen()) {
            paletteSelector.close();
        }
        
        // Initialize working copy from existing config or create new
        if (paletteBlock.getRotationConfig() != null) {
            // The working config is copied from the clicked slot's stored config through the copy
            // constructor, or starts from defaults.
            workingRotationConfig = new BlockRotationConfig(paletteBlock.getRotationConfig());
        } else {
            workingRotationConfig = new BlockRotationConfig();
        }
        
        updateRotationDirectionButtonStates();
        updateRotationPropertyButtonsForSelection();
        updateRotationPropertyButtonStates();
        // Link is set from the config here because updateRotationPropertyButtonStates does not
        // cover it.
        if (rotationStairLinkButton != null) {
            rotationStairLinkButton.setToggled(workingRotationConfig.isStairLink());
        }
        updateRotationButtonPositions();
        updateUI(); 
    }

    /**
     * Leaves rotation editing without applying the working config to any slot.
     */
    private void cancelRotationConfig() {
        // Cancel multi-select without applying changes
        isConfiguringRotation = false;
        rotationConfigSlots.clear();
        workingRotationConfig = null;
        rotationBlockHasProperties = false;
        hideRotationPropertyButtons();
        updateUI();
    }

    /**
     * Single-block form of the property check: stairs show the stair row and Link, slabs the slab
     * row, and fence gates, doors and trapdoors the open row.
     */
    private void updateRotationPropertyButtons(Block block) {
        // Only show stair buttons for StairBlocks
        boolean isStair = block instanceof StairBlock;
        
        // Only show slab buttons for SlabBlocks
        boolean isSlab = block instanceof SlabBlock;
        
        // Check for openable blocks (not just doors)
        boolean isOpenable = block instanceof FenceGateBlock || block instanceof DoorBlock || block instanceof TrapDoorBlock;
        
        // Track if this block has properties for layout purposes
        rotationBlockHasProperties = isStair || isSlab || isOpenable;
        
        // Show/hide stair buttons
        if (rotationStairAutoButton != null) rotationStairAutoButton.visible = isConfiguringRotation && isStair;
        if (rotationStairTopButton != null) rotationStairTopButton.visible = isConfiguringRotation && isStair;
        if (rotationStairBottomButton != null) rotationStairBottomButton.visible = isConfiguringRotation && isStair;
        
        // Show/hide slab buttons
        if (rotationSlabAutoButton != null) rotationSlabAutoButton.visible = isConfiguringRotation && isSlab;
        if (rotationSlabTopButton != null) rotationSlabTopButton.visible = isConfiguringRotation && isSlab;
        if (rotationSlabBottomButton != null) rotationSlabBottomButton.visible = isConfiguringRotation && isSlab;
        
        // Show/hide openable buttons
        if (rotationOpenAutoButton != null) rotationOpenAutoButton.visible = isConfiguringRotation && isOpenable;
        if (rotationOpenOpenButton != null) rotationOpenOpenButton.visible = isConfiguringRotation && isOpenable;
        if (rotationOpenClosedButton != null) rotationOpenClosedButton.visible = isConfiguringRotation && isOpenable;
        
        // Show link button for stairs
        if (rotationStairLinkButton != null) rotationStairLinkButton.visible = isConfiguringRotation && isStair;
        
        // Update button states if we have a working config
        if (workingRotationConfig != null) {
            updateRotationPropertyButtonStates();
        }
    }
    
    /**
     * Shows a property row only when every selected block supports it. Example: a stair and a slab
     * selected together share no row, so rotationBlockHasProperties is false and Confirm and Reset
     * are centered; two stairs show the stair row and Link.
     */
    private void updateRotationPropertyButtonsForSelection() {
        if (rotationConfigSlots.isEmpty() || currentPalette == null) {
            rotationBlockHasProperties = false;
            hideRotationPropertyButtons();
            return;
        }
        
        // Find intersection of property capabilities across all selected slots
        boolean allStairs = true;
        boolean allSlabs = true;
        boolean allOpenable = true;
        
        int count = 0;
        for (int slot : rotationConfigSlots) {
            PaletteData.WeightedBlock block = null;
            for (PaletteData.WeightedBlock b : currentPalette.getBlocks()) {
                if (b.getSlotPosition() == slot) {
                    block = b;
                    break;
                }
            }
            
            if (block != null) {
                Block blockType = block.getState().getBlock();
                boolean isStair = blockType instanceof StairBlock;
                boolean isSlab = blockType instanceof SlabBlock;
                boolean isOpenable = blockType instanceof FenceGateBlock || 
                                    blockType instanceof DoorBlock || 
                                    blockType instanceof TrapDoorBlock;
                
                if (!isStair) allStairs = false;
                if (!isSlab) allSlabs = false;
                if (!isOpenable) allOpenable = false;
                count++;
            }
        }
        
        // Only show property buttons if ALL selected blocks share that property type
        boolean showStairButtons = allStairs && count > 0;
        // count stays 0 when no selected slot still has a palette entry, and then no row is shown.
        boolean showSlabButtons = allSlabs && count > 0;
        boolean showOpenButtons = allOpenable && count > 0;
        
        rotationBlockHasProperties = showStairButtons || showSlabButtons || showOpenButtons;
        
        // Apply visibility
        if (rotationStairAutoButton != null) rotationStairAutoButton.visible = isConfiguringRotation && showStairButtons;
        if (rotationStairTopButton != null) rotationStairTopButton.visible = isConfiguringRotation && showStairButtons;
        if (rotationStairBottomButton != null) rotationStairBottomButton.visible = isConfiguringRotation && showStairButtons;
        
        if (rotationSlabAutoButton != null) rotationSlabAutoButton.visible = isConfiguringRotation && showSlabButtons;
        if (rotationSlabTopButton != null) rotationSlabTopButton.visible = isConfiguringRotation && showSlabButtons;
        if (rotationSlabBottomButton != null) rotationSlabBottomButton.visible = isConfiguringRotation && showSlabButtons;
        
        if (rotationOpenAutoButton != null) rotationOpenAutoButton.visible = isConfiguringRotation && showOpenButtons;
        if (rotationOpenOpenButton != null) rotationOpenOpenButton.visible = isConfiguringRotation && showOpenButtons;
        if (rotationOpenClosedButton != null) rotationOpenClosedButton.visible = isConfiguringRotation && showOpenButtons;
        
        if (rotationStairLinkButton != null) rotationStairLinkButton.visible = isConfiguringRotation && showStairButtons;  // Linking only for stairs
        
        if (workingRotationConfig != null) {
            updateRotationPropertyButtonStates();
        }
    }

    /**
     * Applies the working config to every selected slot, then leaves rotation editing. Each slot
     * receives the same BlockRotationConfig instance, and each onRotationConfigChanged call saves
     * the palette and sends a packet, so n selected slots cause n saves.
     */
    private void finishRotationConfig() {
        // Apply configuration to all selected slots
        if (workingRotationConfig != null && !rotationConfigSlots.isEmpty()) {
            for (int slot : rotationConfigSlots) {
                onRotationConfigChanged(slot, workingRotationConfig);
            }
            
            // Clear state
            isConfiguringRotation = false;
            rotationConfigSlots.clear();
            workingRotationConfig = null;
            rotationBlockHasProperties = false;
            hideRotationPropertyButtons();
            updateUI();
        } else {
            // Nothing to apply, just clear state
            isConfiguringRotation = false;
            rotationConfigSlots.clear();
            workingRotationConfig = null;
            rotationBlockHasProperties = false;
            hideRotationPropertyButtons();
            updateUI();
        }
    }

    // Reset all rotation property buttons to hidden default state
    private void hideRotationPropertyButtons() {
        // Although named for property buttons, this hides every rotation editor widget, including
        // the direction and action buttons.
        if (rotationNorthButton != null) rotationNorthButton.visible = false;
        if (rotationSouthButton != null) rotationSouthButton.visible = false;
        if (rotationEastButton != null) rotationEastButton.visible = false;
        if (rotationWestButton != null) rotationWestButton.visible = false;
        if (rotationUpButton != null) rotationUpButton.visible = false;
        if (rotationDownButton != null) rotationDownButton.visible = false;
        if (rotationConfirmButton != null) rotationConfirmButton.visible = false;
        if (rotationResetButton != null) rotationResetButton.visible = false;
        
        // Stair buttons
        if (rotationStairAutoButton != null) rotationStairAutoButton.visible = false;
        if (rotationStairTopButton != null) rotationStairTopButton.visible = false;
        if (rotationStairBottomButton != null) rotationStairBottomButton.visible = false;
        
        // Slab buttons
        if (rotationSlabAutoButton != null) rotationSlabAutoButton.visible = false;
        if (rotationSlabTopButton != null) rotationSlabTopButton.visible = false;
        if (rotationSlabBottomButton != null) rotationSlabBottomButton.visible = false;
        
        // Open buttons
        if (rotationOpenAutoButton != null) rotationOpenAutoButton.visible = false;
        if (rotationOpenOpenButton != null) rotationOpenOpenButton.visible = false;
        if (rotationOpenClosedButton != null) rotationOpenClosedButton.visible = false;
        
        // Link button
        if (rotationStairLinkButton != null) rotationStairLinkButton.visible = false;
    }

    /**
     * Stores the config on the slot's entry, saves the whole palette, and sends
     * UPDATE_BLOCK_ROTATION_CONFIG with the slot number and serialized config.
     */
    private void onRotationConfigChanged(int slot, BlockRotationConfig config) {
        if (currentPalette == null) return;
        
        // Find the block by slot position
        PaletteData.WeightedBlock paletteBlock = null;
        for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
            if (block.getSlotPosition() == slot) {
                paletteBlock = block;
                break;
            }
        }
        
        if (paletteBlock != null) {
            paletteBlock.setRotationConfig(config);
            
            // Save entire palette
            savePalette();
            
            // ALSO send single-slot update for immediate sync
            CompoundTag updateTag = new CompoundTag();
            updateTag.putInt("slot", slot);
            CompoundTag configTag = new CompoundTag();
            config.save(configTag);
            updateTag.put("config", configTag);
            
            PacketDistributor.sendToServer(new TrowelPacket(
                TrowelPacket.Action.UPDATE_BLOCK_ROTATION_CONFIG,
                currentPaletteIndex,
                updateTag
            ));
        }
    }

    public boolean isConfiguringRotation() {
        return this.isConfiguringRotation;
    }
}
