package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.util.GradientSelector;
import com.valdetia.mechtrowel.util.ReplaceSystem;
import com.valdetia.mechtrowel.util.WandModeHelper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Renders wireframe previews showing where blocks will be placed or replaced.
 * Uses Minecraft's LevelRenderer to draw block outlines in the world.
 * Supports gradient mode with per-section colors.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "mechtrowel", value = Dist.CLIENT)
public class WireframeRenderer {

    // Default wireframe colors; gradient sections override the valid color in renderWireframe
    private static final float[] COLOR_VALID = {0.0f, 0.0f, 0.0f};
    private static final float[] COLOR_INVALID = {0.0f, 0.0f, 0.0f};
    
    // Socket item palette colors (ARGB as int)
    private static final int[] PALETTE_COLORS = {
        0xFF6495ED,  // Cornflower blue (slot 0)
        0xFFCC99FF,  // Light violet (slot 1)
        0xFF00FF7F,  // Spring green (slot 2)
        0xFFFFD700,  // Gold (slot 3)
        0xFFFF0000,  // Red (slot 4)
        0xFF00FF00,  // Green (slot 5)
        0xFFFFFF00,  // Yellow (slot 6)
        0xFFFF00CF,  // Magenta (slot 7)
        0xFF00FFFF,  // Aqua (slot 8)
        0xFFFF8C00,  // Orange (slot 9)
        0xFF000000,  // Black (slot 10)
        0xFFB0B0B0,  // Gray (slot 11)
        0xFFFFFFFF   // White (slot 12)
    };
    /**
     * Every wireframe box uses this alpha.
     */
    private static final float ALPHA_BASE = 0.5f;
    private static final float ALPHA_PULSE_AMOUNT = 0.3f;
    private static final float PULSE_SPEED = 4.0f;
    
    // Performance limit: max blocks to show in wand mode wireframe
    private static final int WAND_PREVIEW_LIMIT = 128;

