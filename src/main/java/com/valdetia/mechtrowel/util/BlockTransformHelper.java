/*
 * Maps Minecraft attachable blocks between their standing (floor) forms and their wall forms, so
 * that a chosen block can be placed against the clicked face. getPlacementBlock turns a standing
 * torch, sign, banner or skull into its wall form when the clicked face is horizontal, and hands
 * signs, banners and skulls to private lookup tables. getStandingVariant does the reverse and
 * takes no face. Every lookup compares against the Blocks constants by identity and returns its
 * input when nothing matches, so unknown blocks pass through unchanged. The forward tables and the
 * reverse chains list the same pairs and must be edited together to keep round trips consistent.
 */
package com.valdetia.mechtrowel.util;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.WallSkullBlock;
import net.minecraft.world.level.block.WallTorchBlock;

/**
 * Provides utilities for transforming blocks between wall/standing variants,
 * for attached blocks like torches, signs, banners and skulls.
 */
public class BlockTransformHelper {
    
    /**
     * Transforms a block to the appropriate variant for wall placement.
     * Used when placing blocks on walls (non-UP/DOWN faces).
     * 
     * @param originalBlock The block from the palette (e.g., TORCH)
     * @param clickedFace The face being clicked
     * @return The transformed block ready for placement (e.g., WALL_TORCH if clickedFace is not UP/DOWN)
     */
    public static Block getPlacementBlock(Block originalBlock, Direction clickedFace) {
        // Only transform for side faces (not UP/DOWN)
        if (clickedFace == Direction.UP || clickedFace == Direction.DOWN) {
            // An UP or DOWN face means floor or ceiling placement, so the block keeps its standing
            // form: TORCH clicked on UP stays TORCH, while TORCH clicked on NORTH continues below
            // and becomes WALL_TORCH.
            return originalBlock;
        }
        
        // Torch variants
        if (originalBlock instanceof TorchBlock && !(originalBlock instanceof WallTorchBlock)) {
            // Only these three torches are mapped. Any other block passing the instanceof test
            // misses all three branches, falls through the sign, banner and skull checks, and is
            // returned unchanged at the end.
            if (originalBlock == Blocks.TORCH) {
                return Blocks.WALL_TORCH;
            } else if (originalBlock == Blocks.SOUL_TORCH) {
                return Blocks.SOUL_WALL_TORCH;
            } else if (originalBlock == Blocks.REDSTONE_TORCH) {
                return Blocks.REDSTONE_WALL_TORCH;
            }
        }
        
        // Standing sign -> wall sign variants
        if (originalBlock instanceof StandingSignBlock) {
            // The helper returns its argument for a sign absent from its table, so such a sign is
            // placed as-is even on a side face.
            return getWallSignVariant(originalBlock);
        }
        
        // Standing banner -> wall banner variants
        if (originalBlock instanceof BannerBlock && 
            !(originalBlock instanceof WallBannerBlock)) {
            // Excluding WallBannerBlock stops a block that is already a wall banner from being
            // looked up as a standing one.
            return getWallBannerVariant(originalBlock);
        }
        
        // Skull -> wall skull variants
        if (originalBlock instanceof SkullBlock &&
            !(originalBlock instanceof WallSkullBlock)) {
            // Works like the banner case: wall skulls are excluded, and a floor skull missing from
            // the table comes back unchanged.
            return getWallSkullVariant(originalBlock);
        }
        
        // Reached for any block that is not a torch, sign, banner or skull, or that is one but has
        // no mapped wall form.
        return originalBlock;
    }
    
