/*
 * Tests the wireframe preview drawn for the trowel. renderFrame clears the LevelRenderer's
 * recorded line boxes, draws one frame and copies the result, and blockOf turns each box's
 * camera-relative minimum corner back into a block position. aimedTrowel puts stone at origin,
 * aims the client's hit result at its top face and gives the trowel a one-block stone palette in
 * builder mode; each test then changes TrowelData fields, saves them into the held stack, and
 * counts or checks the boxes. The tests cover preview on and off with sneaking, wand mode's box
 * limit, and gradient colours with start and end markers, and lookAway clears the hit result after
 * each.
 */
package com.valdetia.mechtrowel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.GameTestBase;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J30: the wireframe preview of the next placement, drawn when a frame renders with the trowel aimed at a block. */
class WireframePreviewTest extends GameTestBase {

    /** A trowel in palette mode with a stone palette, aimed at the top of the stone at origin. */
    private TrowelData aimedTrowel(ItemStack trowel) {
        host.serverLevel.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        // The hit point is the centre of the top face (block centre plus 0.5 up) with side UP, so
        // the next placement is origin.above().
        host.minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(origin).add(0, 0.5, 0), Direction.UP, origin, false);
        TrowelData data = TrowelData.getOrCreate(trowel);
        // As the only entry, the stone takes the whole share.
        data.getActivePalette().getBlocks().add(new PaletteData.WeightedBlock(Blocks.STONE.defaultBlockState(), 100f, false));
        data.setBuildingMode(TrowelData.BuildingMode.BUILDER);
        return data;
    }

    @AfterEach
    void lookAway() {
        // hitResult lives on the shared client, so leaving it set would start the next test aimed
        // at this block.
        host.minecraft.hitResult = null;
    }

    private static List<LevelRenderer.LineBox> renderFrame() {
        LevelRenderer.RENDERED_LINE_BOXES.clear();
        host.renderFrame(1.0f);
        // The copy keeps the returned list fixed when the next frame clears the shared static
        // list.
        return List.copyOf(LevelRenderer.RENDERED_LINE_BOXES);
    }

    /** The block a box was drawn around (boxes are drawn relative to the camera). */
    private static BlockPos blockOf(LevelRenderer.LineBox box) {
        Vec3 cam = host.minecraft.gameRenderer.getMainCamera().getPosition();
        // Rounding instead of truncating absorbs float error from the camera offset and a box
        // drawn slightly larger than its block: a world x of 4.998 rounds to 5, where truncation
        // would give 4.
        return new BlockPos((int) Math.round(box.min().x() + cam.x), (int) Math.round(box.min().y() + cam.y),
                (int) Math.round(box.min().z() + cam.z));
    }

    @Test
    void previewHidesTheHighlightAndBoxesTheNextPlacement() {
        ItemStack trowel = giveTrowel();
        TrowelData data = aimedTrowel(trowel);
        // Preview is still off in this first save, so no boxes are drawn and the normal block
        // highlight is.
        data.save(trowel);
        assertTrue(renderFrame().isEmpty());
        assertTrue(host.blockHighlightDrawn);

        data.setPreviewActive(true);
        data.save(trowel);
        List<LevelRenderer.LineBox> boxes = renderFrame();
        assertFalse(host.blockHighlightDrawn);
        assertEquals(1, boxes.size());
        assertEquals(origin.above(), blockOf(boxes.get(0)));

        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT); // sneaking hides the preview
        // The tick lets the client read the held key into the player's sneak state before the
        // frame is drawn.
        host.tick();
        assertTrue(host.player.isShiftKeyDown());
        assertTrue(renderFrame().isEmpty());
        host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.tick();
        assertFalse(host.player.isShiftKeyDown());
        assertEquals(1, renderFrame().size());
    }

    @Test
    void wandModeBoxesEveryWandPositionUpTo128() {
        ItemStack trowel = giveTrowel();
        TrowelData data = aimedTrowel(trowel);
        // A 12x12 floor of 144 stone blocks at origin's level, more positions than the 128 boxes
        // expected with the capacity upgrade.
        for (int x = -6; x < 6; x++) {
            for (int z = -6; z < 6; z++) {
                host.serverLevel.setBlockAndUpdate(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
        data.setCapacityUpgraded(true);
        data.setBuildingMode(TrowelData.BuildingMode.WAND);
        data.save(trowel);

        List<LevelRenderer.LineBox> boxes = renderFrame();
        Set<BlockPos> boxed = boxes.stream().map(WireframePreviewTest::blockOf).collect(Collectors.toSet());
        // A box count equal to the set size shows that no position was boxed twice.
        assertEquals(128, boxes.size());
        assertEquals(128, boxed.size());
        assertTrue(boxed.contains(origin.above()));
        assertTrue(boxed.stream().allMatch(pos -> pos.getY() == origin.getY() + 1
                && host.serverLevel.getBlockState(pos.below()).is(Blocks.STONE)));
    }

    @Test
    void gradientBoxTakesItsSectionColourAndUnconfirmedPointsShowStartAndEnd() {
        ItemStack trowel = giveTrowel();
        TrowelData data = aimedTrowel(trowel);
        data.setPreviewActive(true);
        GradientData gradient = new GradientData();
        // Both sections use palette 0 and half the length each; the last argument is the colour
        // index that the box takes (3 and 8).
        gradient.setSections(List.of(new GradientData.GradientSection(0, 0.5f, false, 0, 0, 3),
                new GradientData.GradientSection(0, 0.5f, false, 0, 0, 8)));
        gradient.setPositionMode(GradientData.GradientPositionMode.ABSOLUTE);
        gradient.setAxis(GradientData.GradientAxis.HORIZONTAL);
        // start lies 8 blocks west of the placement and end 2 blocks east, so the line is 10
        // blocks long.
        BlockPos start = origin.offset(-8, 1, 0);
        BlockPos end = origin.offset(2, 1, 0);
        gradient.setStartPos(start);
        gradient.setEndPos(end);
        data.setGradientData(gradient);
        data.setGradientEnabled(true);
        // While unconfirmed, start and end get their own boxes after the placement box, green for
        // start and red for end.
        data.setGradientConfirmed(false);
        data.save(trowel);

        List<LevelRenderer.LineBox> boxes = renderFrame();
        assertEquals(3, boxes.size());
        // origin.above() lies at 0.8 of the way from start to end: the second section, aqua (palette colour 8)
        assertBox(boxes.get(0), origin.above(), 0, 1, 1);
        assertBox(boxes.get(1), start, 0, 1, 0);
        assertBox(boxes.get(2), end, 1, 0, 0);

        data.setGradientConfirmed(true);
        data.save(trowel);
        // Once confirmed, only the placement box remains.
        assertEquals(1, renderFrame().size());
    }

    private static void assertBox(LevelRenderer.LineBox box, BlockPos pos, float red, float green, float blue) {
        assertEquals(pos, blockOf(box));
        assertEquals(List.of(red, green, blue), List.of(box.red(), box.green(), box.blue()));
    }
}
