// Stand-in for Rechiseled's blocks (com.supermartijn642.rechiseled): one oak log variant (rechiseled:oak_log_stripes) with its item,
// in the block tag rechiseled:oak_log that names its vanilla base, registered when the host loads Rechiseled.
package com.supermartijn642.rechiseled;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockBehaviour;

public final class RechiseledBlocks {
    public static final Block OAK_LOG_STRIPES = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("rechiseled", "oak_log_stripes"), new Block(BlockBehaviour.Properties.of().strength(2.0F)));

    static {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("rechiseled", "oak_log_stripes"), new BlockItem(OAK_LOG_STRIPES, new Item.Properties()));
        BuiltInRegistries.BLOCK.addToTag(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("rechiseled", "oak_log")), OAK_LOG_STRIPES);
    }

    private RechiseledBlocks() {
    }
}
