// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): vertex consumers per render type; nothing is drawn
// (the buffer source keeps the model quads put into it in a list tests read).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        public final List<BakedQuad> bulkQuads = new ArrayList<>();
        private final VertexConsumer consumer = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                return this;
            }

            @Override
            public void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                    int packedLight, int packedOverlay) {
                bulkQuads.add(quad);
            }
        };

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return consumer;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }
    }
}
