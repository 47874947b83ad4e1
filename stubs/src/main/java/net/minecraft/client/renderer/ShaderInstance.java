// Stand-in for Minecraft's ShaderInstance (net.minecraft.client.renderer): a shader program, unused here.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
