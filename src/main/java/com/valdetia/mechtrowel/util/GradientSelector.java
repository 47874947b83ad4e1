package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.GradientData.GradientSection;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/**
 * Selects palettes based on position in a gradient.
 * Handles position calculation, section selection, and smooth transitions.
 */
public class GradientSelector {
    
    /**
     * Result of gradient selection containing the palette(s) to use.
     */
    public static class GradientSectionResult {
        /**
         * Always set, even when the position falls before or past the gradient.
         */
        private final PaletteData primaryPalette;
        /**
         * Null whenever isTransition is false.
         */
        private final PaletteData secondaryPalette; // For smooth transitions
        private final float transitionWeight; // 0.0 = full primary, 1.0 = full secondary
        private final boolean isTransition;
        
        public GradientSectionResult(PaletteData primaryPalette, PaletteData secondaryPalette, 
                                    float transitionWeight, boolean isTransition) {
            this.primaryPalette = primaryPalette;
            this.secondaryPalette = secondaryPalette;
            // Clamps the weight into [0, 1], so a computed progress of 1.2 is stored as 1.0.
            this.transitionWeight = Math.max(0.0f, Math.min(1.0f, transitionWeight));
            this.isTransition = isTransition;
        }
        
        public PaletteData getPrimaryPalette() {
            return primaryPalette;
        }
        
        public PaletteData getSecondaryPalette() {
            return secondaryPalette;
        }
        
        public float getTransitionWeight() {
            return transitionWeight;
        }
        
        public boolean isTransition() {
            return isTransition;
        }
    }
    
    /**
     * Information about a gradient milestone that was crossed.
     */
    public static class MilestoneInfo {
        private final MilestoneType type;
        private final String message; // Translation key
        private final Object[] messageParams; // Parameters for the translation
        
        public enum MilestoneType {
            SECTION_CHANGE,      // Transition to a new section
            TRANSITION_START,    // Beginning of a smooth transition
            SECTION_BOUNDARY     // Crossing a non-smooth section boundary
        }
        
        public MilestoneInfo(MilestoneType type, String message, Object... messageParams) {
            this.type = type;
            this.message = message;
            this.messageParams = messageParams;
        }
        
        public MilestoneType getType() {
            return type;
        }
        
        public String getMessage() {
            return message;
        }
        
        public Object[] getMessageParams() {
            return messageParams;
        }
        
        // Generate a unique key for this milestone
        public String getUniqueKey() {
            // The key is the type name plus each parameter after an underscore, e.g.
            // SECTION_CHANGE_Stone for one palette name.
            StringBuilder key = new StringBuilder(type.name());
            for (Object param : messageParams) {
                // A null parameter throws NullPointerException here, so every parameter must be
                // non-null.
                key.append("_").append(param.toString());
            }
            return key.toString();
        }
    }
    
