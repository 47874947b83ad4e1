/*
 * Defines a stackable item whose only behaviour is its tooltip: a red disabled notice when the
 * reach upgrade config check returns false, followed by a grey description line and a dark grey
 * usage line.
 */
package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Reach Upgrade Template - defines upgrade for reach
 */
public class ReachUpgradeTemplateItem extends Item {

    public ReachUpgradeTemplateItem() {
        // Caps stacks at 16; no other item properties are changed from their defaults.
        super(new Properties().stacksTo(16));
    }

    /**
     * Lines are appended in order, so when the warning is present it always sits above the
     * description and usage lines.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Show if disabled in config
        if (!MechTrowel.Config.isReachUpgradeEnabled()) {
            tooltipComponents.add(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        }
        tooltipComponents.add(Component.translatable("item.mechtrowel.reach_upgrade_template.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("item.mechtrowel.reach_upgrade_template.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
