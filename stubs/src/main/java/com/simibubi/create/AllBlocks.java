// Stand-in for Create's AllBlocks (com.simibubi.create): the copycat panel (create:copycat_panel) and its item, registered when the host loads Create.
package com.simibubi.create;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AllBlocks {
    /**
     * The block itself, registered when this class loads; Create's field is a registry entry
     * holding a copycat panel block.
     */
    public static final CopycatBlock COPYCAT_PANEL = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create", "copycat_panel"), new CopycatBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    /** Create's AllBlockEntityTypes.COPYCAT. */
    public static final BlockEntityType<CopycatBlockEntity> COPYCAT = new BlockEntityType<>(CopycatBlockEntity::new, Set.of(COPYCAT_PANEL));

    static {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "copycat_panel"), new BlockItem(COPYCAT_PANEL, new Item.Properties()));
    }

    private AllBlocks() {
    }
}
