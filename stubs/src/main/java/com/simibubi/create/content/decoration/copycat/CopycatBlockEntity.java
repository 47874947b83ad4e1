// Stand-in for Create's CopycatBlockEntity (com.simibubi.create.content.decoration.copycat): the copycat's material and the item it used up.
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CopycatBlockEntity extends BlockEntity {
    /**
     * Starts as air here, where Create starts with its copycat base block's state.
     */
    private BlockState material = Blocks.AIR.defaultBlockState();
    private ItemStack consumedItem = ItemStack.EMPTY;

    public CopycatBlockEntity(BlockPos pos, BlockState state) {
        super(AllBlocks.COPYCAT, pos, state);
    }

    public BlockState getMaterial() {
        return material;
    }

    public void setMaterial(BlockState material) {
        this.material = material;
    }

    public ItemStack getConsumedItem() {
        return consumedItem;
    }

    public void setConsumedItem(ItemStack stack) {
        this.consumedItem = stack.copyWithCount(1);
    }
}
