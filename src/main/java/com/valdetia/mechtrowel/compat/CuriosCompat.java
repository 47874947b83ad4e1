/*
 * Reaches a player's Curios equipment slots through reflection, so the mod runs with or without
 * Curios installed. The static initializer resolves CuriosApi.getCuriosInventory once. Each public
 * method then repeats the same chain of getCuriosInventory, orElse(null), getEquippedCurios,
 * getSlots and getStackInSlot, and walks every slot. isBackpackItem splits those slots into
 * containers, which getContainersFromCurios returns, and plain block items, which
 * findBlockInCurios and countBlocksInCurios match against a given block. Any reflective failure is
 * swallowed, so callers get an empty stack, a count or a list, never an exception.
 */
package com.valdetia.mechtrowel.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Compatibility layer for Curios API.
 * Uses reflection to avoid hard dependency.
 */
public class CuriosCompat {

    /**
     * Set in the static initializer and read by every lookup; it stays true only when the mod is
     * loaded and both reflective lookups succeeded.
     */
    private static boolean CURIOS_LOADED = false;
    private static Class<?> CURIOS_API_CLASS = null;
    /**
     * Holds the static CuriosApi.getCuriosInventory(LivingEntity), so it is invoked with a null
     * receiver.
     */
    private static java.lang.reflect.Method GET_CURIOS_INVENTORY = null;

    static {
        CURIOS_LOADED = ModList.get().isLoaded("curios");
        if (CURIOS_LOADED) {
            try {
                CURIOS_API_CLASS = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                // If either the class or the method cannot be resolved, the catch clears
                // CURIOS_LOADED, so every public method returns early instead of retrying
                // reflection.
                GET_CURIOS_INVENTORY = CURIOS_API_CLASS.getMethod("getCuriosInventory", LivingEntity.class);
            } catch (Exception e) {
                // Curios not available
                CURIOS_LOADED = false;
            }
        }
    }

