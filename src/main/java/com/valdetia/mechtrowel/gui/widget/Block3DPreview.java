package com.valdetia.mechtrowel.gui.widget;

import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.util.BlockRotationHelper;
import com.valdetia.mechtrowel.util.CopycatRenderHelper;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;
import org.joml.Vector2f;

/**
 * Enhanced 3D Block Preview with drag and drop rotation support
 */
public class Block3DPreview extends AbstractWidget {
    private final Minecraft minecraft;
    private BlockState blockState;
    private RotationLockData rotationData;
    private Player player;
    private PaletteData.WeightedBlock weightedBlock;  // Store the full weighted block
    private BlockState copycatMaterial;  // Material to show inside copycat blocks
    private BlockState framedCamo;  // Camo to show inside framed blocks
    private TrowelData trowelData;  // For accessing active palette info

    // Drag and drop state
    private final Quaternionf viewRotation = new Quaternionf();
    private final Quaternionf baseRotation = new Quaternionf();
    private final Vector2f lastMousePos = new Vector2f();
    private boolean isDragging = false;

    // Rotation settings
    private float rotationSensitivity = 0.5f;

    // Animation state
    private float time = 0;
    private float transitionTime = 0;
    private boolean inTransition = false;
    private boolean cyclingPaused = false;

    // Scaling support
    private float scale = 1.0f;
    private float targetScale = 1.0f;

    // Player orientation for rotation synchronization
    private float playerYaw = 0;

    // Debug rendering
    private BlockState lastCalculatedState = null;

    public Block3DPreview(int x, int y, int width, int height, BlockState blockState) {
        super(x, y, width, height, Component.literal("Block Preview"));
        this.minecraft = Minecraft.getInstance();
        this.blockState = blockState;
        this.active = true;
        this.visible = true;
    }

    public void setBlockState(BlockState blockState) {
        // The check is by reference. Any change drops the cached rotated state and the material,
        // camo and weighted block of the old block, then starts the pop transition.
        // setWeightedBlock must therefore be called after this method, or its data is wiped.
        if (this.blockState != blockState) {
            this.blockState = blockState;
            this.lastCalculatedState = null;
            this.copycatMaterial = null;
            this.framedCamo = null;
            this.weightedBlock = null;
            this.inTransition = true;
            this.transitionTime = 0;
        }
    }

    /**
     * A null entry, or one whose block is neither a copycat nor a framed block, clears the
     * matching material so nothing stale is drawn inside the new block.
     */
    public void setWeightedBlock(PaletteData.WeightedBlock weightedBlock) {
        this.weightedBlock = weightedBlock;
        // Extract copycat material if applicable
        if (weightedBlock != null && CopycatRenderHelper.isCopycatBlock(weightedBlock.getState().getBlock())) {
            this.copycatMaterial = CopycatRenderHelper.getMaterialFromConfig(weightedBlock);
        } else {
            this.copycatMaterial = null;
        }
        // Extract framed block camo if applicable
        if (weightedBlock != null && FramedBlocksCompat.isFramedBlock(weightedBlock.getState().getBlock())) {
            FramedBlockConfig framedConfig = weightedBlock.getFramedConfig();
            // A framed block without a configured camo gets no camo, so the plain framed model
            // renders.
            if (framedConfig != null && framedConfig.isConfigured()) {
                this.framedCamo = framedConfig.getCamo();
            } else {
                this.framedCamo = null;
            }
        } else {
            this.framedCamo = null;
        }
    }

