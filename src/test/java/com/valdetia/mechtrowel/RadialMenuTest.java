/*
 * Tests the quick palette menu with simulated key, mouse and scroll input on the client host, then
 * reads the result from the server player's held trowel. Holding Left Alt opens RadialMenuScreen.
 * Where the pointer is when Alt is released picks a palette, a click below the ring toggles
 * capacity, and the scroll wheel cycles palettes. Each test adds a second palette so there are two
 * choices in the ring.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdetia.mechtrowel.client.RadialMenuScreen;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J12 and J29: the quick palette menu, open while Left Alt is held. */
class RadialMenuTest extends GameTestBase {

    @Test
    void releasingAltOverTheSecondPaletteMakesItActive() {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        // A second palette is added so the ring has two segments and there is a palette to switch
        // to.
        data.addPalette(new PaletteData("Second"));
        data.save(trowel);

        host.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        Screen screen = assertInstanceOf(RadialMenuScreen.class, host.minecraft.screen);
        // The menu must not pause the game, or ticks would stop while Alt is held.
        assertFalse(screen.isPauseScreen());
        // Two palettes: the first at the top of the ring, the second at the bottom
        host.moveMouse(screen.width / 2.0, screen.height / 2.0 + 60);
        host.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        // The server-side stack is read only after a tick, once the release has been handled.
        host.tick();
        assertNull(host.minecraft.screen);
        assertEquals("Second", TrowelData.getOrCreate(host.serverPlayer.getMainHandItem()).getActivePalette().getName());
    }

    @Test
    void clickingTheCapacityEntryTurnsCapacityOffAndTheWheelCyclesPalettes() {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.addPalette(new PaletteData("Second"));
        // Marking the capacity upgrade as applied is what this test relies on to give the menu a
        // capacity entry to click.
        data.setCapacityUpgraded(true);
        data.save(trowel);

        host.pressKey(GLFW.GLFW_KEY_LEFT_ALT);
        Screen screen = host.minecraft.screen;
        // The capacity toggle sits left of centre below the ring
        host.click(screen.width / 2.0 - 42, screen.height / 2.0 + 96, 0);
        host.tick();
        assertFalse(TrowelData.getOrCreate(host.serverPlayer.getMainHandItem()).isCapacityActive());
        // The message is compared as English text, so this check depends on the English language
        // file.
        assertEquals("Wand Capacity (128 blocks): OFF", lastActionBar(host.serverPlayer));
        // One notch of scroll moves from the first palette to "Second", the only other one.
        host.scroll(-1);
        host.tick();
        assertEquals("Second", TrowelData.getOrCreate(host.serverPlayer.getMainHandItem()).getActivePalette().getName());
        host.releaseKey(GLFW.GLFW_KEY_LEFT_ALT);
        // Releasing Alt closes the menu without a tick.
        assertNull(host.minecraft.screen);
    }
}
