// Stand-in for Minecraft's Level (net.minecraft.world.level): a map of positions to block states and block entities,
// plus entities, players, a random source and a game time. The client side of the one integrated game shares the
// server level's blocks, block entities, entities and time (see the Level(boolean, Level) constructor).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class Level {
    // The state both sides of the integrated game see.
    private static final class World {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        long gameTime;
        final RecipeManager recipeManager = new RecipeManager();
    }

    private final World world;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final List<Player> players = new ArrayList<>();

    public Level(boolean clientSide) {
        this(clientSide, null);
    }

    /** A level sharing the blocks, block entities, entities and game time of {@code shared} (when not null). */
    public Level(boolean clientSide, @Nullable Level shared) {
        this.isClientSide = clientSide;
        this.world = shared == null ? new World() : shared.world;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** The recipes of the loaded data, shared by both sides (the game sends the server's to the client). */
    public RecipeManager getRecipeManager() {
        return world.recipeManager;
    }

    public long getGameTime() {
        return world.gameTime;
    }

    /** Advances the game time by one tick. */
    public void tickTime() {
        world.gameTime++;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = world.blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Puts the state at pos; false when it was already there. Without UPDATE_KNOWN_SHAPE the neighbours update their shapes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            world.blocks.remove(pos);
        } else {
            world.blocks.put(pos, state);
        }

        BlockEntity existing = world.blockEntities.get(pos);
        if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (state.hasBlockEntity()) {
            if (existing == null) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }

        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
                if (updated != neighbour) {
                    setBlock(neighbourPos, updated, neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return world.blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = world.blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = world.blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // both sides share the block map: nothing to send
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // sounds do nothing
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // sounds do nothing
    }

    public List<? extends Player> players() {
        return players;
    }

    /** Adds an entity to the level; a player joins the level's player list. */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof Player player) {
            if (!players.contains(player)) {
                players.add(player);
            }
        } else if (!world.entities.contains(entity)) {
            world.entities.add(entity);
        }
        return true;
    }

}
