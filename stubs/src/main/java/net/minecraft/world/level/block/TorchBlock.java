// Stand-in for Minecraft's TorchBlock (net.minecraft.world.level.block): a torch standing on a block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TorchBlock extends Block {
    /**
     * Takes no flame particle, unlike the game's TorchBlock.
     */
    public TorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return isSupport(level, pos.below());
    }
}