    public void setRotationData(RotationLockData rotationData) {
        this.rotationData = rotationData;
        this.lastCalculatedState = null;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setTrowelData(TrowelData trowelData) {
        this.trowelData = trowelData;
    }

    /**
     * The flag is ignored. The preview always follows the yaw passed to setPlayerYaw.
     */
    public void setSyncWithPlayer(boolean sync) {
        // Ignored, always synced
    }

    public void setPlayerYaw(float yaw) {
        this.playerYaw = yaw;
        // A new yaw drops the cached rotated state and rebuilds the base rotation at once.
        this.lastCalculatedState = null;
        updateBaseRotation();
    }

    private void updateBaseRotation() {
        baseRotation.identity();

        // Snap Yaw to nearest 90 degrees to match block snapping behavior
        // This ensures the preview camera matches the effective block rotation
        float normalizedYaw = playerYaw % 360.0f;
        if (normalizedYaw < 0) normalizedYaw += 360.0f;

        float snappedYaw;
        // Each bucket spans 90 degrees centred on its snapped angle, and the 315 to 360 range
        // wraps into the 0 bucket. Yaw 44.9 snaps to 0 and 45 snaps to 90.
        if (normalizedYaw < 45 || normalizedYaw >= 315) {
            snappedYaw = 0; // South
        } else if (normalizedYaw < 135) {
            snappedYaw = 90; // West
        } else if (normalizedYaw < 225) {
            snappedYaw = 180; // North
        } else {
            snappedYaw = 270; // East
        }

        // Apply inverted base rotation (so preview matches player view)
        baseRotation.rotateY((float) Math.toRadians(-snappedYaw));
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (blockState == null) return;

        time += partialTick * 0.05f;

        // Update transitions
        if (inTransition) {
            // The transition finishes once partial ticks add up to 10, and transitionTime is
            // clamped to 1 so the pop ends exactly at its end value.
            transitionTime += partialTick * 0.1f;
            if (transitionTime >= 1.0f) {
                transitionTime = 1.0f;
                inTransition = false;
            }
        }

        // Smooth scaling
        scale = Mth.lerp(0.1f, scale, targetScale);

        // Draw widget background
        renderBackground(graphics);

        // Setup 3D rendering
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();

        // Center in widget
        poseStack.translate(getX() + width / 2.0, getY() + height / 2.0, 150);

        // Apply scaling with transition effect
        float baseScale = Math.min(width, height) * 0.55f * scale;
        if (inTransition) {
            // sin(t * pi) rises from 0 to 1 and back to 0, so the pop peaks at 10% larger halfway
            // through and ends exactly at normal size.
            float transitionScale = 1.0f + (float) Math.sin(transitionTime * Math.PI) * 0.1f;
            baseScale *= transitionScale;
        }

        // Y is negated because GUI Y grows downward while model Y grows upward.
        poseStack.scale(baseScale, -baseScale, baseScale);

        // Enable blending and proper depth for transparency
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        // Enable scissor test to clip rendering to widget bounds
        // Account for GUI scale factor
        RenderSystem.enableScissor(
                (int) (getX() * minecraft.getWindow().getGuiScale()),
                (int) (minecraft.getWindow().getHeight() - (getY() + height) * minecraft.getWindow().getGuiScale()),
                (int) (width * minecraft.getWindow().getGuiScale()),
                (int) (height * minecraft.getWindow().getGuiScale())
        );

        // Apply base rotation logic based on block type
        if (blockState.getBlock() instanceof net.minecraft.world.level.block.StairBlock) {
            // Stairs need full base rotation because they snap to world/player direction
            // Check if we are facing North/South (Narrow view) to fix camera flip
            float normalizedYaw = playerYaw % 360.0f;
            if (normalizedYaw < 0) normalizedYaw += 360.0f;

            // North/south here means the snapped yaw of 0 or 180, using the same 45 degree
            // boundaries as updateBaseRotation.
            boolean facingNorthSouth = (normalizedYaw < 45 || normalizedYaw >= 315) ||
                    (normalizedYaw >= 135 && normalizedYaw < 225);

            // The view rotation goes on before the base rotation, so the snapped player
            // orientation is applied to the model first and the user's drag then turns that
            // oriented result.
            poseStack.mulPose(viewRotation);
            if (facingNorthSouth) {
                // Invert base rotation (180 flip) to render stairs correctly in this view
                Quaternionf invertedBase = new Quaternionf(baseRotation);
                invertedBase.rotateY((float) Math.PI);
                poseStack.mulPose(invertedBase);
            } else {
                poseStack.mulPose(baseRotation);
            }
        } else {
            // Normal blocks (Logs, etc.) - view the block from the player's perspective
            poseStack.mulPose(viewRotation);

            // Snap Yaw to nearest 90 degrees for visual consistency with world orientation
            float normalizedYaw = playerYaw % 360.0f;
            if (normalizedYaw < 0) normalizedYaw += 360.0f;

            float snappedYaw;
            if (normalizedYaw < 45 || normalizedYaw >= 315) {
                snappedYaw = 0; // South
            } else if (normalizedYaw < 135) {
                snappedYaw = 90; // West
            } else if (normalizedYaw < 225) {
                snappedYaw = 180; // North
            } else {
                snappedYaw = 270; // East
            }

            // East/West views get an extra 180 degree turn so the axis is not shown mirrored
            if (snappedYaw == 90 || snappedYaw == 270) {
                Quaternionf adjustedBase = new Quaternionf();
                // Rotating by -snappedYaw - 180 equals the base rotation plus a half turn. Yaw 90
                // gives -270, the same as +90, and yaw 270 gives -450, the same as -90.
                adjustedBase.rotateY((float) Math.toRadians(- snappedYaw - 180));
                poseStack.mulPose(adjustedBase);
            } else {
                poseStack.mulPose(baseRotation);
            }
        }

        // Apply block rotation based on facing/axis property
        BlockState rotatedState = getRotatedBlockState();

        // Transforms below apply only to the block model
        poseStack.pushPose();

        // Apply tilt for stairs ONLY (Isometric view)
        if (blockState.getBlock() instanceof net.minecraft.world.level.block.StairBlock) {
            poseStack.mulPose(Axis.XP.rotationDegrees(30));
            poseStack.mulPose(Axis.YP.rotationDegrees(45));
        }

        // Apply the specific block rotation INSIDE the tilted orientation
        // This ensures the player rotation is applied relative to the tilted view (stairs) or default view (logs)
        applyBlockRotation(poseStack, rotatedState);

        // Transforms act on vertices in reverse order, so this shift runs first and moves the
        // unit-cube model so its centre sits on the pivot. Every rotation above then spins the
        // block about its centre.
        poseStack.translate(-0.5, -0.5, -0.5);

        // Setup lighting for 3D item rendering
        Lighting.setupFor3DItems();

        renderBlock(poseStack, rotatedState);

        poseStack.popPose();
        poseStack.popPose();

        // Disable scissor test and blending
        RenderSystem.disableScissor();
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();

        // Render interactive indicators
        if (isDragging) {
            renderDragIndicators(graphics);
        } else if (isHovered) {
            // Simple Highlight
            int hoverColor = 0x20FFFFFF; // Subtle white overlay
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, hoverColor);
        }

        // Show control hints only on hover
        if (isHovered && !isDragging) {
            renderControlHints(graphics, mouseX, mouseY);
        }

        // Pause indicator
        if (cyclingPaused) {
            renderPauseIndicator(graphics);
        }
    }

