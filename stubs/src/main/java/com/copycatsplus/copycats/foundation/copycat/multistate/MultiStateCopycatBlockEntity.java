// Stand-in for Copycats+'s MultiStateCopycatBlockEntity (com.copycatsplus.copycats.foundation.copycat.multistate): a material and used-up item per part ("top", "bottom").
package com.copycatsplus.copycats.foundation.copycat.multistate;

import com.copycatsplus.copycats.CCBlocks;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MultiStateCopycatBlockEntity extends BlockEntity {
    private final Map<String, BlockState> materials = new HashMap<>();
    private final Map<String, ItemStack> consumedItems = new HashMap<>();

    public MultiStateCopycatBlockEntity(BlockPos pos, BlockState state) {
        super(CCBlocks.MULTI_STATE_COPYCAT, pos, state);
    }

    public BlockState getMaterial(String property) {
        return materials.getOrDefault(property, Blocks.AIR.defaultBlockState());
    }

    public void setMaterial(String property, BlockState material) {
        materials.put(property, material);
    }

    public ItemStack getConsumedItem(String property) {
        return consumedItems.getOrDefault(property, ItemStack.EMPTY);
    }

    public void setConsumedItem(String property, ItemStack stack) {
        consumedItems.put(property, stack.copyWithCount(1));
    }
}
