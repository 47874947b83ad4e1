/*
 * Puts Block3DPreview and StyledRadioButton on an anonymous Screen and drives them with simulated
 * mouse input. The preview test reads the pose that the block render dispatcher recorded for the
 * stone in a frame and compares where the block's X axis points before and after a drag. The radio
 * test clicks the unselected button, then checks both buttons, the group's selection and the
 * shared selection callback.
 */
package com.valdetia.mechtrowel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.GameTestBase;
import com.valdetia.mechtrowel.gui.widget.Block3DPreview;
import com.valdetia.mechtrowel.gui.widget.StyledRadioButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** J32: the two widgets nothing in the project creates, put up on a plain screen and driven by the mouse. */
class UnusedWidgetsTest extends GameTestBase {
    private final BlockRenderDispatcher blocks = host.minecraft.getBlockRenderer();

    /**
     * Widgets are registered in init, which runs when setScreen opens the screen, so the instances
     * the test holds are the ones drawn and clicked.
     */
    private static void showScreen(AbstractWidget... widgets) {
        host.minecraft.setScreen(new Screen(Component.literal("widgets")) {
            @Override
            protected void init() {
                for (AbstractWidget widget : widgets) {
                    addRenderableWidget(widget);
                }
            }
        });
    }

    /** The direction the previewed block's own X axis is drawn in, in the last frame. */
    private Vector3f drawnXAxis() {
        // Clearing the records means the frame's stone render sits at index 0; the equality check
        // also fails if the preview drew nothing or more than one block.
        blocks.renderedStates.clear();
        blocks.renderedPoses.clear();
        host.renderFrame(1.0f);
        assertEquals(List.of(Blocks.STONE.defaultBlockState()), blocks.renderedStates);
        Matrix4f pose = blocks.renderedPoses.get(0);
        // transformDirection ignores the pose's translation and normalize removes its scale, so
        // two results can be compared by angle alone.
        return pose.transformDirection(new Vector3f(1, 0, 0)).normalize();
    }

    @Test
    void dragOnTheBlockPreviewTurnsItsView() {
        showScreen(new Block3DPreview(100, 50, 64, 64, Blocks.STONE.defaultBlockState()));
        Vector3f before = drawnXAxis();

        // (110, 80) lies inside the 64x64 preview at (100, 50); the drag then moves 30 pixels
        // right with Y unchanged.
        host.moveMouse(110, 80);
        host.pressMouse(0);
        host.moveMouse(140, 80);
        host.releaseMouse(0);
        Vector3f after = drawnXAxis();
        // 30 pixels sideways turn the view about the vertical by 30 * 0.5 * 0.01 rad
        assertEquals(0.15, before.angle(after), 0.001);
        // An unchanged Y component shows the view turned only about the vertical.
        assertEquals(before.y(), after.y(), 0.001);
    }

    @Test
    void clickSelectsARadioButtonAndDeselectsTheOthersInItsGroup() {
        List<StyledRadioButton> selectedCalls = new ArrayList<>();
        // Both buttons report into the same list, and the check below expects exactly one entry,
        // the second button, so the deselected first must not be reported.
        StyledRadioButton first = new StyledRadioButton(10, 10, 40, 16, Component.literal("A"), true, selectedCalls::add);
        StyledRadioButton second = new StyledRadioButton(60, 10, 40, 16, Component.literal("B"), false, selectedCalls::add);
        StyledRadioButton.RadioButtonGroup group = new StyledRadioButton.RadioButtonGroup();
        group.add(first);
        group.add(second);
        showScreen(first, second);
        host.renderFrame(1.0f);

        // (70, 15) lies inside the second button, which spans x 60..100 and y 10..26.
        host.click(70, 15, 0);
        host.renderFrame(1.0f);
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
        assertSame(second, group.getSelected());
        assertEquals(List.of(second), selectedCalls);
    }
}
