/*
 * Holds the settings of a gradient fill: an ordered list of sections, each with a palette index, a
 * fractional size, transition fractions and colour choice, plus the axis, the placement mode and
 * its click points or distance. Sections are mutable and shared by reference, so callers edit the
 * list from getSections in place. normalizeSections rescales sizes to add up to 1.0 while holding
 * small sections at MIN_SECTION_SIZE. Both the persistent Codec and the network StreamCodec
 * rebuild a fresh GradientData and run normalizeSections on it, so decoded sizes can differ from
 * the encoded ones.
 */
package com.valdetia.mechtrowel.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data structure for gradient sizing system
 * Sections define palettes with sizes that sum to 100% (1.0)
 * Supports smooth transitions and horizontal/vertical/both gradients
 */
public class GradientData {
    
    /**
     * Gradient axis options
     */
    public enum GradientAxis {
        /**
         * Both codecs store these by constant name, so renaming a constant stops previously saved
         * or sent values from decoding.
         */
        HORIZONTAL,
        VERTICAL,
        BOTH
    }
    
    /**
     * Positioning mode for gradient placement
     */
    public enum GradientPositionMode {
        /**
         * Stored by constant name in both codecs; the display label below is not part of the
         * encoded form.
         */
        RELATIVE("Relative to Player"),  // Gradient relative to player
        ABSOLUTE("Absolute Coordinates"),  // Gradient at fixed world coordinates
        CLICK_POINTS("Click Start/End Points"); // Gradient spans between two clicked points
        
        /**
         * Only read by getDisplayName; the codecs use name(), so changing this label does not
         * affect saved data.
         */
        private final String displayName;
        
        GradientPositionMode(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Individual gradient section with palette and size
     */
    public static class GradientSection {
        private int paletteIndex;
        private float size; // 0.0 to 1.0
        private boolean smoothTransition;
        
        // Configurable transition zones
        private float leftTransitionPercent;  // 0.0 to 1.0 (portion at start)
        private float rightTransitionPercent; // 0.0 to 1.0 (portion at end)
        
        private int colorIndex; // 0-12, references predefined color palette
        
        // Custom color support
        private int customColor; // Custom color value
        private boolean usingCustomColor; // True if using custom color, false if using palette color
        
        /**
         * Defaults give a half-width section with 25% transitions at each end, palette colour 0,
         * and an opaque-white custom colour with usingCustomColor off.
         */
        public GradientSection() {
            this.paletteIndex = 0;
            this.size = 0.5f;
            this.smoothTransition = true;
            this.leftTransitionPercent = 0.25f; // Default 25% left transition
            this.rightTransitionPercent = 0.25f; // Default 25% right transition
            this.colorIndex = 0;
            this.customColor = 0xFFFFFFFF; // Default white
            this.usingCustomColor = false; // Default to palette color
        }
        
        /**
         * Unlike the setters, the constructors store size and transition values unclamped, so
         * out-of-range arguments survive until the matching setter runs.
         */
        public GradientSection(int paletteIndex, float size, boolean smoothTransition) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = 0.25f; // Default 25%
            this.rightTransitionPercent = 0.25f; // Default 25%
            this.colorIndex = 0;
            this.customColor = 0xFFFFFFFF; // Default white
            this.usingCustomColor = false; // Default to palette color
        }
        
        public GradientSection(int paletteIndex, float size, boolean smoothTransition, float leftTransitionPercent, float rightTransitionPercent) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = leftTransitionPercent;
            this.rightTransitionPercent = rightTransitionPercent;
            this.colorIndex = 0;
            this.customColor = 0xFFFFFFFF; // Default white
            this.usingCustomColor = false; // Default to palette color
        }
        
        public GradientSection(int paletteIndex, float size, boolean smoothTransition, float leftTransitionPercent, float rightTransitionPercent, int colorIndex) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = leftTransitionPercent;
            this.rightTransitionPercent = rightTransitionPercent;
            this.colorIndex = colorIndex;
            this.customColor = 0xFFFFFFFF; // Default white
            this.usingCustomColor = false; // Default to palette color
        }
        
        /**
         * Full constructor that both codecs call; colorIndex is not limited to 0-12 here, so
         * decoded data keeps whatever index was stored.
         */
        public GradientSection(int paletteIndex, float size, boolean smoothTransition, float leftTransitionPercent, float rightTransitionPercent, int colorIndex, int customColor, boolean usingCustomColor) {
            this.paletteIndex = paletteIndex;
            this.size = size;
            this.smoothTransition = smoothTransition;
            this.leftTransitionPercent = leftTransitionPercent;
            this.rightTransitionPercent = rightTransitionPercent;
            this.colorIndex = colorIndex;
            this.customColor = customColor;
            this.usingCustomColor = usingCustomColor;
        }
        
