package com.valdetia.mechtrowel.compat.framedblocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Configuration for FramedBlocks - stores the "camo" state that the framed block
 * will display. Unlike Copycat blocks, Framed blocks have no axis/lit properties.
 */
public class FramedBlockConfig {
    
    /**
     * Key for the saved camo. Changing it makes previously saved configs load without a camo.
     */
    private static final String TAG_CAMO = "Camo";
    
    // The block state to use as camo
    private BlockState camo;
    
    public FramedBlockConfig() {
        this.camo = null;
    }
    
    public FramedBlockConfig(BlockState camo) {
        this.camo = camo;
    }
    
    /**
     * Load config from NBT
     */
    public void load(CompoundTag tag) {
        // Without a "Camo" key, the current camo is kept, not cleared. A tag that fails to parse
        // clears it instead.
        if (tag.contains(TAG_CAMO)) {
            try {
                this.camo = NbtUtils.readBlockState(
                    BuiltInRegistries.BLOCK.asLookup(),
                    tag.getCompound(TAG_CAMO)
                );
            } catch (Exception e) {
                this.camo = null;
            }
        }
    }
    
    /**
     * Save config to NBT
     */
    public void save(CompoundTag tag) {
        // A null camo writes no key. Loading that tag into an existing config leaves its camo
        // unchanged.
        if (camo != null) {
            tag.put(TAG_CAMO, NbtUtils.writeBlockState(camo));
        }
    }
    
    /**
     * Check if a camo is set
     */
    public boolean isConfigured() {
        return camo != null;
    }
    
    /**
     * Get the configured camo block state
     */
    public BlockState getCamo() {
        return camo;
    }
    
    /**
     * Set the camo block state
     */
    public void setCamo(BlockState camo) {
        this.camo = camo;
    }
    
    /**
     * Clear the camo
     */
    public void clear() {
        this.camo = null;
    }
}
