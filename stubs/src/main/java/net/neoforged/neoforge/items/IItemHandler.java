// Stand-in for NeoForge's IItemHandler (net.neoforged.neoforge.items): slot-based access to an item inventory.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what could not be inserted; simulate leaves the inventory unchanged. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was (or would be, when simulating) taken out. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