        public int getPaletteIndex() {
            return paletteIndex;
        }
        
        public void setPaletteIndex(int paletteIndex) {
            this.paletteIndex = paletteIndex;
        }
        
        public float getSize() {
            return size;
        }
        
        public void setSize(float size) {
            // Clamps to [0,1], e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0; normalizeSections writes
            // every rescaled size through this setter.
            this.size = Math.max(0.0f, Math.min(1.0f, size));
        }
        
        public boolean isSmoothTransition() {
            return smoothTransition;
        }
        
        public void setSmoothTransition(boolean smoothTransition) {
            this.smoothTransition = smoothTransition;
        }
        
        public float getLeftTransitionPercent() {
            return leftTransitionPercent;
        }
        
        public void setLeftTransitionPercent(float leftTransitionPercent) {
            // Clamped like size, but left and right are clamped separately, so their sum can
            // exceed 1.0.
            this.leftTransitionPercent = Math.max(0.0f, Math.min(1.0f, leftTransitionPercent));
        }
        
        public float getRightTransitionPercent() {
            return rightTransitionPercent;
        }
        
        public void setRightTransitionPercent(float rightTransitionPercent) {
            this.rightTransitionPercent = Math.max(0.0f, Math.min(1.0f, rightTransitionPercent));
        }
        
        public int getColorIndex() {
            return colorIndex;
        }
        
        /**
         * Example: 15 is stored as 12 and -1 as 0.
         */
        public void setColorIndex(int colorIndex) {
            // Clamp to colors 0-12
            this.colorIndex = Math.max(0, Math.min(colorIndex, 12));
        }
        
        public int getCustomColor() {
            return customColor;
        }
        
        public void setCustomColor(int customColor) {
            this.customColor = customColor;
        }
        
        public boolean isUsingCustomColor() {
            return usingCustomColor;
        }
        
        public void setUsingCustomColor(boolean usingCustomColor) {
            this.usingCustomColor = usingCustomColor;
        }
        
        /**
         * Persistent form: the first five fields are required, while color_index, custom_color and
         * using_custom_color fall back to 0, opaque white and false when absent, so data saved
         * without them still decodes. The group order must match the eight-argument constructor,
         * which apply calls positionally.
         */
        public static final Codec<GradientSection> CODEC = RecordCodecBuilder.create(instance -> 
            instance.group(
                Codec.INT.fieldOf("palette_index").forGetter(GradientSection::getPaletteIndex),
                Codec.FLOAT.fieldOf("size").forGetter(GradientSection::getSize),
                Codec.BOOL.fieldOf("smooth_transition").forGetter(GradientSection::isSmoothTransition),
                Codec.FLOAT.fieldOf("left_transition_percent").forGetter(GradientSection::getLeftTransitionPercent),
                Codec.FLOAT.fieldOf("right_transition_percent").forGetter(GradientSection::getRightTransitionPercent),
                Codec.INT.fieldOf("color_index").orElse(0).forGetter(GradientSection::getColorIndex),
                Codec.INT.fieldOf("custom_color").orElse(0xFFFFFFFF).forGetter(GradientSection::getCustomColor),
                Codec.BOOL.fieldOf("using_custom_color").orElse(false).forGetter(GradientSection::isUsingCustomColor)
            ).apply(instance, GradientSection::new)
        );
        
        /**
         * Network form: fields go out in a fixed order that decode reads back in the same order,
         * so adding or moving a field means changing both methods together.
         */
        public static final StreamCodec<FriendlyByteBuf, GradientSection> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public void encode(FriendlyByteBuf buffer, GradientSection section) {
                buffer.writeVarInt(section.getPaletteIndex());
                buffer.writeFloat(section.getSize());
                buffer.writeBoolean(section.isSmoothTransition());
                buffer.writeFloat(section.getLeftTransitionPercent());
                buffer.writeFloat(section.getRightTransitionPercent());
                buffer.writeVarInt(section.getColorIndex());
                // Written as a fixed four-byte int; ARGB values with the top bit set, such as
                // 0xFFFFFFFF, are negative ints, and a VarInt would need five bytes for them.
                buffer.writeInt(section.getCustomColor());
                buffer.writeBoolean(section.isUsingCustomColor());
            }
            