    /**
     * Transforms a block back to its standing variant.
     * 
     * @param block The block to transform (e.g., WALL_TORCH)
     * @return The standing variant (e.g., TORCH), or the block itself if it has none
     */
    public static Block getStandingVariant(Block block) {
        // Torch variants
        if (block == Blocks.WALL_TORCH) {
            // Each check is an identity comparison with a Blocks constant, so only these exact
            // instances map back; a block that is already standing is simply returned at the end.
            return Blocks.TORCH;
        } else if (block == Blocks.SOUL_WALL_TORCH) {
            return Blocks.SOUL_TORCH;
        } else if (block == Blocks.REDSTONE_WALL_TORCH) {
            return Blocks.REDSTONE_TORCH;
        }
        
        // Wall sign -> standing sign variants
        if (block == Blocks.OAK_WALL_SIGN) return Blocks.OAK_SIGN;
        if (block == Blocks.SPRUCE_WALL_SIGN) return Blocks.SPRUCE_SIGN;
        if (block == Blocks.BIRCH_WALL_SIGN) return Blocks.BIRCH_SIGN;
        if (block == Blocks.JUNGLE_WALL_SIGN) return Blocks.JUNGLE_SIGN;
        if (block == Blocks.ACACIA_WALL_SIGN) return Blocks.ACACIA_SIGN;
        if (block == Blocks.DARK_OAK_WALL_SIGN) return Blocks.DARK_OAK_SIGN;
        if (block == Blocks.MANGROVE_WALL_SIGN) return Blocks.MANGROVE_SIGN;
        if (block == Blocks.CHERRY_WALL_SIGN) return Blocks.CHERRY_SIGN;
        if (block == Blocks.BAMBOO_WALL_SIGN) return Blocks.BAMBOO_SIGN;
        if (block == Blocks.CRIMSON_WALL_SIGN) return Blocks.CRIMSON_SIGN;
        // These pairs mirror getWallSignVariant in reverse, so
        // getStandingVariant(getPlacementBlock(OAK_SIGN, EAST)) yields OAK_SIGN again; a wood type
        // added to one list must be added to the other.
        if (block == Blocks.WARPED_WALL_SIGN) return Blocks.WARPED_SIGN;
        
        // Wall banner -> standing banner variants
        if (block instanceof WallBannerBlock) {
            // The instanceof guard skips all sixteen colour comparisons for blocks that are not
            // wall banners.
            if (block == Blocks.WHITE_WALL_BANNER) return Blocks.WHITE_BANNER;
            if (block == Blocks.ORANGE_WALL_BANNER) return Blocks.ORANGE_BANNER;
            if (block == Blocks.MAGENTA_WALL_BANNER) return Blocks.MAGENTA_BANNER;
            if (block == Blocks.LIGHT_BLUE_WALL_BANNER) return Blocks.LIGHT_BLUE_BANNER;
            if (block == Blocks.YELLOW_WALL_BANNER) return Blocks.YELLOW_BANNER;
            if (block == Blocks.LIME_WALL_BANNER) return Blocks.LIME_BANNER;
            if (block == Blocks.PINK_WALL_BANNER) return Blocks.PINK_BANNER;
            if (block == Blocks.GRAY_WALL_BANNER) return Blocks.GRAY_BANNER;
            if (block == Blocks.LIGHT_GRAY_WALL_BANNER) return Blocks.LIGHT_GRAY_BANNER;
            if (block == Blocks.CYAN_WALL_BANNER) return Blocks.CYAN_BANNER;
            if (block == Blocks.PURPLE_WALL_BANNER) return Blocks.PURPLE_BANNER;
            if (block == Blocks.BLUE_WALL_BANNER) return Blocks.BLUE_BANNER;
            if (block == Blocks.BROWN_WALL_BANNER) return Blocks.BROWN_BANNER;
            if (block == Blocks.GREEN_WALL_BANNER) return Blocks.GREEN_BANNER;
            if (block == Blocks.RED_WALL_BANNER) return Blocks.RED_BANNER;
            if (block == Blocks.BLACK_WALL_BANNER) return Blocks.BLACK_BANNER;
        }
        
        // Wall skull -> standing skull variants
        if (block == Blocks.SKELETON_WALL_SKULL) return Blocks.SKELETON_SKULL;
        if (block == Blocks.WITHER_SKELETON_WALL_SKULL) return Blocks.WITHER_SKELETON_SKULL;
        if (block == Blocks.PLAYER_WALL_HEAD) return Blocks.PLAYER_HEAD;
        if (block == Blocks.ZOMBIE_WALL_HEAD) return Blocks.ZOMBIE_HEAD;
        if (block == Blocks.CREEPER_WALL_HEAD) return Blocks.CREEPER_HEAD;
        if (block == Blocks.DRAGON_WALL_HEAD) return Blocks.DRAGON_HEAD;
        if (block == Blocks.PIGLIN_WALL_HEAD) return Blocks.PIGLIN_HEAD;
        
        // Torches, signs, banners and skulls that are already standing come back as passed, and so
        // does every other block.
        return block;
    }
    
