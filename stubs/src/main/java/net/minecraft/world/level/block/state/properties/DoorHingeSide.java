// Stand-in for Minecraft's DoorHingeSide (net.minecraft.world.level.block.state.properties): the door hinge side.
package net.minecraft.world.level.block.state.properties;

/**
 * Not StringRepresentable, unlike the game's enum.
 */
public enum DoorHingeSide {
    LEFT("left"),
    RIGHT("right");

    private final String name;

    DoorHingeSide(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
