package com.valdetia.mechtrowel.compat.create;

import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for Create and Copycats mods.
 * Provides safe integration with copycat blocks; copycat and framed blocks
 * themselves are not accepted as materials.
 */
public class CreateCompat {
    /**
     * Both flags are read once, in the static initializer below, when this class is first used. A
     * later change to the mod list is not seen.
     */
    private static boolean createLoaded = false;
    private static boolean copycatsLoaded = false;

    static {
        createLoaded = ModList.get().isLoaded("create");
        copycatsLoaded = ModList.get().isLoaded("copycats");
    }

    public static boolean isCreateLoaded() {
        return createLoaded;
    }

    public static boolean isCopycatsLoaded() {
        return copycatsLoaded;
    }

    /**
     * Check if a block is a copycat block from either Create or Copycats mod.
     */
    public static boolean isCopycatBlock(Block block) {
        // With neither mod loaded, no block is treated as a copycat, so every block passes
        // isValidCopycatMaterial unless it is a framed block.
        if (!createLoaded && !copycatsLoaded) return false;

        // Matching uses the description (translation) id rather than the registry key. A block
        // counts only if its id contains both substrings and the matching mod is loaded.
        String blockId = block.getDescriptionId();

        // Check Create copycat blocks
        if (createLoaded && blockId.contains("create") && blockId.contains("copycat")) {
            return true;
        }

        // Check standalone Copycats mod blocks
        if (copycatsLoaded && blockId.contains("copycats") && blockId.contains("copycat")) {
            return true;
        }

        return false;
    }

    /**
     * Copycat blocks and framed blocks are not valid copycat materials.
     */
    public static boolean isValidCopycatMaterial(Block block) {
        // First check: No copycat blocks at all
        if (isCopycatBlock(block)) {
            return false;
        }

        // Second check: No framed blocks either
        if (FramedBlocksCompat.isFramedBlock(block)) {
            return false;
        }

        // All other blocks are valid
        return true;
    }

    /**
     * Try to apply material to a copycat block entity at the target position.
     * Returns true if successful, false if the target is not a copycat block entity.
     */
    public static boolean applyCopycatMaterial(Level level, BlockPos pos, BlockState material, boolean lit, CopycatBlockConfig.AxisMode axisMode, Player player) {
        if (!createLoaded && !copycatsLoaded) return false;

        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return false;

        // Matching by class name avoids a compile-time dependency on either mod. Only the
        // lowercase and capitalized spellings are tested.
        String className = be.getClass().getName();
        if (!className.contains("copycat") && !className.contains("Copycat")) {
            return false;
        }

        // Any exception from the integration becomes false. A failed apply looks the same to
        // callers as a target that is not a copycat.
        try {
            return CopycatIntegration.applyMaterial(be, material, lit, axisMode, player);
        } catch (Exception e) {
            // Silently fail - compat error should not crash the mod
            return false;
        }
    }

    /**
     * Check if a material block should show lit/unlit configuration options.
     */
    public static boolean supportsLitProperty(BlockState material) {
        if (!createLoaded && !copycatsLoaded) return false;

        // Check for LIT property
        if (material.hasProperty(BlockStateProperties.LIT)) {
            return true;
        }

        // Check for a boolean "powering" property
        for (Property<?> prop : material.getProperties()) {
            if (prop.getName().equals("powering") && prop instanceof BooleanProperty) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if a material block supports axis/facing configuration.
     * Pillars (logs, etc.) support axis, directional blocks support facing.
     */
    public static boolean supportsAxisProperty(BlockState material) {
        if (!createLoaded && !copycatsLoaded) return false;

        // Only these two exact property objects count. A block with only HORIZONTAL_FACING returns
        // false.
        return material.hasProperty(BlockStateProperties.AXIS) ||
               material.hasProperty(BlockStateProperties.FACING);
    }

    /**
     * Consume 1 item from the player's inventory to use as copycat material.
     * Returns true if successful (consumed), false if no material available.
     */
    public static boolean consumeMaterial(Player player, ItemStack material) {
        // Creative players always succeed, and nothing is removed.
        if (player.isCreative()) return true;

        // Takes one item from the first slot, in container index order, whose item and components
        // both match. A stack with different components is not used.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, material)) {
                stack.shrink(1);
                return true;
            }
        }

        return false;
    }
}
