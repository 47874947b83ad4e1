package com.valdetia.mechtrowel.data;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Unified configuration for a single block in the rotation locking system.
 * Holds all lock/mode settings for one block type.
 */
public class BlockRotationConfig {
    // NBT keys
    private static final String TAG_LOCKED_FACES = "LockedFaces";
    private static final String TAG_STAIR_MODE = "StairMode";
    private static final String TAG_SLAB_MODE = "SlabMode";
    private static final String TAG_OPEN_MODE = "OpenMode";
    private static final String TAG_STAIR_LINK = "StairLink";
    
    // Locked faces using Direction enum for three-axis support
    private final Set<Direction> lockedFaces;
    
    // Block-specific modes
    private RotationLockData.StairMode stairMode;
    private RotationLockData.SlabMode slabMode;
    private RotationLockData.OpenMode openMode;
    private boolean stairLink;
    
    public BlockRotationConfig() {
        // Invariant: at most one horizontal and at most one vertical direction are locked. The
        // lock methods below keep this rule.
        this.lockedFaces = EnumSet.noneOf(Direction.class);
        this.stairMode = RotationLockData.StairMode.AUTO;
        this.slabMode = RotationLockData.SlabMode.AUTO;
        this.openMode = RotationLockData.OpenMode.AUTO;
        this.stairLink = true; // Default to linked behavior
    }
    
    /**
     * Create a copy of another config
     */
    public BlockRotationConfig(BlockRotationConfig other) {
        // EnumSet.copyOf(Collection) rejects an empty collection unless it is an EnumSet, so the
        // empty case passes a fresh EnumSet.
        this.lockedFaces = EnumSet.copyOf(other.lockedFaces.isEmpty() ? 
            EnumSet.noneOf(Direction.class) : other.lockedFaces);
        this.stairMode = other.stairMode;
        this.slabMode = other.slabMode;
        this.openMode = other.openMode;
        this.stairLink = other.stairLink;
    }
    
    /**
     * Load configuration from NBT
     */
    public void load(CompoundTag tag) {
        // The set is cleared first, so a tag without LockedFaces loads as unlocked instead of
        // keeping earlier locks.
        lockedFaces.clear();
        
        // Load locked faces from bitmask
        if (tag.contains(TAG_LOCKED_FACES)) {
            int faces = tag.getInt(TAG_LOCKED_FACES);
            for (Direction dir : Direction.values()) {
                // Bit n stands for the direction with ordinal n. In Direction's order DOWN, UP,
                // NORTH, SOUTH, WEST, EAST, the locks UP and NORTH give 2|4 = 6. Saved masks
                // depend on that order.
                if ((faces & (1 << dir.ordinal())) != 0) {
                    lockedFaces.add(dir);
                }
            }
        }
        
        // Load modes
        this.stairMode = RotationLockData.StairMode.fromString(tag.getString(TAG_STAIR_MODE));
        this.slabMode = RotationLockData.SlabMode.fromString(tag.getString(TAG_SLAB_MODE));
        this.openMode = RotationLockData.OpenMode.fromString(tag.getString(TAG_OPEN_MODE));
        // A missing key means linked, matching the constructor default.
        this.stairLink = !tag.contains(TAG_STAIR_LINK) || tag.getBoolean(TAG_STAIR_LINK);
    }
    
    /**
     * Save configuration to NBT
     */
    public void save(CompoundTag tag) {
        // Save locked faces as bitmask
        int faces = 0;
        for (Direction dir : lockedFaces) {
            faces |= (1 << dir.ordinal());
        }
        tag.putInt(TAG_LOCKED_FACES, faces);
        
        // Save modes
        tag.putString(TAG_STAIR_MODE, stairMode.getName());
        tag.putString(TAG_SLAB_MODE, slabMode.getName());
        tag.putString(TAG_OPEN_MODE, openMode.getName());
        tag.putBoolean(TAG_STAIR_LINK, stairLink);
    }
    
