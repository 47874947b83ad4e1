package com.valdetia.mechtrowel.registry;

import com.valdetia.mechtrowel.data.ConfigCondition;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Mod Conditions registry - handles NeoForge resource conditions.
 *
 * Registers the config-based condition codec.
 */
public class ModConditions {

    /**
     * Codecs are registered in the mechtrowel namespace, so data files refer to this condition as
     * "mechtrowel:config".
     */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "mechtrowel");

    public static final Supplier<MapCodec<? extends ICondition>> CONFIG_CONDITION =
            CONDITIONS.register("config", () -> ConfigCondition.CODEC);

    /**
     * Register the conditions with the mod event bus.
     * Must be called during mod construction.
     */
    public static void register(IEventBus eventBus) {
        // Without this call the codec is never registered, and data using the config condition
        // cannot be parsed.
        CONDITIONS.register(eventBus);
    }
}
