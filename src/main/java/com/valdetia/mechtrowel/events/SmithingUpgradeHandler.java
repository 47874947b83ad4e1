package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles applying smithing table upgrades to MechTrowels.
 * When a MechTrowel is placed in the smithing table with an upgrade template,
 * the matching upgrade is applied to the result.
 */
@EventBusSubscriber(modid = "mechtrowel")
public class SmithingUpgradeHandler {

    /**
     * Monitor smithing table slots and add the upgrade to the result if applicable.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // This runs every server tick while the menu is open. Each branch checks the result's flag
        // first, so it writes and logs only once per result.
        if (player.level().isClientSide()) {
            return;
        }

        // Check if player has a smithing menu open
        if (!(player.containerMenu instanceof SmithingMenu smithingMenu)) {
            return;
        }

        // Get the result slot (slot 3)
        ItemStack result = smithingMenu.getSlot(SmithingMenu.RESULT_SLOT).getItem();
        // Only a trowel produced by the recipe is touched; any other result is left alone.
        if (result.isEmpty() || !(result.getItem() instanceof MechTrowelItem)) {
            return;
        }

        // Base item (slot 1) and addition (slot 2)
        ItemStack slot1 = smithingMenu.getSlot(SmithingMenu.BASE_SLOT).getItem();
        ItemStack slot2 = smithingMenu.getSlot(SmithingMenu.ADDITIONAL_SLOT).getItem();

        // The base slot must hold a MechTrowel
        if (slot1.isEmpty() || !(slot1.getItem() instanceof MechTrowelItem)) {
            // The template slot is not checked for emptiness; an empty or unrelated addition
            // matches no branch below.
            return;
        }

        TrowelData resultData = TrowelData.getOrCreate(result);
        // The base is checked as well, so an upgrade it already carries is never reapplied to the
        // result.
        TrowelData sourceData = TrowelData.getOrCreate(slot1);

        // Check if the addition slot holds an upgrade template
        if (slot2.getItem() instanceof WandTemplateItem) {
            // Only apply wand upgrade if neither source nor result already has it
            if (!resultData.isWandEnabled() && !sourceData.isWandEnabled() &&
                    MechTrowel.Config.isWandUpgradeEnabled()) {
                // This writes straight onto the result slot's stack; the base and template stacks
                // are not modified.
                resultData.setWandEnabled(true);
                resultData.save(result);
                MechTrowel.LOGGER.debug("Applied wand upgrade to MechTrowel in smithing table");
            }
        } else if (slot2.getItem() instanceof WandCapacityTemplateItem) {
            // Wand capacity template requires wand upgrade to be present
            // Only apply if source has wand and neither has capacity upgrade
            if (sourceData.isWandEnabled() && !resultData.isCapacityUpgraded() && !sourceData.isCapacityUpgraded() &&
                    MechTrowel.Config.isWandCapacityUpgradeEnabled()) {
                // Capacity requires the wand, so the wand flag is set on the result too in case it
                // was not carried over from the base.
                resultData.setWandEnabled(true);
                resultData.setCapacityUpgraded(true);
                resultData.save(result);
                MechTrowel.LOGGER.debug("Applied capacity upgrade to MechTrowel in smithing table");
            }
        } else if (slot2.getItem() instanceof VariantConversionTemplateItem) {
            // Variant conversion template - auto-enables when added to trowel
            // Only apply if neither source nor result already has it
            if (!resultData.isChippedConversionEnabled() && !sourceData.isChippedConversionEnabled() &&
                    MechTrowel.Config.isChippedConversionUpgradeEnabled()) {
                resultData.setChippedConversionEnabled(true);
                // The upgrade is unlocked and switched on at once, unlike reach, which stays
                // inactive.
                resultData.setChippedConversionActive(true);  // Auto-enable
                resultData.save(result);
                MechTrowel.LOGGER.debug("Applied variant conversion upgrade (Chipped+Rechiseled) to MechTrowel in smithing table");
            }
        } else if (slot2.getItem() instanceof ReachUpgradeTemplateItem) {
            // Reach upgrade template - extends block reach
            // Only apply if neither source nor result already has it
            if (!resultData.isReachUpgraded() && !sourceData.isReachUpgraded() &&
                    MechTrowel.Config.isReachUpgradeEnabled()) {
                // This only unlocks reach. ReachAttributeHandler also requires isReachActive
                // before granting any bonus.
                resultData.setReachUpgraded(true);
                resultData.save(result);
                MechTrowel.LOGGER.debug("Applied reach upgrade to MechTrowel in smithing table");
            }
        }
    }
}
