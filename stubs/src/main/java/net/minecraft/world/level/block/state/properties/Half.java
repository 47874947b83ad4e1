// Stand-in for Minecraft's Half (net.minecraft.world.level.block.state.properties): the half of a stair or trapdoor.
package net.minecraft.world.level.block.state.properties;

/**
 * Not StringRepresentable, unlike the game's enum.
 */
public enum Half {
    TOP("top"),
    BOTTOM("bottom");

    private final String name;

    Half(String name) {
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
