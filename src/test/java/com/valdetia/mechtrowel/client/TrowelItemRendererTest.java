/*
 * Tests the trowel's custom item renderer by taking it from the item's client extensions and
 * calling it directly, then reading what the ItemRenderer test hook (draws) and the buffer source
 * (bulkQuads) recorded. Each test rewrites the client config file to switch enable3DModel, reloads
 * it before drawing, and writes the saved text back in finally. One test checks that the flat
 * model's quads go straight into the buffer and that the 3D path draws three part models instead.
 * The other uses the trowel on a stone block and polls the blade's angle against the handle until
 * it leaves the idle sway range.
 */
package com.valdetia.mechtrowel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.GameTestBase;
import com.valdetia.mechtrowel.client.render.TrowelItemRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** J31: the trowel's own item renderer, as the game's ItemRenderer asks it to draw the trowel. */
class TrowelItemRendererTest extends GameTestBase {
    private static final Path CLIENT_CONFIG = Path.of("config/mechtrowel-client.toml");
    private final ItemRenderer itemRenderer = host.minecraft.getItemRenderer();
    private final MultiBufferSource.BufferSource buffers = host.minecraft.renderBuffers().bufferSource();

    /**
     * Replaces the whole file with one line, so any other keys in it are gone until the caller
     * writes its saved text back.
     */
    private static void setEnable3DModel(boolean enabled) throws IOException {
        Files.writeString(CLIENT_CONFIG, "enable3DModel = " + enabled + "\n");
        host.reloadConfigs();
    }

    /** Draws the trowel through the renderer its item hands the client (IClientItemExtensions). */
    private void drawTrowel(ItemStack trowel, ItemDisplayContext context) {
        // initializeClient passes its extensions to a consumer instead of returning them, and the
        // one-element array carries that value out of the lambda; if no extensions are passed, the
        // slot stays null and the next line throws a NullPointerException.
        IClientItemExtensions[] extensions = new IClientItemExtensions[1];
        trowel.getItem().initializeClient(e -> extensions[0] = e);
        BlockEntityWithoutLevelRenderer renderer = extensions[0].getCustomRenderer();
        // Both records are cleared first so that afterwards they hold only this draw's output,
        // which the tests compare as whole lists.
        itemRenderer.draws.clear();
        buffers.bulkQuads.clear();
        renderer.renderByItem(trowel, context, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
    }

    @Test
    void trowelIsDrawnFlatOrAsHandleCogAndBladeAsTheClientConfigSays() throws IOException {
        String saved = Files.readString(CLIENT_CONFIG);
        ModelManager models = host.minecraft.getModelManager();
        try {
            ItemStack trowel = giveTrowel();
            setEnable3DModel(false);
            drawTrowel(trowel, ItemDisplayContext.GUI);
            // With the 3D model off nothing goes through ItemRenderer; the flat model's side-less
            // quads must appear in the buffer in the same order.
            assertTrue(itemRenderer.draws.isEmpty());
            assertFalse(buffers.bulkQuads.isEmpty());
            assertEquals(models.getModel(TrowelItemRenderer.TROWEL_2D_MODEL).getQuads(null, null, RandomSource.create()),
                    buffers.bulkQuads);

            setEnable3DModel(true);
            drawTrowel(trowel, ItemDisplayContext.GUI);
            // With the 3D model on it is the other way round, and the three draws must come in
            // handle, cog, blade order, which bladeSwing relies on.
            assertTrue(buffers.bulkQuads.isEmpty());
            assertEquals(List.of(models.getModel(TrowelItemRenderer.TROWEL_HANDLE_MODEL),
                    models.getModel(TrowelItemRenderer.TROWEL_COG_MODEL), models.getModel(TrowelItemRenderer.TROWEL_BLADE_MODEL)),
                    itemRenderer.draws.stream().map(ItemRenderer.Draw::model).toList());
        } finally {
            // Restoring in finally keeps a failed assertion from leaving the changed setting for
            // later tests.
            Files.writeString(CLIENT_CONFIG, saved);
            host.reloadConfigs();
        }
    }

    /** The blade's swing angle in degrees: its pose is the handle's turned about the X axis (through the pivot). */
    private float bladeSwing() {
        // Indexes 0 and 2 are the handle and the blade, by the draw order the first test checks.
        Matrix4f handle = itemRenderer.draws.get(0).pose();
        Matrix4f blade = itemRenderer.draws.get(2).pose();
        // handle⁻¹ · blade leaves only the blade's transform relative to the handle, and invert
        // writes into a new matrix so the recorded handle pose is untouched; for a turn θ about X,
        // m11 = cos θ and m12 = sin θ, so 30° gives m12 = 0.5, m11 ≈ 0.866 and atan2 returns 30.
        Matrix4f swing = handle.invert(new Matrix4f()).mul(blade);
        return (float) Math.toDegrees(Math.atan2(swing.m12(), swing.m11()));
    }

    @Test
    void rightClickOnTheClientStartsThePlacementSwing() throws IOException, InterruptedException {
        String saved = Files.readString(CLIENT_CONFIG);
        try {
            setEnable3DModel(true);
            ItemStack trowel = giveTrowel();
            host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
            drawTrowel(trowel, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND); // the renderer's first draw loads its classes
            host.useItemOn(origin, Direction.UP);

            // The idle sway stays within 0..20 degrees; the placement swing rises to 30 and falls to -10 within 0.3 s

            boolean swung = false;
            // Polls by wall-clock time for up to 400 ms, sleeping 2 ms per pass, and stops at the
            // first frame whose angle falls outside the idle range.
            for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end && !swung; Thread.sleep(2)) {
                drawTrowel(trowel, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
                // The thresholds leave a one-degree margin beyond the idle 0..20 sway, so an idle
                // frame can't pass as a swing.
                swung = bladeSwing() > 21 || bladeSwing() < -1;
            }
            assertTrue(swung);
        } finally {
            Files.writeString(CLIENT_CONFIG, saved);
            host.reloadConfigs();
        }
    }
}
