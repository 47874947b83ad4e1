/*
 * Turns a container slot into a placeholder that records which block item is chosen but never
 * holds or hands out a real item. Placing a non-empty block item stores a one-count copy and
 * leaves the offered stack as it was, while every removal path only clears the slot and returns
 * nothing. Pickup is refused and both stack limits are one, so the slot shows at most a single
 * block.
 */
package com.valdetia.mechtrowel.gui.widget;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * A slot that displays items as ghost items without actual inventory behavior.
 * Only accepts BlockItems.
 */
public class GhostSlot extends Slot {

    public GhostSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem;
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }

    @Override
    public ItemStack remove(int amount) {
        set(ItemStack.EMPTY);
        return ItemStack.EMPTY;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        set(ItemStack.EMPTY);
    }

    @Override
    public void setByPlayer(ItemStack newStack, ItemStack oldStack) {
        // Empty or non-block stacks are ignored here, so the current ghost stays instead of being
        // cleared.
        if (!newStack.isEmpty() && mayPlace(newStack)) {
            ItemStack ghostStack = newStack.copy();
            ghostStack.setCount(1);
            set(ghostStack);
        }
    }

    @Override
    public ItemStack safeInsert(ItemStack stack, int maxAmount) {
        if (!stack.isEmpty() && mayPlace(stack)) {
            ItemStack ghostStack = stack.copy();
            ghostStack.setCount(1);
            set(ghostStack);
        }
        // The caller's stack is returned as passed, so none of its count is consumed by the copy
        // stored above.
        return stack;
    }

    @Override
    public ItemStack safeTake(int amount, int maxAmount, Player player) {
        set(ItemStack.EMPTY);
        return ItemStack.EMPTY;
    }

    @Override
    public Optional<ItemStack> tryRemove(int amount, int maxAmount, Player player) {
        // No item is ever produced for a transfer, while remove and safeTake clear the slot and
        // also return empty.
        return Optional.empty();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1;
    }

    @Override
    public boolean allowModification(Player player) {
        return true;
    }
}
