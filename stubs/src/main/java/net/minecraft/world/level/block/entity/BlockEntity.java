// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity): extra data attached to a placed block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public void setChanged() {
        // nothing is saved to disk here
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Reads this block entity's own data (subclasses). */
    protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
    }

    /** Writes this block entity's own data (subclasses). */
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
    }

    public final void loadWithComponents(CompoundTag tag, RegistryAccess registries) {
        // Minecraft's version also reads data components from the tag after this call; this stub
        // does not.
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        // Minecraft's version also writes the data components into the tag; here the tag holds
        // only what saveAdditional puts in it.
        saveAdditional(tag, registries);
        return tag;
    }
}
