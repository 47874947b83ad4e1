// Stand-in for Minecraft's BlockRenderDispatcher (net.minecraft.client.renderer.block): draws nothing, keeps the rendered states and their poses in lists tests read.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    public final List<BlockState> renderedStates = new ArrayList<>();
    public final List<Matrix4f> renderedPoses = new ArrayList<>();

    /**
     * Only records the state and a copy of the pose here; Minecraft renders the block's model into
     * the buffers.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        renderedStates.add(state);
        renderedPoses.add(new Matrix4f(poseStack.last().pose()));
    }
}
