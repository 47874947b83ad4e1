// Stand-in for Minecraft's RotationSegment (net.minecraft.world.level.block.state.properties): yaw degrees to the 16 rotation steps.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
    public static int convertToSegment(float degrees) {
        return (int) Math.floor(degrees * 16.0F / 360.0F + 0.5) & 15;
    }

}