    /**
     * Selects the appropriate palette section for a placement position.
     * 
     * @param trowelData The trowel data containing gradient configuration
     * @param placePos The block position being placed
     * @param player The player placing the block
     * @return GradientSectionResult containing the selected palette(s)
     */
    public static GradientSectionResult selectGradientSection(TrowelData trowelData, BlockPos placePos, Player player) {
        GradientData gradientData = trowelData.getGradientData();
        List<GradientSection> sections = gradientData.getSections();
        
        // With no sections, the gradient is ignored and the active palette is used unchanged.
        if (sections.isEmpty()) {
            // No sections defined, fall back to active palette
            PaletteData activePalette = trowelData.getActivePalette();
            return new GradientSectionResult(activePalette, null, 0.0f, false);
        }
        
        // Calculate position in gradient (normally 0.0 to 1.0, may fall outside)
        float gradientPosition = calculateGradientPosition(gradientData, placePos, player);
        
        // Handle out-of-bounds positions
        if (gradientPosition < 0.0f) {
            // Position is before start - use first section
            GradientSection firstSection = sections.get(0);
            // Anything before the start takes the first section's palette with no blending.
            PaletteData firstPalette = getPaletteByIndex(trowelData, firstSection.getPaletteIndex());
            return new GradientSectionResult(firstPalette, null, 0.0f, false);
        }
        
        // Exactly 1.0 passes this check and is resolved by the section loop or the fallback below.
        if (gradientPosition > 1.0f) {
            // Position is after end - use last section
            GradientSection lastSection = sections.get(sections.size() - 1);
            PaletteData lastPalette = getPaletteByIndex(trowelData, lastSection.getPaletteIndex());
            return new GradientSectionResult(lastPalette, null, 0.0f, false);
        }
        
        // Calculate total gradient span
        float totalSize = 0.0f;
        for (int i = 0; i < sections.size(); i++) {
            GradientSection section = sections.get(i);
            totalSize += section.getSize();
        }

        // Find which section contains this position
        float currentPosition = 0.0f;
        // Sections are laid end to end from 0 using their raw sizes. Their total is not used to
        // rescale them.
        for (int i = 0; i < sections.size(); i++) {
            GradientSection section = sections.get(i);
            float sectionStart = currentPosition;
            float sectionEnd = currentPosition + section.getSize();

            // Check if this section has smooth transition on LEFT (from previous section)
            if (i > 0 && sections.get(i - 1).isSmoothTransition()) {
                GradientSection prevSection = sections.get(i - 1);
                float prevSectionEnd = sectionStart; // Previous section ends where this starts
                // The earlier section's left percent sizes the blend before the boundary, and this
                // section's right percent sizes it after. Sizes 0.5 and 0.5 with 0.2 each give 0.1
                // + 0.1, so the zone is 0.4 to 0.6.
                float leftTransitionSize = prevSection.getSize() * prevSection.getLeftTransitionPercent();
                float rightTransitionSize = section.getSize() * section.getRightTransitionPercent();
                float transitionStart = prevSectionEnd - leftTransitionSize;
                float transitionEnd = prevSectionEnd + rightTransitionSize;

                // Only the part of the zone at or after this section's start is handled here. The
                // part before the boundary was handled by the previous iteration's
                // right-transition branch. This check must run before the plain in-section test,
                // or the start of the zone would return this palette alone.
                if (gradientPosition >= sectionStart && gradientPosition < transitionEnd) {
                    // Position is in left transition zone of this section
                    if (gradientPosition >= transitionStart) {
                        // In the blending zone - return both palettes with weight
                        PaletteData primaryPalette = getPaletteByIndex(trowelData, prevSection.getPaletteIndex());
                        PaletteData secondaryPalette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                        float totalTransitionSize = leftTransitionSize + rightTransitionSize;
                        // Progress runs across the whole zone. With the zone 0.4 to 0.6, position
                        // 0.55 gives 0.15 / 0.2 = 0.75. A zero-width zone yields an even 0.5.
                        float transitionProgress = totalTransitionSize > 0 ?
                            (gradientPosition - transitionStart) / totalTransitionSize : 0.5f;
                        return new GradientSectionResult(primaryPalette, secondaryPalette, transitionProgress, true);
                    }
                }
            }

            // Check if position is in this section (after transition zones are checked)
            if (gradientPosition >= sectionStart && gradientPosition < sectionEnd) {
                // Position is in this section
                PaletteData primaryPalette = getPaletteByIndex(trowelData, section.getPaletteIndex());

                // The last section has no next palette to blend toward, so it never blends on its
                // right.
                if (section.isSmoothTransition() && i != sections.size() - 1) {
                    // Handle right transition to next section
                    GradientSection nextSection = sections.get(i + 1);
                    float leftTransitionSize = section.getSize() * section.getLeftTransitionPercent();
                    float rightTransitionSize = nextSection.getSize() * nextSection.getRightTransitionPercent();
                    float transitionStart = sectionEnd - leftTransitionSize;
                    float transitionEnd = sectionEnd + rightTransitionSize;

                    // The blend starts inside this section, so its primary is this section and its
                    // secondary is the next. This matches the orientation the next iteration uses
                    // past the boundary.
                    if (gradientPosition >= transitionStart) {
                        // Position is in the transition zone to the next section
                        PaletteData secondaryPalette = getPaletteByIndex(trowelData, nextSection.getPaletteIndex());
                        float totalTransitionSize = leftTransitionSize + rightTransitionSize;
                        float transitionProgress = totalTransitionSize > 0 ?
                            (gradientPosition - transitionStart) / totalTransitionSize : 0.5f;
                        return new GradientSectionResult(primaryPalette, secondaryPalette, transitionProgress, true);
                    } else {
                        // Position is in pure section zone
                        return new GradientSectionResult(primaryPalette, null, 0.0f, false);
                    }
                } else {
                    // Either discrete section or last section
                    return new GradientSectionResult(primaryPalette, null, 0.0f, false);
                }
            }

            currentPosition = sectionEnd;
        }

        // Fallback: use last section
        if (!sections.isEmpty()) {
            // Reached when the position is not below any section's end. Examples are exactly 1.0
            // when the sizes sum to 1, or a position beyond a total below 1.
            GradientSection lastSection = sections.get(sections.size() - 1);
            PaletteData lastPalette = getPaletteByIndex(trowelData, lastSection.getPaletteIndex());
            return new GradientSectionResult(lastPalette, null, 0.0f, false);
        }

        PaletteData activePalette = trowelData.getActivePalette();
        return new GradientSectionResult(activePalette, null, 0.0f, false);
    }
    
