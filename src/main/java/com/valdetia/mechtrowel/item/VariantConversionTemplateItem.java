package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Variant Conversion Template - defines upgrade for variant conversion ability
 * Shown in the creative tab only if Chipped or Rechiseled is present
 */
public class VariantConversionTemplateItem extends Item {

    public VariantConversionTemplateItem() {
        // Stacks to 16, the same as the wand and reach templates.
        super(new Properties().stacksTo(16));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Show if disabled in config
        if (!MechTrowel.Config.isChippedConversionUpgradeEnabled()) {
            // Only the conversion config flag is checked here. The creative tab also requires
            // Chipped or Rechiseled to be loaded, but this tooltip is the same whichever of them
            // is present.
            tooltipComponents.add(Component.translatable("item.mechtrowel.upgrade.disabled").withStyle(ChatFormatting.RED));
        }
        tooltipComponents.add(Component.translatable("item.mechtrowel.variant_template.tooltip").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("item.mechtrowel.variant_template.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