    private void renderBackground(GuiGraphics graphics) {
        // Outer fill
        int borderColor = 0xFF9B9B9B; // Medium gray
        graphics.fill(getX(), getY(), getX() + width, getY() + height, borderColor);

        // Bevel (dark top-left, light bottom-right)
        graphics.fill(getX(), getY(), getX() + width, getY() + 1, 0xFF373737); // Top border
        graphics.fill(getX(), getY(), getX() + 1, getY() + height, 0xFF373737); // Left border
        graphics.fill(getX() + 1, getY() + height - 1, getX() + width, getY() + height, 0xFFFFFFFF); // Bottom border
        graphics.fill(getX() + width - 1, getY() + 1, getX() + width, getY() + height, 0xFFFFFFFF); // Right border

        // Inner background
        int bgMargin = 3;
        int bgX = getX() + bgMargin;
        int bgY = getY() + bgMargin;
        // The inner area is 3 pixels in from each side. A widget narrower or shorter than 6 pixels
        // gives a non-positive inner size.
        int bgWidth = width - bgMargin * 2;
        int bgHeight = height - bgMargin * 2;

        // Background
        int bgColor = 0xFFA5A5A5; // Lighter gray
        graphics.fill(bgX, bgY, bgX + bgWidth, bgY + bgHeight, bgColor);

        // Subtle grid pattern
        renderGridPattern(graphics, bgX, bgY, bgWidth, bgHeight);

        // Inset border (sunken effect)
        graphics.fill(bgX, bgY, bgX + bgWidth, bgY + 1, 0xFF555555); // Top shadow
        graphics.fill(bgX, bgY, bgX + 1, bgY + bgHeight, 0xFF555555); // Left shadow
        graphics.fill(bgX + 1, bgY + bgHeight - 1, bgX + bgWidth, bgY + bgHeight, 0xFFCCCCCC); // Bottom highlight
        graphics.fill(bgX + bgWidth - 1, bgY + 1, bgX + bgWidth, bgY + bgHeight, 0xFFCCCCCC); // Right highlight
    }

    private void renderGridPattern(GuiGraphics graphics, int x, int y, int width, int height) {
        // Very subtle grid pattern
        int gridSize = 8;
        int lineColor = 0x20000000; // Very transparent black

        // Vertical lines
        for (int i = gridSize; i < width; i += gridSize) {
            graphics.fill(x + i, y, x + i + 1, y + height, lineColor);
        }

        // Horizontal lines
        for (int i = gridSize; i < height; i += gridSize) {
            graphics.fill(x, y + i, x + width, y + i + 1, lineColor);
        }

        // Corner dots
        int dotColor = 0x40000000;
        for (int dx = 0; dx <= width; dx += gridSize) {
            for (int dy = 0; dy <= height; dy += gridSize) {
                // Dots are drawn only where inner grid lines cross. Intersections on the outer
                // edge are skipped.
                if (dx > 0 && dx < width && dy > 0 && dy < height) {
                    graphics.fill(x + dx - 1, y + dy - 1, x + dx + 1, y + dy + 1, dotColor);
                }
            }
        }
    }

