// Stand-in for Minecraft's MouseHandler (net.minecraft.client): mouse input from the window (pixel coordinates) dispatched to the open screen in GUI coordinates.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    private static double guiX(double x) {
        Window window = Minecraft.getInstance().getWindow();
        return x * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    private static double guiY(double y) {
        Window window = Minecraft.getInstance().getWindow();
        return y * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    /** A button press (action 1) or release (action 0) at the current position. */
    public void onPress(long window, int button, int action, int modifiers) {
        Screen screen = Minecraft.getInstance().screen;
        if (action == 1) {
            activeButton = button;
            if (screen != null) screen.mouseClicked(guiX(xpos), guiY(ypos), button);
        } else {
            activeButton = -1;
            if (screen != null) screen.mouseReleased(guiX(xpos), guiY(ypos), button);
        }
    }

    /** The mouse moved: the screen hears of it, and of a drag while a button is held. */
    public void onMove(long window, double x, double y) {
        double dragX = guiX(x) - guiX(xpos);
        double dragY = guiY(y) - guiY(ypos);
        xpos = x;
        ypos = y;
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.mouseMoved(guiX(x), guiY(y));
            if (activeButton != -1) screen.mouseDragged(guiX(x), guiY(y), activeButton, dragX, dragY);
        }
    }

    public void onScroll(long window, double scrollX, double scrollY) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.mouseScrolled(guiX(xpos), guiY(ypos), scrollX, scrollY);
    }
}
