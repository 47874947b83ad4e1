/*
 * Holds a tool's placement preferences (a set of locked block faces, three three-way modes for
 * stairs, slabs and open state, and two boolean flags) and round-trips them through an NBT
 * compound. save and load mirror each other. Locked faces are packed into one int bitmask by
 * Direction ordinal, modes are stored by their lowercase names, and flags are stored as booleans.
 * On load, an absent or unrecognised mode string falls back to AUTO and an absent flag falls back
 * to true, matching the field defaults. Between a load and a save, callers change state through
 * the toggle, set and cycle methods.
 */
package com.valdetia.mechtrowel.data;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

public class RotationLockData {
    private static final String TAG_LOCKED_FACES = "LockedFaces";
    private static final String TAG_STAIR_MODE = "StairMode";
    private static final String TAG_SLAB_MODE = "SlabMode";
    private static final String TAG_OPEN_MODE = "OpenMode";
    private static final String TAG_STAIR_LINK = "StairLink";
    private static final String TAG_DYNAMIC_ROTATION = "DynamicRotation";
    
    public enum StairMode {
        AUTO("auto"),
        TOP("top"),
        BOTTOM("bottom");
        
        private final String name;
        
        StairMode(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * Linear scan over the constants by stored name. Any string that matches none of them,
         * including null (String.equals returns false for it), yields AUTO rather than an
         * exception.
         */
        public static StairMode fromString(String name) {
            for (StairMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return AUTO;
        }
    }
    
    public enum SlabMode {
        AUTO("auto"),
        TOP("top"),
        BOTTOM("bottom");
        
        private final String name;
        
        SlabMode(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public static SlabMode fromString(String name) {
            for (SlabMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return AUTO;
        }
    }
    
    public enum OpenMode {
        AUTO("auto"),
        OPEN("open"),
        CLOSED("closed");
        
        private final String name;
        
        OpenMode(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public static OpenMode fromString(String name) {
            for (OpenMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return AUTO;
        }
    }
    
    /**
     * An EnumSet keyed by Direction. Direction has six constants, so the ordinal bitmask used by
     * load and save fits in the low six bits of an int.
     */
    private final Set<Direction> lockedFaces = EnumSet.noneOf(Direction.class);
    private StairMode stairMode = StairMode.AUTO;
    private SlabMode slabMode = SlabMode.AUTO;
    private OpenMode openMode = OpenMode.AUTO;
    /**
     * When load finds no StairLink key it also uses true, so this default and load's fallback must
     * stay in sync.
     */
    private boolean stairLink = true; // Enable stair linking by default
    private boolean dynamicRotation = true; // Enable dynamic rotation by default
    
    public RotationLockData() {
    }
    
    public void load(CompoundTag tag) {
        // Cleared first so that load replaces the set rather than merging into faces locked before
        // the call.
        lockedFaces.clear();
        
        // Load locked faces (stored as bit flags)
        if (tag.contains(TAG_LOCKED_FACES)) {
            int faces = tag.getInt(TAG_LOCKED_FACES);
            for (Direction dir : Direction.values()) {
                // Tests the bit for this ordinal. For example, a stored value of 6 (binary 110)
                // locks the faces with ordinals 1 and 2.
                if ((faces & (1 << dir.ordinal())) != 0) {
                    lockedFaces.add(dir);
                }
            }
        }
        
        // Load modes
        stairMode = StairMode.fromString(tag.getString(TAG_STAIR_MODE));
        slabMode = SlabMode.fromString(tag.getString(TAG_SLAB_MODE));
        openMode = OpenMode.fromString(tag.getString(TAG_OPEN_MODE));
        // An absent key keeps the feature on, the same as a freshly built instance, so tags
        // written before this key existed still load with linking on.
        stairLink = tag.contains(TAG_STAIR_LINK) ? tag.getBoolean(TAG_STAIR_LINK) : true;
        dynamicRotation = tag.contains(TAG_DYNAMIC_ROTATION) ? tag.getBoolean(TAG_DYNAMIC_ROTATION) : true;
    }
    
    public void save(CompoundTag tag) {
        // Save locked faces as bit flags
        int faces = 0;
        for (Direction dir : lockedFaces) {
            // Sets one bit per locked face; the inverse of the loop in load.
            faces |= (1 << dir.ordinal());
        }
        tag.putInt(TAG_LOCKED_FACES, faces);
        
        // Save modes
        tag.putString(TAG_STAIR_MODE, stairMode.getName());
        tag.putString(TAG_SLAB_MODE, slabMode.getName());
        tag.putString(TAG_OPEN_MODE, openMode.getName());
        tag.putBoolean(TAG_STAIR_LINK, stairLink);
        tag.putBoolean(TAG_DYNAMIC_ROTATION, dynamicRotation);
    }
    
    /**
     * Flips one face: a locked face is unlocked and an unlocked face is locked.
     */
    public void toggleDirectionLock(Direction direction) {
        if (lockedFaces.contains(direction)) {
            lockedFaces.remove(direction);
        } else {
            lockedFaces.add(direction);
        }
    }
    
    public boolean isDirectionLocked(Direction direction) {
        return lockedFaces.contains(direction);
    }
    
    public void clearLocks() {
        lockedFaces.clear();
    }
    
    /**
     * Returns the live set, not a copy. Edits made through it change this object and what the next
     * save writes.
     */
    public Set<Direction> getLockedFaces() {
        return lockedFaces;
    }
    
    public StairMode getStairMode() {
        return stairMode;
    }
    
    public void setStairMode(StairMode stairMode) {
        this.stairMode = stairMode;
    }
    
    public SlabMode getSlabMode() {
        return slabMode;
    }
    
    public void setSlabMode(SlabMode slabMode) {
        this.slabMode = slabMode;
    }
    
    public void cycleStairMode() {
        StairMode[] modes = StairMode.values();
        // Advances in declaration order and wraps: AUTO to TOP to BOTTOM to AUTO. From BOTTOM, (2
        // + 1) % 3 = 0 gives AUTO. Reordering the constants changes the cycle.
        stairMode = modes[(stairMode.ordinal() + 1) % modes.length];
    }
    
    public void cycleSlabMode() {
        SlabMode[] modes = SlabMode.values();
        // Same wrap-around cycle as stairs: AUTO, TOP, BOTTOM, then back to AUTO.
        slabMode = modes[(slabMode.ordinal() + 1) % modes.length];
    }
    
    public OpenMode getOpenMode() {
        return openMode;
    }
    
    public void setOpenMode(OpenMode openMode) {
        this.openMode = openMode;
    }
    
    public void cycleOpenMode() {
        OpenMode[] modes = OpenMode.values();
        // Cycles AUTO to OPEN to CLOSED and back to AUTO, following declaration order.
        openMode = modes[(openMode.ordinal() + 1) % modes.length];
    }
    
    public boolean isStairLink() {
        return stairLink;
    }
    
    public void setStairLink(boolean stairLink) {
        this.stairLink = stairLink;
    }
    
    public boolean isDynamicRotation() {
        return dynamicRotation;
    }
    
    public void setDynamicRotation(boolean dynamicRotation) {
        this.dynamicRotation = dynamicRotation;
    }
}
