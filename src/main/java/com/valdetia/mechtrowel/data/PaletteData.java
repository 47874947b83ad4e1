/*
 * Holds a named block palette: an ordered list of weighted entries, an optional icon state and the
 * time it was last used, with NBT load and save for the whole palette. Each WeightedBlock pairs a
 * block state with a weight that the index accessors treat as a whole percentage, a lock flag, an
 * optional slot position and optional copycat, framed and rotation settings that are saved only
 * when configured. load replaces the entries from the tag, rounds and clamps every weight to
 * 1-100, then passes the palette to PaletteBalancer.autoBalance. The blocks list is final and
 * handed out live, so callers change entries through getBlocks.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.util.PaletteBalancer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class PaletteData {
    
    /**
     * Weight is a float, but getPercentage and validateAndBalance round it to a whole number.
     */
    public static class WeightedBlock {
        private BlockState state;
        private float weight;
        private boolean locked;
        /**
         * -1 means no slot; save omits the key for any negative value, and load restores -1 when
         * the key is missing.
         */
        private int slotPosition = -1;
        
        /**
         * Null when the entry has no copycat settings; the framed and rotation configs below
         * follow the same rule.
         */
        private CopycatBlockConfig copycatConfig;
        
        private FramedBlockConfig framedConfig;
        
        private BlockRotationConfig rotationConfig;
        
        /**
         * Default entry: stone at weight 100, unlocked; PaletteData.load starts from this and then
         * overwrites state, weight, lock and slot from the tag.
         */
        public WeightedBlock() {
            this(Blocks.STONE.defaultBlockState(), 100f, false);
        }
        
        public WeightedBlock(BlockState state, float weight, boolean locked) {
            this.state = state;
            this.weight = weight;
            this.locked = locked;
            this.slotPosition = -1;
            this.copycatConfig = null;
            this.framedConfig = null;
            this.rotationConfig = null;
        }
        
        public WeightedBlock(BlockState state, float weight, boolean locked, int slotPosition) {
            this.state = state;
            this.weight = weight;
            this.locked = locked;
            this.slotPosition = slotPosition;
            this.copycatConfig = null;
            this.framedConfig = null;
            this.rotationConfig = null;
        }
        
        /**
         * Missing weight and lock keys read as the NBT defaults 0 and false, and block ids resolve
         * through the built-in block registry. Configs absent from the tag are left as they were,
         * which is null for the fresh entries PaletteData.load creates.
         */
        public void load(CompoundTag tag) {
            state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound(TAG_STATE));
            weight = tag.getFloat(TAG_WEIGHT);
            locked = tag.getBoolean(TAG_LOCKED);
            slotPosition = tag.contains(TAG_SLOT_POSITION) ? tag.getInt(TAG_SLOT_POSITION) : -1;
            
            // Load copycat config if present
            if (tag.contains(TAG_COPYCAT_CONFIG)) {
                copycatConfig = new CopycatBlockConfig();
                copycatConfig.load(tag.getCompound(TAG_COPYCAT_CONFIG));
            }
            
            // Load framed config if present
            if (tag.contains(TAG_FRAMED_CONFIG)) {
                framedConfig = new FramedBlockConfig();
                framedConfig.load(tag.getCompound(TAG_FRAMED_CONFIG));
            }
            
            // Load rotation config if present
            if (tag.contains(TAG_ROTATION_CONFIG)) {
                rotationConfig = new BlockRotationConfig();
                rotationConfig.load(tag.getCompound(TAG_ROTATION_CONFIG));
            }
        }
        
        public void save(CompoundTag tag) {
            tag.put(TAG_STATE, NbtUtils.writeBlockState(state));
            tag.putFloat(TAG_WEIGHT, weight);
            tag.putBoolean(TAG_LOCKED, locked);
            if (slotPosition >= 0) {
                tag.putInt(TAG_SLOT_POSITION, slotPosition);
            }
            
            // Save copycat config if present and configured
            if (copycatConfig != null && copycatConfig.isConfigured()) {
                // A config that exists but reports itself unconfigured is not written, so it loads
                // back as null.
                CompoundTag copycatTag = new CompoundTag();
                copycatConfig.save(copycatTag);
                tag.put(TAG_COPYCAT_CONFIG, copycatTag);
            }
            
            // Save framed config if present and configured
            if (framedConfig != null && framedConfig.isConfigured()) {
                CompoundTag framedTag = new CompoundTag();
                framedConfig.save(framedTag);
                tag.put(TAG_FRAMED_CONFIG, framedTag);
            }
            
            // Save rotation config if present and configured
            if (rotationConfig != null && rotationConfig.isConfigured()) {
                CompoundTag rotationTag = new CompoundTag();
                rotationConfig.save(rotationTag);
                tag.put(TAG_ROTATION_CONFIG, rotationTag);
            }
        }
        
        public BlockState getState() {
            return state;
        }
        
        public void setState(BlockState state) {
            this.state = state;
        }
        
        public float getWeight() {
            return weight;
        }
        
        public void setWeight(float weight) {
            this.weight = weight;
        }
        
        public boolean isLocked() {
            return locked;
        }
        
        public void setLocked(boolean locked) {
            this.locked = locked;
        }
        
        public int getSlotPosition() {
            return slotPosition;
        }
        
        public void setSlotPosition(int slotPosition) {
            this.slotPosition = slotPosition;
        }
        
        public CopycatBlockConfig getCopycatConfig() {
            return copycatConfig;
        }
        
        public void setCopycatConfig(CopycatBlockConfig config) {
            this.copycatConfig = config;
        }
        
        public boolean isCopycat() {
            // Null-safe check on the state's block through the Create compat layer; it does not
            // look at copycatConfig.
            return state != null && CreateCompat.isCopycatBlock(state.getBlock());
        }
        
        public FramedBlockConfig getFramedConfig() {
            return framedConfig;
        }
        
        public void setFramedConfig(FramedBlockConfig config) {
            this.framedConfig = config;
        }
        
        public boolean isFramed() {
            // Null-safe check on the state's block through the FramedBlocks compat layer; it does
            // not look at framedConfig.
            return state != null && FramedBlocksCompat.isFramedBlock(state.getBlock());
        }
        
        public BlockRotationConfig getRotationConfig() {
            return rotationConfig;
        }
        
        public void setRotationConfig(BlockRotationConfig config) {
            this.rotationConfig = config;
        }
        
        public boolean hasRotationConfig() {
            // Uses the same condition under which save writes the rotation config.
            return rotationConfig != null && rotationConfig.isConfigured();
        }
        
        /**
         * These keys are part of the saved format; renaming one makes existing saves lose that
         * field.
         */
        private static final String TAG_STATE = "BlockState";
        private static final String TAG_WEIGHT = "Weight";
        private static final String TAG_LOCKED = "Locked";
        private static final String TAG_SLOT_POSITION = "SlotPosition";
        private static final String TAG_COPYCAT_CONFIG = "CopycatConfig";
        private static final String TAG_FRAMED_CONFIG = "FramedConfig";
        private static final String TAG_ROTATION_CONFIG = "RotationConfig";
    }
    
    private String name;
    private final List<WeightedBlock> blocks;
    private BlockState iconBlock;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, set at construction and by
     * updateLastUsedTime.
     */
    private long lastUsedTime;
    
    private static final String TAG_NAME = "Name";
    private static final String TAG_BLOCKS = "Blocks";
    private static final String TAG_ICON_BLOCK = "IconBlock";
    private static final String TAG_LAST_USED = "LastUsed";
    
    public PaletteData() {
        this("New Palette");
    }
    
    public PaletteData(String name) {
        this.name = name;
        this.blocks = new ArrayList<>();
        this.iconBlock = null;
        this.lastUsedTime = System.currentTimeMillis();
    }
    
    public void load(CompoundTag tag) {
        name = tag.getString(TAG_NAME);
        if (tag.contains(TAG_ICON_BLOCK)) {
            iconBlock = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound(TAG_ICON_BLOCK));
        } else {
            iconBlock = null;
        }
        if (tag.contains(TAG_LAST_USED)) {
            lastUsedTime = tag.getLong(TAG_LAST_USED);
        } else {
            // Palettes saved without a timestamp count as used at load time.
            lastUsedTime = System.currentTimeMillis(); // Default to now
        }
        
        // Clearing first makes loading replace the current entries instead of appending; entries
        // are read back in stored order.
        blocks.clear();
        if (tag.contains(TAG_BLOCKS)) {
            // Requests compound elements only; a list stored with another element type comes back
            // empty.
            ListTag blockList = tag.getList(TAG_BLOCKS, Tag.TAG_COMPOUND);
            for (int i = 0; i < blockList.size(); i++) {
                CompoundTag blockTag = blockList.getCompound(i);
                WeightedBlock weightedBlock = new WeightedBlock();
                weightedBlock.load(blockTag);
                blocks.add(weightedBlock);
            }
        }
        
        // Runs after every entry is in place, so loaded weights are rounded, clamped and balanced
        // before anyone reads them.
        validateAndBalance();
    }
    
    public void save(CompoundTag tag) {
        tag.putString(TAG_NAME, name);
        // No icon means no key, which load reads back as null.
        if (iconBlock != null) {
            tag.put(TAG_ICON_BLOCK, NbtUtils.writeBlockState(iconBlock));
        }
        tag.putLong(TAG_LAST_USED, lastUsedTime);
        
        ListTag blockList = new ListTag();
        for (WeightedBlock block : blocks) {
            CompoundTag blockTag = new CompoundTag();
            block.save(blockTag);
            blockList.add(blockTag);
        }
        // The list key is always written, even for an empty palette.
        tag.put(TAG_BLOCKS, blockList);
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public List<WeightedBlock> getBlocks() {
        return blocks;
    }
    
    public boolean isEmpty() {
        return blocks.isEmpty();
    }
    
    /**
     * Rounds the float weight, e.g. 33.5 gives 34; an out-of-range index gives 0 instead of
     * throwing.
     */
    public int getPercentage(int index) {
        if (index >= 0 && index < blocks.size()) {
            return Math.round(blocks.get(index).getWeight());
        }
        return 0;
    }
    
    /**
     * Out-of-range indices are ignored silently, and the value is neither clamped nor rebalanced
     * here.
     */
    public void setPercentage(int index, int percentage) {
        if (index >= 0 && index < blocks.size()) {
            blocks.get(index).setWeight(percentage);
        }
    }
    
    /**
     * An out-of-range index reads as unlocked.
     */
    public boolean isLocked(int index) {
        if (index >= 0 && index < blocks.size()) {
            return blocks.get(index).isLocked();
        }
        return false;
    }
    
    public void setLocked(int index, boolean locked) {
        if (index >= 0 && index < blocks.size()) {
            blocks.get(index).setLocked(locked);
        }
    }
    
    /**
     * An empty palette skips both the clamping and the balancer.
     */
    private void validateAndBalance() {
        if (blocks.isEmpty()) return;
        
        for (WeightedBlock block : blocks) {
            int percentage = Math.round(block.getWeight());
            // Rounds and then clamps, e.g. 0.4 becomes 0 then 1, and 150.6 becomes 151 then 100,
            // so every entry keeps a non-zero whole percentage.
            percentage = Math.max(1, Math.min(100, percentage));
            block.setWeight(percentage);
        }
        
        // Receives the palette itself, only after every weight is a whole number in 1-100.
        PaletteBalancer.autoBalance(this);
    }

    public BlockState getIconBlock() {
        return iconBlock;
    }

    public void setIconBlock(BlockState iconBlock) {
        this.iconBlock = iconBlock;
    }
    
    public long getLastUsedTime() {
        return lastUsedTime;
    }
    
    public void updateLastUsedTime() {
        this.lastUsedTime = System.currentTimeMillis();
    }
}