    /**
     * Calculates the position (0.0 to 1.0) of a block in the gradient.
     */
    public static float calculateGradientPosition(GradientData gradientData, BlockPos placePos, Player player) {
        // An unknown mode yields 0.0, which lands in the first section.
        switch (gradientData.getPositionMode()) {
            case RELATIVE:
                return calculateRelativePosition(gradientData, placePos, player);
            case ABSOLUTE:
                return calculateAbsolutePosition(gradientData, placePos);
            case CLICK_POINTS:
                return calculateClickPointsPosition(gradientData, placePos);
            default:
                return 0.0f;
        }
    }
    
    private static float calculateRelativePosition(GradientData gradientData, BlockPos placePos, Player player) {
        // RELATIVE mode: distance from startPos, normalized by the configured distance
        BlockPos startPos = gradientData.getStartPos();
        if (startPos == null) {
            MechTrowel.LOGGER.warn("RELATIVE mode gradient has no start position set. This should not happen.");
            return 0.0f;
        }
        
        int configuredDistance = gradientData.getRelativeDistance();
        // A zero or negative distance would divide by zero or flip the sign, so it maps to the
        // gradient start.
        if (configuredDistance <= 0) {
            return 0.0f;
        }
        
        float distance;
        switch (gradientData.getAxis()) {
            case HORIZONTAL:
                float dx = placePos.getX() - startPos.getX();
                float dz = placePos.getZ() - startPos.getZ();
                // Straight-line distance in the XZ plane. An offset of (3, 4) gives 5, which is
                // 0.5 for a configured distance of 10.
                distance = (float)Math.sqrt(dx * dx + dz * dz);
                break;
            case VERTICAL:
                distance = Math.abs(placePos.getY() - startPos.getY());
                break;
            case BOTH:
                float dx3d = placePos.getX() - startPos.getX();
                float dy3d = placePos.getY() - startPos.getY();
                float dz3d = placePos.getZ() - startPos.getZ();
                distance = (float)Math.sqrt(dx3d * dx3d + dy3d * dy3d + dz3d * dz3d);
                break;
            default:
                return 0.0f;
        }
        
        // Distance is never negative, so this mode never lands before the start. It exceeds 1.0
        // beyond the configured distance.
        return distance / configuredDistance;
    }
    
