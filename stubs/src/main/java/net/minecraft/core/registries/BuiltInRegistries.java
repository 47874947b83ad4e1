// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the game's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = register(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = register(Registries.ITEM, "air");
    public static final Registry<MenuType<?>> MENU = register(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = register(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<Attribute> ATTRIBUTE = register(Registries.ATTRIBUTE, null);
    // Data-driven in the game; here a plain registry so RegistryAccess.lookupOrThrow(Registries.ENCHANTMENT) finds it.
    public static final Registry<Enchantment> ENCHANTMENT = register(Registries.ENCHANTMENT, null);

    static {
        // As the game's bootstrap does: the vanilla blocks, then their items, fill the registries once these exist.
        // When Blocks itself started this (its first register call), its fields are not set yet: Items waits.
        bootstrap("net.minecraft.world.level.block.Blocks");
        if (BLOCK.size() > 0) {
            bootstrap("net.minecraft.world.item.Items");
        }
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> register(ResourceKey<Registry<T>> key, String defaultName) {
        Registry<T> registry = new Registry<>(key, defaultName == null ? null : ResourceLocation.withDefaultNamespace(defaultName));
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }

    private static void bootstrap(String className) {
        try {
            Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // that group's vanilla content is not there
        }
    }
}