    /**
     * Hide the vanilla block selection outline when in build mode.
     */
    @SubscribeEvent
    public static void onRenderHighlight(RenderHighlightEvent.Block event) {
        // The vanilla outline is cancelled only while the preview is active, so the two outlines
        // never overlap.
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        ItemStack heldItem = getHeldTrowel(player);
        if (heldItem.isEmpty()) return;

        TrowelData data = TrowelData.getOrCreate(heldItem);
        if (data.isPreviewActive()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // This event fires once per stage each frame. Filtering to one stage draws the boxes
        // exactly once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        ItemStack heldItem = getHeldTrowel(player);
        if (heldItem.isEmpty()) return;
        
        // Don't render wireframe while sneaking
        if (player.isShiftKeyDown()) {
            return;
        }

        TrowelData data = TrowelData.getOrCreate(heldItem);
        if (!data.isPreviewActive()) return;
        
        // For builder/wand modes, require palette selection
        if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER || 
            data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
            PaletteData palette = data.getActivePalette();
            if (palette == null || palette.isEmpty()) {
                return;
            }
        }

        HitResult hitResult = mc.hitResult;
        // The instanceof test also rejects a null hit result. Only block hits continue.
        if (!(hitResult instanceof BlockHitResult blockHit) || hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }

        Level level = player.level();
        BlockPos targetPos = blockHit.getBlockPos();
        Direction face = blockHit.getDirection();
        
        if (data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
            // Wand mode: show blocks for all connected positions (limited for performance)
            boolean isGradientMode = data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty();
            
            List<BlockPos> wandPositions = new ArrayList<>();
            // Replace mode is checked before the offhand block, so it wins even when the offhand
            // holds a BlockItem.
            boolean isReplaceMode = ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode());
            ItemStack offhandItem = player.getOffhandItem();
            
            if (isGradientMode) {
                // Gradient wand mode
                GradientData gradientData = data.getGradientData();
                List<PaletteData> allPalettes = data.getPalettes();
                
                if (isReplaceMode) {
                    wandPositions = WandModeHelper.findConnectedPositionsGradientReplace(
                        level, targetPos, gradientData, allPalettes, offhandItem, face, player, data.getMaxWandBlocks());
                } else if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                    wandPositions = WandModeHelper.findConnectedPositionsGradientWithOffhand(
                        level, targetPos, offhandItem, face, player, data.getMaxWandBlocks());
                } else {
                    wandPositions = WandModeHelper.findConnectedPositionsGradient(
                        level, targetPos, gradientData, allPalettes, face, player, data.getMaxWandBlocks());
                }
            } else {
                // Normal wand mode
                PaletteData palette = data.getActivePalette();
                // A null or empty palette leaves wandPositions empty, and nothing is drawn.
                if (palette != null && !palette.isEmpty()) {
                    if (isReplaceMode) {
                        // Replace mode single palette
                        wandPositions = WandModeHelper.findConnectedPositionsForReplace(
                            level, targetPos, palette, offhandItem, face, player, data.getMaxWandBlocks());
                    } else if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                        wandPositions = WandModeHelper.findConnectedPositionsWithOffhand(
                            level, targetPos, offhandItem, face, player, data.getMaxWandBlocks());
                    } else {
                        wandPositions = WandModeHelper.findConnectedPositions(
                            level, targetPos, palette, face, player, data.getMaxWandBlocks());
                    }
                }
            }
            
            // Limit preview for performance
            int count = 0;
            for (BlockPos pos : wandPositions) {
                // Post-increment: with a limit of 128, entries 0 to 127 are drawn and the 129th
                // breaks out.
                if (count++ >= WAND_PREVIEW_LIMIT) {
                    break;
                }
                // For replace mode, check if valid replacement; for place mode, check can place
                boolean isValid = isReplaceMode 
                    ? ReplaceSystem.canReplaceBlock(level, pos, level.getBlockState(pos), player)
                    : canPlaceAt(level, pos, player);
                renderWireframe(event.getPoseStack(), pos, player, isValid);
            }
            
            // Returning here keeps the single-block preview below from also being drawn.
            return; // Wand mode has its own rendering
        }
        
        // Normal mode: show single block wireframe
        BlockPos placePos;
        boolean isReplacing = false;
        boolean isValid;
        
        BlockState targetState = level.getBlockState(targetPos);
        // Replace mode targets the hit block itself, but only when it is not air. Otherwise the
        // preview falls back to the adjacent position.
        if (ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode()) && !targetState.isAir()) {
            placePos = targetPos;
            isReplacing = true;
            // Check if block is replaceable using ReplaceSystem
            isValid = ReplaceSystem.canReplaceBlock(level, placePos, targetState, player);
        } else {
            // For example, a hit on the top face of a block at y=64 previews y=65.
            placePos = targetPos.relative(face);
            // Check if we can place there
            isValid = canPlaceAt(level, placePos, player);
        }

        // Render wireframe
        renderWireframe(event.getPoseStack(), placePos, player, isValid);
    }

    /**
     * Render wireframes for gradient point blocks (start/end points) when in ABSOLUTE or CLICK_POINTS mode.
     * Always draws start point in green and end point in red.
     * Uses AFTER_TRIPWIRE_BLOCKS stage to ensure it renders on top of the wireframe.
     */
    @SubscribeEvent
    public static void onRenderGradientPoints(RenderLevelStageEvent event) {
        // Uses a different stage from onRenderWorldLast, so these boxes are drawn in a separate
        // pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        ItemStack heldItem = getHeldTrowel(player);
        if (heldItem.isEmpty()) return;

        TrowelData data = TrowelData.getOrCreate(heldItem);
        renderGradientPointWireframes(event.getPoseStack(), data, player);
    }

    /**
     * Get the held trowel from either hand.
     */
    private static ItemStack getHeldTrowel(Player player) {
        // The main hand has priority. If neither hand holds a trowel, the result is
        // ItemStack.EMPTY, which callers test with isEmpty.
        ItemStack mainHand = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (mainHand.getItem() instanceof MechTrowelItem) {
            return mainHand;
        }

        ItemStack offHand = player.getItemInHand(InteractionHand.OFF_HAND);
        if (offHand.getItem() instanceof MechTrowelItem) {
            return offHand;
        }

        return ItemStack.EMPTY;
    }

    /**
     * Check if we can place at the given position.
     */
    private static boolean canPlaceAt(Level level, BlockPos pos, Player player) {
        BlockState currentState = level.getBlockState(pos);
        // An occupied, non-replaceable position fails before reach is computed.
        if (!currentState.canBeReplaced()) {
            return false;
        }

        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        Vec3 eyePos = player.getEyePosition();
        Vec3 blockCenter = Vec3.atCenterOf(pos);
        // Squared distances avoid a square root. For example, a reach of 4.5 compares against
        // 20.25. Distance is measured from the eyes to the block centre.
        return eyePos.distanceToSqr(blockCenter) <= reach * reach;
    }

    /**
     * Render a wireframe box at the given block position for normal mode.
     * Uses simple line rendering.
     */
    private static void renderWireframe(PoseStack poseStack, BlockPos pos, Player player, boolean isValid) {
        Minecraft mc = Minecraft.getInstance();
        // The pose stack is camera-relative at this stage, so the camera position is subtracted
        // from world coordinates.
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();

        // Must pair with popPose below, or the translation leaks into later rendering.
        poseStack.pushPose();

        // Translate to block position relative to camera
        poseStack.translate(
            pos.getX() - camPos.x,
            pos.getY() - camPos.y,
            pos.getZ() - camPos.z
        );
        
        // Default color; overridden by the gradient section color below
        ItemStack heldItem = getHeldTrowel(player);
        TrowelData data = TrowelData.getOrCreate(heldItem);
        float[] color = COLOR_VALID;
        
        // Check if gradient mode is active and get color from actual gradient section
        float alpha = ALPHA_BASE;
        // Only the gradient section colour replaces the default here.
        if (data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty()) {
            // Use the actual gradient section color
            GradientData.GradientSection section = findSectionByPosition(data, pos, player);
            if (section != null) {
                int sectionColor;
                // Check if section uses custom color or palette slot
                if (section.isUsingCustomColor()) {
                    sectionColor = section.getCustomColor();
                } else {
                    int colorIndex = section.getColorIndex();
                    // An index outside the table falls back to black.
                    if (colorIndex >= 0 && colorIndex < PALETTE_COLORS.length) {
                        sectionColor = PALETTE_COLORS[colorIndex];
                    } else {
                        sectionColor = 0xFF000000; // Fallback to black
                    }
                }
                // Unpacks RGB from ARGB. For example, 0xFF336699 gives 0x33=51 for R, which is
                // 0.2, then G 0.4 and B 0.6. Alpha comes from ALPHA_BASE instead.
                color = new float[] {
                    ((sectionColor >> 16) & 0xFF) / 255.0f,  // R
                    ((sectionColor >> 8) & 0xFF) / 255.0f,   // G
                    (sectionColor & 0xFF) / 255.0f           // B
                };
            }
        }

        // Get buffer for line rendering
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.lines());
        
        // Render line box wireframe
        AABB aabb = new AABB(0, 0, 0, 1, 1, 1);
        LevelRenderer.renderLineBox(poseStack, vertexConsumer, aabb, color[0], color[1], color[2], alpha);
        
        // Flushes right away, so each box is drawn within this stage rather than at the next flush
        // of the shared buffer.
        bufferSource.endBatch();

        poseStack.popPose();
    }
    
    /**
     * Render a wireframe box at the given block position with gradient color.
     * Uses simple line rendering.
     */
    private static void renderWireframeGradient(PoseStack poseStack, BlockPos pos, Player player, 
                                                 boolean isValid, GradientSelector.GradientSectionResult gradientResult) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();

        poseStack.pushPose();

        // Translate to block position relative to camera
        poseStack.translate(
            pos.getX() - camPos.x,
            pos.getY() - camPos.y,
            pos.getZ() - camPos.z
        );
        
        // Get color
        float[] color = COLOR_VALID;
        
        if (gradientResult != null && gradientResult.getPrimaryPalette() != null) {
            PaletteData primaryPalette = gradientResult.getPrimaryPalette();
            
            // Find the palette index to get the color
            ItemStack heldItem = getHeldTrowel(player);
            TrowelData data = TrowelData.getOrCreate(heldItem);
            List<PaletteData> palettes = data.getPalettes();
            
            int paletteIndex = -1;
            for (int i = 0; i < palettes.size(); i++) {
                if (palettes.get(i) == primaryPalette) {
                    paletteIndex = i;
                    break;
                }
            }
            
            if (paletteIndex >= 0 && paletteIndex < PALETTE_COLORS.length) {
                int sectionColor = PALETTE_COLORS[paletteIndex];
                color = new float[] {
                    ((sectionColor >> 16) & 0xFF) / 255.0f,  // R
                    ((sectionColor >> 8) & 0xFF) / 255.0f,   // G
                    (sectionColor & 0xFF) / 255.0f           // B
                };
            }
        }
        
        // Override with invalid color if needed
        if (!isValid) {
            color = COLOR_INVALID;
        }
        
        // Base alpha only (pulsing disabled)
        float alpha = ALPHA_BASE;

        // Get buffer for line rendering
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.lines());
        
        // Render line box wireframe
        AABB aabb = new AABB(0, 0, 0, 1, 1, 1);
        LevelRenderer.renderLineBox(poseStack, vertexConsumer, aabb, color[0], color[1], color[2], alpha);
        
        bufferSource.endBatch();

        poseStack.popPose();
    }
    
    /**
     * Find the gradient section that corresponds to the given position.
     */
    private static GradientData.GradientSection findSectionByPosition(TrowelData data, BlockPos pos, Player player) {
        GradientData gradientData = data.getGradientData();
        List<GradientData.GradientSection> sections = gradientData.getSections();
        
        if (sections.isEmpty()) return null;
        
        // Sections are laid end to end by size along this position. For example, sizes 2 and 3
        // cover 0–2 and 2–5. A value exactly on a boundary matches the earlier section.
        float position = GradientSelector.calculateGradientPosition(gradientData, pos, player);
        float currentPos = 0;
        
        for (int i = 0; i < sections.size(); i++) {
            GradientData.GradientSection section = sections.get(i);
            float sectionEnd = currentPos + section.getSize();
            
            // Check if in the core part of this section
            if (position >= currentPos && position <= sectionEnd) {
                return section;
            }
            
            // Check transition zone
            if (i < sections.size() - 1 && position > sectionEnd) {
                GradientData.GradientSection nextSection = sections.get(i + 1);
                
                // Calculate transition at boundary between current and next section
                float leftTransitionSize = section.getSize() * section.getRightTransitionPercent();
                float rightTransitionSize = nextSection.getSize() * nextSection.getLeftTransitionPercent();
                
                float transitionStart = sectionEnd - leftTransitionSize;
                float transitionEnd = sectionEnd + rightTransitionSize;
                
                // If both transition sizes are zero, the range collapses to sectionEnd. Since
                // position > sectionEnd here, the division below is never reached with a zero
                // width.
                if (position >= transitionStart && position <= transitionEnd) {
                    // In transition zone - return the dominant section
                    float transitionProgress = (position - transitionStart) / (transitionEnd - transitionStart);
                    return transitionProgress > 0.5f ? nextSection : section;
                }
            }
            
            currentPos = sectionEnd;
        }
        
        // Fallback to last section
        return sections.get(sections.size() - 1);
    }

    /**
     * Render gradient point blocks (start/end) as outlined boxes.
     * Always draws start point in green and end point in red.
     * Only shows points within 64 blocks of the player.
     */
    private static void renderGradientPointWireframes(PoseStack poseStack, TrowelData data, Player player) {
        if (!data.isGradientEnabled() || data.getGradientData().getSections().isEmpty()) {
            return;
        }
        
        // Don't show gradient point wireframes after confirmation
        if (data.isGradientConfirmed()) {
            return;
        }
        
        GradientData gradientData = data.getGradientData();
        GradientData.GradientPositionMode mode = gradientData.getPositionMode();
        
        // Only render for ABSOLUTE or CLICK_POINTS modes (before confirmation)
        if (mode != GradientData.GradientPositionMode.CLICK_POINTS && 
            mode != GradientData.GradientPositionMode.ABSOLUTE) {
            return;
        }
        
        // Also check the flag for safety
        if (data.isGradientConfirmed()) {
            return;
        }
        
        // 64² = 4096. Distance runs from the player's position to the block centre.
        final double MAX_RENDER_DISTANCE_SQ = 64.0 * 64.0; // 64 blocks, squared
        
        float[] greenColor = new float[] {0.0f, 1.0f, 0.0f};
        float[] redColor = new float[] {1.0f, 0.0f, 0.0f};
        
        // Render start position (green) - only if within 64 blocks
        BlockPos startPos = gradientData.getStartPos();
        if (startPos != null) {
            double startDistSq = player.distanceToSqr(
                startPos.getX() + 0.5, startPos.getY() + 0.5, startPos.getZ() + 0.5);
            if (startDistSq <= MAX_RENDER_DISTANCE_SQ) {
                renderGradientPoint(poseStack, startPos, greenColor, player);
            }
        }
        
        // Render end position (red) - only if within 64 blocks
        BlockPos endPos = gradientData.getEndPos();
        if (endPos != null) {
            double endDistSq = player.distanceToSqr(
                endPos.getX() + 0.5, endPos.getY() + 0.5, endPos.getZ() + 0.5);
            if (endDistSq <= MAX_RENDER_DISTANCE_SQ) {
                renderGradientPoint(poseStack, endPos, redColor, player);
            }
        }
    }

    /**
     * Render a gradient point block as an outlined box.
     */
    private static void renderGradientPoint(PoseStack poseStack, BlockPos pos, float[] color, Player player) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();

        poseStack.pushPose();

        // Translate to block position relative to camera
        poseStack.translate(
            pos.getX() - camPos.x,
            pos.getY() - camPos.y,
            pos.getZ() - camPos.z
        );
        
        // Disable depth test and culling for gradient points so we can always see them
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.lineWidth(2.0f);

        // Get buffer for line rendering
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.lines());
        
        // Render line box wireframe (only edges, not faces)
        AABB aabb = new AABB(0.002, 0.002, 0.002, 0.998, 0.998, 0.998); // Slightly smaller to avoid z-fighting
        LevelRenderer.renderLineBox(poseStack, vertexConsumer, aabb, color[0], color[1], color[2], 1.0f);
        
        bufferSource.endBatch();
        
        // Re-enable depth test and culling
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0f);

        poseStack.popPose();
    }
}
