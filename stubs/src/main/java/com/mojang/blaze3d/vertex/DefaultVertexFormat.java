// Stand-in for Mojang's DefaultVertexFormat (com.mojang.blaze3d.vertex): the vertex formats the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * This holds only a name, while Minecraft's format lists position and colour elements.
     */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
}
