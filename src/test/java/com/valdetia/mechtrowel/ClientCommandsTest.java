/*
 * Runs the mod's export and import chat commands through the host's client command dispatcher,
 * exactly as typed, and checks the clipboard, the chat log and the server-side trowel. Export
 * encodes a palette with PaletteCodec onto the clipboard. Import decodes a code given as an
 * argument, or the clipboard's text when none is given. Each import is followed by a tick before
 * the trowel is read back. Feedback is checked through the newest displayed chat message, which
 * relies on the message lists the base class clears before each test.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.PaletteCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J22 and J23: the /mechtrowel export and import client commands, typed as a player types them. */
class ClientCommandsTest extends GameTestBase {

    /** A trowel holding "Default" and "Red Roof" (bricks), the first one active. */
    private ItemStack giveTrowelWithRoof() {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        PaletteData roof = new PaletteData("Red Roof");
        // Bricks become this palette's only entry, which the export check later reads back as
        // block 0.
        roof.getBlocks().add(new PaletteData.WeightedBlock(Blocks.BRICKS.defaultBlockState(), 100, false, 0));
        data.addPalette(roof);
        // Edits to TrowelData reach the stack only through save, so without this the commands
        // would not see the added palette.
        data.save(trowel);
        return trowel;
    }

    private String lastChat(Player player) {
        // The newest message is the list's last element; an empty list would throw, so call this
        // only after a command has replied.
        return player.getDisplayedMessages().get(player.getDisplayedMessages().size() - 1).message().getString();
    }

    private String clipboard() {
        return host.minecraft.keyboardHandler.getClipboard();
    }

    @Test
    void exportPutsTheActiveOrTheNamedPalettesCodeOnTheClipboard() {
        giveTrowelWithRoof();
        // A return of 1 marks success; with no name, export takes the active palette, Default
        // here.
        assertEquals(1, host.runCommand("mechtrowel export"));
        assertEquals("Default", PaletteCodec.decode(clipboard()).getName());
        assertEquals(Component.translatable("message.mechtrowel.palette_exported", "Default").getString(), lastChat(host.player));

        // The lower-case "red roof" still finds "Red Roof", so the name lookup ignores case.
        assertEquals(1, host.runCommand("mechtrowel export red roof"));
        PaletteData exported = PaletteCodec.decode(clipboard());
        assertEquals("Red Roof", exported.getName());
        assertEquals(Blocks.BRICKS, exported.getBlocks().get(0).getState().getBlock());

        // A name that matches no palette returns 0, and the checks below show the clipboard still
        // holds the previous code.
        assertEquals(0, host.runCommand("mechtrowel export Attic"));
        assertEquals("Palette 'Attic' not found", lastChat(host.player));
        assertEquals("Red Roof", PaletteCodec.decode(clipboard()).getName());
    }

    @Test
    void importAddsThePaletteOnTheServerFromACodeOrTheClipboard() {
        // Index 1 is the "Red Roof" palette of a first trowel; giveTrowel then puts a new trowel
        // in slot 0, so the import lands on a trowel holding only Default.
        String code = PaletteCodec.encode(TrowelData.getOrCreate(giveTrowelWithRoof()).getPalettes().get(1));
        ItemStack trowel = giveTrowel();

        assertEquals(1, host.runCommand("mechtrowel import " + code));
        // The tick lets the server apply the import before the trowel is read.
        host.tick();
        TrowelData data = TrowelData.getOrCreate(trowel);
        assertEquals("Red Roof (Imported)", data.getActivePalette().getName());
        assertEquals(Blocks.BRICKS, data.getActivePalette().getBlocks().get(0).getState().getBlock());

        host.minecraft.keyboardHandler.setClipboard(code);
        // With no argument the code comes from the clipboard; importing the same code again adds
        // another copy, giving three palettes with the newest, index 2, active.
        assertEquals(1, host.runCommand("mechtrowel import"));
        host.tick();
        data = TrowelData.getOrCreate(trowel);
        assertEquals(3, data.getPalettes().size());
        assertEquals(2, data.getActivePaletteIndex());

        // A code with the right prefix but an undecodable body returns 0 and leaves the palette
        // count unchanged.
        assertEquals(0, host.runCommand("mechtrowel import MT:not a palette"));
        host.tick();
        assertEquals(Component.translatable("message.mechtrowel.palette_import_failed").getString(), lastChat(host.player));
        assertEquals(3, TrowelData.getOrCreate(trowel).getPalettes().size());
    }
}
