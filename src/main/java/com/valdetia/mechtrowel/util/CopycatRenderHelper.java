package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.data.PaletteData;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Shared helper utilities for rendering Copycat Blocks from the Create mod.
 * Holds the reflection-based logic for detecting, configuring, and extracting
 * materials from copycat blocks.
 */
public class CopycatRenderHelper {
    
    /**
     * Check if a block is a Copycat Block from Create mod.
     * Detects by checking the block class name and description ID.
     */
    public static boolean isCopycatBlock(Block block) {
        // A null block is treated as not a copycat.
        if (block == null) {
            return false;
        }
        
        // Check class name
        String className = block.getClass().getName();
        // Any block whose class name contains either spelling qualifies, whichever mod defines it.
        if (className.contains("copycat") || className.contains("Copycat")) {
            return true;
        }
        
        // Check description ID
        String blockId = block.getDescriptionId();
        // The second clause holds whenever the id contains "copycats", because that string already
        // contains "copycat".
        return (blockId.contains("create") && blockId.contains("copycat")) ||
               (blockId.contains("copycats") && blockId.contains("copycat"));
    }
    
    /**
     * Extract the material for a copycat block from the palette configuration.
     * Returns null if no material is configured.
     */
    public static BlockState getMaterialFromConfig(PaletteData.WeightedBlock weightedBlock) {
        // Check if weighted block has copycat config
        if (weightedBlock.getCopycatConfig() == null || !weightedBlock.getCopycatConfig().isConfigured()) {
            // A missing or unconfigured copycat config means no material. Callers must handle a
            // null return.
            return null;
        }
        
        CopycatBlockConfig config = weightedBlock.getCopycatConfig();
        BlockState material = config.getMaterial();
        
        if (material == null) {
            return null;
        }
        
        // Make sure we're not returning a copycat as the material
        if (isCopycatBlock(material.getBlock())) {
            // A configured material that is itself a copycat is treated as no material at all.
            return null; // Don't return copycat materials
        }
        
        // Apply LIT state if configured
        if (config.isLit() && material.hasProperty(BlockStateProperties.LIT)) {
            // The lit flag only applies when the material has a LIT property. Otherwise it is
            // ignored without notice.
            material = material.setValue(BlockStateProperties.LIT, true);
        }
        
        // Apply AXIS state if configured
        if (config.getAxisMode() != CopycatBlockConfig.AxisMode.OFF) {
            // toAxis may yield null, in which case the axis is left as it is.
            Direction.Axis axis = config.getAxisMode().toAxis();
            if (axis != null && material.hasProperty(BlockStateProperties.AXIS)) {
                material = material.setValue(BlockStateProperties.AXIS, axis);
            }
        }
        
        return material;
    }
    
    /**
     * Try to extract the material from a copycat block entity.
     * Returns Optional.empty() if material cannot be extracted.
     */
    public static Optional<BlockState> getMaterialFromBlockEntity(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return Optional.empty();
        }
        
        // Any exception from reflection, from a block entity with no level, or from reading NBT is
        // caught. The method then returns empty.
        try {
            // Look for getMaterial method
            Method getMaterialMethod = null;
            
            // Any public no-argument method whose name contains "Material" and returns a
            // BlockState is accepted, not only getMaterial. Java does not order the array from
            // getMethods, so the pick is unspecified when several match.
            for (Method method : blockEntity.getClass().getMethods()) {
                if ((method.getName().equals("getMaterial") || method.getName().contains("Material")) &&
                    method.getParameterCount() == 0 &&
                    BlockState.class.isAssignableFrom(method.getReturnType())) {
                    getMaterialMethod = method;
                    break;
                }
            }
            
            if (getMaterialMethod != null) {
                Object result = getMaterialMethod.invoke(blockEntity);
                // A copycat material is returned here, unlike in getMaterialFromConfig. A result
                // that is not a BlockState, such as null, falls through to the NBT paths.
                if (result instanceof BlockState material) {
                    // Use the material from the block entity even if it's a copycat
                    return Optional.of(material);
                }
            }
            
            // Try to read from NBT as fallback
            CompoundTag nbt = blockEntity.saveWithoutMetadata(blockEntity.getLevel().registryAccess());
            // The Material tag takes priority over ConsumedItem. This path does not check the
            // decoded state for air.
            if (nbt.contains("Material")) {
                BlockState material = NbtUtils.readBlockState(
                    BuiltInRegistries.BLOCK.asLookup(), 
                    nbt.getCompound("Material")
                );
                return Optional.of(material);
            }
            
            // Otherwise fall back to the ConsumedItem tag
            if (nbt.contains("ConsumedItem")) {
                CompoundTag itemTag = nbt.getCompound("ConsumedItem");
                
                // Try to parse the item ID
                if (itemTag.contains("id")) {
                    String blockId = itemTag.getString("id");
                    // The item id is looked up in the block registry, so this only works where the
                    // item and block share an id.
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(blockId));
                    
                    if (block != null && !block.defaultBlockState().isAir()) { // an unknown id reads as air
                        BlockState state = block.defaultBlockState();
                        
                        // Apply block state properties from components
                        if (itemTag.contains("components")) {
                            CompoundTag components = itemTag.getCompound("components");
                            
                            if (components.contains("minecraft:custom_data")) {
                                CompoundTag customData = components.getCompound("minecraft:custom_data");
                                if (customData.contains("BlockStateTag")) {
                                    CompoundTag blockStateTag = customData.getCompound("BlockStateTag");
                                    // Each entry is applied by property name. Names the block
                                    // lacks, or values its property cannot parse, leave the state
                                    // unchanged.
                                    for (String key : blockStateTag.getAllKeys()) {
                                        // Apply each property
                                        state = applyProperty(state, key, blockStateTag.getString(key));
                                    }
                                }
                            }
                        }
                        
                        return Optional.of(state);
                    }
                }
            }
            
        } catch (Exception e) {
            // Silent failure - will return empty
        }
        
        return Optional.empty();
    }
    
    /**
     * Helper to apply a single block state property.
     */
    private static BlockState applyProperty(BlockState state, String propertyName, String value) {
        // The first property whose name matches exactly is used.
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(propertyName)) {
                return applyTypedProperty(state, property, value);
            }
        }
        return state;
    }
    
    private static <T extends Comparable<T>> BlockState applyTypedProperty(
            BlockState state, Property<T> property, String value) {
        // The text is parsed by the property itself. An unparseable value keeps the current state.
        java.util.Optional<T> parsedValue = property.getValue(value);
        return parsedValue.map(t -> state.setValue(property, t)).orElse(state);
    }
}
