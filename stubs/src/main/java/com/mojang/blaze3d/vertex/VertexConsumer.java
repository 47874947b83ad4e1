// Stand-in for Mojang's VertexConsumer (com.mojang.blaze3d.vertex): chained vertex calls; nothing is drawn.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f pos = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(pos.x(), pos.y(), pos.z());
    }

    /**
     * Empty here, whereas Minecraft's default writes the quad's vertices with the given color,
     * light and overlay.
     */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
            int packedLight, int packedOverlay) {
    }
}
