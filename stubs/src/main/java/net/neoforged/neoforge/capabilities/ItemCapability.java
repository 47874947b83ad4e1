// Stand-in for NeoForge's ItemCapability (net.neoforged.neoforge.capabilities): a capability answered per item by registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, BiFunction<ItemStack, C, ? extends T>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return new ItemCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    /** Stand-in for RegisterCapabilitiesEvent.registerItem: the provider answers for stacks of these items. */
    public void registerProvider(BiFunction<ItemStack, C, ? extends T> provider, Item... items) {
        for (Item item : items) {
            providers.put(item, provider);
        }
    }

    /** The capability of the stack, or null when its item has no provider (ItemStack.getCapability calls this). */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        BiFunction<ItemStack, C, ? extends T> provider = stack.isEmpty() ? null : providers.get(stack.getItem());
        return provider == null ? null : provider.apply(stack, context);
    }
}
