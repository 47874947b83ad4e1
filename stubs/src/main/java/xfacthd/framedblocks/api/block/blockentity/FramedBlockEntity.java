// Stand-in for FramedBlocks' FramedBlockEntity (xfacthd.framedblocks.api.block.blockentity): holds the camo; a right-click with a block item applies it.
package xfacthd.framedblocks.api.block.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.empty.EmptyCamoContainer;
import xfacthd.framedblocks.common.FBContent;

public class FramedBlockEntity extends BlockEntity {
    private CamoContainer camo = EmptyCamoContainer.EMPTY;

    public FramedBlockEntity(BlockPos pos, BlockState state) {
        super(FBContent.BE_TYPE_FRAMED_BLOCK, pos, state);
    }

    /** A right-click on the block: a held block item becomes the camo when there is none, and one is used up outside creative. */
    public InteractionResult handleInteraction(Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        if (camo != EmptyCamoContainer.EMPTY || !(held.getItem() instanceof BlockItem blockItem)) {
            return InteractionResult.PASS;
        }
        camo = new CamoContainer(blockItem.getBlock().defaultBlockState());
        if (!player.isCreative()) {
            held.shrink(1);
        }
        setChanged();
        return InteractionResult.sidedSuccess(level != null && level.isClientSide());
    }

    public CamoContainer getCamo() {
        return camo;
    }
}
