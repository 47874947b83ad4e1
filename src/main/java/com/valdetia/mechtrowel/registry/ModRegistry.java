/*
 * Creates deferred registers for items, menu types and creative tabs in the mechtrowel namespace
 * and declares holders for the trowel, four templates, two menus and one tab. init attaches the
 * registers to the mod event bus. Holders resolve only after registration, so get() is called only
 * inside suppliers and event callbacks. The mod's own tab filters the templates by config, and the
 * variant conversion template also by Chipped or Rechiseled being loaded. The trowel alone is also
 * added to the vanilla tools tab.
 */
package com.valdetia.mechtrowel.registry;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.item.ReachUpgradeTemplateItem;
import com.valdetia.mechtrowel.item.VariantConversionTemplateItem;
import com.valdetia.mechtrowel.item.WandCapacityTemplateItem;
import com.valdetia.mechtrowel.item.WandTemplateItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central registry for all MechTrowel items, menus, and tabs.
 */
public class ModRegistry {
    /**
     * The registers are private; other code reaches entries only through the public holders below.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mechtrowel");
    private static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "mechtrowel");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mechtrowel");

    // ===== ITEMS =====
    public static final DeferredHolder<Item, MechTrowelItem> MECH_TROWEL = ITEMS.register("mech_trowel",
            () -> new MechTrowelItem(new Item.Properties().stacksTo(1)));

    /**
     * A constructor reference works because each template item takes no arguments and sets its own
     * stack size.
     */
    public static final DeferredHolder<Item, WandTemplateItem> WAND_TEMPLATE = ITEMS.register("wand_template",
            WandTemplateItem::new);

    public static final DeferredHolder<Item, WandCapacityTemplateItem> WAND_CAPACITY_TEMPLATE = ITEMS.register("wand_capacity_template",
            WandCapacityTemplateItem::new);

    /**
     * The registry path variant_conversion_template differs from the holder name.
     */
    public static final DeferredHolder<Item, VariantConversionTemplateItem> VARIANT_TEMPLATE = ITEMS.register("variant_conversion_template",
            VariantConversionTemplateItem::new);

    public static final DeferredHolder<Item, ReachUpgradeTemplateItem> REACH_UPGRADE_TEMPLATE = ITEMS.register("reach_upgrade_template",
            ReachUpgradeTemplateItem::new);

    // ===== MENUS =====
    public static final DeferredHolder<MenuType<?>, MenuType<PaletteMenu>> PALETTE_MENU =
            MENU_TYPES.register("palette_menu", () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                // Check if slot data was provided in extra buffer
                if (data.readableBytes() >= 4) {
                    // Reads a 4-byte slot index from the extra data; the readableBytes check above
                    // keeps a shorter buffer from being read past its end.
                    int slot = data.readInt();
                    ItemStack trowelStack = inv.player.getInventory().getItem(slot);
                            MechTrowel.LOGGER.debug("Creating PaletteMenu from slot {} - Item: {}", slot, trowelStack.getItem().getDescriptionId());
                    return new PaletteMenu(windowId, inv, trowelStack);
                } else {
                    // Reached when the extra buffer holds fewer than 4 bytes, for example when it
                    // is empty, so the menu uses whatever is in the main hand.
                    MechTrowel.LOGGER.debug("Creating PaletteMenu from main hand");
                    // Fallback to main hand
                    return new PaletteMenu(windowId, inv, inv.player.getMainHandItem());
                }
            }));

    /**
     * GradientMenu::new fits the (windowId, inventory, buffer) factory shape directly, so no
     * custom lambda is needed.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GradientMenu>> GRADIENT_MENU_TYPE =
            MENU_TYPES.register("gradient_menu", () -> IMenuTypeExtension.create(GradientMenu::new));

    // ===== CREATIVE TABS =====
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MECHTROWEL_TAB = CREATIVE_MODE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mechtrowel.main"))
                    .icon(() -> new ItemStack(MECH_TROWEL.get()))
                    .displayItems((parameters, output) -> {
                        // The trowel is always listed; each template below depends on checks run
                        // when the tab contents are built.
                        output.accept(MECH_TROWEL.get());

                        // Global config controls - if a feature is globally disabled, hide its template from the tab
                        if (MechTrowel.Config.isWandUpgradeEnabled()) {
                            output.accept(WAND_TEMPLATE.get());
                        }
                        if (MechTrowel.Config.isWandCapacityUpgradeEnabled()) {
                            output.accept(WAND_CAPACITY_TEMPLATE.get());
                        }

                        // Only show variant conversion template if Chipped or Rechiseled is loaded AND feature is enabled
                        if (MechTrowel.Config.isChippedConversionUpgradeEnabled() && (ChippedCompat.isChippedLoaded() || RechiseledCompat.isRechiseledLoaded())) {
                            // Both conditions must hold: with the config flag on but neither
                            // compat mod loaded, the template stays hidden.
                            output.accept(VARIANT_TEMPLATE.get());
                        }

                        if (MechTrowel.Config.isReachUpgradeEnabled()) {
                            // Config checks only control tab visibility; the item is registered
                            // either way.
                            output.accept(REACH_UPGRADE_TEMPLATE.get());
                        }

                    })
                    .build()
    );

    /**
     * Initialize and register everything.
     * Must be called during mod construction.
     */
    public static void init(IEventBus modEventBus) {
        MechTrowel.LOGGER.debug("Initializing mod registries");
        // Each register must be attached to the mod bus during construction, before registry
        // events fire, or its holders never resolve.
        ITEMS.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // A separate listener adds the trowel to the vanilla tools tab as well as the mod's own
        // tab.
        modEventBus.addListener(ModRegistry::addCreative);
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Uses == because ResourceKey instances are interned, so equal keys are the same object.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(MECH_TROWEL.get());
        }
    }

    /**
     * Get a ResourceLocation in the mod's namespace.
     */
    public static ResourceLocation modLoc(String path) {
        // Uses the same namespace string as the registers above, so ids built here match
        // registered entries.
        return ResourceLocation.fromNamespaceAndPath("mechtrowel", path);
    }
}
