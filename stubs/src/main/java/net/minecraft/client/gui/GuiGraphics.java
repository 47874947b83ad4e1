// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): GUI drawing does nothing but keep the tooltips drawn and the filled rectangles; pose() is a real PoseStack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    // The rectangles filled in the last frame the host rendered (GUI coordinates, before the pose), for a test to read.
    public static final List<Fill> FILLS = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final List<List<Component>> tooltips = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Records the corners as passed; the game swaps reversed corners before drawing.
        FILLS.add(new Fill(minX, minY, maxX, maxY, color));
    }

    /**
     * Draws nothing and adds no Fill, as vLine; the game's lines draw through fill, so they never
     * show in FILLS here.
     */
    public void hLine(int minX, int maxX, int y, int color) {
    }

    public void vLine(int x, int minY, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(List.of(text));
    }

    public void renderTooltip(Font font, List<Component> tooltipLines, Optional<?> visualTooltipComponent,
            int mouseX, int mouseY) {
        tooltips.add(List.copyOf(tooltipLines));
    }

    /** The tooltips drawn with this GuiGraphics, in order, each as its lines. */
    public List<List<Component>> drawnTooltips() {
        return tooltips;
    }

    public record Fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