    private static float calculateAbsolutePosition(GradientData gradientData, BlockPos placePos) {
        BlockPos startPos = gradientData.getStartPos();
        BlockPos endPos = gradientData.getEndPos();
        
        if (startPos == null || endPos == null) {
            return 0.0f;
        }
        
        float dx = endPos.getX() - startPos.getX();
        float dy = endPos.getY() - startPos.getY();
        float dz = endPos.getZ() - startPos.getZ();
        
        float px = placePos.getX() - startPos.getX();
        float py = placePos.getY() - startPos.getY();
        float pz = placePos.getZ() - startPos.getZ();
        
        float dotProduct, totalDistanceSq;
        
        // The position is the scalar projection onto the start-to-end vector, dot / |d|². With
        // start (0,0,0), end (10,0,0) and place (5,3,0), HORIZONTAL gives 50 / 100 = 0.5. Points
        // behind the start go negative, and points beyond the end exceed 1.
        switch (gradientData.getAxis()) {
            case HORIZONTAL:
                // Project to XZ plane
                dotProduct = px * dx + pz * dz;
                totalDistanceSq = dx * dx + dz * dz;
                break;
            case VERTICAL:
                // Just Y axis
                dotProduct = py * dy;
                totalDistanceSq = dy * dy;
                break;
            case BOTH:
                // Full 3D
                dotProduct = px * dx + py * dy + pz * dz;
                totalDistanceSq = dx * dx + dy * dy + dz * dz;
                break;
            default:
                return 0.0f;
        }
        
        // When start and end coincide on the chosen axes, there is no direction to project onto,
        // so the result is 0.0.
        if (totalDistanceSq > 0) {
            return dotProduct / totalDistanceSq;
        }
        
        return 0.0f;
    }
    
    private static float calculateClickPointsPosition(GradientData gradientData, BlockPos placePos) {
        // CLICK_POINTS uses same projection as ABSOLUTE mode:
        // project onto the start->end axis
        return calculateAbsolutePosition(gradientData, placePos);
    }
    
    /**
     * Gets a palette from the trowel data by index.
     */
    private static PaletteData getPaletteByIndex(TrowelData trowelData, int index) {
        List<PaletteData> palettes = trowelData.getPalettes();
        // Negative or too-large indices fall back to the active palette instead of throwing.
        if (index >= 0 && index < palettes.size()) {
            return palettes.get(index);
        }
        return trowelData.getActivePalette();
    }
    
