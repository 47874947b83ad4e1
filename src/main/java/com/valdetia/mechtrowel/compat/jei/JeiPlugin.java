package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.registry.ModRegistry;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI (Just Enough Items) plugin for MechTrowel
 * Handles ghost ingredient drag-and-drop from JEI to palette selector
 */
@mezz.jei.api.JeiPlugin
public class JeiPlugin implements IModPlugin {
    
    @Override
    public ResourceLocation getPluginUid() {
        // JEI identifies this plugin by this id, so it has to stay unique and keep the same value.
        return ResourceLocation.fromNamespaceAndPath("mechtrowel", "jei_plugin");
    }
    
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Only register if JEI is loaded
        if (!JeiCompat.isJeiLoaded()) {
            return;
        }
        
        try {
            // Register ghost ingredient handler using separate adapter class
            JeiGhostIngredientHandlerAdapter adapter = new JeiGhostIngredientHandlerAdapter();
            // Ghost drops are offered only while a PaletteScreen is open. The adapter decides
            // which targets accept the dragged ingredient.
            registration.addGhostIngredientHandler(PaletteScreen.class, adapter);
            
            MechTrowel.LOGGER.info("Successfully registered JEI ghost ingredient handler for PaletteScreen");
        } catch (Exception e) {
            // Logging instead of rethrowing means a failed registration does not abort JEI's
            // plugin loading. The palette then simply has no drag-and-drop.
            MechTrowel.LOGGER.error("Error registering JEI handlers: " + e.getMessage(), e);
        }
    }
    
    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Only act if JEI is loaded
        if (!JeiCompat.isJeiLoaded()) {
            return;
        }
        
        try {
            // The upgrade flags are read once, when JEI hands over its runtime. Config changes
            // made after that are not reflected here.
            IIngredientManager ingredientManager = jeiRuntime.getIngredientManager();
            
            // Hide wand upgrade template from JEI if disabled (item filtering)
            if (!MechTrowel.Config.isWandUpgradeEnabled()) {
                // This only removes the entry from JEI's ingredient list. The API takes a
                // collection, so the template is wrapped as a single stack.
                ingredientManager.removeIngredientsAtRuntime(
                    VanillaTypes.ITEM_STACK,
                    List.of(new ItemStack(ModRegistry.WAND_TEMPLATE.get()))
                );
                MechTrowel.LOGGER.info("Hid wand template item from JEI (wandUpgradeEnabled=false)");
            }
            
            // Hide wand capacity upgrade template from JEI if disabled (item filtering)
            if (!MechTrowel.Config.isWandCapacityUpgradeEnabled()) {
                ingredientManager.removeIngredientsAtRuntime(
                    VanillaTypes.ITEM_STACK,
                    List.of(new ItemStack(ModRegistry.WAND_CAPACITY_TEMPLATE.get()))
                );
                MechTrowel.LOGGER.info("Hid wand capacity template item from JEI (wandCapacityUpgradeEnabled=false)");
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error hiding items in JEI: " + e.getMessage(), e);
        }
    }
}
