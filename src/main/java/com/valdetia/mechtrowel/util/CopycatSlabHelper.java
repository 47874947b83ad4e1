package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.RotationLockData;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Helper for managing Copycat Slab placement with rotation locks.
 */
public class CopycatSlabHelper {
    
    /**
     * Applies rotation lock to a copycat slab block state.
     * 
     * When slabMode is TOP or BOTTOM (locked), the FACING, SLAB_TYPE and
     * type/half/position/placement properties are set to match, where present.
     * 
     * @param state The block state to modify
     * @param rotationData Rotation lock configuration
     * @param player The player placing the block
     * @param clickedFace The face that was clicked
     * @param context The placement context
     * @return Modified block state
     */
    public static BlockState applyCopycatSlabRotation(BlockState state, RotationLockData rotationData, 
                                                       Player player, Direction clickedFace, 
                                                       BlockPlaceContext context) {
        // Check if this is a copycat slab
        String blockId = state.getBlock().getDescriptionId();
        // Detection is a substring test on the description id, the same test isCopycatSlab uses.
        // Keep the two in step.
        if (!blockId.contains("copycat_slab")) {
            return state;
        }
        
        BlockState originalState = state;
        
        RotationLockData.SlabMode slabMode = rotationData.getSlabMode();
        
        // If AUTO mode, leave the state unchanged
        if (slabMode == RotationLockData.SlabMode.AUTO) {
            // AUTO returns here, so the AUTO cases in the switches below are never reached through
            // this method.
            return state;
        }
        
        // Override FACING to match the locked slot
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction targetFace;
            switch (slabMode) {
                case TOP:
                    // A TOP lock faces the slab DOWN and a BOTTOM lock faces it UP.
                    targetFace = Direction.DOWN;
                    break;
                case BOTTOM:
                    targetFace = Direction.UP;
                    break;
                case AUTO:
                default:
                    // Natural placement from click
                    targetFace = clickedFace.getOpposite();
                    break;
            }
            state = state.setValue(BlockStateProperties.FACING, targetFace);
        }
        
        // For TOP/BOTTOM, try to set SLAB_TYPE if available
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            SlabType type;
            switch (slabMode) {
                case TOP:
                    type = SlabType.TOP;
                    break;
                case BOTTOM:
                    type = SlabType.BOTTOM;
                    break;
                case AUTO:
                default:
                    // Keeping the current value makes the setValue below a no-op.
                    type = state.getValue(BlockStateProperties.SLAB_TYPE);
                    break;
            }
            state = state.setValue(BlockStateProperties.SLAB_TYPE, type);
        }
        
        // Set type/half/position/placement properties if they exist
        for (Property<?> property : state.getProperties()) {
            // A SLAB_TYPE property named "type" is matched again here and set to the same top or
            // bottom value.
            String propName = property.getName();
            // Look for common copycat slab properties
            if (propName.equals("type") || propName.equals("half") || propName.equals("position") || propName.equals("placement")) {
                // For TOP mode: try to set to "top" value
                // For BOTTOM mode: try to set to "bottom" value  
                if (slabMode == RotationLockData.SlabMode.TOP) {
                    // The candidates are tried in order: "top", then "upper", then "ceiling". A
                    // property with none of these values is left alone.
                    state = trySetPropertyValue(state, property, "top", "upper", "ceiling");
                } else if (slabMode == RotationLockData.SlabMode.BOTTOM) {
                    state = trySetPropertyValue(state, property, "bottom", "lower", "floor");
                }
            }
        }
        
        // Return the modified state - a best-effort attempt
        return state;
    }
    
    /**
     * Helper method to try setting a property to a value from a list of candidates.
     * 
     * @param state The block state to modify
     * @param property The property to set
     * @param values List of values to try in order
     * @return Modified block state (or original if no value worked)
     */
    private static <T extends Comparable<T>> BlockState trySetPropertyValue(
            BlockState state, 
            Property<T> property,
            String... values) {
        
        for (String value : values) {
            for (T possibleValue : property.getPossibleValues()) {
                // Values are compared by their toString form, ignoring case.
                if (possibleValue.toString().equalsIgnoreCase(value)) {
                    return state.setValue(property, possibleValue);
                }
            }
        }
        
        return state;
    }
    
    /**
     * Checks if a block state is a copycat slab.
     */
    public static boolean isCopycatSlab(BlockState state) {
        String blockId = state.getBlock().getDescriptionId();
        // Same substring test as the one at the top of applyCopycatSlabRotation.
        return blockId.contains("copycat_slab");
    }
}
