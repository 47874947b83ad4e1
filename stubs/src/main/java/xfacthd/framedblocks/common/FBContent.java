// Stand-in for FramedBlocks' FBContent (xfacthd.framedblocks.common): the framed cube (framedblocks:framed_cube) and its item, registered when the host loads FramedBlocks.
package xfacthd.framedblocks.common;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityType;
import xfacthd.framedblocks.api.block.blockentity.FramedBlockEntity;
import xfacthd.framedblocks.common.block.FramedBlock;

public final class FBContent {
    /**
     * These are registered straight into the built-in registries when the class loads, whereas
     * FramedBlocks adds its content through deferred registers.
     */
    public static final FramedBlock BLOCK_FRAMED_CUBE = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("framedblocks", "framed_cube"), new FramedBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final BlockEntityType<FramedBlockEntity> BE_TYPE_FRAMED_BLOCK = new BlockEntityType<>(FramedBlockEntity::new, Set.of(BLOCK_FRAMED_CUBE));

    static {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("framedblocks", "framed_cube"), new BlockItem(BLOCK_FRAMED_CUBE, new Item.Properties()));
    }

    private FBContent() {
    }
}
