// Stand-in for Sophisticated Backpacks' ModItems (net.p3pp3rf1y.sophisticatedbackpacks.init): the backpack item and its item handler
// capability, registered when the host loads Sophisticated Backpacks.
package net.p3pp3rf1y.sophisticatedbackpacks.init;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public final class ModItems {
    public static final BackpackItem BACKPACK = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "backpack"), new BackpackItem(new Item.Properties().stacksTo(1)));

    static {
        // As its RegisterCapabilitiesEvent listener does
        Capabilities.ItemHandler.ITEM.registerProvider((stack, context) -> BackpackItem.getInventory(stack), BACKPACK);
    }

    private ModItems() {
    }
}
