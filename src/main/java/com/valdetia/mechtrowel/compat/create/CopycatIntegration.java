/*
 * Applies a chosen material block state to a copycat block entity from another mod, working only
 * through reflection and class-name checks. applyMaterial first rejects copycat materials and
 * adjusts the state's lit, powering and axis properties. It then picks a path from the block
 * entity's class name and hands the adjusted state on. Each path tries setter methods in a fixed
 * order and, as a last resort, rewrites the "Material" key in the entity's saved NBT and reloads
 * it. After a write the entity is marked changed and, off the client, a block update is sent;
 * exceptions become a false return.
 */
package com.valdetia.mechtrowel.compat.create;

/**
 * Integration layer for Copycat Blocks compatibility.
 * Handles applying materials to copycat block entities (Create and CopycatsPlus).
 * All methods include error handling to prevent crashes.
 */
public class CopycatIntegration {
    
    /**
     * Apply a material block to a copycat block entity with configuration options.
     * Uses reflection to support multiple copycat mods.
     * 
     * @param blockEntity The copycat block entity
     * @param material The material block state to apply
     * @param lit Whether to set the material's lit/powering properties
     * @param axisMode The axis mode configuration
     * @param player The player (passed on to consume methods)
     * @return true if successful, false otherwise
     */
    public static boolean applyMaterial(net.minecraft.world.level.block.entity.BlockEntity blockEntity, 
                                       net.minecraft.world.level.block.state.BlockState material, 
                                       boolean lit, 
                                       com.valdetia.mechtrowel.compat.create.CopycatBlockConfig.AxisMode axisMode, 
                                       net.minecraft.world.entity.player.Player player) {
        // Any exception below, including a failure inside a reflectively invoked method, results
        // in false rather than propagating to the caller.
        try {
            // Refuse copycat blocks as material, judged by the block's class name
            String materialClassName = material.getBlock().getClass().getName();
            // The substring test is case-sensitive, hence both spellings; any material whose block
            // class name contains either is refused, so a copycat never takes another copycat as
            // its material.
            if (materialClassName.contains("copycat") || materialClassName.contains("Copycat")) {
                return false;
            }
            
            // Apply lit property
            net.minecraft.world.level.block.state.BlockState modifiedMaterial = material;
            // LIT is set only when the material declares it, because setValue on a property the
            // state lacks throws.
            if (lit && material.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)) {
                modifiedMaterial = modifiedMaterial.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true);
            }
            if (lit) {
                // Apply powering property for redstone-like blocks
                for (net.minecraft.world.level.block.state.properties.Property<?> property : material.getProperties()) {
                    // The powering property is matched by name rather than by a shared constant,
                    // and only a boolean property of that name is set; the loop stops at the first
                    // match.
                    if (property.getName().equals("powering") && property instanceof net.minecraft.world.level.block.state.properties.BooleanProperty boolProperty) {
                        modifiedMaterial = modifiedMaterial.setValue(boolProperty, true);
                        break;
                    }
                }
            }
            
