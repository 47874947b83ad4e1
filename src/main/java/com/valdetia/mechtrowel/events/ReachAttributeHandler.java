package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles applying reach bonus to players holding upgraded MechTrowels.
 * Uses Minecraft's attribute modifier system for proper reach extension.
 */
@EventBusSubscriber(modid = "mechtrowel")
public class ReachAttributeHandler {

    private static final ResourceLocation REACH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("mechtrowel", "reach_bonus");

    // Track last held item per player entity (a respawned player is a new one) to avoid recalculating every tick
    private static final Map<Player, ItemStack> lastHeldItem = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Modifiers are only changed on the logical server; the client never edits the attribute
        // here.
        if (player.level().isClientSide()) {
            return;
        }

        ItemStack mainHand = player.getMainHandItem();

        // Check if held item changed
        ItemStack lastItem = lastHeldItem.get(player);
        // The map holds a copy, so any change to the held stack's count or data, including
        // toggling reach on the same trowel, counts as a new item and is recomputed.
        if (lastItem != null && ItemStack.matches(lastItem, mainHand)) {
            // Still holding the same item, no change needed
            return;
        }

        // Track the new item
        lastHeldItem.put(player, mainHand.copy());

        // Get the reach attribute
        AttributeInstance reachAttribute = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        // The item is already recorded, so a missing attribute is not retried until the held item
        // changes.
        if (reachAttribute == null) {
            return;
        }

        // Check if holding an upgraded MechTrowel
        boolean holdingUpgradedTrowel = false;
        double reachBonus = 0.0;

        if (mainHand.getItem() instanceof MechTrowelItem) {
            TrowelData data = TrowelData.getOrCreate(mainHand);
            if (data.isReachUpgraded() && data.isReachActive()) {
                holdingUpgradedTrowel = true;
                reachBonus = data.getReachBonus();
            }
        }

        // Check if we already have this modifier
        AttributeModifier existingModifier = reachAttribute.getModifier(REACH_MODIFIER_ID);

        // The amount is compared exactly, so any change to the bonus replaces the modifier.
        if (holdingUpgradedTrowel) {
            // Add or update the modifier
            if (existingModifier == null || existingModifier.amount() != reachBonus) {
                // Remove old modifier if amount changed
                if (existingModifier != null) {
                    // The modifier is removed before re-adding because the attribute allows only
                    // one modifier per id.
                    reachAttribute.removeModifier(REACH_MODIFIER_ID);
                }
                // Add new modifier
                AttributeModifier newModifier = new AttributeModifier(
                        REACH_MODIFIER_ID,
                        reachBonus,
                        AttributeModifier.Operation.ADD_VALUE
                );
                // A transient modifier is not saved with the player. A new player entity starts
                // with no map entry, so it is reapplied on its first tick.
                reachAttribute.addTransientModifier(newModifier);
            }
        } else {
            // Remove modifier if we're not holding an upgraded trowel
            if (existingModifier != null) {
                // This covers switching items and turning reach off on the same trowel.
                reachAttribute.removeModifier(REACH_MODIFIER_ID);
            }
        }
    }
}
