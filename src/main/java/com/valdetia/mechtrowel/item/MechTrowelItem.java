package com.valdetia.mechtrowel.item;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.client.KeyBindings;
import com.valdetia.mechtrowel.client.render.TrowelClientExtensions;
import com.valdetia.mechtrowel.client.render.TrowelItemRenderer;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.network.GradientMilestonePacket;
import com.valdetia.mechtrowel.util.BlockRotationHelper;
import com.valdetia.mechtrowel.util.BlockTransformHelper;
import com.valdetia.mechtrowel.util.CopycatSlabHelper;
import com.valdetia.mechtrowel.util.GradientBlockSelector;
import com.valdetia.mechtrowel.util.GradientSelector;
import com.valdetia.mechtrowel.util.InventorySearchHelper;
import com.valdetia.mechtrowel.util.ReplaceSystem;
import com.valdetia.mechtrowel.util.StairPlacementHelper;
import com.valdetia.mechtrowel.util.WandModeHelper;
import com.valdetia.mechtrowel.util.WandUndoManager;
import com.valdetia.mechtrowel.util.WeightedBlockSelector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The trowel item places blocks chosen from the hotbar, a palette or a gradient. Single placement
 * and wand placement run only on the server, and blocks are consumed only after a successful
 * placement. It also acts as the menu provider for the palette GUI.
 */
public class MechTrowelItem extends Item implements MenuProvider {
    
    // Cache for performance optimization - stores parsed TrowelData to avoid repeated NBT reads
    private static class CachedTooltipData {
        final TrowelData data;
        final long timestamp;
        
        CachedTooltipData(TrowelData data) {
            this.data = data;
            this.timestamp = System.currentTimeMillis();
        }
        
        /**
         * Entries older than 100 ms are parsed again on the next tooltip build.
         */
        boolean isValid() {
            // Cache valid for 100ms to ensure accurate data synchronization
            return System.currentTimeMillis() - timestamp < 100;
        }
    }
    
    // WeakHashMap automatically cleans up entries when ItemStacks are garbage collected
    private static final WeakHashMap<ItemStack, CachedTooltipData> tooltipCache = new WeakHashMap<>();
    
    /**
     * Apply durability damage to the trowel with Unbreaking enchantment support
     * @param stack The trowel itemstack
     * @param player The player using the trowel
     * @param cost The durability cost
     * @return true if the trowel broke, false otherwise
     */
    private boolean applyDurabilityDamage(ItemStack stack, Player player, int cost) {
        int maxDurability = MechTrowel.Config.getTrowelDurability();
        
        // Sky is the limit mode - no durability damage
        if (maxDurability <= 0) {
            return false;
        }
        
        // Creative mode - no durability damage
        if (player.isCreative()) {
            return false;
        }
        
        // Calculate actual durability cost considering Unbreaking
        int unbreakingLevel = stack.getEnchantmentLevel(
            player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING)
        );
        
        int actualDamage = 0;
        // Each point of cost is rolled separately, so at level N each point lands with chance
        // 1/(N+1). Example: cost 4 at Unbreaking III gives four rolls of 1 in 4, about 1 point of
        // damage on average.
        for (int i = 0; i < cost; i++) {
            // Unbreaking chance: 100% / (level + 1)
            if (unbreakingLevel == 0 || player.level().random.nextInt(unbreakingLevel + 1) == 0) {
                actualDamage++;
            }
        }
        
        // If unbreaking prevented all damage, return false
        if (actualDamage == 0) {
            return false;
        }
        
        // Damage is written to the stack before the break check, so a stack that survives keeps
        // its new damage value.
        TrowelData data = TrowelData.getOrCreate(stack);
        int currentDamage = data.getDamage() + actualDamage;
        data.setDamage(currentDamage);
        data.save(stack);
        
        // Check if trowel should break
        if (currentDamage >= maxDurability) {
            // Break the trowel
            stack.shrink(1);
            
            // Play break sound
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);
            
