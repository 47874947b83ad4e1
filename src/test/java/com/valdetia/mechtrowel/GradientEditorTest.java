/*
 * Drives the gradient editor with simulated clicks, typing, drags and key presses, then checks
 * what the server-side trowel stored and what was drawn. The editor is opened by sending the
 * OPEN_GRADIENT_GUI packet. Widgets are found by their visible label and clicked at their centres.
 * Saving or choosing a click point closes the screen, so results are read from the server's copy
 * of the trowel in slot 0. The last test renders a frame for each colour the colour square cycles
 * through and compares the square's fill with the colour of the world preview's line box.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J21 (editing and saving a gradient) and, from the editor's side, J08 (the click-point buttons). */
class GradientEditorTest extends GameTestBase {

    /** Opens the editor for the held trowel as the palette screen's Gradient button does. */
    private GradientScreen openEditor() {
        // Palette index 0 and no payload; no tick runs before the check, so the screen must
        // already be open when the send returns.
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.OPEN_GRADIENT_GUI, 0, null));
        return assertInstanceOf(GradientScreen.class, host.minecraft.screen);
    }

    /** The nth visible widget of the open screen showing this label ("" for the colour squares). */
    private AbstractWidget widget(String label, int nth) {
        // Only visible AbstractWidgets count, in render order, so nth picks among widgets sharing
        // a label; if none is found, an AssertionError is thrown rather than null returned.
        return host.minecraft.screen.renderables.stream()
                .filter(r -> r instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).skip(nth).findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
    }

    private void click(AbstractWidget widget, int button) {
        // Width and height are halved as doubles, so a widget with an odd size is still clicked at
        // its exact centre.
        host.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, button);
    }

    private TrowelData serverTrowel() {
        // Reads the server inventory's slot 0, where giveTrowel put the trowel, so it shows what
        // the server saved, not the client's copy.
        return TrowelData.getOrCreate(host.serverPlayer.getInventory().getItem(0));
    }

    @Test
    void aSectionEditedDraggedAndSavedIsWhatTheServersTrowelHolds() {
        ItemStack trowel = giveTrowel();
        TrowelData setup = TrowelData.getOrCreate(trowel);
        setup.addPalette(new PaletteData("Roof"));
        setup.addPalette(new PaletteData("Wall"));
        setup.save(trowel);
        // The two added palettes get indexes 1 and 2; the second section starts on index 1,
        // "Roof".
        GradientScreen screen = openEditor(); // two halves to start with: Default, then Roof

        // The second section: "Wall" from its palette dropdown (third row), #FF8800 typed in the colour square's hex dialog
        AbstractWidget dropdown = widget("Roof", 0);
        click(dropdown, 0);
        // The open list's rows are taken as 20 px tall below the button, so bottom + 40 + 10 is
        // the middle of row three (palette index 2), 10 px in from the left edge.
        host.click(dropdown.getX() + 10, dropdown.getY() + dropdown.getHeight() + 2 * 20 + 10, 0);
        // Square index 1 belongs to the second section; mouse button 1, the right button, opens
        // its hex dialog.
        click(widget("", 1), 1);
        host.typeText("#ff8800");
        host.pressKey(GLFW.GLFW_KEY_ENTER);
        host.releaseKey(GLFW.GLFW_KEY_ENTER);
        // A sharp boundary between them, dragged 47 px right with shift held: 60.7 % snaps to 60 %
        click(widget("Blend", 0), 0);
        // The bar is taken to start 20 px inside the GUI and to span 440 px, so the boundary
        // between two equal halves sits 220 px in; y = top + 64 is on the bar.
        double boundaryX = screen.getGuiLeft() + 20 + 440 * 0.5;
        double boundaryY = screen.getGuiTop() + 24 + 40;
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.moveMouse(boundaryX, boundaryY);
        host.pressMouse(0);
        // 47 of 440 px is 0.107 of the bar, moving the boundary from 0.5 to about 0.607 before
        // snapping; the two sizes asserted below, 0.6 and 0.4, still sum to 1.
        host.moveMouse(boundaryX + 47, boundaryY);
        host.releaseMouse(0);
        host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        click(widget("\u2713 Save Configuration", 0), 0);

        // Save closes the editor.
        assertNull(host.minecraft.screen);
        TrowelData saved = serverTrowel();
        assertTrue(saved.isGradientEnabled());
        assertTrue(saved.isGradientConfirmed());
        List<GradientData.GradientSection> sections = saved.getGradientData().getSections();
        assertEquals(2, sections.size());
        assertEquals(0, sections.get(0).getPaletteIndex());
        assertEquals(0.6f, sections.get(0).getSize(), 1e-4f);
        // Clicking Blend switched the first section's transition to sharp.
        assertFalse(sections.get(0).isSmoothTransition());
        assertEquals(2, sections.get(1).getPaletteIndex());
        assertEquals(0.4f, sections.get(1).getSize(), 1e-4f);
        assertTrue(sections.get(1).isUsingCustomColor());
        // The typed #ff8800 is stored as ARGB with full alpha added in the top byte.
        assertEquals(0xFFFF8800, sections.get(1).getCustomColor());
    }

    @Test
    void setStartAndSetEndPointCloseTheEditorAndPutTheTrowelInPointSelection() {
        giveTrowel();
        openEditor();
        // Switching to click-points mode is what shows the Set Start Point and Set End Point
        // buttons.
        click(widget("Click Points", 0), 0);
        click(widget("Set Start Point", 0), 0);
        assertNull(host.minecraft.screen);
        assertEquals(TrowelData.PointSelectionMode.START_POINT, serverTrowel().getPointSelectionMode());
        // Choosing a point leaves the gradient unconfirmed, so it has to be saved again.
        assertFalse(serverTrowel().isGradientConfirmed());
        assertEquals(Component.translatable("message.mechtrowel.gradient_select_start").getString(), lastActionBar(host.serverPlayer));

        // The reopened editor is already in click-points mode, so Set End Point is visible without
        // clicking Click Points.
        openEditor(); // still in click-points mode, as saved on the server
        click(widget("Set End Point", 0), 0);
        assertNull(host.minecraft.screen);
        assertEquals(TrowelData.PointSelectionMode.END_POINT, serverTrowel().getPointSelectionMode());
        assertEquals(Component.translatable("message.mechtrowel.gradient_select_end").getString(), lastActionBar(host.serverPlayer));
    }

    @Test
    void theEditorsColourSquareAndTheWorldPreviewShowEveryColourAlike() {
        ItemStack trowel = giveTrowel();
        TrowelData setup = TrowelData.getOrCreate(trowel);
        // With preview and gradient both on, the world renderer draws a line box at the targeted
        // block.
        setup.setPreviewActive(true);
        setup.setGradientEnabled(true);
        setup.save(trowel);
        openEditor();
        click(widget("Clear Sections", 0), 0);
        // Clearing and adding one section means every position in the gradient gets that section's
        // colour.
        click(widget("+ Add Section", 0), 0); // one section: the world preview shows its colour wherever it is
        click(widget("Set Current", 0), 0);
        // A fake crosshair target at origin gives the preview a block to outline; it is reset in
        // finally so later tests see no target.
        host.minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(origin), Direction.UP, origin, false);
        try {
            AbstractWidget square = widget("", 0);
            // Thirteen passes, each click on the square moving to the next colour.
            for (int colour = 0; colour < 13; colour++) {
                // Cleared before each frame so index 0 is this frame's box.
                LevelRenderer.RENDERED_LINE_BOXES.clear();
                host.renderFrame(0);
                // The square's inner fill is recognised by its 1 px inset and its right edge 19 px
                // in; its colour is ARGB.
                int editor = GuiGraphics.FILLS.stream()
                        .filter(f -> f.minX() == square.getX() + 1 && f.minY() == square.getY() + 1 && f.maxX() == square.getX() + 19)
                        .findFirst().orElseThrow().color();
                LevelRenderer.LineBox box = LevelRenderer.RENDERED_LINE_BOXES.get(0);
                // Each float channel is scaled to 0..255, rounded and packed into RGB, to compare
                // with the fill's low 24 bits.
                int world = Math.round(box.red() * 255) << 16 | Math.round(box.green() * 255) << 8 | Math.round(box.blue() * 255);
                // Hex strings make a mismatch readable in the failure message.
                assertEquals(Integer.toHexString(editor & 0xFFFFFF), Integer.toHexString(world), "colour " + colour);
                click(square, 0); // the next colour
            }
        } finally {
            host.minecraft.hitResult = null;
        }
    }
}
