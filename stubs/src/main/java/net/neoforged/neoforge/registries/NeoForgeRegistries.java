// Stand-in for NeoForge's NeoForgeRegistries (net.neoforged.neoforge.registries): NeoForge's own registries (condition codecs).
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

public class NeoForgeRegistries {
    /** Registered into BuiltInRegistries.REGISTRY, so it is filled like the game's registries. */
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS =
            Registry.register(BuiltInRegistries.REGISTRY, Keys.CONDITION_CODECS.location(), new Registry<>(Keys.CONDITION_CODECS));

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));
    }
}
