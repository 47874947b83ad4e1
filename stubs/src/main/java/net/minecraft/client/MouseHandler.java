// Stand-in for Minecraft's MouseHandler (net.minecraft.client): the mouse position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    // Stand-in helper: the host moves the mouse (window pixel coordinates).
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
