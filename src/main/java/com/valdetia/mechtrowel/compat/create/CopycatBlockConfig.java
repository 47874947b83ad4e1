/*
 * Holds a copycat material block state, a lit flag and an axis mode, and round-trips them through
 * an NBT compound. save writes the material only when one is set and always writes the flag and
 * the axis. load tolerates absent or unknown keys: it keeps the current material, reads lit as
 * false and falls back to OFF for the axis. AxisMode.next cycles OFF, X, Y, Z and back to OFF, and
 * toAxis maps a mode to a Direction.Axis.
 */
package com.valdetia.mechtrowel.compat.create;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Configuration data for Copycat Blocks.
 * Stores the material block, lighting state, and axis configuration.
 */
public class CopycatBlockConfig {
    /**
     * These key names are the saved format, so renaming one makes previously saved tags lose that
     * value on load.
     */
    private static final String TAG_MATERIAL = "Material";
    private static final String TAG_LIT = "Lit";
    private static final String TAG_AXIS = "Axis";
    
    public enum AxisMode {
        OFF("Off"),
        X("X Axis"),
        Y("Y Axis"),
        Z("Z Axis");
        
        private final String displayName;
        
        AxisMode(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        /**
         * OFF maps to null, so callers must check the result before applying it as an axis.
         */
        public Direction.Axis toAxis() {
            return switch (this) {
                case X -> Direction.Axis.X;
                case Y -> Direction.Axis.Y;
                case Z -> Direction.Axis.Z;
                default -> null;
            };
        }
        
        /**
         * Wraps by ordinal in declaration order: for Z, ordinal 3 + 1 = 4 and 4 % 4 = 0, giving
         * OFF.
         */
        public AxisMode next() {
            AxisMode[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }
    
    private BlockState material;
    private boolean lit;
    private AxisMode axisMode;
    
    public CopycatBlockConfig() {
        this.material = null;
        this.lit = false;
        this.axisMode = AxisMode.OFF;
    }
    
    public CopycatBlockConfig(BlockState material) {
        this.material = material;
        this.lit = false;
        this.axisMode = AxisMode.OFF;
    }
    
    /**
     * Load configuration from NBT tag.
     */
    public void load(CompoundTag tag) {
        if (tag.contains(TAG_MATERIAL)) {
            this.material = NbtUtils.readBlockState(
                BuiltInRegistries.BLOCK.asLookup(),
                tag.getCompound(TAG_MATERIAL)
            );
        }
        // A missing Lit key reads as false, so an older tag without it loads unlit.
        this.lit = tag.getBoolean(TAG_LIT);
        
        // The axis is stored by constant name (e.g. "X"), not by display name; a string such as "X
        // Axis" is not a constant name, so it falls back to OFF instead of throwing.
        if (tag.contains(TAG_AXIS)) {
            String axisName = tag.getString(TAG_AXIS);
            try {
                this.axisMode = AxisMode.valueOf(axisName);
            } catch (IllegalArgumentException e) {
                this.axisMode = AxisMode.OFF;
            }
        } else {
            this.axisMode = AxisMode.OFF;
        }
    }
    
    /**
     * Save configuration to NBT tag.
     */
    public void save(CompoundTag tag) {
        // With no material the key is omitted, and a later load into an existing config leaves its
        // current material as is rather than clearing it.
        if (material != null) {
            tag.put(TAG_MATERIAL, NbtUtils.writeBlockState(material));
        }
        tag.putBoolean(TAG_LIT, lit);
        tag.putString(TAG_AXIS, axisMode.name());
    }
    
    /**
     * Check if this configuration has a material set.
     */
    public boolean isConfigured() {
        return material != null;
    }
    
    public BlockState getMaterial() {
        return material;
    }
    
    public void setMaterial(BlockState material) {
        this.material = material;
    }
    
    public boolean isLit() {
        return lit;
    }
    
    public void setLit(boolean lit) {
        this.lit = lit;
    }
    
    public AxisMode getAxisMode() {
        return axisMode;
    }
    
    public void setAxisMode(AxisMode axisMode) {
        this.axisMode = axisMode;
    }
    
    /**
     * Check if axis is being used (not OFF).
     */
    public boolean isUseAxis() {
        return axisMode != AxisMode.OFF;
    }
}
