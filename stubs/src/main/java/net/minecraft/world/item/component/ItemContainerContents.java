// Stand-in for Minecraft's ItemContainerContents (net.minecraft.world.item.component): the stacks stored in an item (a shulker box).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    /**
     * Holds the list it is given with no size check, unlike the game, whose constructor throws
     * when given more than 256 stacks.
     */
    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies the stacks up to the last non-empty one. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copies.add(items.get(i).copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** Copies of the stored stacks, empty slots included. */
    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), contents.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (ItemStack stack : items) hash = 31 * hash + ItemStack.hashItemAndComponents(stack) + stack.getCount();
        return hash;
    }
}
