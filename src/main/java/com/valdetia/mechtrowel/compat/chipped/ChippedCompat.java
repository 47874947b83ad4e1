package com.valdetia.mechtrowel.compat.chipped;

import com.valdetia.mechtrowel.MechTrowel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for Chipped mod.
 * Builds a cache of Chipped block variants to their base blocks by scanning the registry once.
 */
public class ChippedCompat {
    private static boolean chippedLoaded = false;
    private static boolean initialized = false;
    
    // Cache of all known Chipped variant blocks -> their base blocks
    private static final Map<Block, Block> variantToBaseCache = new HashMap<>();
    
    static {
        // Check if Chipped is loaded
        try {
            // This is resolved once, when the class loads. Every public method reads this flag, so
            // if Chipped is absent or the check throws, they all report nothing and init() builds
            // no cache.
            chippedLoaded = ModList.get().isLoaded("chipped");
            if (chippedLoaded) {
                MechTrowel.LOGGER.info("Chipped mod detected, enabling auto-conversion compatibility");
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error checking for Chipped mod", e);
            chippedLoaded = false;
        }
    }
    
    /**
     * Check if Chipped mod is loaded.
     * 
     * @return true if Chipped is loaded
     */
    public static boolean isChippedLoaded() {
        return chippedLoaded;
    }
    
    /**
     * Check if a block is a Chipped variant (quick namespace check).
     * 
     * @param block Block to check
     * @return true if this block is in the Chipped namespace
     */
    public static boolean isChippedVariant(Block block) {
        if (!chippedLoaded) {
            return false;
        }
        
        try {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // Only blocks registered under the "chipped" namespace count. Any lookup failure is
            // treated as not a variant.
            return id != null && "chipped".equals(id.getNamespace());
        } catch (Exception e) {
            MechTrowel.LOGGER.debug("Error checking if block is Chipped variant: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * Initialize the Chipped compatibility layer.
     * Builds the cache of Chipped variant -> base block mappings by scanning tags.
     * Only Chipped variants are resolved; all other blocks are skipped.
     */
    public static void init() {
        if (!chippedLoaded || initialized) {
            return;
        }
        
        // This is set before scanning so repeated calls return at once. The cache is built only
        // once and never refreshed, even when the scan found nothing.
        initialized = true;
        MechTrowel.LOGGER.info("Building Chipped variant→base cache using tag introspection...");
        
        int cachedMappings = 0;
        
        // Iterate through all blocks, but only process Chipped variants
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!isChippedVariant(block)) {
                continue;
            }
            
            // Try to find this variant's base block via tags
            Block baseBlock = findBaseBlockViaTags(block);
            if (baseBlock != null) {
                variantToBaseCache.put(block, baseBlock);
                cachedMappings++;
            }
        }
        
        MechTrowel.LOGGER.info("Chipped compatibility initialized: {} variant→base mappings cached", cachedMappings);
    }
    
    /**
     * Finds the base material for a Chipped variant using tag introspection.
     * Chipped tags reveal the underlying material (e.g., #chipped:smooth_blackstone).
     */
    private static Block findBaseBlockViaTags(Block chippedVariant) {
        try {
            // The holder is looked up by numeric registry ID. If none is found, the variant gets
            // no cache entry.
            Holder.Reference<Block> blockHolder = BuiltInRegistries.BLOCK.getHolder(BuiltInRegistries.BLOCK.getId(chippedVariant)).orElse(null);
            if (blockHolder == null) {
                return null;
            }
            
            // Get all tags this block belongs to, look for chipped:* tags
            for (TagKey<Block> tag : blockHolder.tags().toList()) {
                ResourceLocation tagLocation = tag.location();
                
                // Look for chipped: tags like chipped:smooth_blackstone, chipped:mossy_stone_bricks, etc.
                if ("chipped".equals(tagLocation.getNamespace())) {
                    // Extract material name from tag (e.g., "smooth_blackstone" from "chipped:smooth_blackstone")
                    String materialName = tagLocation.getPath();
                    
                    // Find a vanilla block with this name
                    ResourceLocation baseId = ResourceLocation.withDefaultNamespace(materialName);
                    
                    if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
                        Block baseBlock = BuiltInRegistries.BLOCK.get(baseId);
                        if (!isChippedVariant(baseBlock)) {
                            return baseBlock;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.debug("Error finding base block via tags for {}: {}", 
                BuiltInRegistries.BLOCK.getKey(chippedVariant), e.getMessage());
        }
        
        return null;
    }
    
    /**
     * Get the base (non-Chipped) block for a Chipped variant.
     * Uses the precomputed cache, falling back to name-based matching.
     * 
     * @param chippedVariant Chipped variant block
     * @return Base block, or null if not found
     */
    public static Block getBaseBlock(Block chippedVariant) {
        if (!chippedLoaded) {
            return null;
        }
        
        // Check cache first
        if (variantToBaseCache.containsKey(chippedVariant)) {
            return variantToBaseCache.get(chippedVariant);
        }
        
        // Fallback: try to extract base from the block name
        try {
            // The namespace is not checked here, so a non-Chipped block passed in is matched by
            // its path in the same way.
            ResourceLocation variantId = BuiltInRegistries.BLOCK.getKey(chippedVariant);
            if (variantId == null) {
                return null;
            }
            
            // Chipped variants are typically named like: "oak_bricks_pillar", "tiled_granite", etc.
            // Extract the base material by removing common modifiers
            String variantName = variantId.getPath();
            
            // Try to find material words in the variant name
            String baseName = null;
            // The first name found by contains() wins, so a name that contains a shorter listed
            // name must come before it. So "dark_oak_planks" precedes "oak_planks",
            // "mossy_cobblestone" precedes "cobblestone", and "stone_bricks" and "smooth_stone"
            // precede "stone". Plain "terracotta" and "concrete" come after every coloured one. A
            // variant "dark_oak_planks_panel" therefore resolves to dark_oak_planks, not
            // oak_planks.
            String[] knownBases = {
                "polished_blackstone_bricks", "polished_blackstone",
                "mossy_stone_bricks", "end_stone_bricks",
                "light_gray_terracotta", "light_blue_terracotta",
                "mossy_cobblestone", "red_sandstone",
                "prismarine_bricks", "dark_prismarine",
                "red_nether_bricks", "smooth_basalt",
                "quartz_block", "purpur_block",
                "amethyst_block",
                "dark_oak_planks", "oak_planks", "spruce_planks", "birch_planks", "jungle_planks",
                "acacia_planks", "mangrove_planks", "cherry_planks", "bamboo_planks",
                "crimson_planks", "warped_planks",
                "white_terracotta", "orange_terracotta", "magenta_terracotta", "yellow_terracotta",
                "lime_terracotta", "pink_terracotta", "gray_terracotta", "cyan_terracotta",
                "purple_terracotta", "blue_terracotta", "brown_terracotta", "green_terracotta",
                "red_terracotta", "black_terracotta", "terracotta",
                "light_gray_concrete", "light_blue_concrete", "yellow_concrete", "lime_concrete",
                "pink_concrete", "gray_concrete", "cyan_concrete", "purple_concrete", "blue_concrete",
                "brown_concrete", "green_concrete", "red_concrete", "black_concrete",
                "white_concrete", "orange_concrete", "magenta_concrete", "concrete",
                "stone_bricks", "mud_bricks", "nether_bricks", "bricks",
                "packed_mud",
                "cobblestone", "sandstone", "blackstone",
                "glowstone", "dripstone_block", "end_stone", "smooth_stone",
                "stone", "granite", "diorite", "andesite", "deepslate",
                "tuff", "prismarine", "netherrack", "basalt",
                "calcite"
            };
            
            for (String base : knownBases) {
                if (variantName.contains(base)) {
                    baseName = base;
                    break;
                }
            }
            
            // If no known base found, try to extract base by removing size/style modifiers
            if (baseName == null) {
                // Remove common size modifiers
                baseName = variantName
                    .replaceAll("_(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "_")
                    .replaceAll("^(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "");
                
                // Remove common style suffixes
                baseName = baseName
                    .replaceAll("_(pillar|carved|smooth|polished|cut|brick|bricks|tile|tiles|tiled|panel|slab|stairs|wall|fence|button|pressure_plate|trapdoor|door).*$", "");
            }
            
            if (baseName != null) {
                // Try to find the base block
                ResourceLocation baseId = ResourceLocation.withDefaultNamespace(baseName);
                if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
                    return BuiltInRegistries.BLOCK.get(baseId);
                }
            }
            
            return null;
            
        } catch (Exception e) {
            MechTrowel.LOGGER.debug("Error getting base block: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Check if a block conversion pair is valid.
     * 
     * @param chippedVariant Potential Chipped variant block
     * @param baseBlock Potential base block
     * @return true if this is a valid Chipped conversion
     */
    public static boolean isValidConversion(Block chippedVariant, Block baseBlock) {
        // Only the target is checked; the source need not be a Chipped block. A pair is rejected
        // when Chipped is absent, the target is null or the same block, or the target is itself a
        // Chipped variant.
        if (!chippedLoaded) {
            return false;
        }
        
        if (baseBlock == null) {
            return false;
        }
        
        // Same block (current state)
        if (chippedVariant == baseBlock) {
            return false;
        }
        
        // Target is also Chipped variant
        if (isChippedVariant(baseBlock)) {
            return false;
        }
        
        return true;
    }
}
