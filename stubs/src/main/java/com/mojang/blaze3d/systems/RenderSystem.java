// Stand-in for Mojang's RenderSystem (com.mojang.blaze3d.systems): GL state calls, all of which do nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * Every method body is empty, so no GL state changes, unlike Minecraft's RenderSystem, which
 * issues the matching OpenGL calls.
 */
public class RenderSystem {
    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void lineWidth(float width) {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }
}
