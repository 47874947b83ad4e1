package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.compat.CuriosCompat;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Utility for searching for blocks in all player inventories,
 * including shulker boxes, Sophisticated Backpacks, and other mod containers.
 */
public class InventorySearchHelper {

    /**
     * Result of a block search, containing the stack and its location.
     */
    public static class SearchResult {
        public final ItemStack stack;
        public final SearchLocation location;
        /**
         * Slot is -1 for armor hits and for items sitting directly in a Curios slot. Consumption
         * then shrinks the stack itself and ignores the slot.
         */
        public final int slot;
        @Nullable
        public final ItemStack container; // shulker box, backpack, etc.
        /**
         * Set only by findBlockWithVariantFallback. Every other search leaves it false and null.
         */
        public boolean isChippedConversion = false; // True if found via Chipped/Rechiseled conversion
        public Block chippedVariantBlock = null; // The variant that was converted from

        public SearchResult(ItemStack stack, SearchLocation location, int slot, @Nullable ItemStack container) {
            this.stack = stack;
            this.location = location;
            this.slot = slot;
            this.container = container;
        }
    }

    public enum SearchLocation {
        PLAYER_INVENTORY,
        SHULKER_BOX,
        SOPHISTICATED_BACKPACK,
        CURIOS_SLOT,
        ARMOR_SLOT,
        OTHER_CONTAINER
    }

    /**
     * Searches all player inventories for blocks matching the target.
     * Order of search:
     * 1. Loose blocks in player inventory
     * 2. Shulker boxes in player inventory
     * 3. Armor slots (worn backpacks or block items)
     * 4. Sophisticated Backpacks and other mod containers
     * 5. Curios slots (if Curios is installed)
     * 6. The standing variant of the block
     * @return The first match found, or null
     */
    public static SearchResult findBlockInAllInventories(Player player, Block targetBlock) {
        // First priority: Loose blocks in player inventory (no container overhead)
        SearchResult invResult = findInPlayerInventory(player, targetBlock);
        // Loose stacks are used first, so items packed in containers are spent only once the
        // inventory has none.
        if (invResult != null) {
            return invResult;
        }

        // Second priority: Shulker boxes in player inventory
        SearchResult shulkerResult = findInShulkerBoxes(player, targetBlock);
        if (shulkerResult != null) {
            return shulkerResult;
        }

        // Third priority: Armor slots (worn backpacks or block items)
        SearchResult armorResult = findInArmorSlots(player, targetBlock);
        if (armorResult != null) {
            return armorResult;
        }

        // Fourth priority: Sophisticated Backpacks and other mod containers
        SearchResult moddedContainerResult = findInModdedContainers(player, targetBlock);
        if (moddedContainerResult != null) {
            return moddedContainerResult;
        }

        // Fifth priority: Curios slots (belts, rings, necklaces, etc.)
        if (ModList.get().isLoaded("curios")) {
            SearchResult curiosResult = findInCuriosSlots(player, targetBlock);
            if (curiosResult != null) {
                return curiosResult;
            }
        }

        // Sixth priority: Try standing variant
        Block standingVariant = BlockTransformHelper.getStandingVariant(targetBlock);
        if (standingVariant != targetBlock) {
            // The standing variant is searched through every location again, in the same order, so
            // an exact match anywhere always wins over a standing-variant match. The returned
            // stack holds the standing block, not the requested one.
            SearchResult variantResult = findBlockInAllInventories(player, standingVariant);
            if (variantResult != null) {
                return variantResult;
            }
        }

        return null;
    }

