// Stand-in for Minecraft's DoubleBlockHalf (net.minecraft.world.level.block.state.properties): the half of a two-block-tall block.
package net.minecraft.world.level.block.state.properties;

/**
 * Not StringRepresentable, unlike the game's enum.
 */
public enum DoubleBlockHalf {
    UPPER("upper"),
    LOWER("lower");

    private final String name;

    DoubleBlockHalf(String name) {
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
