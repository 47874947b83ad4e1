// Stand-in for Minecraft's Camera (net.minecraft.client): first person, at the client player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getEyePosition() : new Vec3(0, 0, 0);
    }
}
