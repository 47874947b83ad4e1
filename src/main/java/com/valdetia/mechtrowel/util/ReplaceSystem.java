package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.CuriosCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Replace-mode checks, survival drop handling, and delivery of drops into the player's inventory
 * and carried containers.
 */
public class ReplaceSystem {
    
    /**
     * These caches are shared by every caller. They are rebuilt at most once per CACHE_DURATION,
     * or on the next lookup after clearCache.
     */
    private static Set<Block> blacklistedBlocksCache = null;
    private static Set<TagKey<Block>> blacklistedTagsCache = null;
    private static long lastCacheUpdate = 0;
    /**
     * The duration is in milliseconds, so config edits take effect within a minute unless
     * clearCache is called.
     */
    private static final long CACHE_DURATION = 60000; // 1 minute cache
    
    /**
     * Check if replace mode should be active for this trowel
     */
    public static boolean isReplaceModeActive(Player player, boolean trowelReplaceMode) {
        return MechTrowel.Config.isReplaceModeEnabled() && trowelReplaceMode;
    }
    
    /**
     * Check if a block can be replaced
     */
    public static boolean canReplaceBlock(Level level, BlockPos pos, BlockState state, Player player) {
        if (state.isAir()) return false;
        
        // In creative mode, never destroy blocks - just remove and replace (like copy/paste mode)
        if (player.isCreative()) return true;
        
        // Check blacklist first
        if (isBlacklisted(state)) return false;
        
        // A negative destroy time marks blocks that cannot be mined, such as bedrock.
        if (state.getBlock().defaultDestroyTime() < 0) return false; // Unbreakable blocks
        
        level.getBlockEntity(pos);
        
        return true;
    }
    
