// Stand-in for Minecraft's EntityModelSet (net.minecraft.client.model.geom): the entity model layers, none here.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
