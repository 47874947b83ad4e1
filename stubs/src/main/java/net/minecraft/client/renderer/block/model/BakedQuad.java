// Stand-in for Minecraft's BakedQuad (net.minecraft.client.renderer.block.model): one face of a baked model.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    private final Direction direction;

    public BakedQuad(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
