// Stand-in for NeoForge's IMenuTypeExtension (net.neoforged.neoforge.common.extensions): menu types whose client menu is built from extra data.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }

    /** Builds the menu from the extra data (MenuType implements this by calling its IContainerFactory). */
    T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData);
}
