package com.valdetia.mechtrowel.compat.rechiseled;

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
 * Compatibility layer for Rechiseled mod integration.
 * 
 * This class uses ModList checks to safely interact with Rechiseled blocks
 * without requiring direct class dependencies. All Rechiseled-specific logic
 * will safely return "not found/not enabled" when Rechiseled is not installed.
 * 
 * Rechiseled variants are blocks in the "rechiseled" namespace. This class
 * maps such variants back to their base blocks.
 */
public class RechiseledCompat {
    
    // Cached boolean for performance - only checked once at startup
    private static boolean rechiseledLoaded = false;
    /**
     * This is set before the registry scan starts, so init() scans at most once, even if the scan
     * throws partway through.
     */
    private static boolean initialized = false;
    
    // Cache of Rechiseled variant blocks to their base blocks, built in init()
    private static final Map<Block, Block> variantToBaseCache = new HashMap<>();
    
    static {
        try {
            // This runs once, when the class loads. If the check throws, the flag stays false and
            // every method reports Rechiseled as absent.
            rechiseledLoaded = ModList.get().isLoaded("rechiseled");
            if (rechiseledLoaded) {
                MechTrowel.LOGGER.info("Rechiseled mod detected, enabling auto-conversion compatibility");
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Error checking for Rechiseled mod", e);
            rechiseledLoaded = false;
        }
    }
    
    /**
     * Check if Rechiseled is loaded
     */
    public static boolean isRechiseledLoaded() {
        return rechiseledLoaded;
    }
    
    /**
     * Check if a block is a Rechiseled variant
     * Returns false if Rechiseled is not loaded
     */
    public static boolean isRechiseledVariant(Block block) {
        if (!rechiseledLoaded) {
            return false;
        }
        
        try {
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
            // Only the registry namespace decides. Any block registered under "rechiseled" counts
            // as a variant.
            return blockId != null && "rechiseled".equals(blockId.getNamespace());
        } catch (Exception e) {
            MechTrowel.LOGGER.debug("Error checking if block is Rechiseled variant: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * Build the variant-to-base cache.
     * Returns early if Rechiseled is not loaded or the cache was already built.
     */
    public static void init() {
        // Without Rechiseled the cache stays empty, and getBaseBlock already returns null before
        // consulting it.
        if (!rechiseledLoaded || initialized) {
            return;
        }
        
        initialized = true;
        MechTrowel.LOGGER.info("Building Rechiseled variant→base cache using tag introspection...");
        
        int cachedMappings = 0;
        
        // Iterate through all blocks in the registry
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!isRechiseledVariant(block)) {
                continue;
            }
            
            // Try to find base block using block tags
            Block baseBlock = findBaseBlockViaTags(block);
            // Variants with no usable tag are left out of the cache. getBaseBlock then resolves
            // them by name on every call.
            if (baseBlock != null) {
                variantToBaseCache.put(block, baseBlock);
                cachedMappings++;
            }
        }
        
        MechTrowel.LOGGER.info("Rechiseled compatibility initialized: {} variant→base mappings cached", 
            cachedMappings);
    }
    
    /**
     * Heuristic method to find base block using tag introspection.
     * Looks for a tag in the "rechiseled" namespace whose path names a
     * vanilla block that is not itself a Rechiseled variant.
     */
    private static Block findBaseBlockViaTags(Block rechiseledVariant) {
        // Get the block's tags using the registry
        try {
            // The first qualifying tag wins, in the holder's tag order. For example, a variant
            // tagged rechiseled:stone maps to minecraft:stone. Tag paths that are not vanilla
            // block ids fail the containsKey check and are skipped.
            Holder.Reference<Block> blockHolder = BuiltInRegistries.BLOCK.getHolder(
                BuiltInRegistries.BLOCK.getId(rechiseledVariant)
            ).orElse(null);
            
            if (blockHolder != null) {
                // Check all tags the block has
                for (TagKey<Block> tag : blockHolder.tags().toList()) {
                    // Look for tags in the "rechiseled" namespace with material names
                    ResourceLocation tagLocation = tag.location();
                    
                    if ("rechiseled".equals(tagLocation.getNamespace())) {
                        String materialName = tagLocation.getPath();
                        
                        // Try to find the actual vanilla block with this material name
                        ResourceLocation baseBlockId = ResourceLocation.withDefaultNamespace(materialName);
                        if (BuiltInRegistries.BLOCK.containsKey(baseBlockId)) {
                            Block baseBlock = BuiltInRegistries.BLOCK.get(baseBlockId);
                            
                            // Make sure this is not another Rechiseled variant
                            if (!isRechiseledVariant(baseBlock)) {
                                return baseBlock;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MechTrowel.LOGGER.debug("Error finding base block via tags for {}: {}", 
                BuiltInRegistries.BLOCK.getKey(rechiseledVariant), e.getMessage());
        }
        
        // null means no tag matched or the lookup threw.
        return null;
    }
    
    /**
     * Get the base block that a Rechiseled variant is created from.
     * 
     * Strategy:
     * 1. Use pre-built cache from tag introspection
     * 2. Fall back to name-based heuristic parsing
     * 
     * Returns null if:
     * - Rechiseled is not loaded
     * - Base block cannot be determined
     */
    public static Block getBaseBlock(Block rechiseledVariant) {
        if (!rechiseledLoaded) {
            return null;
        }
        
        // Check cache first (populated during init())
        if (variantToBaseCache.containsKey(rechiseledVariant)) {
            // The cache holds only non-null bases, so a hit is always a resolved block. Misses
            // fall through to the name heuristic and are not cached afterwards.
            return variantToBaseCache.get(rechiseledVariant);
        }
        
        try {
            ResourceLocation variantId = BuiltInRegistries.BLOCK.getKey(rechiseledVariant);
            if (variantId == null) {
                return null;
            }
            
            String variantName = variantId.getPath();
            
            // Heuristic approach: try to extract base material name from variant name
            
            // Try common base material patterns
            // IMPORTANT: Order matters - more specific patterns (longer, more specific) must come first
            String[] knownBases = {
                // Most specific first
                "polished_blackstone_bricks", "polished_blackstone",
                "mossy_stone_bricks", "end_stone_bricks",
                "light_gray_terracotta", "light_blue_terracotta",
                "mossy_cobblestone", "red_sandstone",
                "prismarine_bricks", "dark_prismarine",
                "red_nether_bricks", "smooth_basalt",
                "quartz_block", "purpur_block", "amethyst_block",
                // Wood types (must be specific)
                "dark_oak_planks", "oak_planks", "spruce_planks", "birch_planks",
                "jungle_planks", "acacia_planks", "mangrove_planks",
                "cherry_planks", "bamboo_planks", "crimson_planks", "warped_planks",
                // Colored Terracotta variants
                "white_terracotta", "orange_terracotta", "magenta_terracotta",
                "yellow_terracotta", "lime_terracotta", "pink_terracotta",
                "gray_terracotta", "cyan_terracotta", "purple_terracotta",
                "blue_terracotta", "brown_terracotta", "green_terracotta",
                "red_terracotta", "black_terracotta", "terracotta",
                // Colored Concrete variants  
                "white_concrete", "orange_concrete", "magenta_concrete",
                "light_gray_concrete", "light_blue_concrete", "yellow_concrete",
                "lime_concrete", "pink_concrete", "gray_concrete",
                "cyan_concrete", "purple_concrete", "blue_concrete",
                "brown_concrete", "green_concrete", "red_concrete", "black_concrete",
                "concrete",
                // Compound materials
                "stone_bricks", "mud_bricks", "nether_bricks", "bricks",
                "packed_mud",
                // Simple materials last
                "glowstone", "dripstone_block", "end_stone", "smooth_stone",
                "cobblestone", "sandstone", "blackstone", "stone",
                "granite", "diorite", "andesite", "deepslate",
                "tuff", "prismarine", "netherrack", "basalt",
                "calcite"
            };
            
            String baseName = null;
            for (String base : knownBases) {
                // This is a substring test, and the first entry in array order wins.
                // "mossy_stone_bricks_pillar" also contains "stone_bricks" and "stone", so longer
                // names must come earlier or a shorter base is picked.
                if (variantName.contains(base)) {
                    baseName = base;
                    break;
                }
            }
            
            // If no known pattern found, strip common size prefixes and shape suffixes
            if (baseName == null) {
                // Remove common prefixes
                String cleaned = variantName
                    .replaceAll("_(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "_")
                    .replaceAll("^(large|small|big|tiny|mini|short|tall|wide|narrow|thick|thin)_", "");
                    
                // Remove common suffixes
                cleaned = cleaned
                    .replaceAll("_(pillar|carved|smooth|polished|cut|brick|bricks|tile|tiles|tiled|panel|slab|stairs|wall|fence|button|pressure_plate|trapdoor|door).*$", "");
                
                // Example: "large_oak_log_pillar" loses its "large_" prefix, then everything from
                // "_pillar" on, giving "oak_log". The cleaned name is used even when nothing was
                // stripped.
                baseName = cleaned;
            }
            
            // Try to find the block in registry
            if (baseName != null) {
                // Lookup is in the vanilla namespace only. A name that is not a registered vanilla
                // block yields null, with no further fallback.
                ResourceLocation baseId = ResourceLocation.withDefaultNamespace(baseName);
                if (BuiltInRegistries.BLOCK.containsKey(baseId)) {
                    return BuiltInRegistries.BLOCK.get(baseId);
                }
            }
            
            // Could not determine base block
            return null;
            
        } catch (Exception e) {
            MechTrowel.LOGGER.debug("Error getting base block: {}", e.getMessage());
            return null;
        }
    }

    
    /**
     * Validate that a Rechiseled variant -> base conversion is allowed.
     * 
     * Returns false if:
     * - Rechiseled is not loaded
     * - Target is null
     * - Target is the same block as the source
     * - Target is itself a Rechiseled variant (no reverse conversions)
     */
    public static boolean isValidConversion(Block rechiseledVariant, Block baseBlock) {
        if (!rechiseledLoaded) {
            return false;
        }
        
        if (baseBlock == null) {
            return false;
        }
        
        // Don't allow conversion to the same block
        if (rechiseledVariant == baseBlock) {
            // This is an identity comparison, which works because each registered Block is a
            // single shared instance.
            return false;
        }
        
        // Don't allow conversion TO Rechiseled blocks
        if (isRechiseledVariant(baseBlock)) {
            return false;
        }
        
        return true;
    }
}
