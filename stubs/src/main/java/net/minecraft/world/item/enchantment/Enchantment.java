// Stand-in for Minecraft's Enchantment (net.minecraft.world.item.enchantment): an enchantment kind, looked up through its registry.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