    /**
     * Replace a block and drop the old one to player inventory or ground
     * Uses proper drop mechanics for survival mode, instant removal for creative
     */
    public static boolean replaceBlock(Level level, BlockPos pos, BlockState oldState, BlockState newState, Player player) {
        if (!canReplaceBlock(level, pos, oldState, player)) return false;
        
        // Drops are produced only in survival and only on the server side. In creative mode, or on
        // the client, the old block just disappears.
        if (!player.isCreative() && level instanceof ServerLevel serverLevel) {
            // Survival mode: use proper drop mechanics
            LootParams.Builder lootBuilder = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, player.getMainHandItem())
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.BLOCK_STATE, oldState)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(pos));
            
            // Generate drops using Minecraft's builtin loot system
            List<ItemStack> drops = oldState.getDrops(lootBuilder);
            for (ItemStack drop : drops) {
                if (!drop.isEmpty()) {
                    // Try to add to player inventory first
                    if (!addToPlayerInventory(player, drop)) {
                        // If can't fit, drop on ground
                        Block.popResource(level, pos, drop);
                    }
                }
            }
            
            level.getBlockEntity(pos);
        }
        
        // Remove old block without drops, they were handled above
        level.removeBlock(pos, false);
        
        // Place new block
        return level.setBlock(pos, newState, Block.UPDATE_ALL);
    }
    
    /**
     * Check if block is blacklisted
     */
    private static boolean isBlacklisted(BlockState state) {
        updateCacheIfNeeded();
        
        // Check direct block blacklist
        Block block = state.getBlock();
        if (blacklistedBlocksCache.contains(block)) {
            return true;
        }
        
        // Check tag blacklist
        for (TagKey<Block> tag : blacklistedTagsCache) {
            if (state.is(tag)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Update blacklist cache if needed
     */
    private static void updateCacheIfNeeded() {
        long currentTime = System.currentTimeMillis();
        // The null check forces the first build. clearCache also nulls the set, so the next lookup
        // rebuilds.
        if (blacklistedBlocksCache == null || (currentTime - lastCacheUpdate) > CACHE_DURATION) {
            updateCache();
            lastCacheUpdate = currentTime;
        }
    }
    
    /**
     * Update the blacklist cache from config
     */
    private static void updateCache() {
        blacklistedBlocksCache = new HashSet<>();
        
        // Parse block blacklist
        for (String blockId : MechTrowel.Config.getReplaceBlacklistBlocks()) {
            try {
                ResourceLocation resourceLocation = ResourceLocation.parse(blockId);
                Block block = BuiltInRegistries.BLOCK.get(resourceLocation);
                // An unknown but well-formed ID resolves to air and is skipped without a warning.
                // Only IDs that fail to parse are logged.
                if (block != Blocks.AIR) { // AIR is default value for missing blocks
                    blacklistedBlocksCache.add(block);
                }
            } catch (Exception e) {
                MechTrowel.LOGGER.warn("Invalid block ID in replace blacklist: " + blockId);
            }
        }
        
        // Parse tag blacklist  
        blacklistedTagsCache = new HashSet<>();
        for (String tagId : MechTrowel.Config.getReplaceBlacklistTags()) {
            // Entries without a leading "#" are ignored silently.
            if (tagId.startsWith("#")) {
                try {
                    String cleanTagId = tagId.substring(1); // Remove # prefix
                    ResourceLocation resourceLocation = ResourceLocation.parse(cleanTagId);
                    // Creating a TagKey does not check that the tag exists. An unknown tag simply
                    // matches nothing.
                    TagKey<Block> tag = TagKey.create(BuiltInRegistries.BLOCK.key(), resourceLocation);
                    blacklistedTagsCache.add(tag);
                } catch (Exception e) {
                    MechTrowel.LOGGER.warn("Invalid tag ID in replace blacklist: " + tagId);
                }
            }
        }
    }
    
    /**
     * Clear the cache (for config reloads)
     */
    public static void clearCache() {
        blacklistedBlocksCache = null;
        blacklistedTagsCache = null;
        lastCacheUpdate = 0;
    }
    
    /**
     * Try to add an item stack to player's inventory (main inventory, shulker boxes, backpacks, etc.)
     * @param player The player
     * @param itemStack The item to add; reduced to what couldn't fit
     * @return true if successfully added, false if couldn't fit
     */
    private static boolean addToPlayerInventory(Player player, ItemStack itemStack) {
        if (itemStack.isEmpty()) return true;
        
        // The stages work on a copy. The caller's stack is changed only at the end, and only when
        // something is left over.
        ItemStack remaining = itemStack.copy();
        
        // 1. Try main inventory first (includes armor and offhand)
        remaining = addToMainInventory(player, remaining);
        if (remaining.isEmpty()) return true;
        
        // 2. Try shulker boxes in inventory
        remaining = addToShulkerBoxes(player, remaining);
        if (remaining.isEmpty()) return true;
        
        // 3. Try modded containers in inventory (backpacks, bags, etc.)
        remaining = addToModdedContainers(player, remaining);
        if (remaining.isEmpty()) return true;
        
        // 4. Try Curios slots (if Curios is installed)
        if (ModList.get().isLoaded("curios")) {
            remaining = addToCuriosContainers(player, remaining);
            if (remaining.isEmpty()) return true;
        }
        
        // Leave only the part that didn't fit in the caller's stack
        itemStack.setCount(remaining.getCount());
        return remaining.isEmpty();
    }
    
    /**
     * Add item to main inventory (merge with existing stacks first, then fill empty slots)
     */
    private static ItemStack addToMainInventory(Player player, ItemStack itemStack) {
        Inventory inventory = player.getInventory();
        
        // First pass: Try to merge with existing stacks
        for (int i = 0; i < inventory.items.size(); i++) {
            ItemStack existing = inventory.getItem(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, itemStack)) {
                // Merging is capped at the smaller of the two stack limits.
                int maxStackSize = Math.min(itemStack.getMaxStackSize(), existing.getMaxStackSize());
                int canAdd = maxStackSize - existing.getCount();
                
                if (canAdd > 0) {
                    int toAdd = Math.min(canAdd, itemStack.getCount());
                    existing.grow(toAdd);
                    itemStack.shrink(toAdd);
                    
                    if (itemStack.isEmpty()) {
                        return ItemStack.EMPTY;
                    }
                }
            }
        }
        
        // Second pass: Try to place in empty slots
        for (int i = 0; i < inventory.items.size(); i++) {
            ItemStack existing = inventory.getItem(i);
            if (existing.isEmpty()) {
                // A copy is stored so the inventory slot does not share the caller's stack object.
                inventory.setItem(i, itemStack.copy());
                return ItemStack.EMPTY;
            }
        }
        
        return itemStack; // Couldn't fit everything
    }
    
    /**
     * Add item to shulker boxes in player inventory
     */
    private static ItemStack addToShulkerBoxes(Player player, ItemStack itemStack) {
        Inventory inventory = player.getInventory();
        
        // A shulker box never goes inside another one
        if (itemStack.getItem() instanceof BlockItem item && item.getBlock() instanceof ShulkerBoxBlock) {
            return itemStack;
        }
        
        // Check all inventory slots for shulker boxes
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                itemStack = addToShulkerBox(stack, itemStack);
                if (itemStack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        
        return itemStack;
    }
    
    /**
     * Try to add item to a specific shulker box
     */
    private static ItemStack addToShulkerBox(ItemStack shulkerBox, ItemStack itemStack) {
        // Get the shulker box container data
        ItemContainerContents contents = shulkerBox.get(DataComponents.CONTAINER);
        // Boxes without the CONTAINER component are left alone.
        if (contents == null) {
            return itemStack; // No container data
        }
        
        // Convert to list of items to work with
        List<ItemStack> items = new ArrayList<>(contents.stream().toList());
        
        // Ensure we have 27 slots (shulker box size)
        while (items.size() < 27) {
            items.add(ItemStack.EMPTY);
        }
        
        boolean merged = false;
        
        // First pass: try to merge with existing stacks
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, itemStack)) {
                int maxStackSize = Math.min(itemStack.getMaxStackSize(), existing.getMaxStackSize());
                int canAdd = maxStackSize - existing.getCount();
                
                if (canAdd > 0) {
                    int toAdd = Math.min(canAdd, itemStack.getCount());
                    existing.grow(toAdd);
                    itemStack.shrink(toAdd);
                    items.set(slot, existing);
                    merged = true;
                    
                    if (itemStack.isEmpty()) {
                        // Update the shulker box
                        ItemContainerContents newContents = ItemContainerContents.fromItems(items);
                        // The box changes only when a new component is set on it.
                        shulkerBox.set(DataComponents.CONTAINER, newContents);
                        return ItemStack.EMPTY;
                    }
                }
            }
        }
        
        // Second pass: try to place in empty slots
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack existing = items.get(slot);
            if (existing.isEmpty()) {
                items.set(slot, itemStack.copy());
                
                // Update the shulker box
                ItemContainerContents newContents = ItemContainerContents.fromItems(items);
                shulkerBox.set(DataComponents.CONTAINER, newContents);
                return ItemStack.EMPTY;
            }
        }
        
        // Keep partial merges even when the rest didn't fit
        if (merged) {
            // The merged counts are written back even though the stack did not fully fit, so the
            // box keeps what was already taken from the stack.
            shulkerBox.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        }
        
        return itemStack; // Couldn't fit in this shulker box
    }
    
    /**
     * Add item to modded containers in player inventory (backpacks, bags, etc.)
     */
    private static ItemStack addToModdedContainers(Player player, ItemStack itemStack) {
        Inventory inventory = player.getInventory();
        
        // Check all inventory slots for modded containers
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && isModdedContainer(stack)) {
                itemStack = addToModdedContainer(stack, itemStack);
                if (itemStack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        
        // Check armor slots for modded containers (like backpacks worn)
        for (ItemStack stack : player.getArmorSlots()) {
            if (!stack.isEmpty() && isModdedContainer(stack)) {
                itemStack = addToModdedContainer(stack, itemStack);
                if (itemStack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        
        return itemStack;
    }
    
    /**
     * Try to add item to a modded container using item handler capability
     */
    private static ItemStack addToModdedContainer(ItemStack container, ItemStack itemStack) {
        IItemHandler cap = container.getCapability(Capabilities.ItemHandler.ITEM);
        if (cap != null) {
            // Try to insert into the container using the item handler, slot by slot
            ItemStack remaining = itemStack;
            // insertItem with simulate false commits the insert and returns the remainder. The
            // loop stops once nothing is left.
            for (int slot = 0; slot < cap.getSlots() && !remaining.isEmpty(); slot++) {
                remaining = cap.insertItem(slot, remaining, false);
            }
            return remaining;
        }
        return itemStack;
    }
    
    /**
     * Add item to Curios containers (if Curios is installed)
     */
    private static ItemStack addToCuriosContainers(Player player, ItemStack itemStack) {
        // This returns the stack unchanged when Curios is absent, even if a caller skips its own
        // check.
        if (!ModList.get().isLoaded("curios")) return itemStack;
        
        List<ItemStack> containers = CuriosCompat.getContainersFromCurios(player);
        for (ItemStack container : containers) {
            if (isModdedContainer(container)) {
                itemStack = addToModdedContainer(container, itemStack);
                if (itemStack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        
        return itemStack;
    }
    
    /**
     * Check if an item is a modded container that has item storage capabilities
     */
    private static boolean isModdedContainer(ItemStack stack) {
        // First, specifically check for Sophisticated Backpacks
        if (ModList.get().isLoaded("sophisticatedbackpacks")) {
            // The match is on the item class's fully qualified name, which includes its package.
            String itemClass = stack.getItem().getClass().getName();
            if (itemClass.contains("sophisticatedbackpacks")) {
                return true; // Sophisticated Backpacks are always containers
            }
        }
        
        // General container detection based on common backpack/bag patterns in item class/ID names
        String itemClass = stack.getItem().getClass().getName().toLowerCase();
        String itemId = stack.getItem().toString().toLowerCase();
        // The keyword tests below are plain substring matches, so they are broad. The capability
        // check decides in the end.
        String registryName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        
        // Check for container-related keywords in class names, item IDs, or registry names
        boolean isKnownContainer = itemClass.contains("backpack") || itemClass.contains("bag") || itemClass.contains("pouch") ||
                                  itemId.contains("backpack") || itemId.contains("bag") || itemId.contains("pouch") ||
                                  registryName.contains("backpack") || registryName.contains("bag") || registryName.contains("pouch");
        
        if (isKnownContainer) {
            // Check if it has an item handler capability
            IItemHandler cap = stack.getCapability(Capabilities.ItemHandler.ITEM);
            return cap != null;
        }
        
        // For other items, don't check capabilities to avoid false positives with regular items
        return false;
    }
    
}
