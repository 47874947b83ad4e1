// Stand-in for Minecraft's Options (net.minecraft.client): the vanilla key mappings the screens and the tick read.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
}
