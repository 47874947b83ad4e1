package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.registry.ModRegistry;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public class PaletteMenu extends AbstractContainerMenu {
    // Constants for layout
    public static final int PALETTE_COLUMNS = 7;
    
    // Container fields
    public final int paletteSlots;
    public final int paletteRows;
    private int visibleRows = 4; // Track how many rows are visible
    private final int trowelSlot; // Store the trowel's slot position in player inventory
    private final net.minecraft.world.entity.player.Inventory playerInventory; // Store player inventory reference
    private TrowelData trowelData;
    private net.minecraft.nbt.CompoundTag lastKnownNBT; // Track NBT changes
    public final net.minecraft.world.SimpleContainer paletteContainer;
    
    // Player and init flag
    protected Player player;
    private boolean isInitializing = false;
    
    public PaletteMenu(int windowId, Inventory playerInventory, ItemStack trowelStack) {
        super(ModRegistry.PALETTE_MENU.get(), windowId);
        this.playerInventory = playerInventory; // Store player inventory reference
        // The offhand is matched by reference; otherwise the slot is the stack's index in the main
        // items list. Every later trowel lookup reads this index, not the passed stack.
        this.trowelSlot = trowelStack == playerInventory.player.getOffhandItem() ? Inventory.SLOT_OFFHAND : playerInventory.items.indexOf(trowelStack); // Store the slot where the trowel item is
        this.trowelData = TrowelData.getOrCreate(getTrowelStack());
        // A separate copy of the custom data is kept as the baseline that getTrowelData compares
        // against, so later edits to the stack's tag cannot alter it.
        this.lastKnownNBT = getTrowelStack().getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag().copy();
        
        // Calculate dynamic palette sizing based on config
        int maxPalettes = com.valdetia.mechtrowel.MechTrowel.Config.getMaxPalettes();
        
        // Example: maxPalettes 10 gives (10 + 6) / 7 = 2 rows and 14 slots. The slot count is
        // always a whole number of rows and can exceed maxPalettes.
        this.paletteRows = (maxPalettes + PALETTE_COLUMNS - 1) / PALETTE_COLUMNS; // Ceiling division
        this.paletteSlots = paletteRows * PALETTE_COLUMNS;
        
        // Every container change is routed to slotsChanged, which rebuilds and saves the palette,
        // except while isInitializing is set during a fill.
        this.paletteContainer = new net.minecraft.world.SimpleContainer(paletteSlots) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Propagate changes unless the container is being filled during initialization
                if (!PaletteMenu.this.isInitializing) {
                    PaletteMenu.this.slotsChanged(this);
                }
            }
        };
        // player must be set before initializePaletteContainer, which reads player.level().
        this.player = playerInventory.player;
        
        // Set initialization flag and initialize container
        isInitializing = true;
        // isInitializing is already true, so filling the container here does not trigger the
        // palette rebuild.
        initializePaletteContainer();
        
        // Add slots
        addScrolledPaletteSlots(0);
        // Palette slots are added first, so menu indices below paletteSlots are palette slots and
        // the 36 player slots follow. clicked and quickMoveStack depend on this order.
        addPlayerInventory(playerInventory);
        isInitializing = false;
    }
    
    /**
     * This does the same setup as the stack constructor, with the inventory slot given directly.
     */
    public PaletteMenu(int windowId, Inventory playerInventory, int trowelSlot) {
        super(ModRegistry.PALETTE_MENU.get(), windowId);
        this.playerInventory = playerInventory;
        this.trowelSlot = trowelSlot;
        this.trowelData = TrowelData.getOrCreate(getTrowelStack());
        this.lastKnownNBT = getTrowelStack().getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag().copy();
        
        // Calculate dynamic palette sizing based on config
        int maxPalettes = com.valdetia.mechtrowel.MechTrowel.Config.getMaxPalettes();
        
        this.paletteRows = (maxPalettes + PALETTE_COLUMNS - 1) / PALETTE_COLUMNS; // Ceiling division
        this.paletteSlots = paletteRows * PALETTE_COLUMNS;
        
        this.paletteContainer = new net.minecraft.world.SimpleContainer(paletteSlots) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Propagate changes unless the container is being filled during initialization
                if (!PaletteMenu.this.isInitializing) {
                    PaletteMenu.this.slotsChanged(this);
                }
            }
        };
        this.player = playerInventory.player;
        
        // Set initialization flag and initialize container
        isInitializing = true;
        initializePaletteContainer();
        
        // Add slots
        addScrolledPaletteSlots(0);
        addPlayerInventory(playerInventory);
        isInitializing = false;
    }
    
    /**
     * Initializes the container with palette data
     */
    private void initializePaletteContainer() {
        // Two passes are used. A block keeps its stored slot when that slot is in range and still
        // free; the rest fill the lowest empty slots and get that slot stored. Blocks that find no
        // slot stay out of the container with their old position.
        PaletteData palette = trowelData.getActivePalette();
        if (palette != null) {
            var blocks = palette.getBlocks();
            var placedBlocks = new java.util.HashSet<PaletteData.WeightedBlock>();
            
            // First pass: Use slot positions for blocks that have them
            for (var block : blocks) {
                int slotPos = block.getSlotPosition();
                // When two blocks claim the same slot, the first in list order keeps it and the
                // other is placed in the second pass.
                if (slotPos >= 0 && slotPos < paletteSlots && paletteContainer.getItem(slotPos).isEmpty()) {
                    var blockItem = new ItemStack(block.getState().getBlock());
                    paletteContainer.setItem(slotPos, blockItem);
                    placedBlocks.add(block);
                }
            }
            
            // Second pass: Place remaining blocks sequentially in empty slots
            int nextSlot = 0;
            for (var block : blocks) {
                if (!placedBlocks.contains(block)) {
                    // Find next empty slot
                    while (nextSlot < paletteSlots && !paletteContainer.getItem(nextSlot).isEmpty()) {
                        nextSlot++;
                    }
                    if (nextSlot < paletteSlots) {
                        var blockItem = new ItemStack(block.getState().getBlock());
                        paletteContainer.setItem(nextSlot, blockItem);
                        block.setSlotPosition(nextSlot); // Update the block's position
                        nextSlot++;
                    }
                }
            }
            
            // Save the updated slot positions back to the trowel data
            if (!player.level().isClientSide()) {
                // Only the server writes positions back to the stack; the client just fills its
                // container.
                trowelData.save(getTrowelStack());
            }
        }
    }
    
    /**
     * Adds player inventory slots with positioning that aligns with the extended GUI
     */
    private void addPlayerInventory(Inventory playerInventory) {
        int startX = 35; // Center for 230px wide GUI: (230-160)/2 = 35
        // Local y with topPos 0. Four visible rows give 258, so main inventory rows start at 276
        // and the hotbar sits at 334.
        int paletteEndY = PaletteLayoutConstants.calculateInventoryY(0, visibleRows); // Use visible rows for positioning
        int inventoryStartY = paletteEndY + PaletteLayoutConstants.INVENTORY_SLOT_Y_OFFSET;
        // Main inventory slots (3 rows). Player inventory is laid out as:
        // indices 0-8 => hotbar, 9-35 => main inventory. Here we draw rows 1..3 of main inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Index col + row * 9 + 9 covers inventory indices 9 to 35.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, startX + col * 18, inventoryStartY + row * 18));
            }
        }
        
        // Hotbar slots (drawn at index 0..8 within playerInventory)
        int hotbarY = paletteEndY + PaletteLayoutConstants.HOTBAR_Y_OFFSET;
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, startX + col * 18, hotbarY));
        }
    }
    
    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        // Only palette container changes on the server, outside initialization, rebuild the
        // palette.
        super.slotsChanged(container);
        
        // Ensure this is the palette container and we're on the server
        if (container == paletteContainer && player != null && !player.level().isClientSide() && !isInitializing) {
            // Reload trowel data to ensure we have the latest state
            this.trowelData = TrowelData.getOrCreate(getTrowelStack());
            // The palette comes from data just reloaded from the stack, so the rebuild starts from
            // the saved state rather than a stale copy.
            var palette = trowelData.getActivePalette();
            if (palette != null) {
                // Create a map of existing blocks by their BlockState for this palette
                var existingBlocksByState = new java.util.HashMap<net.minecraft.world.level.block.state.BlockState, java.util.List<PaletteData.WeightedBlock>>();
                // Entries are grouped by state so repeated blocks each keep their own entry and
                // weight.
                for (var block : palette.getBlocks()) {
                    existingBlocksByState.computeIfAbsent(block.getState(), k -> new java.util.ArrayList<>()).add(block);
                }
                
                // Track which existing blocks we've used (to avoid duplicates)
                var usedBlocks = new java.util.HashSet<PaletteData.WeightedBlock>();
                var newBlocks = new java.util.ArrayList<PaletteData.WeightedBlock>();
                
                // Update block positions based on current slot layout
                for (int i = 0; i < paletteSlots; i++) {
                    // The list is rebuilt in slot order. Each slot holding a block item maps to
                    // one entry: first one already at that slot, then any unused entry of the same
                    // state, otherwise a new one. Entries with no matching slot are dropped, and
                    // non-block items are ignored.
                    var stack = paletteContainer.getItem(i);
                    if (!stack.isEmpty() && stack.getItem() instanceof net.minecraft.world.item.BlockItem blockItem) {
                        // Lookup uses the default state, so an entry saved with another state of
                        // the same block never matches and is replaced by a new entry.
                        var state = blockItem.getBlock().defaultBlockState();
                        PaletteData.WeightedBlock matchingBlock = null;
                        
                        // First try to find a block with this exact position already set
                        var candidateBlocks = existingBlocksByState.get(state);
                        if (candidateBlocks != null) {
                            for (var block : candidateBlocks) {
                                if (block.getSlotPosition() == i && !usedBlocks.contains(block)) {
                                    matchingBlock = block;
                                    break;
                                }
                            }
                            
                            // If no block with matching position, use any unused block of same type
                            if (matchingBlock == null) {
                                for (var block : candidateBlocks) {
                                    if (!usedBlocks.contains(block)) {
                                        matchingBlock = block;
                                        break;
                                    }
                                }
                            }
                        }
                        
                        if (matchingBlock != null) {
                            matchingBlock.setSlotPosition(i);
                            newBlocks.add(matchingBlock);
                            usedBlocks.add(matchingBlock);
                        } else {
                            // New entries start at weight 1.0 and are rebalanced below.
                            var newBlock = new PaletteData.WeightedBlock(state, 1.0f, false, i);
                            newBlocks.add(newBlock);
                        }
                    }
                }
                
                // Replace the entire blocks list
                palette.getBlocks().clear();
                // Clearing and refilling keeps the same list object, now ordered by slot index.
                palette.getBlocks().addAll(newBlocks);
                
                // Redistribute weights only if palette is not empty
                if (!palette.isEmpty()) {
                    // The balancer only runs when at least one block remains.
                    com.valdetia.mechtrowel.util.PaletteBalancer.redistributeAfterBlockChange(palette);
                }
                
                // Save and sync
                trowelData.save(getTrowelStack());
                
                // Server only: the trowel's inventory slot is marked changed, and both the
                // inventory menu and this menu are pushed in full to the client.
                if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    // Mark inventory as changed
                    serverPlayer.getInventory().setChanged();
                    
                    // Find and update the trowel slot
                    int slot = serverPlayer.getInventory().findSlotMatchingItem(getTrowelStack());
                    if (slot >= 0) {
                        // Hotbar indices 0 to 8 come after the crafting, armor and main slots in
                        // the player's inventory menu, so they are shifted by USE_ROW_SLOT_START.
                        // Indices 9 to 35 line up directly.
                        int containerSlot = slot < 9 ? slot + InventoryMenu.USE_ROW_SLOT_START : slot;
                        if (containerSlot < serverPlayer.inventoryMenu.slots.size()) {
                            serverPlayer.inventoryMenu.getSlot(containerSlot).setChanged();
                        }
                    }
                    
                    // Force full state broadcast
                    serverPlayer.inventoryMenu.broadcastFullState();
                    
                    // Force this menu to sync
                    this.broadcastChanges();
                    
                    // Send data to remote to ensure client gets the update
                    serverPlayer.containerMenu.sendAllDataToRemote();
                }
            }
        }
    }
    
    /**
     * Shift-click never moves real items. From the player side a one-item copy goes into the first
     * empty palette slot; from the palette side the slot is cleared. With a full palette or a
     * non-block item nothing happens. EMPTY is always returned so the caller's move loop stops.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            ItemStack result = slotStack.copy();
            
            if (index >= paletteSlots) {
                // Moving from player inventory to palette
                if (slotStack.getItem() instanceof BlockItem blockItem) {
                // Find first empty palette slot
                for (int i = 0; i < paletteSlots; i++) {
                    if (paletteContainer.getItem(i).isEmpty()) {
                            // Add a ghost copy instead of moving the item
                            ItemStack ghostStack = slotStack.copy();
                            // Only the copy is sized to 1; the stack in the player's slot is left
                            // untouched.
                            ghostStack.setCount(1);
                            paletteContainer.setItem(i, ghostStack);
                            slotsChanged(paletteContainer);
                            broadcastChanges(); // Ensure sync to client
                    return ItemStack.EMPTY;
                        }
                    }
                }
            } else if (index < paletteSlots) {
                // Moving from palette slot - just clear it (no item to be removed)
                slot.set(ItemStack.EMPTY);
                slotsChanged(paletteContainer);
                broadcastChanges(); // Ensure sync to client
            }
        }
        
        return ItemStack.EMPTY; // Return empty to prevent actual item movement
    }
    
    /**
     * Palette slots never hold real items. Left click places a one-item copy of the carried stack
     * without consuming it, right click clears, dragging places a copy, and every other click type
     * does nothing. Each palette branch returns, so only player slots reach super.clicked.
     */
    @Override
    public void clicked(int slotId, int button, net.minecraft.world.inventory.ClickType clickType, Player player) {
        // Intercept clicks on palette slots for ghost item behavior
        if (slotId >= 0 && slotId < paletteSlots) {
            Slot slot = this.slots.get(slotId);
        if (slot instanceof GhostSlot) {
            ItemStack carried = getCarried();
            
                if (clickType == net.minecraft.world.inventory.ClickType.PICKUP_ALL) {
                                    // Do NOT collect from palette or player inventory during cursor pickup; ghost slots are read-only
                return; // block all collection actions
            } else if (clickType == net.minecraft.world.inventory.ClickType.PICKUP) {
                if (button == 0) { // Left click
                    if (!carried.isEmpty() && slot.mayPlace(carried)) {
                        // Place ghost copy (count = 1) in slot, do NOT consume carried stack
                        ItemStack ghostStack = carried.copy();
                        ghostStack.setCount(1);
                        slot.set(ghostStack);
                        return;
                    } else if (carried.isEmpty() && slot.hasItem()) {
                        // Ghost items cannot be picked up
                        return;
                    } else if (carried.isEmpty() && !slot.hasItem()) {
                        // Nothing to do
                        return;
                    }
                } else if (button == 1) { // Right click
                    // Remove ghost item
                    slot.set(ItemStack.EMPTY);
                    return;
                }
            } else if (clickType == net.minecraft.world.inventory.ClickType.QUICK_CRAFT) {
                // For quick crafting, just set the ghost item
                if (!carried.isEmpty() && slot.mayPlace(carried)) {
                    ItemStack ghostStack = carried.copy();
                    ghostStack.setCount(1);
                    slot.set(ghostStack);
                }
                return;
            }
            // For other click types, prevent all interactions
                return;
            }
        }
        // Default behavior for non-ghost slots
        super.clicked(slotId, button, clickType, player);
    }
    
    /**
     * Only the item type in the saved slot is checked, not whether it is the same stack that
     * opened the menu.
     */
    @Override
    public boolean stillValid(Player player) {
        // Check if player still has the trowel
        return getTrowelStack().getItem() instanceof MechTrowelItem;
    }
    
    /**
     * Get the TrowelData for this container.
     */
    public TrowelData getTrowelData() {
        // Reload the data whenever the stack's NBT has changed
        ItemStack currentStack = getTrowelStack();
        net.minecraft.nbt.CompoundTag currentNBT = currentStack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        // The data is reparsed only when the stack's custom data differs from the last snapshot.
        // The snapshot is stored as a copy.
        if (trowelData == null || !currentNBT.equals(lastKnownNBT)) {
            trowelData = TrowelData.getOrCreate(currentStack);
            lastKnownNBT = currentNBT.copy();
        }
        return trowelData;
    }
    
    /**
     * Get the current trowel stack from the player's inventory.
     */
    public ItemStack getTrowelStack() {
        // The saved slot is read on every call, so this returns whatever stack is in that slot
        // now.
        return this.playerInventory.getItem(this.trowelSlot);
    }
    
    /**
     * Set the number of visible rows for this palette
     */
    public void setVisibleRows(int rows) {
        // Visible rows also set the player inventory's y, so the whole slot list is rebuilt and
        // scrolling resets to the top row.
        this.visibleRows = rows;
        // Recreate slots with new visible rows
        recreateSlots(0); // Reset scroll offset when changing rows
    }
    
    /**
     * Updates the scroll offset for palette rows (when scrollable mode is active)
     */
    public void updateScrollOffset(int scrollOffset) {
        recreateSlots(scrollOffset);
    }
    
    /**
     * Recreates slots with the given scroll offset
     */
    private void recreateSlots(int scrollOffset) {
        // Save current items
        java.util.List<ItemStack> tempItems = new java.util.ArrayList<>();
        for (int i = 0; i < paletteSlots; i++) {
            // Contents are copied before the slot list is rebuilt and written back afterwards.
            tempItems.add(paletteContainer.getItem(i).copy());
        }
        
        // Clear all existing slots
        slots.clear();
        
        // Re-add slots with new offset
        addScrolledPaletteSlots(scrollOffset);
        // This keeps the constructor's order, palette slots first and then player slots, so
        // indices stay stable.
        addPlayerInventory(playerInventory);
        
        // Restore items
        for (int i = 0; i < tempItems.size() && i < paletteSlots; i++) {
            // setItem fires setChanged while isInitializing is false, so on the server each
            // restored slot reruns slotsChanged and resaves the palette.
            paletteContainer.setItem(i, tempItems.get(i));
        }
    }
    
    /**
     * Adds palette slots with scrolling support
     */
    private void addScrolledPaletteSlots(int scrollOffset) {
        // Calculate centered palette grid positioning
        int slotWidth = PaletteLayoutConstants.SLOT_SIZE;
        int slotGap = PaletteLayoutConstants.UNIT_GAP;
        int lockWidth = PaletteLayoutConstants.LOCK_WIDTH;
        int unitWidth = slotWidth + lockWidth + slotGap;
        int totalGridWidth = PALETTE_COLUMNS * unitWidth - slotGap; // remove last gap
        // Example: unit 18 + 5 + 6 = 29 and grid 7 * 29 - 6 = 197, so startX = (230 - 197) / 2 =
        // 16 and column c sits at x = 17 + 29c.
        int startX = (PaletteLayoutConstants.GUI_WIDTH - totalGridWidth) / 2; // centered
        
        int gridY = PaletteLayoutConstants.calculateGridY(0); // Use local coordinates

        for (int row = 0; row < paletteRows; row++) {
            for (int col = 0; col < PALETTE_COLUMNS; col++) {
                int slotIndex = row * PALETTE_COLUMNS + col;
                if (slotIndex < paletteSlots) {
                    // No left padding for the lock area
                    int leftInset = 0;
                    int x = startX + col * unitWidth + leftInset + 1;
                    // Rows outside the scroll window keep their slots at y -1000, so every slot
                    // index stays equal to its container index whatever the scroll.
                    int y;
                    
                    // Only show rows that are within the scroll window
                    if (row < scrollOffset || row >= scrollOffset + visibleRows) {
                        // Position off-screen if not visible
                        y = -1000;
                    } else {
                        // Position relative to the scroll window
                        int visualRow = row - scrollOffset;
                        // Example: with scroll 0, row 0 lies at 52 + 3 + 1 = 56 and row 1 at 90.
                        y = gridY + visualRow * PaletteLayoutConstants.ROW_HEIGHT + PaletteLayoutConstants.SLOT_Y_IN_ROW + 1;
                    }
                    
                    this.addSlot(new GhostSlot(paletteContainer, slotIndex, x, y));
                }
            }
        }
    }
    
    /**
     * Synchronizes palette container with trowel data (client-server sync)
     */
    public void syncContainerWithPalette() {
        // isInitializing suppresses slotsChanged while the container is cleared and refilled using
        // the same two passes as at construction. The rebuilt container is broadcast at the end.
        isInitializing = true;
        trowelData = getTrowelData();
        paletteContainer.clearContent();
        
        var palette = trowelData.getActivePalette();
        if (palette != null) {
            var blocks = palette.getBlocks();
            var placedBlocks = new java.util.HashSet<PaletteData.WeightedBlock>();
            
            // First pass: Use slot positions for blocks that have them
            for (var block : blocks) {
                int slotPos = block.getSlotPosition();
                if (slotPos >= 0 && slotPos < paletteSlots && paletteContainer.getItem(slotPos).isEmpty()) {
                    var blockItem = new ItemStack(block.getState().getBlock());
                    paletteContainer.setItem(slotPos, blockItem);
                    placedBlocks.add(block);
                }
            }
            
            // Second pass: Place remaining blocks sequentially in empty slots
            int nextSlot = 0;
            for (var block : blocks) {
                if (!placedBlocks.contains(block)) {
                    // Find next empty slot
                    while (nextSlot < paletteSlots && !paletteContainer.getItem(nextSlot).isEmpty()) {
                        nextSlot++;
                    }
                    if (nextSlot < paletteSlots) {
                        var blockItem = new ItemStack(block.getState().getBlock());
                        paletteContainer.setItem(nextSlot, blockItem);
                        block.setSlotPosition(nextSlot); // Update the block's position
                        nextSlot++;
                    }
                }
            }
            
            // Save the updated slot positions back to the trowel data
            if (!player.level().isClientSide()) {
                trowelData.save(getTrowelStack());
            }
        }
        
        isInitializing = false;
        this.broadcastChanges();
    }
    
    /**
     * This sets the slot and, only when no palette entry has the block's default state, adds one
     * at that slot with weight 10.0, then rebalances and saves. An empty stack, or a block already
     * present elsewhere, changes no palette entry here.
     */
    public void updateGhostSlot(int slotIndex, ItemStack itemStack) {
        // Update the ghost slot directly
        if (slotIndex >= 0 && slotIndex < this.slots.size()) {
            Slot slot = this.slots.get(slotIndex);
            if (slot instanceof GhostSlot) {
                slot.set(itemStack);
                
                // Update the trowel data directly
                var trowelData = getTrowelData();
                var palette = trowelData.getActivePalette();
                if (palette != null && slotIndex < paletteSlots) {
                    // Add the block to the palette if it is missing
                    if (!itemStack.isEmpty() && itemStack.getItem() instanceof BlockItem blockItem) {
                        var state = blockItem.getBlock().defaultBlockState();
                        boolean blockExists = false;
                        
                        // Check if this block already exists in the palette
                        for (var weightedBlock : palette.getBlocks()) {
                            if (weightedBlock.getState().equals(state)) {
                                blockExists = true;
                                break;
                            }
                        }
                        
                        if (!blockExists) {
                            // Add new block with default weight
                            var newBlock = new com.valdetia.mechtrowel.data.PaletteData.WeightedBlock(state, 10.0f, false, slotIndex);
                            palette.getBlocks().add(newBlock);
                            
                            // Redistribute weights for new composition
                            com.valdetia.mechtrowel.util.PaletteBalancer.redistributeAfterBlockChange(palette);
                            
                            // Save the updated trowel data
                            trowelData.save(getTrowelStack());
                            
                            player.getInventory().setChanged();
                        }
                    }
                }
                
                // Send the changes to the client
                broadcastChanges();
            }
        }
    }
}
