// Stand-in for Minecraft's Items (net.minecraft.world.item): AIR, an item for every block registered so far (wall variants share their standing block's), and a few plain items.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR;
    public static final Item STICK;
    public static final Item DIAMOND;

    static {
        AIR = Registry.register(BuiltInRegistries.ITEM, "air", new Item(new Item.Properties()));
        Item.BY_BLOCK.put(Blocks.AIR, AIR);
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (Item.BY_BLOCK.containsKey(block) || BuiltInRegistries.ITEM.containsKey(id)) continue;
            // As in the game, a wall variant (minecraft:x_wall_y) has no item of its own: x_y's item places both.
            Block wallBlock = BuiltInRegistries.BLOCK.get(wallVariantId(id));
            if (wallBlock != null && wallBlock != block && wallBlock != Blocks.AIR) {
                Registry.register(BuiltInRegistries.ITEM, id, new StandingAndWallBlockItem(block, wallBlock, new Item.Properties(), Direction.DOWN));
            } else if (!isWallVariant(id)) {
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
            }
        }
        STICK = Registry.register(BuiltInRegistries.ITEM, "stick", new Item(new Item.Properties()));
        DIAMOND = Registry.register(BuiltInRegistries.ITEM, "diamond", new Item(new Item.Properties()));
        CreativeModeTabs.bootstrap();
    }

    private Items() {
    }

    /** Loads this class, which registers the vanilla items (when Blocks started the registries, nothing else does). */
    public static void bootstrap() {
    }

    /** minecraft:torch -> minecraft:wall_torch, minecraft:oak_sign -> minecraft:oak_wall_sign, ... */
    private static ResourceLocation wallVariantId(ResourceLocation id) {
        String path = id.getPath();
        int split = path.lastIndexOf('_');
        String wallPath = split < 0 ? "wall_" + path : path.substring(0, split) + "_wall" + path.substring(split);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), wallPath);
    }

    private static boolean isWallVariant(ResourceLocation id) {
        String path = id.getPath();
        if (!path.contains("wall_")) return false;
        Block standing = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path.replaceFirst("wall_", "")));
        return standing != null && standing != Blocks.AIR;
    }
}