    /**
     * Detects if a milestone has been crossed between previous and current positions.
     * @param trowelData The trowel data
     * @param placePos Current block position
     * @param player The player placing the block
     * @param previousPosition The position before this placement
     * @return MilestoneInfo if a milestone was crossed, null otherwise
     */
    public static MilestoneInfo detectMilestone(TrowelData trowelData, BlockPos placePos, Player player, float previousPosition) {
        GradientData gradientData = trowelData.getGradientData();
        List<GradientSection> sections = gradientData.getSections();
        
        if (sections.isEmpty()) {
            return null;
        }
        
        float currentPosition = calculateGradientPosition(gradientData, placePos, player);
        
        // Check if we've moved to a different position
        if (Math.abs(currentPosition - previousPosition) < 0.001f) {
            return null; // No movement
        }
        
        // Track cumulative position through sections
        float checkPosition = 0.0f;
        // At most one milestone is returned, the first one found in section order. A jump past
        // several thresholds reports only the lowest-placed one, whichever way the player moved.
        for (int i = 0; i < sections.size(); i++) {
            GradientSection section = sections.get(i);
            float sectionStart = checkPosition;
            float sectionEnd = checkPosition + section.getSize();
            
            // Check if we crossed into a new section from a previous section
            if (i > 0) {
                // Check if we crossed the boundary into this section
                if (crossedThreshold(previousPosition, currentPosition, sectionStart)) {
                    // A non-smooth boundary is reported as SECTION_BOUNDARY by the previous
                    // iteration first. So SECTION_CHANGE only fires at a boundary that follows a
                    // smooth section and whose transition start was not also crossed.
                    PaletteData palette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                    // The fallback label is 1-based, so section 0 reads "Palette 1".
                    String paletteName = palette != null ? palette.getName() : "Palette " + (i + 1);
                    return new MilestoneInfo(
                        MilestoneInfo.MilestoneType.SECTION_CHANGE,
                        "message.mechtrowel.gradient_milestone_section_change",
                        paletteName
                    );
                }
            }
            
            // Check if we crossed the start of a smooth transition zone
            if (section.isSmoothTransition() && i < sections.size() - 1) {
                GradientSection nextSection = sections.get(i + 1);
                float leftTransitionSize = section.getSize() * section.getLeftTransitionPercent();
                // With a left percent of 0 this equals the boundary. TRANSITION_START then wins
                // over the next iteration's SECTION_CHANGE.
                float transitionStart = sectionEnd - leftTransitionSize;
                
                if (crossedThreshold(previousPosition, currentPosition, transitionStart)) {
                    PaletteData primaryPalette = getPaletteByIndex(trowelData, section.getPaletteIndex());
                    PaletteData secondaryPalette = getPaletteByIndex(trowelData, nextSection.getPaletteIndex());
                    String primaryName = primaryPalette != null ? primaryPalette.getName() : "Palette " + (i + 1);
                    String secondaryName = secondaryPalette != null ? secondaryPalette.getName() : "Palette " + (i + 2);
                    return new MilestoneInfo(
                        MilestoneInfo.MilestoneType.TRANSITION_START,
                        "message.mechtrowel.gradient_milestone_transition_start",
                        primaryName,
                        secondaryName
                    );
                }
            }
            
            // Check if we crossed a non-smooth section boundary
            // (Milestone is at sectionEnd, which is also the end of the full section)
            if (!section.isSmoothTransition() && i < sections.size() - 1) {
                // This is the same value as the next section's start.
                float sectionBoundary = checkPosition + section.getSize();
                if (crossedThreshold(previousPosition, currentPosition, sectionBoundary)) {
                    PaletteData nextPalette = getPaletteByIndex(trowelData, sections.get(i + 1).getPaletteIndex());
                    String nextName = nextPalette != null ? nextPalette.getName() : "Palette " + (i + 2);
                    return new MilestoneInfo(
                        MilestoneInfo.MilestoneType.SECTION_BOUNDARY,
                        "message.mechtrowel.gradient_milestone_section_boundary",
                        nextName
                    );
                }
            }
            
            checkPosition = sectionEnd;
        }
        
        return null;
    }
    
    /**
     * Checks if the previous and current positions span a threshold.
     * Uses a tolerance around the threshold.
     */
    private static boolean crossedThreshold(float prev, float current, float threshold) {
        // Each direction uses a shifted threshold. Rising past 0.5 triggers once current reaches
        // 0.48, and falling triggers once it reaches 0.52. A previous position inside 0.48 to 0.52
        // triggers in neither direction.
        float tolerance = 0.02f;
        // Check if positions are on opposite sides of the threshold
        return (prev < threshold - tolerance && current >= threshold - tolerance) ||
               (prev > threshold + tolerance && current <= threshold + tolerance);
    }
    
    /**
     * Helper to find which section a position falls into.
     */
    private static int findSectionIndex(List<GradientSection> sections, float position) {
        float currentPos = 0.0f;
        for (int i = 0; i < sections.size(); i++) {
            float sectionEnd = currentPos + sections.get(i).getSize();
            // A position on a shared boundary belongs to the earlier section because of <=.
            // Positions past the end map to the last index, and an empty list gives -1.
            if (position >= currentPos && position <= sectionEnd) {
                return i;
            }
            currentPos = sectionEnd;
        }
        return sections.size() - 1;
    }
}