    /**
     * Find a block item in Curios slots.
     */
    public static ItemStack findBlockInCurios(Player player, Block block) {
        // Both guards return EMPTY without any reflection when Curios is absent or the initial
        // lookup failed.
        if (!CURIOS_LOADED || GET_CURIOS_INVENTORY == null) {
            return ItemStack.EMPTY;
        }

        try {
            // The returned value is treated as an optional-like object and unwrapped with
            // orElse(null); a null at any step simply falls through to EMPTY.
            Object lazyOptional = GET_CURIOS_INVENTORY.invoke(null, player);
            if (lazyOptional != null) {
                // Call .orElse(null) on the returned optional
                java.lang.reflect.Method orElseMethod = lazyOptional.getClass().getMethod("orElse", Object.class);
                Object inventory = orElseMethod.invoke(lazyOptional, (Object) null);
                
                if (inventory != null) {
                    java.lang.reflect.Method getEquippedMethod = inventory.getClass().getMethod("getEquippedCurios");
                    Object equipped = getEquippedMethod.invoke(inventory);
                    
                    if (equipped != null) {
                        java.lang.reflect.Method getSlotsMethod = equipped.getClass().getMethod("getSlots");
                        // invoke returns a boxed Integer, which the cast unboxes.
                        int slots = (int) getSlotsMethod.invoke(equipped);
                        java.lang.reflect.Method getStackInSlotMethod = equipped.getClass().getMethod("getStackInSlot", int.class);
                        
                        for (int i = 0; i < slots; i++) {
                            ItemStack stack = (ItemStack) getStackInSlotMethod.invoke(equipped, i);
                            if (!stack.isEmpty()) {
                                // Skip backpack/bag/pouch items
                                if (isBackpackItem(stack)) {
                                    continue;
                                }
                                if (stack.getItem() instanceof BlockItem blockItem) {
                                    // Blocks are compared by reference, and the first matching
                                    // slot in index order is returned regardless of its stack
                                    // size.
                                    if (blockItem.getBlock() == block) {
                                        return stack;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }

        // Reached when nothing matched, or when any reflective call threw, including a
        // ClassCastException from an unexpected return type.
        return ItemStack.EMPTY;
    }

    /**
     * Count blocks in Curios slots.
     */
    public static int countBlocksInCurios(Player player, Block block) {
        if (!CURIOS_LOADED || GET_CURIOS_INVENTORY == null) {
            return 0;
        }

        int count = 0;
        try {
            Object lazyOptional = GET_CURIOS_INVENTORY.invoke(null, player);
            if (lazyOptional != null) {
                java.lang.reflect.Method orElseMethod = lazyOptional.getClass().getMethod("orElse", Object.class);
                Object inventory = orElseMethod.invoke(lazyOptional, (Object) null);
                
                if (inventory != null) {
                    java.lang.reflect.Method getEquippedMethod = inventory.getClass().getMethod("getEquippedCurios");
                    Object equipped = getEquippedMethod.invoke(inventory);
                    
                    if (equipped != null) {
                        java.lang.reflect.Method getSlotsMethod = equipped.getClass().getMethod("getSlots");
                        int slots = (int) getSlotsMethod.invoke(equipped);
                        java.lang.reflect.Method getStackInSlotMethod = equipped.getClass().getMethod("getStackInSlot", int.class);
                        for (int i = 0; i < slots; i++) {
                            ItemStack stack = (ItemStack) getStackInSlotMethod.invoke(equipped, i);
                            // Uses the same filter as findBlockInCurios: the stack must be
                            // non-empty, not a container, and a BlockItem of exactly this block.
                            if (!stack.isEmpty() && !isBackpackItem(stack) && stack.getItem() instanceof BlockItem blockItem) {
                                if (blockItem.getBlock() == block) {
                                    // Counts are summed across slots; for example, two matching
                                    // slots holding 64 and 10 give 74.
                                    count += stack.getCount();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }

        // If an exception interrupts the loop, the sum gathered before it is still returned.
        return count;
    }

    /**
     * Get all container/bag items from Curios.
     */
    public static List<ItemStack> getContainersFromCurios(Player player) {
        List<ItemStack> containers = new ArrayList<>();

        if (!CURIOS_LOADED || GET_CURIOS_INVENTORY == null) {
            return containers;
        }

        try {
            Object lazyOptional = GET_CURIOS_INVENTORY.invoke(null, player);
            if (lazyOptional != null) {
                java.lang.reflect.Method orElseMethod = lazyOptional.getClass().getMethod("orElse", Object.class);
                Object inventory = orElseMethod.invoke(lazyOptional, (Object) null);
                
                if (inventory != null) {
                    java.lang.reflect.Method getEquippedMethod = inventory.getClass().getMethod("getEquippedCurios");
                    Object equipped = getEquippedMethod.invoke(inventory);
                    
                    if (equipped != null) {
                        java.lang.reflect.Method getSlotsMethod = equipped.getClass().getMethod("getSlots");
                        int slots = (int) getSlotsMethod.invoke(equipped);
                        java.lang.reflect.Method getStackInSlotMethod = equipped.getClass().getMethod("getStackInSlot", int.class);
                        for (int i = 0; i < slots; i++) {
                            ItemStack stack = (ItemStack) getStackInSlotMethod.invoke(equipped, i);
                            // The inverse of the block filter: only stacks that isBackpackItem
                            // accepts are collected.
                            if (!stack.isEmpty() && isBackpackItem(stack)) {
                                containers.add(stack);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silently fail
        }

        // Always a new list, never null; it may be partial if an exception stopped the loop
        // midway.
        return containers;
    }

    /**
     * Check if an item stack is a backpack/bag item.
     */
    private static boolean isBackpackItem(ItemStack stack) {
        // Check class name, item name and registry name
        String itemClass = stack.getItem().getClass().getName().toLowerCase();
        // The item's toString form is lower-cased like the other two strings, so all three matches
        // ignore case.
        String itemId = stack.getItem().toString().toLowerCase();
        String registryName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        
        // A plain substring test on three strings, so a registry name such as modid:seed_bag, or
        // any name merely containing bag, counts as a container.
        boolean isBackpack = itemClass.contains("backpack") || itemClass.contains("bag") || itemClass.contains("pouch")
                || itemId.contains("backpack") || itemId.contains("bag") || itemId.contains("pouch")
                || registryName.contains("backpack") || registryName.contains("bag") || registryName.contains("pouch");
        
        // Also check if it has item handler capability
        if (!isBackpack) {
            // As a fallback, any item exposing an item-handler capability is treated as a
            // container even when no name matched.
            IItemHandler cap = stack.getCapability(Capabilities.ItemHandler.ITEM);
            isBackpack = cap != null;
        }
        
        return isBackpack;
    }
}
