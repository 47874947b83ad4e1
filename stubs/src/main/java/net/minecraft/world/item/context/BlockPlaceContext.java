// Stand-in for Minecraft's BlockPlaceContext (net.minecraft.world.item.context): a use-on context that places a block,
// in the clicked block when that is replaceable, else against the clicked face.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        // Checks only the replaceable property; the game asks the block with this context, which
        // by default refuses when the held item is that block's own item, so such a click places
        // next to it there.
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }

    /** All six directions, the one the player looks along most first; the clicked face's opposite leads when not replacing. */
    public Direction[] getNearestLookingDirections() {
        Direction[] directions = Direction.values().clone();
        Player player = getPlayer();
        if (player != null) {
            Vec3 look = player.getLookAngle();
            Arrays.sort(directions, Comparator.comparingDouble(
                    (Direction d) -> -(look.x * d.getStepX() + look.y * d.getStepY() + look.z * d.getStepZ())));
        }
        if (!replaceClicked) {
            Direction front = getClickedFace().getOpposite();
            int index = Arrays.asList(directions).indexOf(front);
            System.arraycopy(directions, 0, directions, 1, index);
            directions[0] = front;
        }
        return directions;
    }
}
