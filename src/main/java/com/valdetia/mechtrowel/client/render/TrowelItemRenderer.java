/*
 * Draws the trowel item either as one flat model or, when the client config enables 3D, as three
 * separately loaded parts. In 3D mode a fixed handle stays still while the cog and blade swing
 * about a pivot. The swing angle comes from the wall clock: a slow sine sway, replaced by a
 * scripted placement swing for 300 ms after triggerPlacementAnimation records a timestamp, then
 * blended back over 200 ms. That timestamp is static, so every renderer shares it. Each part is
 * looked up in the model manager and skipped if it resolves to the missing model.
 */
package com.valdetia.mechtrowel.client.render;

import com.valdetia.mechtrowel.MechTrowel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * 机械泥刀的客户端渲染器
 * 根据配置支持 2D 和 3D 两种渲染模式
 */
public class TrowelItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Lazily created by getInstance and shared by every caller, including TrowelClientExtensions.
     */
    private static TrowelItemRenderer instance;

    /**
     * Starts at 0, so before any trigger the elapsed time is far past 500 ms and only the idle
     * sway plays.
     */
    private static long lastPlacementTime = 0; // 上次放置的时间戳
    private static final float PLACEMENT_ANIM_DURATION = 300f; // 放置动画持续时间（毫秒）

    public TrowelItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    /**
     * The first call needs Minecraft's block entity dispatcher and entity models, so it must come
     * after the client has set them up.
     */
    public static TrowelItemRenderer getInstance() {
        if (instance == null) {
            Minecraft mc = Minecraft.getInstance();
            instance = new TrowelItemRenderer(
                    mc.getBlockEntityRenderDispatcher(),
                    mc.getEntityModels());
        }
        return instance;
    }

    // 部件模型
    public static final ModelResourceLocation TROWEL_BLADE_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "mechtrowel", "item/mech_trowel_blade"));

    /**
     * The handle, cog and blade are fetched separately so that the cog and blade can move while
     * the handle stays still.
     */
    public static final ModelResourceLocation TROWEL_HANDLE_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "mechtrowel", "item/mech_trowel_handle"));
    public static final ModelResourceLocation TROWEL_COG_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "mechtrowel", "item/mech_trowel_cog"));

    // 2D 模型
    public static final ModelResourceLocation TROWEL_2D_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "mechtrowel", "item/mech_trowel_2d"));

    /**
     * 触发放置动画
     */
    public static void triggerPlacementAnimation() {
        // Wall-clock milliseconds, compared with System.currentTimeMillis() in render3DModel each
        // frame, so this needs no tick or frame count.
        lastPlacementTime = System.currentTimeMillis();
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay) {
        // 根据配置决定是否启用 3D 渲染
        if (!MechTrowel.ClientConfig.isEnable3DModel()) {
            // 使用简单的 2D 模型渲染
            renderNormalModel(poseStack, buffer, packedLight, packedOverlay);
            // Returning here means the 3D path and its pose pushes never run in 2D mode.
            return;
        }

        // 启用 3D 模型渲染
        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();
        render3DModel(stack, displayContext, poseStack, buffer, packedLight, packedOverlay, itemRenderer);
    }

    /**
     * 渲染普通 2D 模型
     */
    private void renderNormalModel(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        var blockModel = mc.getModelManager().getModel(TROWEL_2D_MODEL);
        // If the flat model did not load, nothing is drawn rather than the missing-model texture.
        if (blockModel == null || blockModel == mc.getModelManager().getMissingModel()) {
            return;
        }
        var level = mc.level;
        // Quad lookup needs a RandomSource; with no level loaded, as on menu screens, a fresh one
        // is made.
        RandomSource random = level != null ? level.random : RandomSource.create();
        var vertexConsumer = buffer.getBuffer(RenderType.cutout());
        // 渲染所有面（不带方向）
        for (var quad : blockModel.getQuads(null, null, random)) {
            vertexConsumer.putBulkData(poseStack.last(), quad, 1f, 1f, 1f, 1f, packedLight, packedOverlay);
        }
        // 渲染各方向的面
        for (Direction direction : Direction.values()) {
            // The quads with no face come first, then each of the six faces in turn, so every quad
            // of the model is emitted once with white tint.
            for (var quad : blockModel.getQuads(null, direction, random)) {
                vertexConsumer.putBulkData(poseStack.last(), quad, 1f, 1f, 1f, 1f, packedLight, packedOverlay);
            }
        }
    }

    /**
     * 渲染 3D 模型（带动画效果）
     */
    private void render3DModel(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay,
            ItemRenderer itemRenderer) {

        // Matched by the popPose at the end, so the caller's pose stack comes back unchanged.
        poseStack.pushPose();

        // 变换矩阵
        float x, y, z, xRot, yRot, zRot, scale;

        // 是否在第三人称
        boolean isThirdPerson = displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;

        // 是否应该禁用旋转动画（GUI/掉落物/物品展示框）
        boolean shouldDisableAnimation = false;
        // GUI, GROUND and FIXED each get fixed placement with no swing; third person and every
        // other context, such as first person, keep the animation.
        boolean isGUI = displayContext == ItemDisplayContext.GUI;
        boolean isGround = displayContext == ItemDisplayContext.GROUND;
        boolean isFixed = displayContext == ItemDisplayContext.FIXED;

        if (isGUI) {
            // GUI 物品栏位置：绕 X 轴旋转 -25，绕 Y 轴旋转 -145，绕 Z 轴 -195 度，平移 (0.6, 0.55, 0)，缩放 0.86
            x = 0.6f;
            y = 0.55f; // Up/Down (上下偏移)
            z = 0.0f;
            xRot = -25.0f; // Pitch (X轴旋转)
            yRot = -145.0f; // Yaw (Y轴旋转)
            zRot = -195.0f; // Roll (Z轴旋转)
            scale = 0.86f;
            shouldDisableAnimation = true;
        } else if (isGround) {
            // 掉落物实体位置：禁用动画，中心放置
            x = 0.5f;
            y = 0.5f;
            z = 0.5f;
            xRot = 0.0f;
            yRot = 0.0f;
            zRot = 0.0f;
            scale = 0.5f;
            shouldDisableAnimation = true;
        } else if (isFixed) {
            // 物品展示框位置：禁用动画
            x = 0.5f;
            y = 0.4f;
            z = 0.5f;
            xRot = 0.0f;
            yRot = 180.00f;
            zRot = 0.0f;
            scale = 1.0f;
            shouldDisableAnimation = true;
        } else if (isThirdPerson) {
            // 第三人称视角
            x = 0.5f;
            y = 0.45f;
            z = 0.05f;
            xRot = -57.0f;
            yRot = -90.0f;
            zRot = 0.0f;
            scale = 0.6f;
        } else {
            // 第一人称视角：保持原位置和动画
            x = -0.15f;
            y = 0.18f;
            z = 0.5f;
            xRot = 18.0f;
            yRot = -90.0f;
            zRot = 0.0f;
            scale = 1.0f;
        }

        // 动画参数
        float angleRange = 20.0f; // 摆动角度范围
        float frequencyVariation = 0.1f; // 频率变化幅度
        float animSpeed = 1.0f; // 摆动速度

        // 旋转轴点（区域B和C的连接处），中锤将以此为轴心旋转
        float pivotX = 0.0f;
        float pivotY = 0.17f; // 可根据实际模型调整
        float pivotZ = 0.0f;

        // 放置动画参数
        float placeStartAngle = 0.0f; // 放置动画开始角度
        float placeTopAngle = 30.0f; // 最高点（0.3 处）
        float placeEndAngle = -10.0f; // 结束角度
        float transitionDuration = 200f; // 过渡区间（毫秒）

        // 计算放置动画进度
        long currentTime = System.currentTimeMillis();
        float timeSincePlacement = currentTime - lastPlacementTime;
        float placementProgress = timeSincePlacement / PLACEMENT_ANIM_DURATION;
        // The >= 0 check keeps a negative elapsed time, from a clock set back, out of the
        // placement branch.
        boolean isPlacementAnimating = placementProgress < 1.0f && placementProgress >= 0;
        boolean isTransitioning = !isPlacementAnimating && timeSincePlacement < PLACEMENT_ANIM_DURATION
                + transitionDuration;

        // 计算摆动时间（秒）
        long totalCycleTime = Math.round(200000 * Math.PI); // 200π 秒（毫秒计）：下面两个正弦波都走完整周期，回绕处不跳变
        // totalCycleTime is 628,319 ms, so totalTime runs from 0 to about 628.3 seconds before it
        // wraps.
        float totalTime = (currentTime % totalCycleTime) / 1000.0f;

        // 使用正弦波生成 -1(0%) 到 1(100%) 的摆动
        float baseSwing = (float) Math.sin(totalTime * animSpeed);
        float freqMod = (float) Math.sin(totalTime * 0.23f) * frequencyVariation;
        // freqMod stays within ±0.1, so swingValue can reach ±1.1, which is why alpha is clamped
        // below.
        float swingValue = baseSwing * (1.0f + freqMod);

        // 映射到 0~1 范围
        float alpha = (swingValue + 1.0f) / 2.0f;
        // Example: baseSwing 1 and freqMod 0.1 give swingValue 1.1 and alpha 1.05, clamped to 1,
        // so the swing is 20 degrees.
        alpha = Math.max(0.0f, Math.min(1.0f, alpha));

        // 计算基础摆动角度（从 0 到 angleRange）
        float swingAngle = angleRange * alpha;

        // 如果应该禁用动画，则角度为 0
        float swingAngleXDeg;
        // Static contexts win over a running placement animation, so a GUI icon never swings, even
        // just after a placement.
        if (shouldDisableAnimation) {
            swingAngleXDeg = 0.0f;
        } else if (isPlacementAnimating) {
            // 放置动画：先快后慢（使用 ease-out 曲线）
            if (placementProgress < 0.3f) {
                // 0~0.3：正角度，快速摆到最高点
                float t = placementProgress / 0.3f;
                // ease-out 曲线：开始快，结束慢
                t = 1.0f - (1.0f - t) * (1.0f - t);
                // Example: 45 ms after placement, progress is 0.15, t is 0.5, eased t is 0.75, so
                // the angle is 22.5 degrees.
                swingAngleXDeg = placeStartAngle + (placeTopAngle - placeStartAngle) * t;
            } else {
                // 0.3~1：从最高点缓慢过渡到结束角度
                float t = (placementProgress - 0.3f) / 0.7f;
                // ease-out 曲线：开始快，结束慢
                t = 1.0f - (1.0f - t) * (1.0f - t);
                // Example: at 165 ms, progress is 0.55, t is about 0.357, eased t is about 0.587,
                // so the angle is about 6.5 degrees.
                swingAngleXDeg = placeTopAngle + (placeEndAngle - placeTopAngle) * t;
            }
        } else if (isTransitioning) {
            // 过渡状态：从放置结束角度插值到当前摆动角度
            float transitionProgress = (timeSincePlacement - PLACEMENT_ANIM_DURATION) / transitionDuration;
            // 使用 smoothstep 实现平滑过渡
            transitionProgress = transitionProgress * transitionProgress * (3.0f - 2.0f * transitionProgress);
            // Example: at 400 ms the raw progress is 0.5, smoothstep gives 0.5, so the angle is
            // halfway between -10 and the live sway angle.
            swingAngleXDeg = placeEndAngle + (swingAngle - placeEndAngle) * transitionProgress;
        } else {
            swingAngleXDeg = swingAngle;
        }

        // 应用变换到 poseStack
        if (isGUI) {
            // GUI 变换顺序：先 translate，然后 mulPose（顺序很重要）

            // 1. 平移
            poseStack.translate(x, y, z);

            // Each context applies its rotations in its own order, because rotations do not
            // commute: GUI uses Z, then Y, then X, and the others use Y, X, Z.
            if (zRot != 0) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
            }

            if (yRot != 0) {
                poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
            }
            if (xRot != 0) {
                poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
            }
        } else if (isGround || isFixed) {
            // 地面（掉落物）/固定（物品展示框）位置：使用固定变换，不受动画影响
            poseStack.translate(x, y, z);
            // Like first person, these translate before rotating, so the offset is in the parent's
            // frame.
            if (yRot != 0)
                poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
            if (xRot != 0)
                poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
            if (zRot != 0)
                poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
        } else if (isThirdPerson) {
            // 第三人称视角：先旋转，再在旋转后的坐标系中平移
            if (yRot != 0) {
                // Third person rotates first, so the translate below is measured along the rotated
                // axes.
                poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
            }
            if (xRot != 0) {
                poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
            }
            if (zRot != 0) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
            }

            // 在旋转后的坐标系中平移，使位置跟随旋转
            poseStack.translate(x, y, z);
        } else {
            // 第一人称视角：先平移后旋转
            poseStack.translate(x, y, z);
            if (yRot != 0) {
                poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
            }
            if (xRot != 0) {
                poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
            }
            if (zRot != 0) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
            }
        }

        // 应用缩放
        if (scale != 1.0f) {
            // Scale comes after all placement transforms, so the pivot and the cog's lift below
            // are in the part models' own units.
            poseStack.scale(scale, scale, scale);
        }

        // 渲染锤柄（D，固定不动）
        renderModelPart(stack, poseStack, buffer, packedLight, packedOverlay,
                TROWEL_HANDLE_MODEL, itemRenderer);

        // 开始摆动动画：以区域B和C的连接处为轴心旋转
        poseStack.pushPose();

        // 1. 平移到旋转中心
        poseStack.translate(pivotX, pivotY, pivotZ);

        // 2. 绕 X 轴旋转（前后摆动）
        poseStack.mulPose(Axis.XP.rotationDegrees(swingAngleXDeg));

        // 3. 平移回去
        poseStack.translate(-pivotX, -pivotY, -pivotZ);

        // 渲染齿轮（A，跟随旋转）
        poseStack.pushPose();
        // 略微上移
        poseStack.translate(0, 0.01f, 0f);
        // The cog's own push and pop keep its 0.01 lift from reaching the blade drawn next.
        renderModelPart(stack, poseStack, buffer, packedLight, packedOverlay,
                TROWEL_COG_MODEL, itemRenderer);
        poseStack.popPose();

        // 渲染中心锤（B和C部分，跟随旋转）
        renderModelPart(stack, poseStack, buffer, packedLight, packedOverlay,
                TROWEL_BLADE_MODEL, itemRenderer);

        // 恢复动画 push
        poseStack.popPose();

        // This pops the outer push made at the start; with the two inner pairs, the pushes and
        // pops balance.
        poseStack.popPose();
    }

    /**
     * 渲染模型部件（使用 ItemRenderer）
     */
    private void renderModelPart(
            ItemStack stack,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay,
            ModelResourceLocation modelLocation,
            ItemRenderer itemRenderer) {
        // 获取模型并检查是否存在
        Minecraft mc = Minecraft.getInstance();
        // This lookup runs for every part on every frame, so a part whose model failed to load is
        // skipped and the rest still draw.
        var model = mc.getModelManager().getModel(modelLocation);

        // 检查模型是否存在且不是缺失模型
        if (model != null && model != mc.getModelManager().getMissingModel()) {
            // The part's model is passed explicitly with display context NONE, so the placement
            // above is the only transform applied, not the stack's own model transforms.
            itemRenderer.render(
                    stack,
                    ItemDisplayContext.NONE, // 不应用额外变换
                    false, // 非左手
                    poseStack,
                    buffer,
                    packedLight,
                    packedOverlay,
                    model);
        }
    }

}
