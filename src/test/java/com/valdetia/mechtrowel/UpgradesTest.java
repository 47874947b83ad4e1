/*
 * Tests the smithing upgrades, the reach bonus, the tooltips and the creative tabs by going
 * through real game paths: a SmithingMenu filled by quick-move clicks, player ticks, tooltip
 * building and tab building. putInSmithingTable opens the table, moves two inventory stacks in,
 * ticks once and copies the result, and takeResult then shift-clicks that result out and closes
 * the table. withSwitchOff edits mechtrowel-common.toml on disk, reloads the configs, runs the
 * body and restores the file in a finally block. Since the config file is shared by every test,
 * that restore keeps later tests at their usual settings.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.registry.ModRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.Test;

/** J24 smithing upgrades, J25 reach, J26 tooltips, J27 creative tabs. */
class UpgradesTest extends GameTestBase {

    @Test
    void smithingTableGivesTheWandAndThenTheCapacityUpgrade() {
        // putInSmithingTable(0, 1) below relies on giveTrowel putting the trowel in inventory slot
        // 0.
        giveTrowel();
        host.serverPlayer.getInventory().setItem(1, new ItemStack(ModRegistry.WAND_CAPACITY_TEMPLATE.get()));
        host.serverPlayer.getInventory().setItem(2, new ItemStack(ModRegistry.WAND_TEMPLATE.get()));

        // The capacity template needs the wand first: the recipe's result stays a plain trowel
        ItemStack shown = putInSmithingTable(0, 1);
        assertTrue(shown.getItem() instanceof MechTrowelItem);
        assertFalse(TrowelData.getOrCreate(shown).isCapacityUpgraded());
        // Closing the smithing table returns its inputs to the inventory, so their slots are
        // looked up again with slotOf afterwards.
        host.player.closeContainer();

        ItemStack wand = takeResult(putInSmithingTable(slotOf(ModRegistry.MECH_TROWEL.get()), slotOf(ModRegistry.WAND_TEMPLATE.get())));
        assertTrue(TrowelData.getOrCreate(wand).isWandEnabled());
        // Taking the result uses up the template.
        assertEquals(0, count(ModRegistry.WAND_TEMPLATE.get()));

        ItemStack capacity = takeResult(putInSmithingTable(slotOf(ModRegistry.MECH_TROWEL.get()), slotOf(ModRegistry.WAND_CAPACITY_TEMPLATE.get())));
        TrowelData data = TrowelData.getOrCreate(capacity);
        assertTrue(data.isWandEnabled() && data.isCapacityUpgraded());
        // The capacity result replaces the wand trowel rather than adding a second trowel.
        assertEquals(1, count(ModRegistry.MECH_TROWEL.get()));
    }

    @Test
    void theSwitchOffLeavesTheSmithingTableWithoutAResult() throws IOException {
        giveTrowel();
        host.serverPlayer.getInventory().setItem(1, new ItemStack(ModRegistry.WAND_TEMPLATE.get()));
        // With the wand upgrade switched off, the same two inputs that give a result elsewhere
        // leave the result slot empty.
        withSwitchOff("wandUpgradeEnabled", () -> assertTrue(putInSmithingTable(0, 1).isEmpty()));
    }

    @Test
    void holdingTheReachTrowelAddsTheBonusUntilItIsPutAway() {
        giveTrowel();
        host.serverPlayer.getInventory().setItem(1, new ItemStack(ModRegistry.REACH_UPGRADE_TEMPLATE.get()));
        // The reach-upgraded trowel is found by item after takeResult, and it must be in the
        // hotbar so select can make it the held item.
        int slot = slotOf(takeResult(putInSmithingTable(0, 1)).getItem());
        assertTrue(slot < 9);
        double base = host.serverPlayer.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);

