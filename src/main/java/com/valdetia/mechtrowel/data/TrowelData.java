/*
 * Collects all per-item state of the tool (palettes and the active index, rotation locks, gradient
 * settings, building mode, preview, upgrades and their on/off state, gradient point selection,
 * milestone cooldowns and damage) and persists it in the item stack's CUSTOM_DATA component.
 * getOrCreate builds a fresh instance and loads it from a copy of that component. Changes reach
 * the stack only when save(ItemStack) is called. load keeps constructor defaults for absent keys
 * and leaves at least one palette in place. Building mode and preview are coupled: entering WAND
 * remembers the preview flag and forces preview on, and leaving WAND restores it.
 */
package com.valdetia.mechtrowel.data;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class TrowelData {
    private static final String TAG_PALETTES = "Palettes";
    private static final String TAG_ACTIVE_PALETTE = "ActivePalette";
    private static final String TAG_ROTATION_DATA = "RotationData";
    private static final String TAG_BUILDING_MODE = "BuildingMode";
    private static final String TAG_REPLACE_MODE = "ReplaceMode";
    private static final String TAG_PREVIEW_ACTIVE = "PreviewActive";
    private static final String TAG_PREVIEW_BEFORE_WAND = "PreviewBeforeWand";
    private static final String TAG_WAND_ENABLED = "WandEnabled";
    private static final String TAG_CAPACITY_UPGRADED = "CapacityUpgraded";
    private static final String TAG_REACH_UPGRADED = "ReachUpgraded";
    private static final String TAG_GRADIENT_DATA = "GradientData";
    private static final String TAG_POINT_SELECTION_MODE = "PointSelectionMode";
    private static final String TAG_LAST_GRADIENT_POSITION = "LastGradientPosition";
    private static final String TAG_MILESTONE_COOLDOWNS = "MilestoneCooldowns";
    private static final String TAG_GRADIENT_ENABLED = "GradientEnabled";
    private static final String TAG_CHIPPED_CONVERSION_ENABLED = "ChippedConversionEnabled";
    private static final String TAG_CHIPPED_CONVERSION_ACTIVE = "ChippedConversionActive";
    private static final String TAG_CAPACITY_ACTIVE = "CapacityActive";
    private static final String TAG_REACH_ACTIVE = "ReachActive";
    private static final String TAG_DAMAGE = "Damage";
    
    /**
     * The list is owned by this object and exposed directly by getPalettes. Its order defines the
     * indices used by activePaletteIndex, cycleActivePalette and removePalette.
     */
    private final List<PaletteData> palettes;
    /**
     * Index into palettes. load resets it to 0 when it is too large, and removePalette shifts it
     * so it keeps pointing into the list while the list is non-empty.
     */
    private int activePaletteIndex;
    private final RotationLockData rotationData;
    private final GradientData gradientData;
    private BuildingMode buildingMode;
    private boolean replaceMode;
    private boolean previewActive;
    private boolean previewBeforeWandMode;
    private boolean wandEnabled;
    private boolean capacityUpgraded;
    private boolean reachUpgraded;
    private boolean gradientConfirmed; // Whether the gradient off-axis setting is confirmed
    private boolean gradientEnabled;   // Whether gradient is visible and active (for range outline)
    
    /**
     * Persisted by constant name via name(), not by display name, so BUILDER is shown as "Palette"
     * but saved as BUILDER. Renaming a constant makes stacks saved under the old name load as
     * BUILDER.
     */
    public enum BuildingMode {
        QUICK("Quick"),
        BUILDER("Palette"),
        WAND("Wand");
        
        private final String displayName;
        
        BuildingMode(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    // Point selection mode for gradient system
    public enum PointSelectionMode {
        NONE,           // Not in point selection mode
        START_POINT,    // Selecting gradient start point
        END_POINT       // Selecting gradient end point
    }
    
    private PointSelectionMode pointSelectionMode = PointSelectionMode.NONE; // Current point selection mode
    private float lastGradientPosition = -999f; // Last gradient position where placement occurred
    
    // Milestone cooldown tracking - maps milestone key to timestamp
    private final Map<String, Long> milestoneCooldowns = new HashMap<>();
    
    // Chipped blocks feature
    private boolean chippedConversionEnabled; // Config setting, default false
    
    // Inactive features storage - enabled features that player has toggled off
    private boolean chippedConversionActive;  // Active state of chipped conversion
    private boolean capacityActive;           // Active state of capacity upgrade
    private boolean reachActive;              // Active state of reach upgrade
    
    // Tool durability tracking
    private int damage;
    
    /**
     * These values stand for any key missing from the tag in load. wandEnabled reads the config at
     * construction time.
     */
    public TrowelData() {
        this.palettes = new ArrayList<>();
        this.activePaletteIndex = 0;
        this.rotationData = new RotationLockData();
        this.gradientData = new GradientData();
        this.buildingMode = BuildingMode.QUICK; // Default to quick mode
        this.replaceMode = false;
        this.previewActive = false;
        this.previewBeforeWandMode = false;
        this.wandEnabled = MechTrowel.Config.isWandModeWithoutUpgrade(); // If config allows, start with wand enabled
        this.capacityUpgraded = false;
        this.reachUpgraded = false;
        this.gradientConfirmed = true; // Default to confirmed (off-axis enabled)
        this.gradientEnabled = false; // Gradient not active by default
        
        this.chippedConversionEnabled = false; // Config setting, default false
        this.chippedConversionActive = true;   // Enabled features start as active
        this.capacityActive = true;            // Enabled features start as active
        this.reachActive = true;               // Enabled features start as active
    }
    
    public static TrowelData getOrCreate(ItemStack stack) {
        // getOrDefault with CustomData.EMPTY makes a stack without the component load as an empty
        // tag. copyTag returns a copy, so nothing done here touches the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        TrowelData data = new TrowelData();
        data.load(tag);
        return data;
    }
    
    public void save(ItemStack stack) {
        // A fresh compound is written and set as the whole CUSTOM_DATA component, so only keys
        // written by save(CompoundTag) end up on the stack.
        CompoundTag tag = new CompoundTag();
        save(tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    public void load(CompoundTag tag) {
        // Palettes are rebuilt from scratch. Most other fields are overwritten only when their key
        // is present, so on a fresh instance missing keys keep the constructor defaults.
        palettes.clear();
        
        if (tag.contains(TAG_PALETTES)) {
            ListTag paletteList = tag.getList(TAG_PALETTES, Tag.TAG_COMPOUND);
            for (int i = 0; i < paletteList.size(); i++) {
                PaletteData palette = new PaletteData();
                palette.load(paletteList.getCompound(i));
                palettes.add(palette);
            }
        }
        
        // If no palettes loaded from NBT, create default
        if (palettes.isEmpty()) {
            // Guarantees at least one palette after load, so getActivePalette returns non-null
            // until palettes are removed.
            PaletteData defaultPalette = new PaletteData();
            defaultPalette.setName("Default");
            palettes.add(defaultPalette);
        }
        
        // An absent key reads as 0. Only the upper bound is checked: a stored 3 with two palettes
        // resets to 0.
        activePaletteIndex = tag.getInt(TAG_ACTIVE_PALETTE);
        if (activePaletteIndex >= palettes.size()) {
            activePaletteIndex = 0;
        }
        
        if (tag.contains(TAG_ROTATION_DATA)) {
            rotationData.load(tag.getCompound(TAG_ROTATION_DATA));
        }
        
        // Load gradient data using codec
        if (tag.contains(TAG_GRADIENT_DATA)) {
            CompoundTag gradientTag = tag.getCompound(TAG_GRADIENT_DATA);
            // Decoded with the codec. Errors are logged, and any partial result is still applied.
            // Values are copied into the existing final gradientData so references handed out by
            // getGradientData stay attached to this object.
            GradientData.CODEC.parse(NbtOps.INSTANCE, gradientTag)
                .resultOrPartial(error -> MechTrowel.LOGGER.error("Failed to load gradient data: {}", error))
                .ifPresent(data -> {
                    gradientData.setSections(data.getSections());
                    gradientData.setAxis(data.getAxis());
                    gradientData.setPositionMode(data.getPositionMode());
                    gradientData.setStartPos(data.getStartPos());
                    gradientData.setEndPos(data.getEndPos());
                    gradientData.setRelativeDistance(data.getRelativeDistance());
                });
        }
        
        if (tag.contains(TAG_BUILDING_MODE)) {
            String modeName = tag.getString(TAG_BUILDING_MODE);
            try {
                // Parses the saved constant name. An unknown name falls back to BUILDER, not to
                // the constructor's QUICK.
                buildingMode = BuildingMode.valueOf(modeName);
            } catch (IllegalArgumentException e) {
                buildingMode = BuildingMode.BUILDER;
            }
        }
        
        if (tag.contains(TAG_REPLACE_MODE)) {
            replaceMode = tag.getBoolean(TAG_REPLACE_MODE);
        }
        
        if (tag.contains(TAG_PREVIEW_ACTIVE)) {
            previewActive = tag.getBoolean(TAG_PREVIEW_ACTIVE);
        }
        
        // For tags without this key, the value is seeded from the preview flag read just above, so
        // the preview-restore logic has a sensible value.
        if (tag.contains(TAG_PREVIEW_BEFORE_WAND)) {
            previewBeforeWandMode = tag.getBoolean(TAG_PREVIEW_BEFORE_WAND);
        } else {
            // Initialize from current preview state if not saved
            previewBeforeWandMode = previewActive;
        }
        
        if (tag.contains(TAG_WAND_ENABLED)) {
            wandEnabled = tag.getBoolean(TAG_WAND_ENABLED);
        }
        
        // If config allows wand mode without upgrade, ensure it's enabled
        if (MechTrowel.Config.isWandModeWithoutUpgrade()) {
            wandEnabled = true;
        }
        
        if (tag.contains(TAG_CAPACITY_UPGRADED)) {
            capacityUpgraded = tag.getBoolean(TAG_CAPACITY_UPGRADED);
        }
        
        if (tag.contains(TAG_REACH_UPGRADED)) {
            reachUpgraded = tag.getBoolean(TAG_REACH_UPGRADED);
        }
        
        // Uses a literal key instead of a constant; it must match the one written in save.
        if (tag.contains("GradientConfirmed")) {
            gradientConfirmed = tag.getBoolean("GradientConfirmed");
        }
        
        // Load point selection state
        if (tag.contains(TAG_POINT_SELECTION_MODE)) {
            pointSelectionMode = PointSelectionMode.valueOf(tag.getString(TAG_POINT_SELECTION_MODE));
        }
        if (tag.contains(TAG_LAST_GRADIENT_POSITION)) {
            lastGradientPosition = tag.getFloat(TAG_LAST_GRADIENT_POSITION);
        }
        // When the key is absent the compound is empty and nothing is added. Loaded entries are
        // added to any already in the map, and the values are wall-clock milliseconds taken when
        // they were marked.
        CompoundTag cooldownTag = tag.getCompound(TAG_MILESTONE_COOLDOWNS);
        for (String key : cooldownTag.getAllKeys()) {
            milestoneCooldowns.put(key, cooldownTag.getLong(key));
        }
        if (tag.contains(TAG_GRADIENT_ENABLED)) {
            gradientEnabled = tag.getBoolean(TAG_GRADIENT_ENABLED);
        }
        
        if (tag.contains(TAG_CHIPPED_CONVERSION_ENABLED)) {
            chippedConversionEnabled = tag.getBoolean(TAG_CHIPPED_CONVERSION_ENABLED);
        }
        
        if (tag.contains(TAG_CHIPPED_CONVERSION_ACTIVE)) {
            chippedConversionActive = tag.getBoolean(TAG_CHIPPED_CONVERSION_ACTIVE);
        }
        
        if (tag.contains(TAG_CAPACITY_ACTIVE)) {
            capacityActive = tag.getBoolean(TAG_CAPACITY_ACTIVE);
        }
        
        if (tag.contains(TAG_REACH_ACTIVE)) {
            reachActive = tag.getBoolean(TAG_REACH_ACTIVE);
        }
        
        if (tag.contains(TAG_DAMAGE)) {
            damage = tag.getInt(TAG_DAMAGE);
        }
    }
    
    public void save(CompoundTag tag) {
        // Every field is written on every save, so a saved tag holds all keys, except GradientData
        // when encoding fails.
        ListTag paletteList = new ListTag();
        for (PaletteData palette : palettes) {
            CompoundTag paletteTag = new CompoundTag();
            palette.save(paletteTag);
            paletteList.add(paletteTag);
        }
        tag.put(TAG_PALETTES, paletteList);
        tag.putInt(TAG_ACTIVE_PALETTE, activePaletteIndex);
        
        CompoundTag rotationTag = new CompoundTag();
        rotationData.save(rotationTag);
        tag.put(TAG_ROTATION_DATA, rotationTag);
        
        // Save gradient data using codec
        GradientData.CODEC.encodeStart(NbtOps.INSTANCE, gradientData)
            .resultOrPartial(error -> MechTrowel.LOGGER.error("Failed to save gradient data: {}", error))
            .ifPresent(gradientTag -> tag.put(TAG_GRADIENT_DATA, gradientTag));
        
        tag.putString(TAG_BUILDING_MODE, buildingMode.name());
        tag.putBoolean(TAG_REPLACE_MODE, replaceMode);
        tag.putBoolean(TAG_PREVIEW_ACTIVE, previewActive);
        tag.putBoolean(TAG_PREVIEW_BEFORE_WAND, previewBeforeWandMode);
        tag.putBoolean(TAG_WAND_ENABLED, wandEnabled);
        tag.putBoolean(TAG_CAPACITY_UPGRADED, capacityUpgraded);
        tag.putBoolean(TAG_REACH_UPGRADED, reachUpgraded);
        tag.putBoolean("GradientConfirmed", gradientConfirmed);
        
        // Save point selection state
        tag.putString(TAG_POINT_SELECTION_MODE, pointSelectionMode.name());
        tag.putFloat(TAG_LAST_GRADIENT_POSITION, lastGradientPosition);
        CompoundTag cooldownTag = new CompoundTag();
        // Each cooldown is stored as a long under its milestone key.
        milestoneCooldowns.forEach(cooldownTag::putLong);
        tag.put(TAG_MILESTONE_COOLDOWNS, cooldownTag);
        tag.putBoolean(TAG_GRADIENT_ENABLED, gradientEnabled);
        
        tag.putBoolean(TAG_CHIPPED_CONVERSION_ENABLED, chippedConversionEnabled);
        tag.putBoolean(TAG_CHIPPED_CONVERSION_ACTIVE, chippedConversionActive);
        tag.putBoolean(TAG_CAPACITY_ACTIVE, capacityActive);
        tag.putBoolean(TAG_REACH_ACTIVE, reachActive);
        tag.putInt(TAG_DAMAGE, damage);
    }
    
    public PaletteData getActivePalette() {
        // Returns null when no palette exists at the index, for example after every palette has
        // been removed.
        if (palettes.isEmpty() || activePaletteIndex >= palettes.size()) {
            return null;
        }
        return palettes.get(activePaletteIndex);
    }
    
    public void cycleActivePalette() {
        if (!palettes.isEmpty()) {
            // Wraps to the first palette: with three palettes, index 2 moves to 0.
            activePaletteIndex = (activePaletteIndex + 1) % palettes.size();
        }
    }
    
    public boolean addPalette(PaletteData palette) {
        // The limit comes from config. When the list is full the palette is not added and false is
        // returned.
        if (palettes.size() < MechTrowel.Config.getMaxPalettes()) {
            palettes.add(palette);
            return true;
        }
        return false;
    }
    
    /**
     * Keeps the active index on the same palette when an earlier one is removed. With [A,B,C] and
     * active 2 (C), removing 0 gives active 1, still C. Removing the active palette leaves the
     * index on the palette that moved into its slot, or on the new last palette when it was the
     * last one. Out-of-range indices are ignored.
     */
    public void removePalette(int index) {
        if (index >= 0 && index < palettes.size()) {
            palettes.remove(index);
            // Adjust active palette index if necessary
            if (index < activePaletteIndex) {
                activePaletteIndex--;
            } else if (activePaletteIndex >= palettes.size() && !palettes.isEmpty()) {
                activePaletteIndex = palettes.size() - 1;
            }
        }
    }
    
    public List<PaletteData> getPalettes() {
        return palettes;
    }
    
    public GradientData getGradientData() {
        return gradientData;
    }
    
    /**
     * Copies field by field instead of replacing the reference, so the instance returned by
     * getGradientData stays the one that is saved.
     */
    public void setGradientData(GradientData newGradientData) {
        // Copy all properties from the new data to our existing instance
        gradientData.setSections(newGradientData.getSections());
        gradientData.setAxis(newGradientData.getAxis());
        gradientData.setPositionMode(newGradientData.getPositionMode());
        gradientData.setStartPos(newGradientData.getStartPos());
        gradientData.setEndPos(newGradientData.getEndPos());
        gradientData.setRelativeDistance(newGradientData.getRelativeDistance());
    }
    
    public int getActivePaletteIndex() {
        return activePaletteIndex;
    }
    
    /**
     * An out-of-range index is ignored without error and the active palette is unchanged.
     */
    public void setActivePaletteIndex(int index) {
        if (index >= 0 && index < palettes.size()) {
            activePaletteIndex = index;
        }
    }
    
    public RotationLockData getRotationLockData() {
        return rotationData;
    }
    
    public BuildingMode getBuildingMode() {
        return buildingMode;
    }
    
    /**
     * Only transitions into or out of WAND touch preview; setting the current mode again changes
     * nothing. Example: with preview off, entering WAND stores false and turns preview on, and
     * leaving restores off.
     */
    public void setBuildingMode(BuildingMode mode) {
        BuildingMode previousMode = this.buildingMode;
        this.buildingMode = mode;
        
        // Handle preview state when entering/leaving wand mode
        if (mode == BuildingMode.WAND && previousMode != BuildingMode.WAND) {
            // Entering wand mode - save current preview state and force it on
            this.previewBeforeWandMode = this.previewActive;
            this.previewActive = true;
        } else if (previousMode == BuildingMode.WAND && mode != BuildingMode.WAND) {
            // Leaving wand mode - restore previous preview state
            this.previewActive = this.previewBeforeWandMode;
        }
    }
    
    /**
     * Repeats the WAND preview bookkeeping inline rather than calling setBuildingMode, so any
     * change to those transition rules must be made in both places. WAND is skipped when
     * wandEnabled is false.
     */
    public void toggleBuildingMode() {
        // Toggle between 3 modes: Quick -> Builder -> [Wand if enabled] -> Quick
        switch (buildingMode) {
            case QUICK:
                buildingMode = BuildingMode.BUILDER;
                break;
            case BUILDER:
                if (wandEnabled) {
                    buildingMode = BuildingMode.WAND;
                    // Entering wand mode - save current preview state and force it on
                    this.previewBeforeWandMode = this.previewActive;
                    this.previewActive = true;
                } else {
                    buildingMode = BuildingMode.QUICK;
                }
                break;
            case WAND:
                buildingMode = BuildingMode.QUICK;
                // Leaving wand mode - restore previous preview state
                this.previewActive = this.previewBeforeWandMode;
                break;
        }
    }
    
    public boolean isReplaceMode() {
        return replaceMode;
    }
    
    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }
    
    public boolean isPreviewActive() {
        return previewActive;
    }
    
    public void setPreviewActive(boolean previewActive) {
        this.previewActive = previewActive;
    }
    
    public void togglePreview() {
        this.previewActive = !this.previewActive;
    }
    
    public boolean isWandEnabled() {
        return wandEnabled;
    }
    
    /**
     * Leaving WAND goes through setBuildingMode so that the saved preview state is restored.
     */
    public void setWandEnabled(boolean enabled) {
        this.wandEnabled = enabled;
        // If disabling wand and currently in wand mode, switch to builder
        if (!enabled && buildingMode == BuildingMode.WAND) {
            setBuildingMode(BuildingMode.BUILDER);
        }
    }
    
    public boolean isCapacityUpgraded() {
        return capacityUpgraded;
    }
    
    public void setCapacityUpgraded(boolean upgraded) {
        this.capacityUpgraded = upgraded;
    }
    
    /**
     * A fixed 128 applies only when the upgrade is both installed and switched on; otherwise the
     * config value applies.
     */
    public int getMaxWandBlocks() {
        // Upgrade must be present AND active to apply
        if (capacityUpgraded && capacityActive) {
            return 128;
        }
        return MechTrowel.Config.getWandMaxBlocks();
    }
    
    public boolean isReachUpgraded() {
        return reachUpgraded;
    }
    
    public void setReachUpgraded(boolean upgraded) {
        this.reachUpgraded = upgraded;
    }
    
    /**
     * The bonus comes from config and applies only when the reach upgrade is installed and
     * switched on; otherwise it is 0.
     */
    public double getReachBonus() {
        // Upgrade must be present AND active to apply the bonus
        if (reachUpgraded && reachActive) {
            return MechTrowel.Config.getReachUpgradeBonus();
        }
        return 0.0;
    }
    
    public boolean isCapacityActive() {
        return capacityActive;
    }
    
    public void setCapacityActive(boolean active) {
        this.capacityActive = active;
    }
    
    public boolean isReachActive() {
        return reachActive;
    }
    
    public void setReachActive(boolean active) {
        this.reachActive = active;
    }
    
    public boolean isGradientConfirmed() {
        return gradientConfirmed;
    }
    
    public void setGradientConfirmed(boolean confirmed) {
        this.gradientConfirmed = confirmed;
    }
    
    // Point selection mode methods
    public PointSelectionMode getPointSelectionMode() {
        return pointSelectionMode;
    }
    
    public void setPointSelectionMode(PointSelectionMode mode) {
        this.pointSelectionMode = mode;
    }
    
    public float getLastGradientPosition() {
        return lastGradientPosition;
    }
    
    public void setLastGradientPosition(float position) {
        this.lastGradientPosition = position;
    }
    
    // Milestone cooldown tracking
    public boolean canShowMilestone(String milestoneKey) {
        Long lastShown = milestoneCooldowns.get(milestoneKey);
        if (lastShown == null) {
            return true; // Never shown before
        }
        // Check if 3 seconds have passed (3000ms = 3 seconds)
        return (System.currentTimeMillis() - lastShown) > 3000;
    }
    
    /**
     * Records the current time, then drops entries older than 10000 ms. The entry just added
     * differs by about 0 ms and stays. Pruned entries are past the 3000 ms window anyway, so
     * dropping them does not change what canShowMilestone returns.
     */
    public void markMilestoneShown(String milestoneKey) {
        milestoneCooldowns.put(milestoneKey, System.currentTimeMillis());
        // Clean up old entries (older than 10 seconds) to prevent map growth
        milestoneCooldowns.entrySet().removeIf(entry -> 
            (System.currentTimeMillis() - entry.getValue()) > 10000
        );
    }
    
    public boolean isGradientEnabled() {
        return gradientEnabled;
    }
    
    public void setGradientEnabled(boolean enabled) {
        this.gradientEnabled = enabled;
    }
    
    public boolean isChippedConversionEnabled() {
        return chippedConversionEnabled;
    }
    
    public void setChippedConversionEnabled(boolean enabled) {
        this.chippedConversionEnabled = enabled;
    }
    
    public boolean isChippedConversionActive() {
        return chippedConversionActive;
    }
    
    public void setChippedConversionActive(boolean active) {
        this.chippedConversionActive = active;
    }
    
    public int getDamage() {
        return damage;
    }
    
    /**
     * Stored as given with no bounds check, and persisted under Damage by save.
     */
    public void setDamage(int damage) {
        this.damage = damage;
    }
}