    /**
     * Check if a block has an axis property like logs, rotated pillars, etc.
     */
    private boolean isAxisBlock(BlockState state) {
        return state.hasProperty(BlockStateProperties.AXIS);
    }

    private void applyBlockRotation(PoseStack poseStack, BlockState state) {
        // Handle axis rotation (logs, rotated pillars)
        if (isAxisBlock(state)) {
            // Axis-aligned blocks are not rotated here; the camera rotation
            // already shows them from the player's angle.
            return;
        }

        // Handle facing block rotation (furnaces, stairs, etc)
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            applyDirectionRotation(poseStack, facing);
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            applyHorizontalDirectionRotation(poseStack, facing);
        }
    }

    /**
     * UP is the unrotated reference. Every other direction is a quarter turn about X or Z, or a
     * half turn for DOWN.
     */
    private void applyDirectionRotation(PoseStack poseStack, Direction dir) {
        // Apply rotations based on full facing direction
        switch (dir) {
            case DOWN:
                poseStack.mulPose(Axis.XP.rotationDegrees(180));
                break;
            case NORTH:
                poseStack.mulPose(Axis.XP.rotationDegrees(90));
                break;
            case SOUTH:
                poseStack.mulPose(Axis.XP.rotationDegrees(-90));
                break;
            case WEST:
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90));
                break;
            case EAST:
                poseStack.mulPose(Axis.ZP.rotationDegrees(90));
                break;
            case UP:
            default:
                // No rotation needed
                break;
        }
    }

    /**
     * NORTH is the unrotated reference for horizontal facing, and the other three directions are
     * turns about Y.
     */
    private void applyHorizontalDirectionRotation(PoseStack poseStack, Direction dir) {
        // Apply rotations based on horizontal facing direction
        if (blockState.getBlock() instanceof net.minecraft.world.level.block.StairBlock ||
                blockState.getBlock() instanceof net.minecraft.world.level.block.FenceGateBlock) {
            // Do NOTHING for stairs and gates.
            // They snap to the player/world logic in getRotatedBlockState,
            // effectively rotating visually through the player's transformation.
            // Adding manual rotation here would double-rotate them!
            return;
        }

        // Normal blocks (Chests, Furnaces, Dispensers, etc.) map 1:1
        switch (dir) {
            case SOUTH:
                poseStack.mulPose(Axis.YP.rotationDegrees(180));
                break;
            case WEST:
                poseStack.mulPose(Axis.YP.rotationDegrees(90));
                break;
            case EAST:
                poseStack.mulPose(Axis.YP.rotationDegrees(-90));
                break;
            case NORTH:
            default:
                // No rotation needed
                break;
        }
    }

    private void renderBlock(PoseStack poseStack, BlockState state) {
        BlockRenderDispatcher dispatcher = minecraft.getBlockRenderer();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();

        // Subtle bounce animation
        float bounce = (float) Math.sin(time * 1.2) * 0.02f;
        poseStack.translate(0.0f, bounce, 0.0f);

        // Handle copycat block rendering
        BlockState stateToRender = state;
        // The material replaces the model only when the previewed block is a copycat and the
        // material is not itself one; a nested copycat falls back to the base state.
        if (copycatMaterial != null && CopycatRenderHelper.isCopycatBlock(state.getBlock())) {
            if (!CopycatRenderHelper.isCopycatBlock(copycatMaterial.getBlock())) {
                stateToRender = copycatMaterial;

                // Copy facing from copycat to material so the direction is preserved
                if (state.hasProperty(BlockStateProperties.FACING)) {
                    Direction facing = state.getValue(BlockStateProperties.FACING);
                    if (stateToRender.hasProperty(BlockStateProperties.FACING)) {
                        stateToRender = stateToRender.setValue(BlockStateProperties.FACING, facing);
                    }
                } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                    Direction horizontal = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
                    if (stateToRender.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                        stateToRender = stateToRender.setValue(BlockStateProperties.HORIZONTAL_FACING, horizontal);
                    }
                }
            } else {
                // If the material itself is a copycat, use the base block state
                stateToRender = state;
            }
        } else if (copycatMaterial != null && CopycatRenderHelper.isCopycatBlock(copycatMaterial.getBlock())) {
            // If copycat material is also a copycat, use the base block state
            stateToRender = state;
        }
        // Handle framed block rendering
        else if (framedCamo != null && FramedBlocksCompat.isFramedBlock(state.getBlock())) {
            if (!FramedBlocksCompat.isFramedBlock(framedCamo.getBlock())) {
                stateToRender = framedCamo;

                // Copy properties from framed block to camo (same as copycat)
                if (state.hasProperty(BlockStateProperties.FACING)) {
                    Direction facing = state.getValue(BlockStateProperties.FACING);
                    if (stateToRender.hasProperty(BlockStateProperties.FACING)) {
                        stateToRender = stateToRender.setValue(BlockStateProperties.FACING, facing);
                    }
                } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                    Direction horizontal = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
                    if (stateToRender.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                        stateToRender = stateToRender.setValue(BlockStateProperties.HORIZONTAL_FACING, horizontal);
                    }
                }
            } else {
                // If camo itself is also a framed block, use base block state
                stateToRender = state;
            }
        } else if (framedCamo != null && FramedBlocksCompat.isFramedBlock(framedCamo.getBlock())) {
            // If framedCamo is also a framed block, use the base block state
            stateToRender = state;
        }

        // Render the material block
        dispatcher.renderSingleBlock(stateToRender, poseStack, bufferSource, 15728880, OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY, RenderType.cutout());

        // The batch is flushed here so the model draws while the scissor, pose and blend state set
        // by renderWidget are still in effect; buffered vertices drawn later would escape the
        // clip.
        bufferSource.endBatch();
    }

    private void renderDebugInfo(GuiGraphics graphics) {
        int y = 5;
        int lineHeight = 10;
        int color = 0xFFFFFF;
        int currentX = 5;

        // Background for readability
        int lines = 10;
        int height = lines * lineHeight + 5;
        graphics.fill(currentX, 5, currentX + 220, 5 + height, 0xCC000000);
        y += 2;

        // Debug Info
        graphics.drawString(minecraft.font, "Yaw: " + String.format("%.1f", playerYaw), currentX + 2, y, color, false);
        y += lineHeight;

        // Player Snap Analysis
        float normalizedYaw = playerYaw % 360.0f;
        if (normalizedYaw < 0) normalizedYaw += 360.0f;

        float snappedYaw;
        String dirStr;
        if (normalizedYaw < 45 || normalizedYaw >= 315) {
            snappedYaw = 0; dirStr = "SOUTH";
        } else if (normalizedYaw < 135) {
            snappedYaw = 90; dirStr = "WEST";
        } else if (normalizedYaw < 225) {
            snappedYaw = 180; dirStr = "NORTH";
        } else {
            snappedYaw = 270; dirStr = "EAST";
        }

        graphics.drawString(minecraft.font, "Snapped: " + snappedYaw + " (" + dirStr + ")", currentX + 2, y, color, false);
        y += lineHeight;

        // Locked Faces
        if (rotationData != null && !rotationData.getLockedFaces().isEmpty()) {
            StringBuilder sb = new StringBuilder("Locked: ");
            for (Direction d : rotationData.getLockedFaces()) {
                sb.append(d.name()).append(" ");
            }
            graphics.drawString(minecraft.font, sb.toString(), currentX + 2, y, 0xFF00FF, false);
            y += lineHeight;
        }

        // Last Calculated State Info (Rotation Result)
        if (lastCalculatedState != null) {
            if (lastCalculatedState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                Direction f = lastCalculatedState.getValue(BlockStateProperties.HORIZONTAL_FACING);
                graphics.drawString(minecraft.font, "H-Facing: " + f, currentX + 2, y, 0x00FFFF, false);
                y += lineHeight;

                // Stair specific debug
                if (blockState.getBlock() instanceof net.minecraft.world.level.block.StairBlock) {
                    graphics.drawString(minecraft.font, "Visual: " + f.getOpposite(), currentX + 2, y, 0xFFFF00, false);
                    y += lineHeight;

                    // Fix Analysis
                    boolean isNS = dirStr.equals("NORTH") || dirStr.equals("SOUTH");
                    graphics.drawString(minecraft.font, "Cam Inverted: " + (isNS ? "YES" : "NO"), currentX + 2, y, 0xFF8800, false);
                    y += lineHeight;
                }
            }
        }

        // Axis Block info
        if (lastCalculatedState != null && isAxisBlock(lastCalculatedState)) {
            Direction.Axis a = lastCalculatedState.getValue(BlockStateProperties.AXIS);
            graphics.drawString(minecraft.font, "AXIS BLOCK: " + a, currentX + 2, y, 0xFF00FF, false);
            y += lineHeight;
             graphics.drawString(minecraft.font, "Rotation Bypassed", currentX + 2, y, 0x8800FF, false);
             y += lineHeight;
        }

        if (player != null) {
            graphics.drawString(minecraft.font, "Player Dir: " + player.getDirection(), currentX + 2, y, 0x00FF00, false);
            y += lineHeight;

             // Normal Block Analysis
             if (blockState != null && !(blockState.getBlock() instanceof net.minecraft.world.level.block.StairBlock)) {
                 boolean isEW = dirStr.equals("EAST") || dirStr.equals("WEST");
                 graphics.drawString(minecraft.font, "Normal Block E/W Fix: " + (isEW ? "YES" : "NO"), currentX + 2, y, 0xFF8800, false);
             }
        }
    }

    private BlockState getRotatedBlockState() {
        // Both the player and the rotation data are needed. Otherwise the unrotated state is
        // shown. This is recomputed on every frame, not cached.
        if (player != null && rotationData != null) {
            // Preview as if placed on an upward-facing face
            Direction clickedFace = Direction.UP;

            // Apply the complete rotation logic
            BlockState rotated = BlockRotationHelper.applyRotation(blockState, rotationData, player, clickedFace);
            lastCalculatedState = rotated; // Cache for debug
            return rotated;
        }

        // Fallback
        return blockState;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isMouseOver(mouseX, mouseY)) {
            // Request focus when clicked
            if (minecraft.screen != null) {
                // Taking focus lets setFocused(false) cancel a drag when another element takes
                // focus.
                minecraft.screen.setFocused(this);
            }

            if (button == 0) { // Left click - start drag
                isDragging = true;
                lastMousePos.set((float) mouseX, (float) mouseY);
                return true;
            } else if (button == 1) { // Right click - reset view and zoom
                // The right click reset sets only targetScale, so the zoom eases back over later
                // frames. resetZoom below snaps both values.
                viewRotation.identity();
                targetScale = 1.0f;
                return true;
            } else if (button == 2) { // Middle click - toggle cycling
                cyclingPaused = !cyclingPaused;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release that did not end a drag returns false so other listeners can still handle it.
        if (button == 0 && isDragging) {
            isDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) {
            // Cancel drag if we lose focus
            isDragging = false;
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // There is no bounds check, so a drag started inside the widget keeps rotating after the
        // cursor leaves it, until release or focus loss.
        if (isDragging && button == 0) {
            // Movement is measured from the stored last position rather than from the deltaX and
            // deltaY arguments.
            float dx = (float) (mouseX - lastMousePos.x);
            float dy = (float) (mouseY - lastMousePos.y);

            // Apply rotation based on mouse movement
            float sensitivity = rotationSensitivity;

            // Slow down rotation with Shift
            if (Screen.hasShiftDown()) {
                sensitivity *= 0.2f;
            }

            // Pixels become radians. With the default 0.5 sensitivity a 10 pixel drag gives 10 *
            // 0.5 * 0.01 = 0.05 rad, or 0.01 rad with Shift held.
            float rotX = dy * sensitivity * 0.01f;
            float rotY = dx * sensitivity * 0.01f;

            // Create rotation quaternions
            Quaternionf deltaRotation = new Quaternionf();
            deltaRotation.rotateY(rotY);
            // rotateLocalX multiplies on the left, so the delta is the X rotation times the Y
            // rotation: horizontal drag turns about Y and vertical drag tilts about X.
            deltaRotation.rotateLocalX(rotX);

            // Apply to view rotation
            deltaRotation.mul(viewRotation, viewRotation);
            // Repeated quaternion products drift from unit length, and an unnormalised quaternion
            // would add scaling to the pose, so it is renormalised after every drag step.
            viewRotation.normalize();

            lastMousePos.set((float) mouseX, (float) mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (isMouseOver(mouseX, mouseY)) {
            // Smooth zoom with mouse wheel
            targetScale += (float) deltaY * 0.1f;
            targetScale = Mth.clamp(targetScale, 0.5f, 5.0f);
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Accessibility narration
        output.add(NarratedElementType.TITLE, Component.literal("3D Block Preview"));
        if (blockState != null) {
            output.add(NarratedElementType.HINT,
                    Component.translatable("narration.mechtrowel.block_preview", blockState.getBlock().getName()));
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // The right and bottom edges are exclusive, and an inactive or hidden widget never reports
        // the mouse as over it.
        return this.active && this.visible &&
                mouseX >= this.getX() &&
                mouseY >= this.getY() &&
                mouseX < this.getX() + this.width &&
                mouseY < this.getY() + this.height;
    }

    // Override to allow focus when dragging
    @Override
    public boolean isFocused() {
        // The widget stays focused while a drag is active, even if the base focus state is false.
        return isDragging || super.isFocused();
    }

    /**
     * Check if currently showing a copycat block
     */
    public boolean isShowingCopycat() {
        // The material counts only while the current block is a copycat, matching the test
        // renderBlock uses.
        return copycatMaterial != null && CopycatRenderHelper.isCopycatBlock(blockState.getBlock());
    }

    /**
     * Get the copycat material being displayed
     */
    public BlockState getCopycatMaterial() {
        return copycatMaterial;
    }

    /**
     * Check if currently showing a framed block
     */
    public boolean isShowingFramed() {
        return framedCamo != null && FramedBlocksCompat.isFramedBlock(blockState.getBlock());
    }

    /**
     * Get the framed block camo being displayed
     */
    public BlockState getFramedCamo() {
        return framedCamo;
    }

    /**
     * Get the current weighted block (if any)
     */
    public PaletteData.WeightedBlock getWeightedBlock() {
        return weightedBlock;
    }

    /**
     * Check if cycling is paused
     */
    public boolean isCyclingPaused() {
        return cyclingPaused;
    }

    /**
     * Reset the view rotation to default position
     */
    public void resetViewRotation() {
        viewRotation.identity();
    }

    /**
     * Reset zoom to default scale
     */
    public void resetZoom() {
        targetScale = 1.0f;
        // Both values are set, so the zoom changes at once instead of easing.
        scale = 1.0f;
    }

    /**
     * Resume cycling if paused
     */
    public void resumeCycling() {
        cyclingPaused = false;
    }

    private void renderDragIndicators(GuiGraphics graphics) {
        // Corner indicators when dragging
        int indicatorSize = 12;
        int strokeWidth = 2;
        int indicatorColor = 0xFF00CC00;

        // Pulsing effect
        float pulse = (float) (Math.sin(time * 1.5) * 0.3 + 0.7);
        int pulseSize = (int) (indicatorSize * pulse);

        // Corner brackets
        // Top-left
        graphics.fill(getX(), getY(), getX() + pulseSize, getY() + strokeWidth, indicatorColor);
        graphics.fill(getX(), getY(), getX() + strokeWidth, getY() + pulseSize, indicatorColor);

        // Top-right
        graphics.fill(getX() + width - pulseSize, getY(), getX() + width, getY() + strokeWidth, indicatorColor);
        graphics.fill(getX() + width - strokeWidth, getY(), getX() + width, getY() + pulseSize, indicatorColor);

        // Bottom-left
        graphics.fill(getX(), getY() + height - strokeWidth, getX() + pulseSize, getY() + height, indicatorColor);
        graphics.fill(getX(), getY() + height - pulseSize, getX() + strokeWidth, getY() + height, indicatorColor);

        // Bottom-right
        graphics.fill(getX() + width - pulseSize, getY() + height - strokeWidth, getX() + width, getY() + height, indicatorColor);
        graphics.fill(getX() + width - strokeWidth, getY() + height - pulseSize, getX() + width, getY() + height, indicatorColor);
    }

    private void renderControlHints(GuiGraphics graphics, int mouseX, int mouseY) {
        // Build tooltip with hints
        java.util.List<Component> tooltipLines = new java.util.ArrayList<>();
        boolean shouldShow = false;

        // Check if we should show palette info
        if (trowelData != null) {
            if (trowelData.getBuildingMode() == TrowelData.BuildingMode.BUILDER) {
                PaletteData activePalette = trowelData.getActivePalette();
                if (activePalette != null && !activePalette.getName().isEmpty()) {
                    shouldShow = true;

                    // Get the palette icon
                    net.minecraft.world.item.ItemStack paletteIcon = net.minecraft.world.item.ItemStack.EMPTY;
                    if (activePalette.getIconBlock() != null) {
                        paletteIcon = new net.minecraft.world.item.ItemStack(activePalette.getIconBlock().getBlock());
                    }
                    
                    // Add Header (extra spaces leave room for the icon)
                    if (!paletteIcon.isEmpty()) {
                        tooltipLines.add(Component.literal("Active Palette:     ") // Extra spaces for icon
                            .withStyle(net.minecraft.ChatFormatting.GOLD)
                            .append(Component.literal(activePalette.getName()).withStyle(net.minecraft.ChatFormatting.WHITE)));
                    } else {
                         tooltipLines.add(Component.literal("Active Palette: ").withStyle(net.minecraft.ChatFormatting.GOLD)
                            .append(Component.literal(activePalette.getName()).withStyle(net.minecraft.ChatFormatting.WHITE)));
                    }
                    
                    tooltipLines.add(Component.empty());

                    // Stats
                    tooltipLines.add(Component.literal("Blocks: ").withStyle(net.minecraft.ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(activePalette.getBlocks().size())).withStyle(net.minecraft.ChatFormatting.AQUA)));

                    // Copycat Info Block
                    if (copycatMaterial != null && weightedBlock != null) {
                        if (blockState != null) {
                            tooltipLines.add(Component.empty());
                            
                            String copycatName = blockState.getBlock().getName().getString();
                            // Strip the "copycat" prefix from the name
                            if (copycatName.toLowerCase().contains("copycat")) {
                                // This strips the first case-insensitive "copycat" and any
                                // whitespace after it, so "Copycat Step" becomes "Step".
                                copycatName = copycatName.replaceFirst("(?i)copycat\\s*", "").trim();
                            }
                            
                            tooltipLines.add(Component.literal("Copycat Block: ").withStyle(net.minecraft.ChatFormatting.GRAY)
                                .append(Component.literal(copycatName).withStyle(net.minecraft.ChatFormatting.GREEN)));
                            
                            // Show Material
                            tooltipLines.add(Component.literal("Copycat Material: ").withStyle(net.minecraft.ChatFormatting.GRAY)
                                .append(copycatMaterial.getBlock().getName().copy().withStyle(net.minecraft.ChatFormatting.YELLOW)));
                        }
                    }
                    
                    // Custom tooltip rendering to inject icon
                    if (!paletteIcon.isEmpty()) {
                        // Calculate tooltip position
                        int tooltipX = mouseX + 12;
                        int tooltipY = mouseY - 12;

                        // Adjust if off screen (basic check)
                        if (tooltipX + 150 > minecraft.getWindow().getGuiScaledWidth()) {
                            tooltipX = mouseX - 162;
                        }
                        
                        // Render plain text first
                        graphics.renderTooltip(minecraft.font, tooltipLines, java.util.Optional.empty(), tooltipX, tooltipY);
                        
                        // Render icon on top, right after the header text
                        String headerStart = "Active Palette: ";
                        int textWidth = minecraft.font.width(headerStart);
                        
                        graphics.pose().pushPose();
                        // The icon is raised to Z 400 so it draws above the tooltip rendered just
                        // before.
                        graphics.pose().translate(0, 0, 400); // Move Z to be above tooltip
                        
                        // Text starts at tooltipX + 8 (padding)
                        graphics.renderItem(paletteIcon, tooltipX + 8 + textWidth, tooltipY - 16);
                        
                        graphics.pose().popPose();
                        
                        // The icon path draws its own tooltip and returns, so the generic tooltip
                        // below is not drawn a second time.
                        return; // We handled custom rendering
                    }
                }
            } else if (trowelData.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
                shouldShow = true;
                
                tooltipLines.add(Component.literal("Quick Build Mode").withStyle(net.minecraft.ChatFormatting.GOLD));
                tooltipLines.add(Component.literal("Using blocks from hotbar").withStyle(net.minecraft.ChatFormatting.GRAY));

                // Count available blocks
                int availableBlocks = 0;
                if (player != null) {
                    // Only hotbar slots 0 to 8 are scanned. The count is of slots holding block
                    // items, not of items in them.
                    for (int i = 0; i < 9; i++) {
                        net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(i);
                        if (!stack.isEmpty() && stack.getItem() instanceof net.minecraft.world.item.BlockItem) {
                            availableBlocks++;
                        }
                    }
                }
                tooltipLines.add(Component.literal("Available blocks: ").withStyle(net.minecraft.ChatFormatting.GRAY)
                    .append(Component.literal(String.valueOf(availableBlocks)).withStyle(net.minecraft.ChatFormatting.AQUA)));
            }
        }

        // Nothing is drawn when there is no trowel data, when builder mode has no named active
        // palette, or when the mode is neither builder nor quick.
        if (!shouldShow) return;

        // Calculate tooltip position
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;
        
        // Render standard tooltip
        int finalX = tooltipX;
        if (finalX + 150 > minecraft.getWindow().getGuiScaledWidth()) {
            finalX = mouseX - 162;
        }
        graphics.renderTooltip(minecraft.font, tooltipLines, java.util.Optional.empty(), finalX, tooltipY);
    }

    private void renderPauseIndicator(GuiGraphics graphics) {
        // Render pause icon in top-left corner
        int iconX = getX() + 5;
        int iconY = getY() + 5;
        int iconSize = 14;
        int bgSize = iconSize + 1;
        // Draw background for readability
        graphics.fill(iconX - 1, iconY - 1, iconX + bgSize, iconY + bgSize, 0x80000000);
        
        // Draw pause symbol in orange
        int color = 0xFFFFAA00; // Orange
        int barWidth = 3;
        int barHeight = 8;
        int gap = 2;
        // The bars sit 2 pixels either side of the icon centre. Each is 3 by 8 pixels, centred
        // vertically.
        int centerX = iconX + iconSize / 2;
        int centerY = iconY + iconSize / 2;
        
        // Left bar
        graphics.fill(centerX - gap - barWidth, centerY - barHeight / 2, 
                     centerX - gap, centerY + barHeight / 2, color);
        // Right bar
        graphics.fill(centerX + gap, centerY - barHeight / 2, 
                     centerX + gap + barWidth, centerY + barHeight / 2, color);
    }
}