    /**
     * Maps each of the eleven listed standing signs to the wall sign of the same wood. The caller
     * has already checked that the face is horizontal and that the block is a StandingSignBlock.
     */
    private static Block getWallSignVariant(Block standingSign) {
        if (standingSign == Blocks.OAK_SIGN) return Blocks.OAK_WALL_SIGN;
        if (standingSign == Blocks.SPRUCE_SIGN) return Blocks.SPRUCE_WALL_SIGN;
        if (standingSign == Blocks.BIRCH_SIGN) return Blocks.BIRCH_WALL_SIGN;
        if (standingSign == Blocks.JUNGLE_SIGN) return Blocks.JUNGLE_WALL_SIGN;
        if (standingSign == Blocks.ACACIA_SIGN) return Blocks.ACACIA_WALL_SIGN;
        if (standingSign == Blocks.DARK_OAK_SIGN) return Blocks.DARK_OAK_WALL_SIGN;
        if (standingSign == Blocks.MANGROVE_SIGN) return Blocks.MANGROVE_WALL_SIGN;
        if (standingSign == Blocks.CHERRY_SIGN) return Blocks.CHERRY_WALL_SIGN;
        if (standingSign == Blocks.BAMBOO_SIGN) return Blocks.BAMBOO_WALL_SIGN;
        if (standingSign == Blocks.CRIMSON_SIGN) return Blocks.CRIMSON_WALL_SIGN;
        if (standingSign == Blocks.WARPED_SIGN) return Blocks.WARPED_WALL_SIGN;
        return standingSign;
    }
    
    /**
     * Holds sixteen colour pairs and is reached only for standing banners clicked on a side face;
     * any other banner is returned as given.
     */
    private static Block getWallBannerVariant(Block standingBanner) {
        if (standingBanner == Blocks.WHITE_BANNER) return Blocks.WHITE_WALL_BANNER;
        if (standingBanner == Blocks.ORANGE_BANNER) return Blocks.ORANGE_WALL_BANNER;
        if (standingBanner == Blocks.MAGENTA_BANNER) return Blocks.MAGENTA_WALL_BANNER;
        if (standingBanner == Blocks.LIGHT_BLUE_BANNER) return Blocks.LIGHT_BLUE_WALL_BANNER;
        if (standingBanner == Blocks.YELLOW_BANNER) return Blocks.YELLOW_WALL_BANNER;
        if (standingBanner == Blocks.LIME_BANNER) return Blocks.LIME_WALL_BANNER;
        if (standingBanner == Blocks.PINK_BANNER) return Blocks.PINK_WALL_BANNER;
        if (standingBanner == Blocks.GRAY_BANNER) return Blocks.GRAY_WALL_BANNER;
        if (standingBanner == Blocks.LIGHT_GRAY_BANNER) return Blocks.LIGHT_GRAY_WALL_BANNER;
        if (standingBanner == Blocks.CYAN_BANNER) return Blocks.CYAN_WALL_BANNER;
        if (standingBanner == Blocks.PURPLE_BANNER) return Blocks.PURPLE_WALL_BANNER;
        if (standingBanner == Blocks.BLUE_BANNER) return Blocks.BLUE_WALL_BANNER;
        if (standingBanner == Blocks.BROWN_BANNER) return Blocks.BROWN_WALL_BANNER;
        if (standingBanner == Blocks.GREEN_BANNER) return Blocks.GREEN_WALL_BANNER;
        if (standingBanner == Blocks.RED_BANNER) return Blocks.RED_WALL_BANNER;
        if (standingBanner == Blocks.BLACK_BANNER) return Blocks.BLACK_WALL_BANNER;
        return standingBanner;
    }
    
    /**
     * Maps seven floor skull or head blocks to their wall forms; anything else is returned as
     * given.
     */
    private static Block getWallSkullVariant(Block floorSkull) {
        if (floorSkull == Blocks.SKELETON_SKULL) return Blocks.SKELETON_WALL_SKULL;
        if (floorSkull == Blocks.WITHER_SKELETON_SKULL) return Blocks.WITHER_SKELETON_WALL_SKULL;
        if (floorSkull == Blocks.PLAYER_HEAD) return Blocks.PLAYER_WALL_HEAD;
        if (floorSkull == Blocks.ZOMBIE_HEAD) return Blocks.ZOMBIE_WALL_HEAD;
        if (floorSkull == Blocks.CREEPER_HEAD) return Blocks.CREEPER_WALL_HEAD;
        if (floorSkull == Blocks.DRAGON_HEAD) return Blocks.DRAGON_WALL_HEAD;
        if (floorSkull == Blocks.PIGLIN_HEAD) return Blocks.PIGLIN_WALL_HEAD;
        return floorSkull;
    }
}