            @Override
            public GradientSection decode(FriendlyByteBuf buffer) {
                int paletteIndex = buffer.readVarInt();
                float size = buffer.readFloat();
                boolean smoothTransition = buffer.readBoolean();
                float leftTransition = buffer.readFloat();
                float rightTransition = buffer.readFloat();
                int colorIndex = buffer.readVarInt();
                int customColor = buffer.readInt();
                boolean usingCustomColor = buffer.readBoolean();
                // Values pass through as read, since this constructor does no range checks.
                return new GradientSection(paletteIndex, size, smoothTransition, leftTransition, rightTransition, colorIndex, customColor, usingCustomColor);
            }
        };
    }
    
    // Gradient configuration
    private List<GradientSection> sections;
    private GradientAxis axis;
    private GradientPositionMode positionMode;
    /**
     * Null when unset; both codecs turn null into an absent optional and back.
     */
    private BlockPos startPos; // For CLICK_POINTS mode - start selection point
    private BlockPos endPos; // For CLICK_POINTS mode - end selection point
    /**
     * Not range-checked anywhere here.
     */
    private int relativeDistance; // For RELATIVE mode
    
    // Constants
    public static final int MAX_SECTIONS = 10;
    /**
     * Floor used by normalizeSections; ten sections at this floor already add up to 1.0.
     */
    public static final float MIN_SECTION_SIZE = 0.1f; // 10% minimum
    
    /**
     * A new gradient has no sections, covers both axes, uses relative placement at 10 blocks and
     * has no click points.
     */
    public GradientData() {
        this.sections = new ArrayList<>();
        this.axis = GradientAxis.BOTH;
        this.positionMode = GradientPositionMode.RELATIVE;
        this.startPos = null;
        this.endPos = null;
        this.relativeDistance = 10; // Default 10 blocks
    }
    
    /**
     * Returns the live list, so caller edits change this gradient directly and the codecs encode
     * that same list.
     */
    public List<GradientSection> getSections() {
        return sections;
    }
    
    public void setSections(List<GradientSection> sections) {
        // Keeps the caller's list by reference without normalizing; the decoders call
        // normalizeSections straight after this.
        this.sections = sections;
    }
    
    public GradientAxis getAxis() {
        return axis;
    }
    
    public void setAxis(GradientAxis axis) {
        this.axis = axis;
    }
    
    public GradientPositionMode getPositionMode() {
        return positionMode;
    }
    
    public void setPositionMode(GradientPositionMode positionMode) {
        this.positionMode = positionMode;
    }
    
    public BlockPos getStartPos() {
        return startPos;
    }
    
    public void setStartPos(BlockPos startPos) {
        this.startPos = startPos;
    }
    
    public BlockPos getEndPos() {
        return endPos;
    }
    
    public void setEndPos(BlockPos endPos) {
        this.endPos = endPos;
    }
    
    public int getRelativeDistance() {
        return relativeDistance;
    }
    
    public void setRelativeDistance(int relativeDistance) {
        this.relativeDistance = relativeDistance;
    }
    
    /**
     * Normalize sections so total size equals 1.0 (100%)
     * Ensures no section is below MIN_SECTION_SIZE
     */
    public void normalizeSections() {
        // An empty list has nothing to scale.
        if (sections.isEmpty()) {
            return;
        }
        
        // Calculate total size
        float totalSize = 0.0f;
        for (GradientSection section : sections) {
            totalSize += section.getSize();
        }
        
        // If total is too small or too large, normalize
        if (Math.abs(totalSize - 1.0f) < 0.001f) {
            // The 0.001 tolerance avoids rescaling over float rounding, e.g. three sections of
            // 0.3333 add to 0.9999 and are left alone.
            return; // Already normalized
        }
        
        // Calculate scale factor
        float scaleFactor = 1.0f / totalSize;
        
        // Check if all sections would be above minimum after scaling
        boolean allSectionsAboveMin = true;
        // Checks first whether plain proportional scaling would push any section under the floor,
        // e.g. sizes 0.9, 0.9, 0.05 sum to 1.85, the factor is about 0.54, and 0.05 would scale to
        // about 0.027.
        for (GradientSection section : sections) {
            if (section.getSize() * scaleFactor < MIN_SECTION_SIZE) {
                allSectionsAboveMin = false;
                break;
            }
        }
        
        if (allSectionsAboveMin) {
            // Simple proportional scaling works fine
            for (GradientSection section : sections) {
                // Example: 0.5, 0.5, 0.5 sum to 1.5, the factor is about 0.667, and each becomes
                // about 0.333, totalling 1.0.
                section.setSize(section.getSize() * scaleFactor);
            }
        } else {
            // Some sections would be below MIN_SECTION_SIZE
            // First, clamp all sections that are too small to minimum
            float reservedForMinimums = 0.0f;
            // Sums the unscaled sizes of the sections that are not clamped; the second pass scales
            // from these original sizes, not from the first factor.
            float remainingSpace = 0.0f;
            List<GradientSection> clampedSections = new ArrayList<>();
            
            for (GradientSection section : sections) {
                // Same test as the pre-check, so a section is clamped exactly when its
                // proportionally scaled size would fall under the floor.
                if (section.getSize() * scaleFactor < MIN_SECTION_SIZE) {
                    // This section gets minimum size
                    section.setSize(MIN_SECTION_SIZE);
                    reservedForMinimums += MIN_SECTION_SIZE;
                    clampedSections.add(section);
                } else {
                    // This section can be scaled
                    remainingSpace += section.getSize();
                }
            }
            
            // Now scale sections above the minimum to fill the rest
            float spaceAvailableForScaled = 1.0f - reservedForMinimums;
            // With 0.9, 0.9, 0.05 the third section is set to 0.1, remainingSpace is 1.8 and 0.9
            // is left, so the factor is 0.5 and the other two become 0.45 each, totalling 1.0. If
            // the floors use up the whole range or no section is unclamped, the unclamped sections
            // keep their current sizes.
            if (remainingSpace > 0.0f && spaceAvailableForScaled > 0.0f) {
                float secondScaleFactor = spaceAvailableForScaled / remainingSpace;
                for (GradientSection section : sections) {
                    // GradientSection does not override equals, so contains matches each section
                    // by identity.
                    if (!clampedSections.contains(section)) {
                        section.setSize(section.getSize() * secondScaleFactor);
                    }
                }
            }
        }
    }
    
    /**
     * Persistent form: enums as constant names, click points as optional fields so a null position
     * is simply omitted, and sections, axis, position_mode and relative_distance all required.
     * Decoding builds a fresh instance rather than reusing one.
     */
    public static final Codec<GradientData> CODEC = RecordCodecBuilder.create(instance -> 
        instance.group(
            GradientSection.CODEC.listOf().fieldOf("sections").forGetter(GradientData::getSections),
            Codec.STRING.xmap(GradientAxis::valueOf, GradientAxis::name).fieldOf("axis").forGetter(GradientData::getAxis),
            Codec.STRING.xmap(GradientPositionMode::valueOf, GradientPositionMode::name).fieldOf("position_mode").forGetter(GradientData::getPositionMode),
            net.minecraft.core.BlockPos.CODEC.optionalFieldOf("start_pos").forGetter(data -> java.util.Optional.ofNullable(data.getStartPos())),
            net.minecraft.core.BlockPos.CODEC.optionalFieldOf("end_pos").forGetter(data -> java.util.Optional.ofNullable(data.getEndPos())),
            Codec.INT.fieldOf("relative_distance").forGetter(GradientData::getRelativeDistance)
        ).apply(instance, (sections, axis, positionMode, startPos, endPos, relativeDistance) -> {
            GradientData data = new GradientData();
            data.setSections(sections);
            data.setAxis(axis);
            data.setPositionMode(positionMode);
            data.setStartPos(startPos.orElse(null));
            data.setEndPos(endPos.orElse(null));
            data.setRelativeDistance(relativeDistance);
            // Rescales stored sizes that do not add up to 1.0, so a saved and reloaded gradient
            // can differ from the one that was saved.
            data.normalizeSections();
            return data;
        })
    );
    
    /**
     * Mirrors CODEC for the network: sections as a count-prefixed list, enums as names through the
     * string codec, click points as optionals with a presence flag, and the distance as a VarInt.
     * The receiver normalizes sections just as loading does.
     */
    public static final StreamCodec<FriendlyByteBuf, GradientData> STREAM_CODEC = StreamCodec.composite(
        GradientSection.STREAM_CODEC.apply(ByteBufCodecs.list()),
        GradientData::getSections,
        ByteBufCodecs.fromCodec(Codec.STRING.xmap(GradientAxis::valueOf, GradientAxis::name)),
        GradientData::getAxis,
        ByteBufCodecs.fromCodec(Codec.STRING.xmap(GradientPositionMode::valueOf, GradientPositionMode::name)),
        GradientData::getPositionMode,
        ByteBufCodecs.optional(net.minecraft.core.BlockPos.STREAM_CODEC),
        data -> java.util.Optional.ofNullable(data.getStartPos()),
        ByteBufCodecs.optional(net.minecraft.core.BlockPos.STREAM_CODEC),
        data -> java.util.Optional.ofNullable(data.getEndPos()),
        ByteBufCodecs.VAR_INT,
        GradientData::getRelativeDistance,
        (sections, axis, positionMode, startPos, endPos, relativeDistance) -> {
            GradientData data = new GradientData();
            data.setSections(sections);
            data.setAxis(axis);
            data.setPositionMode(positionMode);
            data.setStartPos(startPos.orElse(null));
            data.setEndPos(endPos.orElse(null));
            data.setRelativeDistance(relativeDistance);
            data.normalizeSections();
            return data;
        }
    );
}
