// Stand-in for Minecraft's Attributes (net.minecraft.world.entity.ai.attributes): the attributes the mod reads, registered in BuiltInRegistries.ATTRIBUTE.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    /**
     * Only this one attribute is registered here; the game's Attributes registers many more.
     */
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("player.block_interaction_range",
            new RangedAttribute("attribute.name.player.block_interaction_range", 4.5, 0.0, 64.0));

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, Attribute attribute) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.ATTRIBUTE, id, attribute);
        return BuiltInRegistries.ATTRIBUTE.getHolder(id).orElseThrow();
    }
}