    /**
     * Check if this config has any non-default settings
     */
    public boolean isConfigured() {
        // This must mirror the defaults set in the constructor and in clear(). A new setting has
        // to be added in all three places.
        return !lockedFaces.isEmpty() || 
               stairMode != RotationLockData.StairMode.AUTO || 
               slabMode != RotationLockData.SlabMode.AUTO ||
               openMode != RotationLockData.OpenMode.AUTO ||
               !stairLink; // Non-default if unlinked
    }
    
    // =========================================================================
    // Lock operations
    // =========================================================================
    
    /**
     * Toggle lock for a specific direction.
     * If the direction is already locked, unlock it. Otherwise lock it (and unlock others that are
     * likewise horizontal or vertical).
     */
    public void toggleDirectionLock(Direction direction) {
        if (lockedFaces.contains(direction)) {
            // Unlocking touches only this face. Any lock of the other kind stays as it is.
            lockedFaces.remove(direction);
        } else {
            // Check if we're locking horizontal or vertical axis
            if (direction.getAxis().isHorizontal()) {
                // Remove any other horizontal locks
                lockedFaces.removeIf(d -> d.getAxis().isHorizontal());
            } else {
                // Remove any other vertical locks
                lockedFaces.removeIf(d -> d.getAxis().isVertical());
            }
            // The face is added after the removal, so it replaces the previous lock of its kind
            // instead of adding to it.
            lockedFaces.add(direction);
        }
    }
    
    /**
     * Set lock for a specific direction (clears other horizontal or vertical locks alike)
     */
    public void setDirectionLock(Direction direction) {
        // Unlike toggleDirectionLock, this never unlocks. Setting a face that is already locked
        // leaves it locked.
        if (direction.getAxis().isHorizontal()) {
            lockedFaces.removeIf(d -> d.getAxis().isHorizontal());
        } else {
            lockedFaces.removeIf(d -> d.getAxis().isVertical());
        }
        lockedFaces.add(direction);
    }
    

    
    /**
     * Check if a specific direction is locked
     */
    public boolean isDirectionLocked(Direction direction) {
        return lockedFaces.contains(direction);
    }
    

    
    /**
     * Get the locked horizontal direction (NORTH, SOUTH, EAST, WEST) or null if none
     */
    public Direction getLockedHorizontalDirection() {
        for (Direction dir : lockedFaces) {
            if (dir.getAxis().isHorizontal()) {
                // Under the one-per-kind rule at most one face matches, so the first one found is
                // the only one.
                return dir;
            }
        }
        return null;
    }
    
    /**
     * Get the locked vertical direction (UP or DOWN) or null if none
     */
    public Direction getLockedVerticalDirection() {
        for (Direction dir : lockedFaces) {
            if (dir.getAxis().isVertical()) {
                return dir;
            }
        }
        return null;
    }
    
    /**
     * Clear all locked faces
     */
    public void clearLocks() {
        lockedFaces.clear();
    }
    
    /**
     * Clear all settings (locks and modes)
     */
    public void clear() {
        lockedFaces.clear();
        stairMode = RotationLockData.StairMode.AUTO;
        slabMode = RotationLockData.SlabMode.AUTO;
        openMode = RotationLockData.OpenMode.AUTO;
        stairLink = true;
    }
    
    // =========================================================================
    // Getters and Setters
    // =========================================================================
    
    public Set<Direction> getLockedFaces() {
        // This returns the live set, not a copy. Changes made through it alter this config and
        // bypass the one-per-kind rule.
        return lockedFaces;
    }
    
    public RotationLockData.StairMode getStairMode() {
        return stairMode;
    }
    
    public void setStairMode(RotationLockData.StairMode stairMode) {
        this.stairMode = stairMode;
    }
    
    public RotationLockData.SlabMode getSlabMode() {
        return slabMode;
    }
    
    public void setSlabMode(RotationLockData.SlabMode slabMode) {
        this.slabMode = slabMode;
    }
    
    public RotationLockData.OpenMode getOpenMode() {
        return openMode;
    }
    
    public void setOpenMode(RotationLockData.OpenMode openMode) {
        this.openMode = openMode;
    }
    
    public boolean isStairLink() {
        return stairLink;
    }
    
    public void setStairLink(boolean stairLink) {
        this.stairLink = stairLink;
    }
}
