package com.valdetia.mechtrowel;

import com.valdetia.mechtrowel.client.KeyBindings;
import com.valdetia.mechtrowel.client.render.TrowelItemRenderer;
import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.compat.jei.JeiCompat;
import com.valdetia.mechtrowel.events.TooltipEventHandler;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.network.ModNetwork;
import com.valdetia.mechtrowel.registry.ModConditions;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.ReplaceSystem;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Main entry point for the MechTrowel mod.
 *
 * <p>This mod provides the "Mech Trowel", a building tool. Features include
 * palette management, various building modes, and upgrade items.
 */
@Mod(MechTrowel.MOD_ID)
public class MechTrowel {

    /**
     * The mod ID. Used for namespacing all registered objects.
     */
    public static final String MOD_ID = "mechtrowel";

    /**
     * Logger for this mod. Use for debugging and error reporting.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Constructs the mod instance and registers all mod components.
     *
     * @param modEventBus the mod-specific event bus for registration events
     * @param modContainer the mod container for config registration
     */
    public MechTrowel(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing MechTrowel mod");

        // Register configs
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // This listener runs on every reload of either config, the client one included, and drops
        // whatever ReplaceSystem has cached. That way edits such as blacklist changes apply
        // without a restart.
        modEventBus.addListener((ModConfigEvent.Reloading event) -> ReplaceSystem.clearCache());

        // Register deferred registries
        ModRegistry.init(modEventBus);

        // Register conditions
        ModConditions.register(modEventBus);

        // Register networking
        ModNetwork.init();
        // Payload types are registered when the mod bus posts the payload registration event, not
        // during construction.
        modEventBus.addListener(ModNetwork::registerPayloads);

        // Register client-only stuff
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::onRegisterKeyMappings);
            modEventBus.addListener(this::onClientSetup);
            modEventBus.addListener(this::onRegisterMenuScreens);

