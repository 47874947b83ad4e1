// Stand-in for NeoForge's IClientItemExtensions (net.neoforged.neoforge.client.extensions.common): an item's client rendering hooks.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** The item's own renderer; null means the default item rendering. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
