package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.MechTrowel;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Renders milestone effects in-world at queued block positions.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = MechTrowel.MOD_ID, value = Dist.CLIENT)
public class GradientMilestoneRenderer {

    /**
     * Active milestone effects to render.
     */
    private static final List<MilestoneEffect> activeEffects = new ArrayList<>();

    /**
     * Animation settings for the glitter effect.
     */
    private static final float EFFECT_DURATION = 0.5f; // seconds
    private static final float MAX_SCALE = 1.2f;

    /**
     * Represents a single milestone effect instance.
     */
    private static class MilestoneEffect {
        final BlockPos pos;
        float age;      // in seconds

        MilestoneEffect(BlockPos pos) {
            this.pos = pos;
            this.age = 0.0f;
        }

        boolean tick(float deltaTime) {
            age += deltaTime;
            // An effect is dropped once its age reaches 0.5 s, which is 10 ticks.
            return age < EFFECT_DURATION;
        }

        float getProgress() {
            return age / EFFECT_DURATION;
        }
    }

    /**
     * Queues a milestone effect at the given position.
     * @param pos Block position where the milestone was reached
     */
    public static void queueMilestoneEffect(BlockPos pos) {
        activeEffects.add(new MilestoneEffect(pos));
    }

    /**
     * Renders all active milestone effects each frame.
     * @param event The render level stage event
     */
    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // The event fires for several stages per frame. Handling one stage makes each effect age
        // exactly once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (activeEffects.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // This is game ticks elapsed since the last frame. At 20 ticks per second, 0.05 turns it
        // into seconds: at 60 fps, 0.333 ticks becomes 0.0167 s, so an effect lasts about 30
        // frames.
        float deltaTicks = event.getPartialTick().getGameTimeDeltaTicks();

        // Update all effects
        Iterator<MilestoneEffect> it = activeEffects.iterator();
        while (it.hasNext()) {
            MilestoneEffect effect = it.next();
            if (!effect.tick(deltaTicks * 0.05f)) { // Convert ticks to seconds
                it.remove();
            }
        }

        // Get camera position for relative rendering
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();

        PoseStack poseStack = event.getPoseStack();

        // Render each effect
        for (MilestoneEffect effect : activeEffects) {
            renderMilestoneEffect(poseStack, effect, camPos);
        }
    }

    /**
     * Renders a single milestone effect with pulsing expanding highlight.
     */
    private static void renderMilestoneEffect(PoseStack poseStack, MilestoneEffect effect, Vec3 camPos) {
        poseStack.pushPose();

        // Position at block corner relative to camera
        BlockPos pos = effect.pos;
        // Moves to the block's minimum corner in camera-relative space, so vertices below can use
        // block-local coordinates 0 to 1.
        poseStack.translate(
                pos.getX() - camPos.x,
                pos.getY() - camPos.y,
                pos.getZ() - camPos.z
        );

        float progress = effect.getProgress();
        // Example values: progress 0 gives scale 1.2 and alpha 0.8; progress 0.5 gives 1.1 + 0.1
        // pulse = 1.2; near progress 1, scale approaches 1.0 and alpha approaches 0.
        float scale = 1.0f + (MAX_SCALE - 1.0f) * (1.0f - progress); // Start large, shrink
        float alpha = (1.0f - progress) * 0.8f; // Fade out

        // Pulsing effect
        float pulse = (float) Math.sin(progress * Math.PI);
        scale += pulse * 0.1f;

        // Enable blending for transparency
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With depth testing off, the box shows through terrain. The state is reset afterwards to
        // depth on, cull on, blend off and width 1.
        RenderSystem.disableDepthTest(); // Render on top
        RenderSystem.disableCull();

        // Set shader for colored geometry
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Line width applies to the DEBUG_LINES draw in renderGlitterBox.
        RenderSystem.lineWidth(3.0f);

        // Render animated glitter line box
        renderGlitterBox(poseStack, scale, alpha, progress);

        // Restore render state
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0f);

        poseStack.popPose();
    }

    /**
     * Renders an animated glitter line box effect.
     */
    private static void renderGlitterBox(PoseStack poseStack, float scale, float alpha, float progress) {
        Matrix4f matrix = poseStack.last().pose();
        Tesselator tesselator = Tesselator.getInstance();

        // Animate subtle glow using a sin wave
        float glitterIntensity = (float) (0.5 + 0.5 * Math.sin(progress * Math.PI * 8));
        float brightness = glitterIntensity * 0.3f; // Range: 0.0 to 0.3 (very subtle)

        // Apply brightness to RGB (not pure white)
        float r = brightness;
        float g = brightness;
        float b = brightness;

        // Calculate box coordinates (relative to block origin, scaled about the block's centre)
        float min = 0.5f - 0.501f * scale;
        float max = 0.5f + 0.501f * scale;

        // Build line box
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        // Bottom edges
        builder.addVertex(matrix, min, min, min).setColor(r, g, b, alpha);
        builder.addVertex(matrix, max, min, min).setColor(r, g, b, alpha);

        builder.addVertex(matrix, max, min, min).setColor(r, g, b, alpha);
        builder.addVertex(matrix, max, min, max).setColor(r, g, b, alpha);

        builder.addVertex(matrix, max, min, max).setColor(r, g, b, alpha);
        builder.addVertex(matrix, min, min, max).setColor(r, g, b, alpha);

        builder.addVertex(matrix, min, min, max).setColor(r, g, b, alpha);
        builder.addVertex(matrix, min, min, min).setColor(r, g, b, alpha);

        // Top edges
        builder.addVertex(matrix, min, max, min).setColor(r, g, b, alpha);
        builder.addVertex(matrix, max, max, min).setColor(r, g, b, alpha);

        builder.addVertex(matrix, max, max, min).setColor(r, g, b, alpha);
        builder.addVertex(matrix, max, max, max).setColor(r, g, b, alpha);

        builder.addVertex(matrix, max, max, max).setColor(r, g, b, alpha);
        builder.addVertex(matrix, min, max, max).setColor(r, g, b, alpha);

        builder.addVertex(matrix, min, max, max).setColor(r, g, b, alpha);
        builder.addVertex(matrix, min, max, min).setColor(r, g, b, alpha);

        // Vertical edges
        builder.addVertex(matrix, min, min, min).setColor(r, g, b, alpha);
        builder.addVertex(matrix, min, max, min).setColor(r, g, b, alpha);

        builder.addVertex(matrix, max, min, min).setColor(r, g, b, alpha);
        builder.addVertex(matrix, max, max, min).setColor(r, g, b, alpha);

        builder.addVertex(matrix, max, min, max).setColor(r, g, b, alpha);
        builder.addVertex(matrix, max, max, max).setColor(r, g, b, alpha);

        builder.addVertex(matrix, min, min, max).setColor(r, g, b, alpha);
        builder.addVertex(matrix, min, max, max).setColor(r, g, b, alpha);

        // Draw the lines
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }
}