        // The bonus is added only once a tick has run with the trowel held.
        select(slot);
        host.tick();
        assertEquals(base + MechTrowel.Config.getReachUpgradeBonus(), host.serverPlayer.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));

        // Respawned with the inventory kept: the new player entity, holding the same trowel, gets the bonus too
        ServerPlayer respawned = new ServerPlayer(host.server, host.serverLevel, host.serverPlayer.getName().getString());
        respawned.getInventory().setItem(slot, host.serverPlayer.getInventory().getItem(slot).copy());
        respawned.getInventory().selected = slot;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(respawned));
        assertEquals(base + MechTrowel.Config.getReachUpgradeBonus(), respawned.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));

        // (slot + 1) % 9 is another hotbar slot, wrapping from 8 to 0. After one tick with the
        // trowel no longer held, the range goes back to base.
        select((slot + 1) % 9);
        host.tick();
        assertEquals(base, host.serverPlayer.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));
    }

    @Test
    void tooltipsShowTheTrowelStateAndADisabledTemplate() throws IOException {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        // Renames the active palette and sets the mode, wand and reach flags so each one shows up
        // as its own tooltip line.
        data.getActivePalette().setName("Stone Walls");
        data.setBuildingMode(TrowelData.BuildingMode.BUILDER);
        data.setWandEnabled(true);
        data.setReachUpgraded(true);
        data.setReachActive(false);
        data.save(trowel);

        List<String> lines = tooltip(trowel);
        assertEquals("Mech Trowel", lines.get(0));
        // The BUILDER mode shows as "Mode: Palette". The reach upgrade is applied but inactive, so
        // it shows with a cross and "(off)" rather than a check mark.
        assertTrue(lines.containsAll(List.of("Mode: Palette", "Palette: Stone Walls", "Upgrades:", "\u2713 Wand mode", "\u2717 Extended reach (off)")), lines.toString());

        ItemStack template = new ItemStack(ModRegistry.WAND_TEMPLATE.get());
        assertFalse(tooltip(template).contains("Disabled in the config"));
        // With the switch off, the whole tooltip is compared line by line, so the order of the
        // four lines matters.
        withSwitchOff("wandUpgradeEnabled", () -> assertEquals(
                List.of("Wand Upgrade Template", "Disabled in the config", "Unlocks wand mode: fills a connected surface in one click",
                        "Smithing table: Mech Trowel + this template"), tooltip(template)));
    }

    @Test
    void theModTabFollowsTheSwitchesAndTheTrowelIsInToolsAndUtilities() throws IOException {
        host.buildCreativeTabs();
        // The mod tab must list exactly these five items in this order.
        assertEquals(List.of(ModRegistry.MECH_TROWEL.get(), ModRegistry.WAND_TEMPLATE.get(), ModRegistry.WAND_CAPACITY_TEMPLATE.get(),
                ModRegistry.VARIANT_TEMPLATE.get(), ModRegistry.REACH_UPGRADE_TEMPLATE.get()), tabItems(mainTab()));
        assertEquals("Mech Trowel", mainTab().getDisplayName().getString());
        // The trowel also appears in the game's own tools and utilities tab.
        assertTrue(tabItems(BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.TOOLS_AND_UTILITIES.location()))
                .contains(ModRegistry.MECH_TROWEL.get()));

        withSwitchOff("reachUpgradeEnabled", () -> {
            // Tabs are rebuilt inside the block so their contents reflect the reach switch being
            // off.
            host.buildCreativeTabs();
            assertFalse(tabItems(mainTab()).contains(ModRegistry.REACH_UPGRADE_TEMPLATE.get()));
        });
        // Tabs are rebuilt again after the file is restored so later tests see the full tab.
        host.buildCreativeTabs();
    }

    // ===== helpers =====

    /** Opens a smithing table, shift-clicks the two inventory stacks into it and ticks until the upgrade handler has run. */
    private ItemStack putInSmithingTable(int trowelSlot, int templateSlot) {
        // A plain SmithingMenu is opened through openMenu, as a smithing table block would open
        // it.
        host.serverPlayer.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.upgrade");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
                return new SmithingMenu(containerId, inventory);
            }
        });
        // Both stacks are quick-moved in from their menu slots, so which input slot each one lands
        // in is left to the menu.
        shiftClick(menuSlotOf(trowelSlot));
        shiftClick(menuSlotOf(templateSlot));
        host.tick(); // the result is taken on the next tick, as a player can
        // The result is copied so later changes to the slot, such as taking the result, leave the
        // returned stack unchanged.
        return host.player.containerMenu.getSlot(SmithingMenu.RESULT_SLOT).getItem().copy();
    }

    /** Shift-clicks the shown result into the inventory, closes the table and returns the trowel taken. */
    private ItemStack takeResult(ItemStack shown) {
        // An empty result fails here, before any click, rather than after a shift-click that would
        // do nothing.
        assertFalse(shown.isEmpty());
        shiftClick(SmithingMenu.RESULT_SLOT);
        host.player.closeContainer();
        // The taken stack is found as the first inventory slot holding that item and must match
        // the shown result in item, count and components.
        ItemStack taken = host.serverPlayer.getInventory().getItem(slotOf(shown.getItem()));
        assertTrue(ItemStack.matches(shown, taken));
        return taken;
    }

    private void shiftClick(int menuSlot) {
        // The click goes through the client game mode with button 0 and QUICK_MOVE, as a player's
        // shift-click would.
        host.minecraft.gameMode.handleInventoryMouseClick(host.player.containerMenu.containerId, menuSlot, 0, ClickType.QUICK_MOVE, host.player);
    }

    /** The smithing menu's slot for an inventory slot: the main inventory comes first, then the hotbar. */
    private static int menuSlotOf(int inventorySlot) {
        // The inventory slots come right after the result slot: main slots 9-35 first, then hotbar
        // slots 0-8. For example, slot 0 maps to RESULT_SLOT + 28 and slot 9 maps to RESULT_SLOT +
        // 1.
        return SmithingMenu.RESULT_SLOT + 1 + (inventorySlot < 9 ? 27 + inventorySlot : inventorySlot - 9);
    }

    private static int slotOf(Item item) {
        // Returns the first slot holding the item, or -1 if none does.
        Inventory inventory = host.serverPlayer.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(item)) {
                return i;
            }
        }
        return -1;
    }

    private static int count(Item item) {
        Inventory inventory = host.serverPlayer.getInventory();
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            total += inventory.getItem(i).is(item) ? inventory.getItem(i).getCount() : 0;
        }
        return total;
    }

    private static void select(int hotbarSlot) {
        // Both the server and client inventories are switched so each side agrees on which item is
        // held.
        host.serverPlayer.getInventory().selected = hotbarSlot;
        host.player.getInventory().selected = hotbarSlot;
    }

    /** The tooltip as the game builds it when the player hovers the stack. */
    private static List<String> tooltip(ItemStack stack) {
        // Uses the client level and client player with the non-advanced flag, which gives the
        // tooltip a player normally sees.
        return stack.getTooltipLines(Item.TooltipContext.of(host.clientLevel), host.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    private static CreativeModeTab mainTab() {
        // Looks up the mod's tab in the creative tab registry by the id mechtrowel:main.
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("mechtrowel", "main"));
    }

    private static List<ItemLike> tabItems(CreativeModeTab tab) {
        // The display items are kept in order and mapped to their items, so the comparison ignores
        // counts and components.
        return tab.getDisplayItems().stream().map(stack -> (ItemLike) stack.getItem()).toList();
    }

    /** Runs {@code body} with the config switch set to false in mechtrowel-common.toml (reloaded as FML does), then restores it. */
    private static void withSwitchOff(String setting, Runnable body) throws IOException {
        Path common = Path.of("config", "mechtrowel-common.toml");
        String original = Files.readString(common);
        // Every "<setting> = true" line is turned to false.
        String edited = original.replace(setting + " = true", setting + " = false");
        // If the text was not found, the file is unchanged and the test fails here instead of
        // running the body with the switch still on.
        assertNotEquals(original, edited);
        try {
            Files.writeString(common, edited);
            host.reloadConfigs();
            body.run();
        } finally {
            Files.writeString(common, original);
            host.reloadConfigs();
        }
    }
}
