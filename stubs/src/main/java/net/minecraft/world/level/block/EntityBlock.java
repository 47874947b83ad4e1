// Stand-in for Minecraft's EntityBlock (net.minecraft.world.level.block): a block whose placed states carry a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface EntityBlock {
    /** Called by Level.setBlock when a state of this block is put where no block entity of it exists yet. */
    @Nullable
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
