/*
 * Presses the trowel's key bindings through the host's keyboard and checks the server-side trowel
 * and the action-bar reply. Each key is tapped, held across one tick and released across another,
 * so the client tick sees the press and passes it to the server. serverData reads the main-hand
 * trowel, or the off-hand one when the main hand is empty. Tests that edit the config file or
 * rebind a key restore them in finally blocks, so later tests start from the defaults.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.valdetia.mechtrowel.client.KeyBindings;
import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J10, J11, V and J13: the trowel's keys, read on the client tick and sent to the server. */
class KeysTest extends GameTestBase {

    /** A key pressed for one tick and released, as a player taps it. */
    private void tap(int key) {
        // The tick while the key is down is where the binding is read; the tick after release lets
        // the server's reply arrive.
        host.pressKey(key);
        host.tick();
        host.releaseKey(key);
        host.tick();
    }

    private TrowelData serverData() {
        // An empty main hand falls back to the off hand, matching the test that moves the trowel
        // there.
        ItemStack held = host.serverPlayer.getMainHandItem().isEmpty() ? host.serverPlayer.getOffhandItem() : host.serverPlayer.getMainHandItem();
        return TrowelData.getOrCreate(held);
    }

    @Test
    void rCyclesTheBuildModeWithWandOnlyWhenEnabled() {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        // With the wand enabled, three taps from a new trowel go Palette, Wand, Quick.
        data.setWandEnabled(true);
        data.save(trowel);
        for (String mode : new String[] {"Palette", "Wand", "Quick"}) {
            tap(GLFW.GLFW_KEY_R);
            assertEquals(mode, serverData().getBuildingMode().getDisplayName());
            assertEquals("Trowel Mode: " + mode, lastActionBar(host.serverPlayer));
        }

        // A new trowel without the wand ends on Quick after two taps, so Wand is skipped in its
        // cycle.
        giveTrowel();
        tap(GLFW.GLFW_KEY_R);
        tap(GLFW.GLFW_KEY_R);
        assertEquals(TrowelData.BuildingMode.QUICK, serverData().getBuildingMode());
    }

    @Test
    void gOpensThePaletteScreenForTheTrowelInEitherHand() {
        ItemStack trowel = giveTrowel();
        tap(GLFW.GLFW_KEY_G);
        assertInstanceOf(PaletteScreen.class, host.minecraft.screen);
        // The server menu holds the very stack given, not a copy.
        assertSame(trowel, ((PaletteMenu) host.serverPlayer.containerMenu).getTrowelStack());
        host.player.closeContainer();
        host.tick();

        host.serverPlayer.getInventory().clearContent();
        ItemStack offHand = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(offHand);
        data.addPalette(new PaletteData("Off"));
        // Making index 1 active lets the client menu's "Off" palette show that this trowel's data
        // was sent.
        data.setActivePaletteIndex(1);
        data.save(offHand);
        host.serverPlayer.getInventory().setItem(0, ItemStack.EMPTY);
        // giveTrowel wrote slot 0, which is emptied, and the trowel is moved to the off-hand slot.
        host.serverPlayer.getInventory().setItem(Inventory.SLOT_OFFHAND, offHand);
        tap(GLFW.GLFW_KEY_G);
        assertInstanceOf(PaletteScreen.class, host.minecraft.screen);
        assertSame(offHand, ((PaletteMenu) host.serverPlayer.containerMenu).getTrowelStack());
        assertEquals("Off", ((PaletteMenu) host.player.containerMenu).getTrowelData().getActivePalette().getName());

        // The palette screen's gradient button opens the gradient screen for the same off-hand trowel
        AbstractWidget gradient = host.minecraft.screen.children().stream().filter(w -> w instanceof AbstractWidget a
                && a.getMessage().getString().equals("Gradient")).map(w -> (AbstractWidget) w).findFirst().orElseThrow();
        // Clicks 2 px inside the button's top-left corner.
        host.click(gradient.getX() + 2, gradient.getY() + 2, 0);
        // The tick lets the server switch the menu before the checks.
        host.tick();
        assertInstanceOf(GradientScreen.class, host.minecraft.screen);
        // Both sides' menus stay valid with the trowel in the off hand.
        assertTrue(host.serverPlayer.containerMenu.stillValid(host.serverPlayer));
        assertTrue(host.player.containerMenu.stillValid(host.player));
        assertInstanceOf(GradientMenu.class, host.player.containerMenu);
    }

    @Test
    void vTogglesReplaceModeOnlyWhileTheConfigAllowsIt() throws Exception {
        giveTrowel();
        tap(GLFW.GLFW_KEY_V);
        assertTrue(serverData().isReplaceMode());
        assertEquals("Replace Mode: ON", lastActionBar(host.serverPlayer));

        // Relative to the working directory the host runs in.
        Path common = Path.of("config", "mechtrowel-common.toml");
        String original = Files.readString(common);
        try {
            // The setting is flipped in the file text and then reloaded, so the running config
            // picks it up.
            Files.writeString(common, original.replace("replaceModeEnabled = true", "replaceModeEnabled = false"));
            host.reloadConfigs();
            tap(GLFW.GLFW_KEY_V);
            // Replace mode is still on after the tap: with the option off, V does not toggle it
            // back.
            assertTrue(serverData().isReplaceMode());
        } finally {
            Files.writeString(common, original);
            host.reloadConfigs();
        }
    }

    @Test
    void theVariantKeyOnceBoundTogglesAutoConversionOnlyWithTheUpgrade() {
        // The variant binding is bound to C for this test and unbound again in finally.
        KeyBindings.TOGGLE_CHIPPED.get().setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_C));
        try {
            giveTrowel();
            tap(GLFW.GLFW_KEY_C);
            // On a trowel without the upgrade the flag reads active after the tap, and no
            // action-bar message is sent.
            assertTrue(serverData().isChippedConversionActive());
            assertNull(lastActionBar(host.serverPlayer));

            ItemStack upgraded = giveTrowel();
            TrowelData data = TrowelData.getOrCreate(upgraded);
            // With the upgrade enabled, one tap turns the flag off and the reply ends in "OFF".
            data.setChippedConversionEnabled(true);
            data.save(upgraded);
            tap(GLFW.GLFW_KEY_C);
            assertFalse(serverData().isChippedConversionActive());
            assertTrue(lastActionBar(host.serverPlayer).endsWith("OFF"));
        } finally {
            KeyBindings.TOGGLE_CHIPPED.get().setKey(InputConstants.UNKNOWN);
        }
    }
}
