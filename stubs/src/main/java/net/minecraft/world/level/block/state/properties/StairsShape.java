// Stand-in for Minecraft's StairsShape (net.minecraft.world.level.block.state.properties): the stair corner shape.
package net.minecraft.world.level.block.state.properties;

/**
 * Not StringRepresentable, unlike the game's enum.
 */
public enum StairsShape {
    STRAIGHT("straight"),
    INNER_LEFT("inner_left"),
    INNER_RIGHT("inner_right"),
    OUTER_LEFT("outer_left"),
    OUTER_RIGHT("outer_right");

    private final String name;

    StairsShape(String name) {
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
