// Stand-in for Copycats+'s CCBlocks (com.copycatsplus.copycats): the copycat slab (copycats:copycat_slab) and its item, registered when the host loads Copycats+.
package com.copycatsplus.copycats;

import com.copycatsplus.copycats.content.copycat.slab.CopycatSlabBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class CCBlocks {
    /**
     * The block entity type declared next is created but never put in the block entity registry,
     * which Copycats+ does for its own.
     */
    public static final CopycatSlabBlock COPYCAT_SLAB = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("copycats", "copycat_slab"), new CopycatSlabBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    /** Copycats+'s CCBlockEntityTypes.MULTI_STATE_COPYCAT. */
    public static final BlockEntityType<MultiStateCopycatBlockEntity> MULTI_STATE_COPYCAT =
            new BlockEntityType<>(MultiStateCopycatBlockEntity::new, Set.of(COPYCAT_SLAB));

    static {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("copycats", "copycat_slab"), new BlockItem(COPYCAT_SLAB, new Item.Properties()));
    }

    private CCBlocks() {
    }
}
