/*
 * Gates data-driven recipes on mod configuration: each condition carries one option name, read
 * from a "config" field through CODEC, and test maps that name to the matching live config getter.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.MechTrowel;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Recipe condition that checks if a config option is enabled.
 * Used to conditionally load recipes based on the mod's configuration.
 */
public record ConfigCondition(String configOption) implements ICondition {
    
    /**
     * Decodes an object such as {"config": "reachUpgradeEnabled"} into the record, keeping the
     * name verbatim.
     */
    public static final MapCodec<ConfigCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
            Codec.STRING.fieldOf("config").forGetter(ConfigCondition::configOption)
        ).apply(instance, ConfigCondition::new)
    );
    
    @Override
    public boolean test(ICondition.IContext context) {
        // String switch matching is exact and case-sensitive, so "ReachUpgradeEnabled" would not
        // match and falls to the default branch.
        return switch (configOption) {
            case "wandUpgradeEnabled" -> MechTrowel.Config.isWandUpgradeEnabled();
            case "wandCapacityUpgradeEnabled" -> MechTrowel.Config.isWandCapacityUpgradeEnabled();
            case "chippedConversionUpgradeEnabled" -> MechTrowel.Config.isChippedConversionUpgradeEnabled();
            case "reachUpgradeEnabled" -> MechTrowel.Config.isReachUpgradeEnabled();
            // Unknown names log a warning and yield false, so the condition fails rather than
            // passing unchecked.
            default -> {
                MechTrowel.LOGGER.warn("Unknown config option for recipe condition: {}", configOption);
                yield false;
            }
        };
    }
    
    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