            // Register additional model parts for Mech Trowel
            modEventBus.addListener(this::onRegisterAdditionalModels);
        }

        // Initialize JEI compatibility
        JeiCompat.init();
    }

    /**
     * Registers key mappings on the client.
     */
    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        LOGGER.debug("Registering key mappings");
        KeyBindings.register(event);
    }

    /**
     * Performs client-side initialization.
     */
    private void onClientSetup(FMLClientSetupEvent event) {
        LOGGER.info("Initializing MechTrowel client");

        // Register client event handlers
        NeoForge.EVENT_BUS.register(TooltipEventHandler.class);
    }

    /**
     * Registers menu screens.
     */
    private void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Menu types are deferred holders. get() is valid here because registration has finished
        // before screens are registered.
        event.register(ModRegistry.PALETTE_MENU.get(),
                (menu, inventory, title) -> new PaletteScreen(menu, inventory, title));
        event.register(ModRegistry.GRADIENT_MENU_TYPE.get(),
                (menu, inventory, title) -> new GradientScreen(menu, inventory, title));
    }

    /**
     * Registers additional model parts for the Mech Trowel.
     */
    private void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Models that no block or item references must be registered here to be loaded and baked.
        // Otherwise TrowelItemRenderer could not look them up.
        event.register(TrowelItemRenderer.TROWEL_2D_MODEL);
        event.register(TrowelItemRenderer.TROWEL_HANDLE_MODEL);
        event.register(TrowelItemRenderer.TROWEL_BLADE_MODEL);
        event.register(TrowelItemRenderer.TROWEL_COG_MODEL);
        LOGGER.debug("Registered additional model parts for Mech Trowel");
    }

    /**
     * Common configuration.
     *
     * <p>These settings affect game balance.
     */
    public static class Config {

        /**
         * Static initializers run in textual order. The builder must come before every define, and
         * each define becomes a config key in the order written here.
         */
        private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

        /**
         * 0 is the lower bound and means the trowel takes no durability damage.
         */
        private static final ModConfigSpec.IntValue TROWEL_DURABILITY = BUILDER
                .comment("Durability of the Mech Trowel (0 = infinite/no durability)")
                .defineInRange("trowelDurability", 0, 0, 10000);

        private static final ModConfigSpec.IntValue SINGLE_PLACE_DURABILITY_COST = BUILDER
                .comment("Durability cost per single block placement")
                .defineInRange("singlePlaceDurabilityCost", 1, 1, 100);

        private static final ModConfigSpec.IntValue WAND_PLACE_DURABILITY_COST = BUILDER
                .comment("Durability cost per wand mode action")
                .defineInRange("wandPlaceDurabilityCost", 8, 1, 100);

        private static final ModConfigSpec.BooleanValue REPLACE_MODE_ENABLED = BUILDER
                .comment("Enable replace mode functionality")
                .define("replaceModeEnabled", true);

        /**
         * The stored value may be any integer in range; getMaxPalettes snaps it to a multiple of
         * 7.
         */
        private static final ModConfigSpec.IntValue MAX_PALETTES = BUILDER
                .comment("Maximum number of palettes that can be stored (will be rounded to nearest multiple of 7)")
                .defineInRange("maxPalettes", 28, 7, 70);

        private static final ModConfigSpec.IntValue WAND_MAX_BLOCKS = BUILDER
                .comment("Maximum number of blocks that can be placed in one wand mode action as default")
                .defineInRange("wandMaxBlocks", 64, 1, 256);

        private static final ModConfigSpec.IntValue WAND_MAX_RANGE = BUILDER
                .comment("Maximum range from clicked block for wand mode")
                .defineInRange("wandMaxRange", 64, 2, 256);

        private static final ModConfigSpec.BooleanValue WAND_UPGRADE_ENABLED = BUILDER
                .comment("Enable wand upgrade functionality")
                .define("wandUpgradeEnabled", true);

        private static final ModConfigSpec.BooleanValue WAND_CAPACITY_UPGRADE_ENABLED = BUILDER
                .comment("Enable wand capacity upgrade functionality")
                .define("wandCapacityUpgradeEnabled", true);

        private static final ModConfigSpec.BooleanValue WAND_MODE_WITHOUT_UPGRADE = BUILDER
                .comment("Allow wand mode without requiring upgrade item (default: false)")
                .define("wandModeWithoutUpgrade", false);

        /**
         * Entries are checked only for being strings; an ID that names no block still passes.
         */
        private static final ModConfigSpec.ConfigValue<List<? extends String>> REPLACE_BLACKLIST_BLOCKS = BUILDER
                .comment("List of blocks that cannot be replaced (e.g., 'minecraft:bedrock')")
                .defineList("replaceBlacklistBlocks",
                        List.of("minecraft:bedrock", "minecraft:end_portal", "minecraft:command_block", "minecraft:barrier"),
                        obj -> obj instanceof String);

        /**
         * Entries must start with '#' to pass the element check. This keeps tag entries apart from
         * plain block IDs.
         */
        private static final ModConfigSpec.ConfigValue<List<? extends String>> REPLACE_BLACKLIST_TAGS = BUILDER
                .comment("List of block tags that cannot be replaced (e.g., '#minecraft:wither_immune')")
                .defineList("replaceBlacklistTags",
                        List.of("#minecraft:wither_immune"),
                        obj -> obj instanceof String && ((String) obj).startsWith("#"));

        private static final ModConfigSpec.BooleanValue CHIPPED_CONVERSION_UPGRADE_ENABLED = BUILDER
                .comment("Enable variant block auto-conversion upgrade functionality (Chipped, Rechiseled, etc.)")
                .define("chippedConversionUpgradeEnabled", true);

        private static final ModConfigSpec.BooleanValue REACH_UPGRADE_ENABLED = BUILDER
                .comment("Enable reach upgrade functionality")
                .define("reachUpgradeEnabled", true);

        private static final ModConfigSpec.DoubleValue REACH_UPGRADE_BONUS = BUILDER
                .comment("Additional block reach distance granted by reach upgrade")
                .defineInRange("reachUpgradeBonus", 4.0, 0.0, 16.0);

        /**
         * SPEC must be built after all defines; a value defined after this line would not belong
         * to the spec.
         */
        static final ModConfigSpec SPEC = BUILDER.build();

        // === Public accessors ===

        /**
         * Gets the durability of the Mech Trowel.
         *
         * @return the max durability (0 = infinite)
         */
        public static int getTrowelDurability() {
            return TROWEL_DURABILITY.get();
        }

        /**
         * Gets the durability cost per single placement.
         *
         * @return durability cost for single mode
         */
        public static int getSinglePlaceDurabilityCost() {
            return SINGLE_PLACE_DURABILITY_COST.get();
        }

        /**
         * Gets the durability cost per wand mode action.
         *
         * @return durability cost for wand mode
         */
        public static int getWandPlaceDurabilityCost() {
            return WAND_PLACE_DURABILITY_COST.get();
        }

        /**
         * Gets the maximum number of palettes that can be stored.
         * The value is automatically rounded to the nearest multiple of 7.
         *
         * @return maximum palette count
         */
        public static int getMaxPalettes() {
            int configValue = MAX_PALETTES.get();
            // Round to nearest multiple of 7, with min 7 and max 70
            int rounded = Math.round(configValue / 7.0f) * 7;
            // The clamp keeps the result within the same 7 to 70 bounds declared for the config
            // value.
            return Math.max(7, Math.min(70, rounded));
        }

        /**
         * Checks if replace mode is enabled.
         *
         * @return true if replace mode is available
         */
        public static boolean isReplaceModeEnabled() {
            return REPLACE_MODE_ENABLED.get();
        }

        /**
         * Gets the list of blacklisted block IDs for replacement.
         *
         * @return list of block resource locations
         */
        public static List<? extends String> getReplaceBlacklistBlocks() {
            return REPLACE_BLACKLIST_BLOCKS.get();
        }

        /**
         * Gets the list of blacklisted block tags for replacement.
         *
         * @return list of block tags (prefixed with #)
         */
        public static List<? extends String> getReplaceBlacklistTags() {
            return REPLACE_BLACKLIST_TAGS.get();
        }

        /**
         * Gets the maximum number of blocks allowed in wand mode.
         *
         * @return maximum block count
         */
        public static int getWandMaxBlocks() {
            return WAND_MAX_BLOCKS.get();
        }

        /**
         * Gets the maximum range for wand mode.
         *
         * @return maximum range from clicked block
         */
        public static int getWandMaxRange() {
            return WAND_MAX_RANGE.get();
        }

        /**
         * Checks if wand upgrade functionality is enabled.
         *
         * @return true if wand upgrades are available
         */
        public static boolean isWandUpgradeEnabled() {
            return WAND_UPGRADE_ENABLED.get();
        }

        /**
         * Checks if wand capacity upgrade functionality is enabled.
         *
         * @return true if wand capacity upgrades are available
         */
        public static boolean isWandCapacityUpgradeEnabled() {
            return WAND_CAPACITY_UPGRADE_ENABLED.get();
        }

        /**
         * Checks if wand mode can be used without the wand upgrade item.
         *
         * @return true if wand mode is available without upgrade
         */
        public static boolean isWandModeWithoutUpgrade() {
            return WAND_MODE_WITHOUT_UPGRADE.get();
        }

        /**
         * Checks if variant block auto-conversion upgrade functionality is enabled
         * (Chipped, Rechiseled, etc.).
         *
         * @return true if auto-conversion upgrades are available
         */
        public static boolean isChippedConversionUpgradeEnabled() {
            return CHIPPED_CONVERSION_UPGRADE_ENABLED.get();
        }

        /**
         * Checks if reach upgrade functionality is enabled.
         *
         * @return true if reach upgrades are available
         */
        public static boolean isReachUpgradeEnabled() {
            return REACH_UPGRADE_ENABLED.get();
        }

        /**
         * Gets the additional reach bonus granted by the reach upgrade.
         *
         * @return reach bonus in blocks
         */
        public static double getReachUpgradeBonus() {
            return REACH_UPGRADE_BONUS.get();
        }
    }

    /**
     * Client-only configuration.
     *
     * <p>These settings only affect the client's visual experience.
     */
    public static class ClientConfig {

        private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

        /**
         * This is evaluated once, when the class is first initialized, which the constructor
         * triggers by reading SPEC. It only sets the default written to a new config file; a value
         * already in the file is kept.
         */
        private static final boolean DEFAULT_3D_MODEL = ModList.get().isLoaded("create");

        private static final ModConfigSpec.BooleanValue ENABLE_3D_MODEL = BUILDER
                .comment("Enable 3D animated model for the Mech Trowel.",
                        "Defaults to true when Create mod is installed, false otherwise.")
                .define("enable3DModel", DEFAULT_3D_MODEL);

        /**
         * Built after ENABLE_3D_MODEL for the same reason as the common spec: later defines would
         * be left out.
         */
        static final ModConfigSpec SPEC = BUILDER.build();

        /**
         * Checks if 3D model rendering is enabled.
         *
         * @return true if 3D model should be used, false for flat sprite
         */
        public static boolean isEnable3DModel() {
            return ENABLE_3D_MODEL.get();
        }
    }
}