    /**
     * Consumes a block from the player's inventory (or from containers).
     * @return true if a matching block was found, false if none found
     */
    public static boolean consumeBlock(Player player, Block targetBlock, boolean simulate) {
        // Returns true whenever a match is found. The removal itself is not checked for success.
        SearchResult result = findBlockInAllInventories(player, targetBlock);
        if (result == null) {
            // With no match, nothing is consumed even in creative mode.
            return false;
        }

        // Creative players and simulated calls still get true when a match exists, but nothing is
        // removed. Callers can therefore use simulate=true to ask whether a placement could be
        // paid for.
        if (!simulate && !player.isCreative()) {
            switch (result.location) {
                case PLAYER_INVENTORY:
                case ARMOR_SLOT:
                    result.stack.shrink(1);
                    break;
                case SHULKER_BOX:
                    if (result.container != null) {
                        consumeFromShulkerBox(result.container, result.slot);
                    }
                    break;
                case SOPHISTICATED_BACKPACK:
                case OTHER_CONTAINER:
                    if (result.container != null) {
                        consumeFromModdedContainer(result.container, result.slot);
                    }
                    break;
                case CURIOS_SLOT:
                    if (ModList.get().isLoaded("curios")) {
                        consumeFromCuriosSlot(result.stack, result.container, result.slot);
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Counts all blocks of the target type in all inventories.
     */
    public static int countBlocksInAllInventories(Player player, Block targetBlock) {
        // Sums loose inventory, shulker boxes in the inventory, containers in the inventory and,
        // when Curios is loaded, Curios slots and containers there. Worn armor is not part of this
        // sum.
        int count = 0;

        // Player inventory
        count += countInPlayerInventory(player, targetBlock);

        // Shulker boxes in player inventory
        count += countInShulkerBoxes(player, targetBlock);

        // Modded containers
        count += countInModdedContainers(player, targetBlock);

        // Curios slots
        if (ModList.get().isLoaded("curios")) {
            count += countInCuriosSlots(player, targetBlock);
        }

        return count;
    }
    
    /**
     * Counts all blocks of the target type in all inventories.
     * This is an alias for countBlocksInAllInventories.
     * @param player The player whose inventory to search
     * @param targetBlock The block type to count
     * @return The total count of matching blocks
     */
    public static int countBlocks(Player player, Block targetBlock) {
        return countBlocksInAllInventories(player, targetBlock);
    }

    /**
     * Counts blocks of the target type, with Chipped/Rechiseled variant fallback.
     * If no exact blocks are found and the Chipped conversion flag is set,
     * will also count compatible Chipped/Rechiseled base blocks.
     * @param player The player whose inventory to search
     * @param targetBlock The exact block type to count
     * @param trowelData The trowel's data (to check conversion flags)
     * @return The total count including variant fallback
     */
    public static int countBlocksWithVariantFallback(Player player, Block targetBlock, TrowelData trowelData) {
        // First try exact matches
        int exactCount = countBlocksInAllInventories(player, targetBlock);
        // Exact and base counts are never added together. For example, 3 exact variants and 12
        // base blocks gives 3, while 0 exact and 12 base gives 12.
        if (exactCount > 0) {
            return exactCount;
        }

        // If fallback is enabled and target is a variant, try the base block
        if (trowelData != null && trowelData.isChippedConversionEnabled() && trowelData.isChippedConversionActive()) {
            boolean isChippedVariant = ChippedCompat.isChippedLoaded() && ChippedCompat.isChippedVariant(targetBlock);
            boolean isRechiseledVariant = RechiseledCompat.isRechiseledLoaded() && RechiseledCompat.isRechiseledVariant(targetBlock);
            
            if (isChippedVariant || isRechiseledVariant) {
                Block baseBlock = null;
                if (isChippedVariant) {
                    baseBlock = ChippedCompat.getBaseBlock(targetBlock);
                }
                // When a block is known to both mods, Chipped's base block is preferred.
                // Rechiseled is asked only if Chipped returns null.
                if (baseBlock == null && isRechiseledVariant) {
                    baseBlock = RechiseledCompat.getBaseBlock(targetBlock);
                }
                
                // A base block equal to the target would only repeat the exact count, which is
                // already known to be 0.
                if (baseBlock != null && baseBlock != targetBlock) {
                    return countBlocksInAllInventories(player, baseBlock);
                }
            }
        }
        return 0;
    }
    
    /**
     * @deprecated Use {@link #countBlocksWithVariantFallback(Player, Block, TrowelData)} instead
     */
    @Deprecated
    public static int countBlocksWithChippedFallback(Player player, Block targetBlock, TrowelData trowelData) {
        return countBlocksWithVariantFallback(player, targetBlock, trowelData);
    }

    // ===== PLAYER INVENTORY =====

    private static SearchResult findInPlayerInventory(Player player, Block targetBlock) {
        Inventory inv = player.getInventory();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Only BlockItems can match. Matching compares the item's block by identity with the
            // target.
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() == targetBlock) {
                    return new SearchResult(stack, SearchLocation.PLAYER_INVENTORY, i, null);
                }
            }
        }
        return null;
    }

    private static int countInPlayerInventory(Player player, Block targetBlock) {
        int count = 0;
        Inventory inv = player.getInventory();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() == targetBlock) {
                    // Stack sizes are summed, so the total is the number of blocks, not the number
                    // of slots.
                    count += stack.getCount();
                }
            }
        }
        return count;
    }

    // ===== SHULKER BOXES =====

    private static SearchResult findInShulkerBoxes(Player player, Block targetBlock) {
        Inventory inv = player.getInventory();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                    // Only shulker boxes sitting directly in the player inventory are opened. A
                    // box inside another container is not searched.
                    SearchResult result = findInShulkerBox(stack, targetBlock);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    private static int countInShulkerBoxes(Player player, Block targetBlock) {
        int count = 0;
        Inventory inv = player.getInventory();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                    count += countInShulkerBox(stack, targetBlock);
                }
            }
        }
        return count;
    }

    private static SearchResult findInShulkerBox(ItemStack shulkerBox, Block targetBlock) {
        // A box with no CONTAINER component is treated as empty.
        ItemContainerContents contents = shulkerBox.get(DataComponents.CONTAINER);
        if (contents != null) {
            List<ItemStack> items = contents.stream().toList();
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == targetBlock) {
                        return new SearchResult(stack, SearchLocation.SHULKER_BOX, i, shulkerBox);
                    }
                }
            }
        }
        return null;
    }

    private static int countInShulkerBox(ItemStack shulkerBox, Block targetBlock) {
        int count = 0;
        ItemContainerContents contents = shulkerBox.get(DataComponents.CONTAINER);
        if (contents != null) {
            for (ItemStack stack : contents.stream().toList()) {
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == targetBlock) {
                        count += stack.getCount();
                    }
                }
            }
        }
        return count;
    }

    private static void consumeFromShulkerBox(ItemStack shulkerBox, int slot) {
        ItemContainerContents contents = shulkerBox.get(DataComponents.CONTAINER);
        if (contents != null) {
            // Create a mutable copy of the items list
            List<ItemStack> items = new ArrayList<>(contents.stream().toList());
            
            // Ensure the list has at least 27 elements (shulker box capacity)
            // Pad with empty stacks if necessary
            while (items.size() < 27) {
                items.add(ItemStack.EMPTY);
            }
            
            // A slot past the list end, or an empty target slot, leaves the box untouched and
            // reports nothing to the caller.
            if (slot < items.size()) {
                ItemStack targetStack = items.get(slot);
                if (!targetStack.isEmpty()) {
                    targetStack.shrink(1);
                    // Update the slot to reflect the shrunk stack
                    if (targetStack.isEmpty()) {
                        items.set(slot, ItemStack.EMPTY);
                    } else {
                        items.set(slot, targetStack);
                    }
                    
                    // Create new container contents with the updated list
                    ItemContainerContents newContents = ItemContainerContents.fromItems(items);
                    shulkerBox.set(DataComponents.CONTAINER, newContents);
                }
            }
        }
    }

    // ===== ARMOR SLOTS =====

    private static SearchResult findInArmorSlots(Player player, Block targetBlock) {
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.isEmpty()) continue;

            // Check if it's a backpack/container
            if (isBackpack(stack)) {
                // A worn backpack yields a SOPHISTICATED_BACKPACK or OTHER_CONTAINER result, not
                // ARMOR_SLOT. Consumption therefore goes through the item handler capability.
                SearchResult result = findInModdedContainer(stack, targetBlock);
                if (result != null) {
                    return result;
                }
            }
            // Check if it's a block item being worn
            else if (stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() == targetBlock) {
                    // Worn block items have no container index, so -1 is used. consumeBlock
                    // shrinks the stack directly.
                    return new SearchResult(stack, SearchLocation.ARMOR_SLOT, -1, null);
                }
            }
        }
        return null;
    }

    private static int countInArmorSlots(Player player, Block targetBlock) {
        int count = 0;
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.isEmpty()) continue;

            if (isBackpack(stack)) {
                count += countInModdedContainer(stack, targetBlock);
            } else if (stack.getItem() instanceof BlockItem blockItem) {
                if (blockItem.getBlock() == targetBlock) {
                    count += stack.getCount();
                }
            }
        }
        return count;
    }

    // ===== MODDED CONTAINERS (Sophisticated Backpacks, etc.) =====

    private static SearchResult findInModdedContainers(Player player, Block targetBlock) {
        // Check all inventory slots for backpacks
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Every backpack in the inventory is fully searched before any worn one. The first
            // matching slot in the first matching container wins.
            if (!stack.isEmpty() && isModdedContainer(stack)) {
                SearchResult result = findInModdedContainer(stack, targetBlock);
                if (result != null) {
                    return result;
                }
            }
        }

        // Check armor slots for backpacks
        for (ItemStack stack : player.getArmorSlots()) {
            if (!stack.isEmpty() && isModdedContainer(stack)) {
                SearchResult result = findInModdedContainer(stack, targetBlock);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    private static int countInModdedContainers(Player player, Block targetBlock) {
        int count = 0;

        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && isModdedContainer(stack)) {
                count += countInModdedContainer(stack, targetBlock);
            }
        }

        return count;
    }

    /**
     * Checks if an item is a modded container (backpack, bag, etc.)
     */
    private static boolean isModdedContainer(ItemStack stack) {
        // Check for Sophisticated Backpacks items by class name
        if (ModList.get().isLoaded("sophisticatedbackpacks")) {
            String itemClass = stack.getItem().getClass().getName();
            // A Sophisticated Backpacks item passes on its class name alone, without the
            // capability check below. findInModdedContainer then finds nothing if the item exposes
            // no item handler.
            if (itemClass.contains("sophisticatedbackpacks")) {
                return true;
            }
        }

        // Generic check: name hints for backpacks/bags/pouches plus an item handler capability
        String itemClass = stack.getItem().getClass().getName().toLowerCase();
        String itemId = stack.getItem().toString().toLowerCase();
        String registryName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        
        // These substrings match anywhere in the name, so "bag" also matches longer words. The
        // capability check is what keeps plain items out.
        if (itemClass.contains("backpack") || itemClass.contains("bag") || itemClass.contains("pouch") ||
            itemId.contains("backpack") || itemId.contains("bag") || itemId.contains("pouch") ||
            registryName.contains("backpack") || registryName.contains("bag") || registryName.contains("pouch")) {
            // Verify it has an ItemHandler capability
            IItemHandler cap = stack.getCapability(Capabilities.ItemHandler.ITEM);
            return cap != null;
        }

        return false;
    }

    /**
     * Checks if an item is a backpack (same as modded container for simplicity).
     */
    private static boolean isBackpack(ItemStack stack) {
        return isModdedContainer(stack);
    }

    private static SearchResult findInModdedContainer(ItemStack container, Block targetBlock) {
        // Use NeoForge's IItemHandler capability to access the container's inventory
        IItemHandler cap = container.getCapability(Capabilities.ItemHandler.ITEM);
        if (cap != null) {
            // Slots are scanned in the handler's own order, and the first non-empty match is
            // returned.
            for (int slot = 0; slot < cap.getSlots(); slot++) {
                ItemStack stack = cap.getStackInSlot(slot);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == targetBlock) {
                        // Determine location type
                        SearchLocation location = container.getItem().getClass().getName().contains("sophisticatedbackpacks")
                            ? SearchLocation.SOPHISTICATED_BACKPACK
                            : SearchLocation.OTHER_CONTAINER;
                        return new SearchResult(stack, location, slot, container);
                    }
                }
            }
        }
        return null;
    }

    private static int countInModdedContainer(ItemStack container, Block targetBlock) {
        int count = 0;
        
        // Use NeoForge's IItemHandler capability to access the container's inventory
        IItemHandler cap = container.getCapability(Capabilities.ItemHandler.ITEM);
        if (cap != null) {
            for (int slot = 0; slot < cap.getSlots(); slot++) {
                ItemStack stack = cap.getStackInSlot(slot);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    if (blockItem.getBlock() == targetBlock) {
                        count += stack.getCount();
                    }
                }
            }
        }

        return count;
    }

    private static void consumeFromModdedContainer(ItemStack container, int slot) {
        // Use NeoForge's IItemHandler capability to modify the container's inventory
        IItemHandler cap = container.getCapability(Capabilities.ItemHandler.ITEM);
        // An out-of-range slot or a missing capability makes consumption silently do nothing.
        if (cap != null && slot >= 0 && slot < cap.getSlots()) {
            // Extract 1 item from the slot
            cap.extractItem(slot, 1, false);
        }
    }

    // ===== CURIOS SLOTS =====

    /**
     * Searches Curios slots for blocks or backpacks.
     * Only available if the Curios mod is installed.
     */
    private static SearchResult findInCuriosSlots(Player player, Block targetBlock) {
        // First, check items directly in Curios slots
        ItemStack curiosResult = CuriosCompat.findBlockInCurios(player, targetBlock);
        // Items worn directly in Curios slots are checked before any container found there.
        if (!curiosResult.isEmpty()) {
            return new SearchResult(curiosResult, SearchLocation.CURIOS_SLOT, -1, null);
        }

        // Then check for backpacks/containers in Curios slots
        List<ItemStack> containers = CuriosCompat.getContainersFromCurios(player);
        for (ItemStack container : containers) {
            SearchResult result = findInModdedContainer(container, targetBlock);
            if (result != null) {
                // Return result with the Curios slot as the location
                return new SearchResult(result.stack, SearchLocation.CURIOS_SLOT, result.slot, container);
            }
        }
        return null;
    }

    /**
     * Counts blocks in Curios slots and any containers there.
     */
    private static int countInCuriosSlots(Player player, Block targetBlock) {
        int count = CuriosCompat.countBlocksInCurios(player, targetBlock);
        for (ItemStack container : CuriosCompat.getContainersFromCurios(player)) {
            count += countInModdedContainer(container, targetBlock);
        }
        return count;
    }

    /**
     * Consumes a block from a Curios slot or from a container in one.
     */
    private static void consumeFromCuriosSlot(ItemStack stack, ItemStack container, int slot) {
        // A container hit always carries a slot of 0 or more. A direct hit carries slot -1 and a
        // null container.
        if (container != null && slot >= 0) {
            // This is a container in a Curios slot
            consumeFromModdedContainer(container, slot);
        } else {
            // An item directly in a Curios slot: the found stack is the slot's own
            stack.shrink(1);
        }
    }

    // ===== VARIANT FALLBACK SUPPORT =====
    // Supports Chipped/Rechiseled variant conversion

    /**
     * Searches for a block across all inventories, with variant fallback support.
     * If no exact block is found and the Chipped conversion flag is set,
     * will also search for compatible Chipped/Rechiseled base blocks.
     */
    public static SearchResult findBlockWithVariantFallback(Player player, Block targetBlock, TrowelData trowelData) {
        // First try exact match
        SearchResult result = findBlockInAllInventories(player, targetBlock);
        if (result != null) {
            return result;
        }

        // If fallback is enabled and target is a variant, try the base block
        if (trowelData != null && trowelData.isChippedConversionEnabled() && trowelData.isChippedConversionActive()) {
            boolean isChippedVariant = ChippedCompat.isChippedLoaded() && ChippedCompat.isChippedVariant(targetBlock);
            boolean isRechiseledVariant = RechiseledCompat.isRechiseledLoaded() && RechiseledCompat.isRechiseledVariant(targetBlock);
            
            if (isChippedVariant || isRechiseledVariant) {
                Block baseBlock = null;
                if (isChippedVariant) {
                    baseBlock = ChippedCompat.getBaseBlock(targetBlock);
                }
                if (baseBlock == null && isRechiseledVariant) {
                    baseBlock = RechiseledCompat.getBaseBlock(targetBlock);
                }
                
                if (baseBlock != null && baseBlock != targetBlock) {
                    // The result is marked as a conversion so callers can tell they were given the
                    // base block in place of the requested variant. A null baseResult is returned
                    // as is.
                    SearchResult baseResult = findBlockInAllInventories(player, baseBlock);
                    if (baseResult != null) {
                        baseResult.isChippedConversion = true;
                        baseResult.chippedVariantBlock = targetBlock;
                    }
                    // When the target is a variant with a usable base block, the base search's
                    // result is final. The method does not fall through to the null return.
                    return baseResult;
                }
            }
        }
        return null;
    }

    /**
     * Consumes a block from inventories, with variant fallback support.
     * If the exact variant is not available and Chipped conversion is enabled,
     * will consume the base block instead.
     */
    public static boolean consumeBlockWithVariantFallback(Player player, Block targetBlock, boolean simulate, TrowelData trowelData) {
        SearchResult result = findBlockWithVariantFallback(player, targetBlock, trowelData);
        // With no exact or base match, nothing is consumed and the method reports failure.
        if (result == null) {
            return false;
        }

        if (!simulate && !player.isCreative()) {
            switch (result.location) {
                case PLAYER_INVENTORY:
                case ARMOR_SLOT:
                    result.stack.shrink(1);
                    break;
                case SHULKER_BOX:
                    // No null check is needed here, because SHULKER_BOX and container results are
                    // always built with their container stack.
                    consumeFromShulkerBox(result.container, result.slot);
                    break;
                case SOPHISTICATED_BACKPACK:
                case OTHER_CONTAINER:
                    consumeFromModdedContainer(result.container, result.slot);
                    break;
                case CURIOS_SLOT:
                    // Curios is not rechecked here, because CURIOS_SLOT results are only produced
                    // when Curios is loaded.
                    consumeFromCuriosSlot(result.stack, result.container, result.slot);
                    break;
            }
        }

        return true;
    }
    
    /**
     * @deprecated Use {@link #findBlockWithVariantFallback(Player, Block, TrowelData)} instead
     */
    @Deprecated
    public static SearchResult findBlockWithChippedFallback(Player player, Block targetBlock, TrowelData trowelData) {
        return findBlockWithVariantFallback(player, targetBlock, trowelData);
    }
    
    /**
     * @deprecated Use {@link #consumeBlockWithVariantFallback(Player, Block, boolean, TrowelData)} instead
     */
    @Deprecated
    public static boolean consumeBlockWithChippedFallback(Player player, Block targetBlock, boolean simulate, TrowelData trowelData) {
        return consumeBlockWithVariantFallback(player, targetBlock, simulate, trowelData);
    }
}
