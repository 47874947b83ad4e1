// Stand-in for Minecraft's Enchantments (net.minecraft.world.item.enchantment): the keys of the vanilla enchantments the mod asks about, registered in the enchantment registry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> UNBREAKING =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("unbreaking"));

    static {
        // Enchantments are data-driven in the game; here the registry lives with the other registries, found by its key.
        @SuppressWarnings("unchecked")
        Registry<Enchantment> registry = (Registry<Enchantment>) BuiltInRegistries.REGISTRY.get(Registries.ENCHANTMENT.location());
        if (registry == null) {
            registry = new Registry<>(Registries.ENCHANTMENT);
            Registry.register(BuiltInRegistries.REGISTRY, Registries.ENCHANTMENT.location(), registry);
        }
        Registry.register(registry, UNBREAKING, new Enchantment());
    }

    private Enchantments() {
    }

    /** Loads this class, which registers the enchantments. */
    public static void bootstrap() {
    }
}