            // Apply axis property
            if (axisMode != null && axisMode != com.valdetia.mechtrowel.compat.create.CopycatBlockConfig.AxisMode.OFF) {
                // A null or OFF mode leaves the axis untouched; toAxis returns null only for OFF.
                net.minecraft.core.Direction.Axis axis = axisMode.toAxis();
                // AXIS accepts X, Y or Z, so any non-OFF mode applies directly; AXIS is checked
                // first, so HORIZONTAL_AXIS is only used for states without it.
                if (axis != null && material.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)) {
                    modifiedMaterial = modifiedMaterial.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS, axis);
                } else if (axis != null && material.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_AXIS)) {
                    // HORIZONTAL_AXIS holds only X or Z, so a Y mode is skipped and the material
                    // keeps its current horizontal axis.
                    if (axis != net.minecraft.core.Direction.Axis.Y) {
                        modifiedMaterial = modifiedMaterial.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_AXIS, axis);
                    }
                }
            }
            
            // Use the modified material for all operations
            material = modifiedMaterial;
            
            // Detect mod type by block entity class name
            String className = blockEntity.getClass().getName();
            
            // The "create" test runs first, so a class name containing both "create" and
            // "copycats" takes the Create path.
            if (className.contains("create")) {
                // Create mod's copycat
                return applyCreateMaterial(blockEntity, material, player);
            } else if (className.contains("copycats")) {
                // CopycatsPlus mod
                return applyCopycatsPlusMaterial(blockEntity, material, player);
            }
            
            // A block entity whose class name matches neither substring is left untouched.
            return false;
            
        } catch (Exception e) {
            // Also reached when material or blockEntity is null, since the first dereference
            // throws.
            return false;
        }
    }
    
    /**
     * Apply material to Create mod's copycat using reflection.
     */
    private static boolean applyCreateMaterial(net.minecraft.world.level.block.entity.BlockEntity blockEntity, 
                                              net.minecraft.world.level.block.state.BlockState material, 
                                              net.minecraft.world.entity.player.Player player) {
        // Tries, in order, a public setMaterial(BlockState), then a public method named like
        // consume or setMaterial taking three parameters with an ItemStack first, then an NBT
        // rewrite; the first that applies ends the method.
        try {
            // Try direct setMaterial call first
            java.lang.reflect.Method setMaterialMethod = null;
            try {
                // getMethod finds public methods, inherited ones included, and throws
                // NoSuchMethodException instead of returning null when absent, which moves on to
                // the consume search.
                setMaterialMethod = blockEntity.getClass().getMethod("setMaterial", 
                    net.minecraft.world.level.block.state.BlockState.class);
                
                if (setMaterialMethod != null) {
                    setMaterialMethod.invoke(blockEntity, material);
                    
                    // Also set the consumed item to the material
                    try {
                        // A missing setConsumedItem is tolerated; the material is already set, so
                        // this path still returns true.
                        java.lang.reflect.Method setConsumedItem = blockEntity.getClass().getMethod("setConsumedItem", 
                            net.minecraft.world.item.ItemStack.class);
                        if (setConsumedItem != null) {
                            // The stack holds one item of the block's item form and carries none
                            // of the adjusted state's property values.
                            net.minecraft.world.item.ItemStack materialStack = new net.minecraft.world.item.ItemStack(material.getBlock());
                            setConsumedItem.invoke(blockEntity, materialStack);
                        }
                    } catch (Exception e) {
                        // setConsumedItem not available
                    }
                    
                    // setChanged marks the entity for saving; sendBlockUpdated with an unchanged
                    // state still resends the entity so clients redraw the new material. The
                    // update is skipped when there is no level or on the client.
                    blockEntity.setChanged();
                    if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                        blockEntity.getLevel().sendBlockUpdated(
                            blockEntity.getBlockPos(),
                            blockEntity.getBlockState(),
                            blockEntity.getBlockState(),
                            net.minecraft.world.level.block.Block.UPDATE_ALL
                        );
                    }
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // Method not found, try consume method instead
            }
            
            // Alternative: look for a consume/setMaterial method taking an ItemStack
            java.lang.reflect.Method consumeMethod = null;
            for (java.lang.reflect.Method m : blockEntity.getClass().getMethods()) {
                if (m.getName().contains("consume") || m.getName().contains("setMaterial")) {
                    Class<?>[] params = m.getParameterTypes();
                    // Only the count and the first parameter type are checked; the call below
                    // passes a stack, the player and false, so a method whose other two parameters
                    // differ throws on invoke and the whole method returns false.
                    if (params.length == 3 && net.minecraft.world.item.ItemStack.class.isAssignableFrom(params[0])) {
                        consumeMethod = m;
                        break;
                    }
                }
            }
            
            if (consumeMethod != null) {
                // Create ItemStack with block state data
                net.minecraft.world.item.ItemStack materialStack = new net.minecraft.world.item.ItemStack(material.getBlock());
                
                // Store block state properties as CustomData
                net.minecraft.nbt.CompoundTag blockStateTag = new net.minecraft.nbt.CompoundTag();
                // Each property is stored as name to serialized value, e.g. an axis property set
                // to Y becomes "axis" -> "y", so the stack carries the lit, powering and axis
                // changes made earlier.
                for (net.minecraft.world.level.block.state.properties.Property<?> property : material.getProperties()) {
                    String propertyName = property.getName();
                    String propertyValue = getPropertyValueString(material, property);
                    blockStateTag.putString(propertyName, propertyValue);
                }
                // A block with no properties gets no custom data at all.
                if (!blockStateTag.isEmpty()) {
                    net.minecraft.nbt.CompoundTag itemTag = new net.minecraft.nbt.CompoundTag();
                    itemTag.put("BlockStateTag", blockStateTag);
                    materialStack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, 
                        net.minecraft.world.item.component.CustomData.of(itemTag));
                }
                
                // Returns true whatever the consume method itself returns.
                consumeMethod.invoke(blockEntity, materialStack, player, false);
                return true;
            }
            
            // NBT fallback
            net.minecraft.nbt.CompoundTag nbt = blockEntity.saveWithoutMetadata(blockEntity.getLevel().registryAccess());
            // Reached only when neither setter was found: the entity is saved, its "Material" key
            // is overwritten with the new state and the data is loaded back, so this works only if
            // the entity reads that key. getLevel() is used here before any null check, so an
            // entity without a level throws and ends in false.
            nbt.put("Material", net.minecraft.nbt.NbtUtils.writeBlockState(material));
            
            blockEntity.loadWithComponents(nbt, blockEntity.getLevel().registryAccess());
            blockEntity.setChanged();
            if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                blockEntity.getLevel().sendBlockUpdated(
                    blockEntity.getBlockPos(),
                    blockEntity.getBlockState(),
                    blockEntity.getBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_ALL
                );
            }
            
            // true here only means the save and reload did not throw.
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Apply material to CopycatsPlus copycat block entity.
     * Handles the special case of multi-state blocks (slabs with top/bottom states),
     * using setMaterial(String, BlockState) and setConsumedItem(String, ItemStack).
     */
    private static boolean applyCopycatsPlusMaterial(net.minecraft.world.level.block.entity.BlockEntity blockEntity, 
                                                     net.minecraft.world.level.block.state.BlockState material, 
                                                     net.minecraft.world.entity.player.Player player) {
        // Same ladder as the Create path, with an extra first step for entities whose simple class
        // name contains MultiStateCopycatBlockEntity, which take a material per named part.
        try {
            // Check if this is a MultiStateCopycatBlockEntity
            String className = blockEntity.getClass().getSimpleName();
            if (className.contains("MultiStateCopycatBlockEntity")) {
                // Try to use multi-state copycat methods
                try {
                    // If either two-argument method is missing, getMethod throws, the catch below
                    // swallows it and control falls through to the single-state attempts.
                    java.lang.reflect.Method setMaterialMethod = blockEntity.getClass().getMethod("setMaterial", 
                        String.class, net.minecraft.world.level.block.state.BlockState.class);
                    java.lang.reflect.Method setConsumedItemMethod = blockEntity.getClass().getMethod("setConsumedItem", 
                        String.class, net.minecraft.world.item.ItemStack.class);
                    
                    if (setMaterialMethod != null && setConsumedItemMethod != null) {
                        // Create ItemStack for the material
                        net.minecraft.world.item.ItemStack materialStack = 
                            new net.minecraft.world.item.ItemStack(material.getBlock());
                        
                        // Get the block state to determine slab type
                        net.minecraft.world.level.block.state.BlockState blockState = blockEntity.getBlockState();
                        
                        // For slabs: check if it's top/bottom or double by looking at the blockstate
                        String slabType = "double"; // Default to double
                        
                        // The part name is SLAB_TYPE's serialized name ("top", "bottom" or
                        // "double"), defaulting to "double" when the block has no such property;
                        // "double" writes the same material and stack to both parts, any other
                        // value to that part only.
                        if (blockState.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE)) {
                            net.minecraft.world.level.block.state.properties.SlabType type = 
                                blockState.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE);
                            slabType = type.getSerializedName();
                        }
                        // FACING is read after SLAB_TYPE, so it overrides it: DOWN gives "top", UP
                        // gives "bottom", a horizontal facing keeps the earlier value. For
                        // example, SLAB_TYPE bottom with FACING DOWN writes to "top".
                        if (blockState.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING)) {
                            // A vertical facing overrides the slab half
                            net.minecraft.core.Direction facing = blockState.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING);
                            if (facing == net.minecraft.core.Direction.DOWN) {
                                slabType = "top";
                            } else if (facing == net.minecraft.core.Direction.UP) {
                                slabType = "bottom";
                            }
                        }
                        
                        // Apply material based on slab type
                        if (slabType.equals("double")) {
                            // Double slab: apply to both top and bottom
                            setMaterialMethod.invoke(blockEntity, "top", material);
                            setConsumedItemMethod.invoke(blockEntity, "top", materialStack);
                            setMaterialMethod.invoke(blockEntity, "bottom", material);
                            setConsumedItemMethod.invoke(blockEntity, "bottom", materialStack);
                        } else {
                            // Top or bottom slab: apply only to corresponding state
                            setMaterialMethod.invoke(blockEntity, slabType, material);
                            setConsumedItemMethod.invoke(blockEntity, slabType, materialStack);
                        }
                        
                        // Also try single state for consistency
                        try {
                            // Both single-argument lookups run before either call, so if either
                            // method is missing neither is called; the per-part writes above still
                            // stand and the method still returns true.
                            java.lang.reflect.Method setMaterialNoString = blockEntity.getClass().getMethod("setMaterial", 
                                net.minecraft.world.level.block.state.BlockState.class);
                            java.lang.reflect.Method setConsumedItemNoString = blockEntity.getClass().getMethod("setConsumedItem", 
                                net.minecraft.world.item.ItemStack.class);
                            if (setMaterialNoString != null) {
                                setMaterialNoString.invoke(blockEntity, material);
                            }
                            if (setConsumedItemNoString != null) {
                                setConsumedItemNoString.invoke(blockEntity, materialStack);
                            }
                        } catch (Exception e) {
                            // Single state methods not available
                        }
                        
                        blockEntity.setChanged();
                        if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                            blockEntity.getLevel().sendBlockUpdated(
                                blockEntity.getBlockPos(),
                                blockEntity.getBlockState(),
                                blockEntity.getBlockState(),
                                net.minecraft.world.level.block.Block.UPDATE_ALL
                            );
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // Multi-state methods not available, try single state
                }
            }
            
            // Try to find single-state setMaterial and apply directly
            try {
                // A missing setter falls through to the general scan, but an exception thrown
                // inside the invoked setter is not a NoSuchMethodException, so it reaches the
                // outer catch and returns false.
                java.lang.reflect.Method setMethod = blockEntity.getClass().getMethod("setMaterial", 
                    net.minecraft.world.level.block.state.BlockState.class);
                if (setMethod != null) {
                    setMethod.invoke(blockEntity, material);
                    
                    // Also set the consumed item to the material
                    try {
                        java.lang.reflect.Method setConsumedItem = blockEntity.getClass().getMethod("setConsumedItem", 
                            net.minecraft.world.item.ItemStack.class);
                        if (setConsumedItem != null) {
                            net.minecraft.world.item.ItemStack materialStack = new net.minecraft.world.item.ItemStack(material.getBlock());
                            setConsumedItem.invoke(blockEntity, materialStack);
                        }
                    } catch (Exception e) {
                        // setConsumedItem not available
                    }
                    
                    blockEntity.setChanged();
                    if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                        blockEntity.getLevel().sendBlockUpdated(
                            blockEntity.getBlockPos(),
                            blockEntity.getBlockState(),
                            blockEntity.getBlockState(),
                            net.minecraft.world.level.block.Block.UPDATE_ALL
                        );
                    }
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // Method not found
            }
            
            // Try to find any setter method that accepts BlockState or ItemStack
            for (java.lang.reflect.Method m : blockEntity.getClass().getMethods()) {
                // Scans public methods whose name contains setMaterial or consume and that take
                // exactly one parameter; the first one with a BlockState or ItemStack parameter is
                // invoked and ends the search, while other single-parameter matches are skipped.
                if (m.getName().contains("setMaterial") || m.getName().contains("consume")) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 1) {
                        // Try BlockState parameter
                        if (net.minecraft.world.level.block.state.BlockState.class.isAssignableFrom(params[0])) {
                            m.invoke(blockEntity, material);
                            
                            // If it's a material setter, also try to set consumed item
                            if (m.getName().contains("setMaterial") || m.getName().contains("Material")) {
                                try {
                                    java.lang.reflect.Method setConsumedItem = blockEntity.getClass().getMethod("setConsumedItem", 
                                        net.minecraft.world.item.ItemStack.class);
                                    if (setConsumedItem != null) {
                                        net.minecraft.world.item.ItemStack materialStack = new net.minecraft.world.item.ItemStack(material.getBlock());
                                        setConsumedItem.invoke(blockEntity, materialStack);
                                    }
                                } catch (Exception e) {
                                    // setConsumedItem not available
                                }
                            }
                            
                            blockEntity.setChanged();
                            if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                                blockEntity.getLevel().sendBlockUpdated(
                                    blockEntity.getBlockPos(),
                                    blockEntity.getBlockState(),
                                    blockEntity.getBlockState(),
                                    net.minecraft.world.level.block.Block.UPDATE_ALL
                                );
                            }
                            return true;
                        }
                        // Try ItemStack parameter
                        else if (net.minecraft.world.item.ItemStack.class.isAssignableFrom(params[0])) {
                            // An ItemStack setter gets a stack carrying the adjusted state's
                            // properties as custom data, built the same way as in the Create
                            // consume path.
                            net.minecraft.world.item.ItemStack materialStack = new net.minecraft.world.item.ItemStack(material.getBlock());
                            
                            // Store block state properties as CustomData
                            net.minecraft.nbt.CompoundTag blockStateTag = new net.minecraft.nbt.CompoundTag();
                            for (net.minecraft.world.level.block.state.properties.Property<?> property : material.getProperties()) {
                                String propertyName = property.getName();
                                String propertyValue = getPropertyValueString(material, property);
                                blockStateTag.putString(propertyName, propertyValue);
                            }
                            if (!blockStateTag.isEmpty()) {
                                net.minecraft.nbt.CompoundTag itemTag = new net.minecraft.nbt.CompoundTag();
                                itemTag.put("BlockStateTag", blockStateTag);
                                materialStack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, 
                                    net.minecraft.world.item.component.CustomData.of(itemTag));
                            }
                            // The method's own return value is ignored; completing the call counts
                            // as success.
                            m.invoke(blockEntity, materialStack);
                            blockEntity.setChanged();
                            if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                                blockEntity.getLevel().sendBlockUpdated(
                                    blockEntity.getBlockPos(),
                                    blockEntity.getBlockState(),
                                    blockEntity.getBlockState(),
                                    net.minecraft.world.level.block.Block.UPDATE_ALL
                                );
                            }
                            return true;
                        }
                    }
                }
            }
            
            // NBT fallback - write the material into the saved data and reload it
            net.minecraft.nbt.CompoundTag nbt = blockEntity.saveWithoutMetadata(blockEntity.getLevel().registryAccess());
            // Last resort, as in the Create path: rewrite "Material" in the saved data and reload
            // it; an entity without a level throws on getLevel() and yields false.
            nbt.put("Material", net.minecraft.nbt.NbtUtils.writeBlockState(material));
            
            blockEntity.loadWithComponents(nbt, blockEntity.getLevel().registryAccess());
            blockEntity.setChanged();
            if (blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide()) {
                blockEntity.getLevel().sendBlockUpdated(
                    blockEntity.getBlockPos(),
                    blockEntity.getBlockState(),
                    blockEntity.getBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_ALL
                );
            }
            
            // true only means nothing threw, not that the entity picked up the key.
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Helper to get property value as string for NBT serialization.
     */
    private static <T extends Comparable<T>> String getPropertyValueString(
            net.minecraft.world.level.block.state.BlockState state, 
            net.minecraft.world.level.block.state.properties.Property<T> property) {
        // Property.getName(value) gives the serialized form, e.g. "true" or "x"; the type
        // parameter binds the value type to the property, which lets callers holding a Property<?>
        // pass it in.
        return property.getName(state.getValue(property));
    }
}
