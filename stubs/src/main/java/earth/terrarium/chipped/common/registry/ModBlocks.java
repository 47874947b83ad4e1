// Stand-in for Chipped's ModBlocks (earth.terrarium.chipped.common.registry): one glass variant (chipped:bordered_glass) with its item,
// in the block tag chipped:glass that names its vanilla base, registered when the host loads Chipped.
package earth.terrarium.chipped.common.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockBehaviour;

public final class ModBlocks {
    public static final Block BORDERED_GLASS = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("chipped", "bordered_glass"), new Block(BlockBehaviour.Properties.of().strength(0.3F)));

    static {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("chipped", "bordered_glass"), new BlockItem(BORDERED_GLASS, new Item.Properties()));
        BuiltInRegistries.BLOCK.addToTag(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("chipped", "glass")), BORDERED_GLASS);
    }

    private ModBlocks() {
    }
}