            return true;
        }
        
        return false;
    }

    /**
     * Sends a milestone packet when the gradient position of this placement crossed a
     * section boundary or transition start (once per milestone within its cooldown),
     * then remembers the position.
     */
    private void sendGradientMilestone(ItemStack stack, TrowelData data, BlockPos placePos, Player player) {
        GradientSelector.MilestoneInfo milestone = GradientSelector.detectMilestone(data, placePos, player, data.getLastGradientPosition());
        if (milestone != null && data.canShowMilestone(milestone.getUniqueKey()) && player instanceof ServerPlayer serverPlayer) {
            data.markMilestoneShown(milestone.getUniqueKey());
            PacketDistributor.sendToPlayer(serverPlayer, new GradientMilestonePacket(placePos, milestone.getMessage(),
                Stream.of(milestone.getMessageParams()).map(String::valueOf).toList()));
        }
        data.setLastGradientPosition(GradientSelector.calculateGradientPosition(data.getGradientData(), placePos, player));
        data.save(stack);
    }

    public MechTrowelItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public int getEnchantmentValue() {
        // Enchantability value for the enchanting table.
        return 14; // Same as iron tools
    }
    
    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }
    
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Show durability bar if durability is enabled and damaged
        int maxDurability = MechTrowel.Config.getTrowelDurability();
        if (maxDurability <= 0) return false; // Sky is the limit mode
        
        TrowelData data = TrowelData.getOrCreate(stack);
        return data.getDamage() > 0;
    }
    
    @Override
    public int getBarWidth(ItemStack stack) {
        int maxDurability = MechTrowel.Config.getTrowelDurability();
        if (maxDurability <= 0) return 13; // Full bar for sky is the limit
        
        TrowelData data = TrowelData.getOrCreate(stack);
        // The bar is 13 pixels wide. Example: 50 damage of 200 gives 13 × 0.75 = 9.75, rounded to
        // 10.
        return Math.round(13.0f * (1.0f - (float)data.getDamage() / maxDurability));
    }
    
    @Override
    public int getBarColor(ItemStack stack) {
        int maxDurability = MechTrowel.Config.getTrowelDurability();
        if (maxDurability <= 0) return 0x00FF00; // Green for sky is the limit
        
        TrowelData data = TrowelData.getOrCreate(stack);
        float ratio = 1.0f - (float)data.getDamage() / maxDurability;
        // The hue runs from 1/3 (green) at no damage to 0 (red) at full damage. Example: half
        // damaged gives hue 1/6, yellow.
        return net.minecraft.util.Mth.hsvToRgb(ratio / 3.0f, 1.0f, 1.0f); // Green to red gradient
    }
    
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        Direction face = context.getClickedFace();
        
        if (player == null) {
            return InteractionResult.PASS;
        }
        
        // Trigger placement animation (3D model only on client)
        if (level.isClientSide() && MechTrowel.ClientConfig.isEnable3DModel()) {
            TrowelItemRenderer.triggerPlacementAnimation();
        }
        
        // Server-side logic
        if (!level.isClientSide()) {
            TrowelData data = TrowelData.getOrCreate(stack);
            
            // Check if we're in point selection mode (gradient mode)
            if (data.getPointSelectionMode() != TrowelData.PointSelectionMode.NONE) {
                return handlePointSelection(context, level, player, stack, pos, data);
            }
            
            // Check if we're in wand mode
            if (data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
                return handleWandMode(context, level, player, stack, pos, face, data);
            }
            
            BlockState selectedBlock = null;
            PaletteData.WeightedBlock selectedWeightedBlock = null;
            
            // Select block based on mode
            if (data.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
                // Use hotbar blocks
                selectedBlock = selectBlockFromHotbar(player, level);
                if (selectedBlock == null) {
                    player.displayClientMessage(Component.translatable("message.mechtrowel.no_blocks_hotbar"), true);
                    return InteractionResult.FAIL;
                }
            } else {
                // Use palette blocks from active palette
                PaletteData palette = data.getActivePalette();
                // Builder mode needs a non-empty active palette even when a gradient will choose
                // the block later.
                if (palette == null || palette.isEmpty()) {
                    player.displayClientMessage(Component.translatable("message.mechtrowel.no_palette"), true);
                    return InteractionResult.FAIL;
                }
                
                selectedWeightedBlock = WeightedBlockSelector.selectWeightedBlock(palette, level.random);
                if (selectedWeightedBlock == null) {
                    return InteractionResult.FAIL;
                }
                
                selectedBlock = selectedWeightedBlock.getState();
            }
            
            BlockPos placePos;
            BlockState targetState = level.getBlockState(pos);
            boolean isReplacing = false;
            
            // Check if we're in replace mode
            if (ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode()) && 
                !targetState.isAir() && 
                ReplaceSystem.canReplaceBlock(level, pos, targetState, player)) {
                // Replace the clicked block
                placePos = pos;
                isReplacing = true;
            } else if (targetState.canBeReplaced()) {
                // If the clicked block can be replaced (air, water, etc.), place in that position
                placePos = pos;
            } else {
                // Otherwise, place adjacent to the clicked block
                placePos = pos.relative(face);
                // targetState is re-read for the adjacent cell. The reach and player-collision
                // checks apply only on this path, not when the clicked block is replaced or
                // replaceable.
                targetState = level.getBlockState(placePos);
                
                // Check if placement is allowed
                if (!canPlaceBlock(level, placePos, player)) {
                    return InteractionResult.FAIL;
                }
            }
            
            // For gradient mode, select weighted block based on position
            if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER && 
                data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty()) {
                
                GradientSelector.GradientSectionResult gradientResult = GradientSelector.selectGradientSection(data, placePos, player);
                if (gradientResult.getPrimaryPalette() == null || gradientResult.getPrimaryPalette().isEmpty()) {
                    player.displayClientMessage(Component.translatable("message.mechtrowel.gradient_not_configured"), true);
                    return InteractionResult.FAIL;
                }
                
                // Use gradient-aware weighted block selection
                selectedWeightedBlock = GradientBlockSelector.selectGradientBlock(gradientResult, level.random);
                if (selectedWeightedBlock == null) {
                    return InteractionResult.FAIL;
                }
                
                selectedBlock = selectedWeightedBlock.getState();
            }
            
            // Get the appropriate block to place based on rotation settings and trowel settings
            Block transformedBlock = BlockTransformHelper.getPlacementBlock(selectedBlock.getBlock(), face);
            
            // Check if player has the transformed block (with variant fallback)
            boolean hasBlock = InventorySearchHelper.consumeBlockWithVariantFallback(player, transformedBlock, true, data);
            
            // If transformed block not found, try with original block
            if (!hasBlock && !player.isCreative()) {
                hasBlock = InventorySearchHelper.consumeBlockWithVariantFallback(player, selectedBlock.getBlock(), true, data);
                if (!hasBlock) {
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.no_blocks", 
                            selectedBlock.getBlock().getName()),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            }
            
            // Get properly rotated block state using BlockPlaceContext for smart placement
            Vec3 hitVec = Vec3.atCenterOf(placePos);
            // When replacing, the hit points at the clicked block; otherwise at the clicked
            // block's neighbour on the clicked face. The hit location is always the centre of
            // placePos.
            BlockHitResult blockHitResult = new BlockHitResult(hitVec, face, isReplacing ? pos : pos.relative(face), false);
            ItemStack dummyStack = new ItemStack(transformedBlock);
            BlockPlaceContext placeContext = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, dummyStack, blockHitResult);
            
            // Get smart placement state
            BlockState smartState = transformedBlock.getStateForPlacement(placeContext);
            // getStateForPlacement may return null; the default state keeps placement going.
            if (smartState == null) {
                smartState = transformedBlock.defaultBlockState();
            }
            
            // Get block rotation config (if builder mode)
            BlockRotationConfig blockRotationConfig = null;
            if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER && selectedWeightedBlock != null) {
                blockRotationConfig = selectedWeightedBlock.getRotationConfig();
            }
            
            // Apply rotation lock (global settings take priority, or block-specific settings)
            BlockState finalState = BlockRotationHelper.applyRotation(
                smartState, 
                data.getRotationLockData(), 
                blockRotationConfig, 
                player, 
                face
            );
            
            // Special handling for Copycat slabs - apply axis rotation if enabled
            if (CopycatSlabHelper.isCopycatSlab(finalState)) {
                finalState = CopycatSlabHelper.applyCopycatSlabRotation(
                    finalState,
                    data.getRotationLockData(),
                    player,
                    face,
                    placeContext
                );
            }
            
            // Determine stair link setting
            boolean stairLinkEnabled = BlockRotationHelper.hasActiveGlobalSettings(data.getRotationLockData())
                ? data.getRotationLockData().isStairLink()
                : (blockRotationConfig != null ? blockRotationConfig.isStairLink() : true);
            
            // Special handling for stairs to set correct shape (inner/outer corners)
            if (finalState.getBlock() instanceof StairBlock) {
                finalState = StairPlacementHelper.applyStairShape(finalState, level, placePos, stairLinkEnabled);
            }
            
            // Verify the final state can survive
            if (!finalState.canSurvive(level, placePos)) {
                // The player's rotation lock choice was overridden by safety check
                // Try the unrotated placement state as fallback
                if (smartState.canSurvive(level, placePos)) {
                    finalState = smartState;
                } else {
                    // Even the fallback fails, cancel placement
                    return InteractionResult.FAIL;
                }
            }
            
            // Get Copycat configuration (if present)
            com.valdetia.mechtrowel.compat.create.CopycatBlockConfig copycatConfig = null;
            if (CreateCompat.isCopycatBlock(finalState.getBlock()) && 
                data.getBuildingMode() == TrowelData.BuildingMode.BUILDER && 
                selectedWeightedBlock != null) {
                copycatConfig = selectedWeightedBlock.getCopycatConfig();
            }
            
            // Get Framed Block configuration (if present)
            com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig framedConfig = null;
            if (FramedBlocksCompat.isFramedBlock(finalState.getBlock()) && 
                data.getBuildingMode() == TrowelData.BuildingMode.BUILDER && 
                selectedWeightedBlock != null) {
                framedConfig = selectedWeightedBlock.getFramedConfig();
            }
            
            // Place or replace the block
            boolean success;
            if (isReplacing) {
                success = ReplaceSystem.replaceBlock(level, placePos, targetState, finalState, player);
            } else {
                success = placeBlock(level, placePos, finalState, player, stairLinkEnabled);
            }
            
            // Copycat material and Framed camo are applied only after the block is really in the
            // world. If the material can't be taken, the block stays placed without it.
            if (success) {
                // Apply Copycat material (consume material and set NBT)
                if (copycatConfig != null && copycatConfig.isConfigured()) {
                    ItemStack materialItem = new ItemStack(copycatConfig.getMaterial().getBlock());
                    
                    // Try to consume material from inventory
                    boolean hasConsumedMaterial = player.isCreative() || CreateCompat.consumeMaterial(player, materialItem);
                    
                    if (hasConsumedMaterial) {
                        // Apply material, lit state, and axis mode to placed block
                        CreateCompat.applyCopycatMaterial(
                            level, 
                            placePos, 
                            copycatConfig.getMaterial(), 
                            copycatConfig.isLit(),
                            copycatConfig.getAxisMode(),
                            player
                        );
                    } else {
                        // Material consumption failed - show warning (block is still placed but without material)
                        player.displayClientMessage(
                            Component.translatable("message.mechtrowel.no_copycat_material", 
                                copycatConfig.getMaterial().getBlock().getName())
                                .withStyle(net.minecraft.ChatFormatting.RED), 
                            true
                        );
                    }
                }
                
                // Apply Framed Block camo (consume camo and set NBT)
                if (framedConfig != null && framedConfig.isConfigured()) {
                    ItemStack camoItem = new ItemStack(framedConfig.getCamo().getBlock());
                    
                    // Try to consume camo from inventory
                    boolean hasConsumedCamo = player.isCreative() || FramedBlocksCompat.consumeCamo(player, camoItem);
                    
                    if (hasConsumedCamo) {
                        // Apply camo to placed block
                        FramedBlocksCompat.applyCamo(
                            level, 
                            placePos, 
                            framedConfig.getCamo(), 
                            player
                        );
                    } else {
                        // Camo consumption failed - show warning (block is still placed but without camo)
                        player.displayClientMessage(
                            Component.translatable("message.mechtrowel.no_framed_camo", 
                                framedConfig.getCamo().getBlock().getName())
                                .withStyle(net.minecraft.ChatFormatting.RED), 
                            true
                        );
                    }
                }
                
                // Update stair shapes for neighbors if placing stairs
                if (finalState.getBlock() instanceof StairBlock) {
                    StairPlacementHelper.postProcessStairPlacement(level, placePos, finalState, stairLinkEnabled);
                }
                
                // Consume the block ONLY after successful placement
                if (!player.isCreative()) {
                    // Try to consume using actual placed block (may be different!), then fallback to selected block
                    boolean consumed = InventorySearchHelper.consumeBlockWithVariantFallback(player, finalState.getBlock(), false, data);
                    if (!consumed) {
                        // If failed, try with selected block (which should exist since it's used in our palette/hotbar)
                        InventorySearchHelper.consumeBlockWithVariantFallback(player, selectedBlock.getBlock(), false, data);
                    }
                }
                
                // Play place sound
                level.playSound(null, placePos, finalState.getSoundType().getPlaceSound(), 
                    SoundSource.BLOCKS, 1.0f, 1.0f);
                
                // Announce a gradient milestone crossed by this placement
                if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER &&
                    data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty()) {
                    // The milestone is sent after the block and its extras are placed, so a failed
                    // placement never advances the stored gradient position.
                    sendGradientMilestone(stack, data, placePos, player);
                }
                
                // Apply durability damage for a single placement
                applyDurabilityDamage(stack, player, MechTrowel.Config.getSinglePlaceDurabilityCost());
                
                // CONSUME does not swing the arm while SUCCESS does, so the 3D model's own
                // animation isn't doubled by a swing.
                return MechTrowel.ClientConfig.isEnable3DModel() ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }
        }
        
        // If 3D model is enabled, return CONSUME even on client
        return MechTrowel.ClientConfig.isEnable3DModel() ? InteractionResult.CONSUME : InteractionResult.sidedSuccess(level.isClientSide());
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack trowel = player.getItemInHand(hand);
        
        // Right-clicking air does nothing
        return InteractionResultHolder.pass(trowel);
    }
    
    
    private BlockState selectBlockFromHotbar(Player player, Level level) {
        List<BlockState> availableBlocks = new ArrayList<>();
        // Only hotbar slots 0–8 are scanned. Each block item there has an equal chance of being
        // picked, whatever its count, and always in its default state.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                Block block = blockItem.getBlock();
                if (block != Blocks.AIR) {
                    availableBlocks.add(block.defaultBlockState());
                }
            }
        }
        
        if (availableBlocks.isEmpty()) {
            return null;
        }
        
        return availableBlocks.get(level.random.nextInt(availableBlocks.size()));
    }
    
    
    private boolean canPlaceBlock(Level level, BlockPos pos, Player player) {
        // Check if the position is valid for placement
        BlockState currentState = level.getBlockState(pos);
        
        // Allow placing in air, water, or other replaceable blocks
        if (!currentState.canBeReplaced()) {
            return false;
        }
        
        // Check if player can interact with this position
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        Vec3 eyePos = player.getEyePosition();
        Vec3 blockCenter = Vec3.atCenterOf(pos);
        if (eyePos.distanceToSqr(blockCenter) > reach * reach) {
            return false;
        }
        
        // Check if there's a collision (player is standing in the block being placed)
        AABB blockBox = new AABB(pos);
        if (player.getBoundingBox().intersects(blockBox)) {
            return false;
        }
        
        return true;
    }
    
    private boolean placeBlock(Level level, BlockPos pos, BlockState state, Player player, boolean stairLink) {
        // Use flag 3 (UPDATE_NEIGHBORS | UPDATE_CLIENTS) for most blocks
        // But for stairs with stairLink disabled, use flag 18 (no block updates)
        // This prevents neighbors from automatically changing their shapes/states
        int updateFlag = Block.UPDATE_ALL; // Default: update neighbors and send to client
        
        if (state.getBlock() instanceof StairBlock && !stairLink) {
            // Use flag that prevents neighbor updates for stairs with stair link off (18)
            updateFlag = 18; // No neighbor updates, send to client
        }
        
        // Place the block in the world
        if (level.setBlock(pos, state, updateFlag)) {
            // Notify clients of the block change
            level.sendBlockUpdated(pos, Blocks.AIR.defaultBlockState(), state, updateFlag);
            return true;
        }
        return false;
    }
    
    private InteractionResult handlePointSelection(UseOnContext context, Level level, Player player, 
                                                   ItemStack stack, BlockPos clickedPos, TrowelData data) {
        // Auto-enable gradient mode when starting point selection
        if (!data.isGradientEnabled()) {
            data.setGradientEnabled(true);
        }
        
        GradientData gradientData = data.getGradientData();
        // This must be read before either point is set, because it decides whether the gradient
        // GUI opens after the first point.
        boolean hadNoPoints = gradientData.getStartPos() == null && gradientData.getEndPos() == null;
        
        // Set the point based on mode
        if (data.getPointSelectionMode() == TrowelData.PointSelectionMode.START_POINT) {
            gradientData.setStartPos(clickedPos);
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.gradient_start_set", 
                    clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()),
                true
            );
        } else if (data.getPointSelectionMode() == TrowelData.PointSelectionMode.END_POINT) {
            gradientData.setEndPos(clickedPos);
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.gradient_end_set", 
                    clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()),
                true
            );
        }
        
        // Reset point selection mode
        data.setPointSelectionMode(TrowelData.PointSelectionMode.NONE);
        
        // Save data
        data.save(stack);
        
        // Force inventory update to trigger item changed callback
        player.getInventory().setChanged();
        
        // Play sound for feedback
        level.playSound(null, clickedPos, SoundEvents.EXPERIENCE_ORB_PICKUP, 
            SoundSource.BLOCKS, 1.0f, 1.0f);
        
        // If this was the first point, open GUI after setting it
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && hadNoPoints) {
            // Sync the currently open container
            if (serverPlayer.containerMenu != null) {
                serverPlayer.containerMenu.broadcastChanges();
            }
            
            // Schedule GUI open on server tick
            serverPlayer.server.execute(() -> {
                serverPlayer.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.translatable("gui.mechtrowel.gradient");
                    }
                    
                    @Override
                    public AbstractContainerMenu createMenu(int windowId, Inventory inventory, Player p) {
                        // Get current trowel stack from player's inventory (the off hand is slot 40)
                        int slot = stack == serverPlayer.getOffhandItem() ? Inventory.SLOT_OFFHAND : serverPlayer.getInventory().findSlotMatchingItem(stack);
                        ItemStack currentStack = serverPlayer.getInventory().getItem(slot);
                        return new com.valdetia.mechtrowel.gui.GradientMenu(windowId, inventory, 
                            slot, currentStack);
                    }
                }, buf -> {
                    // Get current slot index
                    int slot = stack == serverPlayer.getOffhandItem() ? Inventory.SLOT_OFFHAND : serverPlayer.getInventory().findSlotMatchingItem(stack);
                    // The slot goes into the extra data twice. The client-side reader must take
                    // exactly two varints in this order, or the menu opens with the wrong slot.
                    buf.writeVarInt(slot);
                    buf.writeVarInt(slot);
                });
            });
        }
        
        return MechTrowel.ClientConfig.isEnable3DModel() ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
    }
    
    private InteractionResult handleWandMode(UseOnContext context, Level level, Player player,
                                            ItemStack stack, BlockPos clickedPos, Direction clickedFace, TrowelData data) {
        // Check if we're in gradient mode
        boolean isGradientMode = data.isGradientEnabled() && !data.getGradientData().getSections().isEmpty();
        
        // Get the block at clicked position (this is what we're looking for)
        BlockState clickedState = level.getBlockState(clickedPos);
        if (clickedState.isAir()) {
            return InteractionResult.FAIL;
        }
        
        // Get offhand item for filter
        ItemStack offhandItem = player.getOffhandItem();
        
        // Check if we're in replace mode
        boolean isReplaceMode = ReplaceSystem.isReplaceModeActive(player, data.isReplaceMode());
        
        // Find all connected blocks using appropriate method
        List<BlockPos> positions;
        
        // Branch priority is gradient, then replace, then off-hand filter, then plain palette.
        // Each branch fails with its own message when it finds no positions.
        if (isGradientMode) {
            GradientData gradientData = data.getGradientData();
            List<PaletteData> allPalettes = data.getPalettes(); // Get all palettes for multi-palette support
            
            // Gradient mode - highest priority
            if (isReplaceMode) {
                // Gradient + Replace mode
                positions = WandModeHelper.findConnectedPositionsGradientReplace(
                    level, clickedPos, gradientData, allPalettes, offhandItem, clickedFace, player, data.getMaxWandBlocks()
                );
                
                if (positions.isEmpty()) {
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.wand_no_replaceable_blocks"),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            } else if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                // Gradient + Offhand filter mode
                positions = WandModeHelper.findConnectedPositionsGradientWithOffhand(
                    level, clickedPos, offhandItem, clickedFace, player, data.getMaxWandBlocks()
                );
                
                if (positions.isEmpty()) {
                    BlockItem blockItem = (BlockItem) offhandItem.getItem();
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.wand_no_offhand_blocks",
                            blockItem.getBlock().getName()),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            } else {
                // Normal gradient mode
                positions = WandModeHelper.findConnectedPositionsGradient(
                    level, clickedPos, gradientData, allPalettes, clickedFace, player, data.getMaxWandBlocks()
                );
                
                if (positions.isEmpty()) {
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.wand_no_gradient_blocks"),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            }
        } else {
            // Non-gradient mode
            PaletteData palette = data.getActivePalette();
            if (palette == null || palette.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.mechtrowel.no_palette"), true);
                return InteractionResult.FAIL;
            }
            
            if (isReplaceMode) {
                // Non-gradient + Replace mode
                positions = WandModeHelper.findConnectedPositionsForReplace(
                    level, clickedPos, palette, offhandItem, clickedFace, player, data.getMaxWandBlocks()
                );
                
                if (positions.isEmpty()) {
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.wand_no_replaceable_blocks"),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            } else if (!offhandItem.isEmpty() && offhandItem.getItem() instanceof BlockItem) {
                // Non-gradient + Offhand filter mode
                positions = WandModeHelper.findConnectedPositionsWithOffhand(
                    level, clickedPos, offhandItem, clickedFace, player, data.getMaxWandBlocks()
                );
                
                if (positions.isEmpty()) {
                    Block offhandBlock = ((BlockItem) offhandItem.getItem()).getBlock();
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.wand_no_offhand_blocks",
                            offhandBlock.getName()),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            } else {
                // Normal non-gradient mode
                positions = WandModeHelper.findConnectedPositions(
                    level, clickedPos, palette, clickedFace, player, data.getMaxWandBlocks()
                );
                
                if (positions.isEmpty()) {
                    player.displayClientMessage(
                        Component.translatable("message.mechtrowel.wand_no_palette_blocks"),
                        true
                    );
                    return InteractionResult.FAIL;
                }
            }
        }
        
        // Check if player has at least some blocks (unless in creative)
        if (!player.isCreative()) {
            boolean hasAnyBlocks = false;
            // Only distinct, in-range palette indices from the gradient sections are checked, and
            // at most three of them. Example: sections using palettes 0, 0, 2, 5 with three
            // palettes stored check 0 and 2 and skip 5. Finding one available block in any of them
            // is enough to continue.
            if (isGradientMode && !isReplaceMode) {
                // In gradient mode, check the palettes used in gradient sections (at most three)
                Set<Integer> checkedPalettes = new HashSet<>();
                for (GradientData.GradientSection section : data.getGradientData().getSections()) {
                    int paletteIndex = section.getPaletteIndex();
                    if (!checkedPalettes.contains(paletteIndex) && paletteIndex >= 0 && paletteIndex < data.getPalettes().size()) {
                        checkedPalettes.add(paletteIndex);
                        PaletteData sectionPalette = data.getPalettes().get(paletteIndex);
                        
                        // Check if any blocks from this palette are available
                        for (PaletteData.WeightedBlock weightedBlock : sectionPalette.getBlocks()) {
                            Block block = weightedBlock.getState().getBlock();
                            int available = InventorySearchHelper.countBlocksWithVariantFallback(player, block, data);
                            if (available > 0) {
                                hasAnyBlocks = true;
                                break;
                            }
                        }
                        // This break is only reached after a new palette has been checked, so
                        // repeated or out-of-range indices never count towards the limit of three.
                        if (hasAnyBlocks || checkedPalettes.size() >= 3) break;
                    }
                }
            } else {
                // In non-gradient mode or replace mode, check only the active palette
                PaletteData palette = data.getActivePalette();
                if (palette != null) {
                    for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
                        Block block = weightedBlock.getState().getBlock();
                        int available = InventorySearchHelper.countBlocksWithVariantFallback(player, block, data);
                        if (available > 0) {
                            hasAnyBlocks = true;
                            break;
                        }
                    }
                }
            }
            
            if (!hasAnyBlocks) {
                player.displayClientMessage(Component.translatable("message.mechtrowel.wand_no_blocks_available"), true);
                return InteractionResult.FAIL;
            }
        }
        
        // Place blocks with weighted random selection
        int blocksPlaced = 0;
        List<WandUndoManager.BlockPlacement> placements = new ArrayList<>();
        
        // Positions are handled in the order the search returned them. A problem at one position
        // skips only that position.
        for (BlockPos placePos : positions) {
            // Check if placement is allowed (similar to single placement)
            AABB blockBox = new AABB(placePos);
            if (player.getBoundingBox().intersects(blockBox)) {
                continue; // Player standing in this block, skip
            }
            
            // Select weighted block based on mode
            PaletteData.WeightedBlock selectedWeightedBlock;
            
            if (isGradientMode) {
                // Gradient mode - select based on position in gradient
                GradientData gradientData = data.getGradientData();
                GradientSelector.calculateGradientPosition(gradientData, placePos, player);
                GradientSelector.GradientSectionResult gradientResult = GradientSelector.selectGradientSection(data, placePos, player);
                
                if (gradientResult == null) {
                    continue; // No gradient at this position, skip
                }
                
                selectedWeightedBlock = GradientBlockSelector.selectGradientBlock(gradientResult, level.random);
            } else {
                // Non-gradient mode - use active palette
                PaletteData palette = data.getActivePalette();
                if (palette == null) {
                    continue;
                }
                
                selectedWeightedBlock = WeightedBlockSelector.selectWeightedBlock(palette, level.random);
            }
            
            if (selectedWeightedBlock == null) {
                continue; // Skip this position if selection failed
            }
            
            BlockState selectedState = selectedWeightedBlock.getState();
            Block blockToPlace = selectedState.getBlock();
            
            // Check if player has the block (with variant fallback) - don't consume yet
            if (!player.isCreative()) {
                // Here availability is checked on the untransformed block, unlike single
                // placement, which checks the transformed block first. Positions the player can't
                // supply are skipped rather than ending the whole batch.
                boolean hasBlock = InventorySearchHelper.consumeBlockWithVariantFallback(player, blockToPlace, true, data);
                if (!hasBlock) {
                    continue; // Skip this block if player doesn't have it
                }
            }
            
            // Apply transformations
            Block transformedBlock = BlockTransformHelper.getPlacementBlock(blockToPlace, clickedFace);
            
            // Get properly rotated block state
            Vec3 hitVec = Vec3.atCenterOf(placePos);
            // The hit position is placePos itself, not a neighbour, so placement logic sees the
            // click as landing inside the target cell.
            BlockHitResult blockHitResult = new BlockHitResult(hitVec, clickedFace, placePos, false);
            ItemStack dummyStack = new ItemStack(transformedBlock);
            BlockPlaceContext placeContext = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, dummyStack, blockHitResult);
            
            BlockState smartState = transformedBlock.getStateForPlacement(placeContext);
            if (smartState == null) {
                smartState = transformedBlock.defaultBlockState();
            }
            
            BlockRotationConfig wandBlockRotationConfig = selectedWeightedBlock.getRotationConfig();
            
            // Apply rotation lock
            BlockState finalState = BlockRotationHelper.applyRotation(smartState, data.getRotationLockData(), wandBlockRotationConfig, player, clickedFace);
            
            // Special handling for Copycat slabs
            if (CopycatSlabHelper.isCopycatSlab(finalState)) {
                finalState = CopycatSlabHelper.applyCopycatSlabRotation(finalState, data.getRotationLockData(), player, clickedFace, placeContext);
            }
            
            // Determine stair link setting
            boolean wandStairLinkEnabled = BlockRotationHelper.hasActiveGlobalSettings(data.getRotationLockData())
                ? data.getRotationLockData().isStairLink()
                : (wandBlockRotationConfig != null ? wandBlockRotationConfig.isStairLink() : true);
            
            if (finalState.getBlock() instanceof StairBlock) {
                finalState = StairPlacementHelper.applyStairShape(finalState, level, placePos, wandStairLinkEnabled);
            }
            
            // Save original state before replacement
            BlockState originalState = level.getBlockState(placePos);
            
            // Save block entity data if exists (for containers)
            net.minecraft.nbt.CompoundTag originalBlockEntityData = null;
            if (level.getBlockEntity(placePos) != null) {
                originalBlockEntityData = level.getBlockEntity(placePos).saveWithoutMetadata(level.registryAccess());
            }
            
            // Try to place the block (or replace existing)
            boolean placed = false;
            if (isReplaceMode) {
                if (ReplaceSystem.replaceBlock(level, placePos, originalState, finalState, player)) {
                    placed = true;
                }
            } else {
                if (placeBlock(level, placePos, finalState, player, wandStairLinkEnabled)) {
                    placed = true;
                }
            }
            
            if (placed) {
                blocksPlaced++;
                
                // Store placement for undo (with block entity data if present)
                ItemStack usedItem = new ItemStack(finalState.getBlock());
                placements.add(new WandUndoManager.BlockPlacement(
                    placePos, originalState, finalState, usedItem, originalBlockEntityData));
                
                // Apply Copycat configuration
                com.valdetia.mechtrowel.compat.create.CopycatBlockConfig copycatConfig = selectedWeightedBlock.getCopycatConfig();
                if (copycatConfig != null && copycatConfig.isConfigured() && 
                    com.valdetia.mechtrowel.compat.create.CreateCompat.isCopycatBlock(finalState.getBlock())) {
                    
                    ItemStack materialItem = new ItemStack(copycatConfig.getMaterial().getBlock());
                    boolean hasConsumedMaterial = player.isCreative() || 
                        com.valdetia.mechtrowel.compat.create.CreateCompat.consumeMaterial(player, materialItem);
                    
                    if (hasConsumedMaterial) {
                        com.valdetia.mechtrowel.compat.create.CreateCompat.applyCopycatMaterial(
                            level, placePos, copycatConfig.getMaterial(), 
                            copycatConfig.isLit(), copycatConfig.getAxisMode(), player
                        );
                    }
                }
                
                // Apply Framed Block configuration
                com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig framedConfig = selectedWeightedBlock.getFramedConfig();
                if (framedConfig != null && framedConfig.isConfigured() &&
                    com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat.isFramedBlock(finalState.getBlock())) {
                    
                    ItemStack camoItem = new ItemStack(framedConfig.getCamo().getBlock());
                    boolean hasConsumedCamo = player.isCreative() || 
                        com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat.consumeCamo(player, camoItem);
                    
                    if (hasConsumedCamo) {
                        com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat.applyCamo(
                            level, placePos, framedConfig.getCamo(), player
                        );
                    }
                }
                
                // Update stair shapes for neighbors
                if (finalState.getBlock() instanceof StairBlock) {
                    StairPlacementHelper.postProcessStairPlacement(level, placePos, finalState, wandStairLinkEnabled);
                }
                
                // Consume the block after successful placement
                if (!player.isCreative()) {
                    // Unlike single placement, only the placed block is consumed here, with no
                    // fallback to the selected block.
                    InventorySearchHelper.consumeBlockWithVariantFallback(player, finalState.getBlock(), false, data);
                }
                
                if (isGradientMode) {
                    sendGradientMilestone(stack, data, placePos, player);
                }
            }
        }
        
        // Record placements for undo
        if (blocksPlaced > 0) {
            if (player instanceof ServerPlayer serverPlayer) {
                WandUndoManager.recordAction(serverPlayer, placements);
            }
            
            level.playSound(null, clickedPos,
                clickedState.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0f, 1.0f);
            
            if (blocksPlaced > 1) {
                player.displayClientMessage(
                    Component.translatable("message.mechtrowel.wand_blocks_placed", blocksPlaced),
                    true
                );
            }
            
            // Apply durability damage for wand placement
            applyDurabilityDamage(stack, player, MechTrowel.Config.getWandPlaceDurabilityCost());
            
            return MechTrowel.ClientConfig.isEnable3DModel() ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }
        
        // Reached when every position was skipped: the player was in the way, selection failed,
        // blocks ran out or placement was refused.
        return InteractionResult.FAIL;
    }
    
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        
        // Use cached TrowelData to avoid repeated NBT parsing
        CachedTooltipData cached = tooltipCache.get(stack);
        TrowelData data;
        
        // A cache hit within 100 ms reuses the parsed data, so changes made to the stack inside
        // that window may show in the tooltip up to 100 ms late.
        if (cached != null && cached.isValid()) {
            data = cached.data;
        } else {
            // Cache miss or expired - parse NBT and cache result
            data = TrowelData.getOrCreate(stack);
            // The entry is stored under this exact stack. The weak key lets it be dropped once the
            // stack is no longer referenced.
            tooltipCache.put(stack, new CachedTooltipData(data));
        }
        
        // Current mode
        tooltip.add(Component.translatable("tooltip.mechtrowel.mode", 
            data.getBuildingMode().getDisplayName()).withStyle(net.minecraft.ChatFormatting.GOLD));
        
        // Mode-specific info
        if (data.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
            tooltip.add(Component.translatable("tooltip.mechtrowel.quick_mode_info").withStyle(net.minecraft.ChatFormatting.GRAY));
        } else if (data.getBuildingMode() == TrowelData.BuildingMode.WAND) {
            int maxBlocks = data.getMaxWandBlocks();
            tooltip.add(Component.translatable("tooltip.mechtrowel.wand_capacity", maxBlocks).withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        }
        
        // Replace mode
        if (data.isReplaceMode() && MechTrowel.Config.isReplaceModeEnabled()) {
            tooltip.add(Component.translatable("tooltip.mechtrowel.replace_on").withStyle(net.minecraft.ChatFormatting.DARK_RED));
        }
        
        // Active palette (builder mode)
        if (data.getBuildingMode() == TrowelData.BuildingMode.BUILDER) {
            PaletteData palette = data.getActivePalette();
            if (palette != null) {
                tooltip.add(Component.translatable("tooltip.mechtrowel.active_palette", palette.getName()).withStyle(net.minecraft.ChatFormatting.GREEN));
            } else {
                tooltip.add(Component.translatable("tooltip.mechtrowel.no_palette").withStyle(net.minecraft.ChatFormatting.RED));
            }
        }
        
        // Upgrades status
        if (data.isWandEnabled() || data.isChippedConversionEnabled() || data.isReachUpgraded()) {
            tooltip.add(net.minecraft.network.chat.Component.empty());
            tooltip.add(Component.translatable("tooltip.mechtrowel.upgrades").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            
            if (data.isWandEnabled()) {
                tooltip.add(Component.literal("\u2713 ").withStyle(net.minecraft.ChatFormatting.GREEN)
                    .append(Component.translatable("tooltip.mechtrowel.wand_enabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                
                if (data.isCapacityUpgraded()) {
                    if (data.isCapacityActive()) {
                        tooltip.add(Component.literal("\u2713 ").withStyle(net.minecraft.ChatFormatting.GREEN)
                            .append(Component.translatable("tooltip.mechtrowel.capacity_enabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                    } else {
                        tooltip.add(Component.literal("\u2717 ").withStyle(net.minecraft.ChatFormatting.RED)
                            .append(Component.translatable("tooltip.mechtrowel.capacity_disabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                    }
                }
            }
            
            if (data.isChippedConversionEnabled()) {
                if (data.isChippedConversionActive()) {
                    tooltip.add(Component.literal("\u2713 ").withStyle(net.minecraft.ChatFormatting.GREEN)
                        .append(Component.translatable("tooltip.mechtrowel.variant_enabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                } else {
                    tooltip.add(Component.literal("\u2717 ").withStyle(net.minecraft.ChatFormatting.RED)
                        .append(Component.translatable("tooltip.mechtrowel.variant_disabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                }
            }
            
            if (data.isReachUpgraded()) {
                if (data.isReachActive()) {
                    tooltip.add(Component.literal("\u2713 ").withStyle(net.minecraft.ChatFormatting.GREEN)
                        .append(Component.translatable("tooltip.mechtrowel.reach_enabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                } else {
                    tooltip.add(Component.literal("\u2717 ").withStyle(net.minecraft.ChatFormatting.RED)
                        .append(Component.translatable("tooltip.mechtrowel.reach_disabled").withStyle(net.minecraft.ChatFormatting.GRAY)));
                }
            }
        }
        
        // Controls (with dynamic key names on client)
        tooltip.add(net.minecraft.network.chat.Component.empty());
        
        // Get dynamic key names if on client side
        if (context.level() != null && context.level().isClientSide()) {
            String toggleKey = getKeybindName(KeyBindings.TOGGLE_BUILD_MODE.get());
            String guiKey = getKeybindName(KeyBindings.OPEN_PALETTE_GUI.get());
            String replaceKey = getKeybindName(KeyBindings.TOGGLE_REPLACE.get());
            String chippedKey = getKeybindName(KeyBindings.TOGGLE_CHIPPED.get());
            
            tooltip.add(Component.translatable("tooltip.mechtrowel.toggle_mode_dynamic", toggleKey)
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.mechtrowel.open_gui_dynamic", guiKey)
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            
            if (MechTrowel.Config.isReplaceModeEnabled()) {
                tooltip.add(Component.translatable("tooltip.mechtrowel.toggle_replace_dynamic", replaceKey)
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
            if (data.isChippedConversionEnabled()) {
                tooltip.add(Component.translatable("tooltip.mechtrowel.toggle_variant_dynamic", chippedKey)
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
            
            // Show palette cycling hint for builder and wand modes (not in gradient mode)
            if ((data.getBuildingMode() == TrowelData.BuildingMode.BUILDER || 
                 data.getBuildingMode() == TrowelData.BuildingMode.WAND) && 
                !data.isGradientEnabled()) {
                String radialKey = KeyBindings.OPEN_RADIAL_MENU.get().getTranslatedKeyMessage().getString();
                tooltip.add(net.minecraft.network.chat.Component.literal("[Hold " + radialKey + "] Quick palette menu")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
        } else {
            // Fallback to generic text without a client level
            tooltip.add(Component.translatable("tooltip.mechtrowel.toggle_mode")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.mechtrowel.open_gui")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            
            if (MechTrowel.Config.isReplaceModeEnabled()) {
                tooltip.add(Component.translatable("tooltip.mechtrowel.toggle_replace")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
            if (data.isChippedConversionEnabled()) {
                tooltip.add(Component.translatable("tooltip.mechtrowel.toggle_chipped")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
        }
        
        // Show durability in vanilla style (Advanced tooltips mode)
        if (flag.isAdvanced()) {
            int maxDurability = MechTrowel.Config.getTrowelDurability();
            if (maxDurability > 0) {
                // Example: max 250 with 40 damage shows 210 / 250.
                int remaining = maxDurability - data.getDamage();
                tooltip.add(Component.translatable("item.durability", remaining, maxDurability)
                    .withStyle(net.minecraft.ChatFormatting.WHITE));
            }
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    private static String getKeybindName(KeyMapping keyMapping) {
        // Key names are upper-cased for the tooltip.
        return keyMapping.getTranslatedKeyMessage().getString().toUpperCase();
    }
    
    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.mechtrowel.palette");
    }
    
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int windowId, Inventory playerInventory, Player player) {
        // Only the main hand is checked; with no trowel there, no menu is created.
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return new PaletteMenu(windowId, playerInventory, stack);
        }
        return null;
    }
    
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(TrowelClientExtensions.INSTANCE);
    }
}
