/*
 * Checks that loading the mod registered its items, menu screens, network payloads, key mappings,
 * client command, extra models and event subscriber. It also checks that edits to the common
 * config file take effect on reload. The config test rewrites the TOML file in place, reloads it,
 * and checks durability and the replace blacklist through ReplaceSystem. It restores the file in a
 * finally block and then confirms durability is back to 0.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.ReplaceSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PayloadDispatcher;

import org.junit.jupiter.api.Test;

class LoadTest extends GameTestBase {

    @Test
    void loadingRegistersEverythingTheModSetsUp() {
        // Each item name doubles as the failure message.
        for (String item : List.of("mech_trowel", "wand_template", "wand_capacity_template", "variant_conversion_template", "reach_upgrade_template")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("mechtrowel", item)), item);
        }
        // A null entry means no screen factory was registered for the menu type.
        assertNotNull(host.menuScreens.get(ModRegistry.PALETTE_MENU.get()));
        assertNotNull(host.menuScreens.get(ModRegistry.GRADIENT_MENU_TYPE.get()));
        assertTrue(PayloadDispatcher.registeredIds().containsAll(Set.of(
                ResourceLocation.fromNamespaceAndPath("mechtrowel", "trowel_packet"),
                ResourceLocation.fromNamespaceAndPath("mechtrowel", "gradient_update"),
                ResourceLocation.fromNamespaceAndPath("mechtrowel", "gradient_milestone"))));
        // The list is compared in order, so the key mappings must be registered in exactly this
        // order.
        assertEquals(List.of("key.mechtrowel.open_palette", "key.mechtrowel.toggle_build_mode", "key.mechtrowel.toggle_replace",
                "key.mechtrowel.open_radial_menu", "key.mechtrowel.toggle_chipped"), host.keyMappings.stream().map(KeyMapping::getName).toList());
        assertNotNull(host.clientCommands.getRoot().getChild("mechtrowel"));
        assertEquals(4, host.additionalModels.size());
        assertTrue(host.eventSubscribers.stream().anyMatch(c -> c.getSimpleName().equals("WireframeRenderer")));
    }

    @Test
    void anEditedConfigFileIsWhatTheConfigReturns() throws Exception {
        Path common = Path.of("config", "mechtrowel-common.toml");
        String original = Files.readString(common);
        // Precondition: the file on disk has durability 0, which the text replacement below
        // depends on.
        assertTrue(original.contains("trowelDurability = 0"));
        try {
            // The blacklist's end_portal entry is swapped for stone_bricks, so stone bricks become
            // unreplaceable while dirt stays replaceable.
            Files.writeString(common, original.replace("trowelDurability = 0", "trowelDurability = 250")
                    .replace("\"minecraft:end_portal\"", "\"minecraft:stone_bricks\""));
            host.reloadConfigs();
            assertEquals(250, MechTrowel.Config.getTrowelDurability());
            assertFalse(canReplace(Blocks.STONE_BRICKS));
            assertTrue(canReplace(Blocks.DIRT));
            // Edited again: the replace blacklist takes effect at the reload, not when its cache runs out
            Files.writeString(common, original.replace("\"minecraft:end_portal\"", "\"minecraft:dirt\""));
            host.reloadConfigs();
            assertTrue(canReplace(Blocks.STONE_BRICKS));
            assertFalse(canReplace(Blocks.DIRT));
        } finally {
            Files.writeString(common, original);
            host.reloadConfigs();
        }
        // Checked after the restore and reload.
        assertEquals(0, MechTrowel.Config.getTrowelDurability());
    }

    private boolean canReplace(Block block) {
        // Each call overwrites origin with the block, so canReplaceBlock reads a real placed
        // state.
        host.serverLevel.setBlockAndUpdate(origin, block.defaultBlockState());
        return ReplaceSystem.canReplaceBlock(host.serverLevel, origin, host.serverLevel.getBlockState(origin), host.serverPlayer);
    }
}
