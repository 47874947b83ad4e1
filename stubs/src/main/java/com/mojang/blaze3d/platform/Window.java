// Stand-in for Mojang's Window (com.mojang.blaze3d.platform): a window size and GUI scale, no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    public long getWindow() {
        // A fixed handle of 1 here; Minecraft returns the real GLFW window handle.
        return 1L;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        this.guiScaledWidth = (int) Math.ceil(width / scale);
        this.guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
