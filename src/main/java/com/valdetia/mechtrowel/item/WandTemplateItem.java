/*
 * Defines a stackable item whose only behaviour is its tooltip: a red disabled notice when the
 * wand upgrade config check returns false, then grey description and dark grey usage lines.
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
 * Wand Template - defines the wand upgrade
 */
public class WandTemplateItem extends Item {

    public WandTemplateItem() {
        // Caps stacks at 16, with default properties otherwise.
        super(new Properties().stacksTo(16));
    }

    /**
     * Append order fixes tooltip order: the optional warning first, then the description, then the
     * usage hint.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Show if disabled in config
        if (!MechTrowel.Config.isWandUpgradeEnabled()) {
            tooltipComponents.add(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        }
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_template.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("item.mechtrowel.wand_template.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
