// Stand-in for Mojang's Lighting (com.mojang.blaze3d.platform): GUI lighting setup, which does nothing here.
package com.mojang.blaze3d.platform;

public class Lighting {
    /**
     * Empty here, unlike Minecraft's, which sets the item light directions.
     */
    public static void setupFor3DItems() {
    }
}
