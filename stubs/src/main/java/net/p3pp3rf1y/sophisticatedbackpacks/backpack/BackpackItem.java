// Stand-in for Sophisticated Backpacks' BackpackItem (net.p3pp3rf1y.sophisticatedbackpacks.backpack): a backpack whose 27 slots
// go with the stack (copies share them, as backpacks sharing a storage id do).
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class BackpackItem extends Item {
    private static final DataComponentType<ItemStackHandler> INVENTORY = new DataComponentType<>("sophisticatedbackpacks:inventory");

    public BackpackItem(Properties properties) {
        super(properties);
    }

    public static ItemStackHandler getInventory(ItemStack backpack) {
        ItemStackHandler inventory = backpack.get(INVENTORY);
        if (inventory == null) {
            inventory = new ItemStackHandler(27);
            backpack.set(INVENTORY, inventory);
        }
        return inventory;
    }
}
