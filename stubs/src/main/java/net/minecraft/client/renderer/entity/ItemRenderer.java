// Stand-in for Minecraft's ItemRenderer (net.minecraft.client.renderer.entity): draws nothing, keeps each draw in a list tests read.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class ItemRenderer {
    public final List<Draw> draws = new ArrayList<>();

    /**
     * Records even empty stacks and draws nothing; Minecraft skips empty stacks and renders the
     * model.
     */
    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, BakedModel model) {
        draws.add(new Draw(stack, displayContext, model, new Matrix4f(poseStack.last().pose())));
    }

    public record Draw(ItemStack stack, ItemDisplayContext displayContext, BakedModel model, Matrix4f pose) {
    }
}
