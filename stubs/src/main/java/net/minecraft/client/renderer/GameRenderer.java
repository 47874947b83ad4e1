// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer): the main camera; shaders are absent.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import org.jetbrains.annotations.Nullable;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    @Nullable
    public static ShaderInstance getPositionColorShader() {
        return null;
    }
}
