// Stand-in for Minecraft's LevelRenderer (net.minecraft.client.renderer): line boxes are kept in a list tests read, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class LevelRenderer {
    // Every box drawn, its corners transformed by the pose (camera-relative), with its colour.
    public static final List<LineBox> RENDERED_LINE_BOXES = new ArrayList<>();

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
            float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.last().pose();
        Vector3f min = pose.transformPosition((float) box.minX, (float) box.minY, (float) box.minZ, new Vector3f());
        Vector3f max = pose.transformPosition((float) box.maxX, (float) box.maxY, (float) box.maxZ, new Vector3f());
        RENDERED_LINE_BOXES.add(new LineBox(min, max, red, green, blue, alpha));
    }

    public record LineBox(Vector3f min, Vector3f max, float red, float green, float blue, float alpha) {
    }
}
