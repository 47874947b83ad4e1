package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.RotationLockData;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Static helpers that reshape a block state about to be placed, according to direction locks and
 * stair, slab and open modes. The input state is never changed in place; each method returns the
 * resulting state.
 */
public class BlockRotationHelper {

    // Combines global rotation settings with a per-block rotation config
    public static BlockState applyRotation(BlockState state, RotationLockData globalRotation, BlockRotationConfig blockRotation, Player player, Direction clickedFace) {
        // Global direction locks take priority over block-specific ones
        boolean globalHasDirectionLocks = hasActiveGlobalDirectionLocks(globalRotation);

        // Only one lock is used: the first face in getLockedFaces' iteration order, so with
        // several locked faces the result follows that collection's ordering. Null means unlocked.
        // Any global lock replaces the block's locks entirely, even when the block config has its
        // own. globalRotation must be non-null; blockRotation may be null.
        Direction lockedDirection = null;
        if (globalHasDirectionLocks) {
            for (Direction dir : globalRotation.getLockedFaces()) {
                lockedDirection = dir;
                break; // Take the first locked direction
            }
        } else if (blockRotation != null && !blockRotation.getLockedFaces().isEmpty()) {
            for (Direction dir : blockRotation.getLockedFaces()) {
                lockedDirection = dir;
                break; // Take the first locked direction
            }
        }

        // Get effective settings for stairs/slabs/open
        RotationLockData.StairMode stairMode = RotationLockData.StairMode.AUTO;
        RotationLockData.SlabMode slabMode = RotationLockData.SlabMode.AUTO;
        RotationLockData.OpenMode openMode = RotationLockData.OpenMode.AUTO;

        // Stairs: block-specific takes priority
        if (blockRotation != null && blockRotation.getStairMode() != RotationLockData.StairMode.AUTO) {
            stairMode = blockRotation.getStairMode();
        } else if (globalRotation.getStairMode() != RotationLockData.StairMode.AUTO) {
            stairMode = globalRotation.getStairMode();
        }

        // Slabs: block-specific takes priority
        if (blockRotation != null && blockRotation.getSlabMode() != RotationLockData.SlabMode.AUTO) {
            slabMode = blockRotation.getSlabMode();
        } else if (globalRotation.getSlabMode() != RotationLockData.SlabMode.AUTO) {
            slabMode = globalRotation.getSlabMode();
        }

        // Open: block-specific takes priority
        if (blockRotation != null && blockRotation.getOpenMode() != RotationLockData.OpenMode.AUTO) {
            openMode = blockRotation.getOpenMode();
        } else if (globalRotation.getOpenMode() != RotationLockData.OpenMode.AUTO) {
            openMode = globalRotation.getOpenMode();
        }

        // Apply all rotations in a single pass
        return applyRotationCombined(state, lockedDirection, stairMode, slabMode, openMode, player, clickedFace);
    }

    /**
     * data must be non-null. Only locked faces count here, not modes, and this is what decides
     * whether global locks replace per-block locks in applyRotation.
     */
    public static boolean hasActiveGlobalDirectionLocks(RotationLockData data) {
        // Check if any direction locks are active
        return !data.getLockedFaces().isEmpty();
    }

    /**
     * True when any of the four global settings differs from its default: a locked face, or a
     * non-AUTO stair, slab or open mode.
     */
    public static boolean hasActiveGlobalSettings(RotationLockData data) {
        // Check if any global settings are not default
        return !data.getLockedFaces().isEmpty() ||
               data.getStairMode() != RotationLockData.StairMode.AUTO ||
               data.getSlabMode() != RotationLockData.SlabMode.AUTO ||
               data.getOpenMode() != RotationLockData.OpenMode.AUTO;
    }


    /**
     * Steps run in a fixed order: FACING, the generic HORIZONTAL_FACING, the per-type helpers,
     * AXIS, then OPEN. Stairs and fence gates are kept out of the generic horizontal step because
     * their helpers set facing themselves. setValue returns a new state, so each result must be
     * reassigned to state.
     */
    private static BlockState applyRotationCombined(BlockState state, Direction lockedDirection,
                                          RotationLockData.StairMode stairMode, RotationLockData.SlabMode slabMode,
                                          RotationLockData.OpenMode openMode, Player player, Direction clickedFace) {
        Block block = state.getBlock();

        // First apply FACING property for six-way directional blocks (pistons, droppers, etc.)
        if (state.hasProperty(BlockStateProperties.FACING)) {
            // A lock is applied as-is, including UP or DOWN, since FACING takes all six
            // directions. Without a lock the block points out of the clicked face; clicking the
            // top of a block gives UP. clickedFace must be non-null when unlocked.
            if (lockedDirection != null) {
                // Apply locked direction for blocks that use FACING (including directional blocks 6-way)
                state = state.setValue(BlockStateProperties.FACING, lockedDirection);
            } else {
                // No lock: face the clicked side
                state = state.setValue(BlockStateProperties.FACING, clickedFace);
            }
        }

        // Apply HORIZONTAL_FACING property for general blocks - excludes fence gates and stairs which have their own logic
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && !(block instanceof StairBlock) && !(block instanceof FenceGateBlock)) {
            // HORIZONTAL_FACING cannot hold UP or DOWN, and setValue throws for a value the
            // property does not allow, so a vertical lock falls through to the player-based
            // branch. The fallback turns the block's front toward the player: a player looking
            // north gets SOUTH.
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                // Player locked to horizontal direction - use it
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
            } else {
                // Use normal player-based rotation
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection().getOpposite());
            }
        }

        // Apply fence gate rotation
        if (block instanceof FenceGateBlock) {
            state = applyFenceGateRotationCombined(state, lockedDirection, openMode, player);
        }

        // Apply stair rotation
        if (block instanceof StairBlock && state.hasProperty(BlockStateProperties.HALF)) {
            state = applyStairRotationCombined(state, lockedDirection, stairMode, player, clickedFace);
        }

        // Apply slab rotation (exclude copycat slabs - they should behave like full blocks)
        if (block instanceof SlabBlock && state.hasProperty(BlockStateProperties.SLAB_TYPE) && !CopycatSlabHelper.isCopycatSlab(state)) {
            state = applySlabRotationCombined(state, slabMode, player, clickedFace);
        }

        // Apply axis rotation
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            // The axis keeps only the lock's orientation, so UP and DOWN both give Y, and EAST or
            // WEST give X. Unlocked, clicking a top or bottom face gives Y and a north or south
            // face gives Z.
            if (lockedDirection != null) {
                // Player locked to specific direction - use its axis
                state = state.setValue(BlockStateProperties.AXIS, lockedDirection.getAxis());
            } else {
                // Use clicked face to determine axis
                state = state.setValue(BlockStateProperties.AXIS, clickedFace.getAxis());
            }
        }

        // Apply open rotation (for blocks like doors, trapdoors) - but NOT for fence gates which handle their own logic
        if (state.hasProperty(BlockStateProperties.OPEN) && !(block instanceof FenceGateBlock)) {
            // AUTO counts as closed. The switch has no default, so any new OpenMode constant needs
            // its own case here to compile.
            boolean shouldBeOpen = switch (openMode) {
                case OPEN -> true;
                case CLOSED, AUTO -> false;
            };
            state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);
        }

        return state;
    }

    private static BlockState applyStairRotationCombined(BlockState state, Direction lockedDirection, RotationLockData.StairMode stairMode, Player player, Direction clickedFace) {
        // Apply half rotation
        Half half = switch (stairMode) {
            case TOP -> Half.TOP;
            case BOTTOM -> Half.BOTTOM;
            // Clicking a block's underside yields TOP and clicking its top yields BOTTOM. On a
            // side face the pitch decides: above 0 (looking down) gives TOP, while exactly level
            // or looking up gives BOTTOM.
            case AUTO -> {
                if (clickedFace == Direction.DOWN) {
                    yield Half.TOP;
                } else if (clickedFace == Direction.UP) {
                    yield Half.BOTTOM;
                } else {
                    yield player.getXRot() > 0.0F ? Half.TOP : Half.BOTTOM;
                }
            }
        };
        state = state.setValue(BlockStateProperties.HALF, half);

        // Set horizontal facing based on locked direction or player direction
        if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
            // Unlike the general horizontal step, the stair takes the player's own direction, not
            // its opposite, and uses a horizontal lock unflipped. Example: a player looking east
            // gives FACING=EAST.
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
        } else {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection());
        }

        return state;
    }

    /**
     * Every call sets SLAB_TYPE, so an incoming DOUBLE slab comes out as TOP or BOTTOM. AUTO
     * derives the half from the click rather than keeping the incoming type.
     */
    private static BlockState applySlabRotationCombined(BlockState state, RotationLockData.SlabMode slabMode, Player player, Direction clickedFace) {
        SlabType type = switch (slabMode) {
            case TOP -> SlabType.TOP;
            case BOTTOM -> SlabType.BOTTOM;
            // Same rule as the stair half, with SlabType in place of Half.
            case AUTO -> {
                if (clickedFace == Direction.DOWN) {
                    yield SlabType.TOP;
                } else if (clickedFace == Direction.UP) {
                    yield SlabType.BOTTOM;
                } else {
                    yield player.getXRot() > 0.0F ? SlabType.TOP : SlabType.BOTTOM;
                }
            }
        };
        return state.setValue(BlockStateProperties.SLAB_TYPE, type);
    }

    /**
     * The unlocked gate takes the player's own direction, not its opposite as in
     * applyFenceGateRotation, and IN_WALL keeps whatever value came in. OPEN is set without a
     * hasProperty check, relying on fence gates carrying it.
     */
    private static BlockState applyFenceGateRotationCombined(BlockState state, Direction lockedDirection, RotationLockData.OpenMode openMode, Player player) {
        // Set horizontal facing based on locked direction or player direction
        if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
        } else {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection());
        }

        // Apply open state based on open mode
        boolean shouldBeOpen = switch (openMode) {
            case OPEN -> true;
            case CLOSED, AUTO -> false;
        };
        state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);

        return state;
    }


    // Apply rotation based on block-specific configuration
    private static BlockState applyBlockRotation(BlockState state, BlockRotationConfig blockConfig, Player player, Direction clickedFace) {
        Block block = state.getBlock();

        // If block has a locked direction, use it; otherwise use default behavior
        Direction lockedDirection = null;
        for (Direction dir : blockConfig.getLockedFaces()) {
            lockedDirection = dir;
            break; // Take the first locked direction
        }

        // First apply FACING property for six-way directional blocks (pistons, droppers, etc.)
        if (state.hasProperty(BlockStateProperties.FACING)) {
            if (lockedDirection != null) {
                // Apply locked direction for blocks that use FACING (including directional blocks 6-way)
                state = state.setValue(BlockStateProperties.FACING, lockedDirection);
            } else {
                // No lock: face the clicked side
                state = state.setValue(BlockStateProperties.FACING, clickedFace);
            }
        }

        // Apply HORIZONTAL_FACING property for general blocks - excludes fence gates and stairs which have their own logic
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && !(block instanceof StairBlock) && !(block instanceof FenceGateBlock)) {
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                // Player locked to horizontal direction - use it
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
            } else {
                // Use normal player-based rotation
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection().getOpposite());
            }
        }

        // Apply fence gate rotation
        if (block instanceof FenceGateBlock) {
            state = applyFenceGateRotationFromConfig(state, blockConfig, player, lockedDirection);
        }

        // Apply stair rotation
        if (block instanceof StairBlock && state.hasProperty(BlockStateProperties.HALF)) {
            state = applyStairRotationFromConfig(state, blockConfig, player, clickedFace, lockedDirection);
        }

        // Apply slab rotation (exclude copycat slabs - they should behave like full blocks)
        if (block instanceof SlabBlock && state.hasProperty(BlockStateProperties.SLAB_TYPE) && !CopycatSlabHelper.isCopycatSlab(state)) {
            state = applySlabRotationFromConfig(state, blockConfig, player, clickedFace);
        }

        // Apply axis rotation
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            if (lockedDirection != null) {
                // Player locked to specific direction - use its axis
                state = state.setValue(BlockStateProperties.AXIS, lockedDirection.getAxis());
            } else {
                state = state.setValue(BlockStateProperties.AXIS, clickedFace.getAxis());
            }
        }

        // Apply open rotation (for blocks like doors, trapdoors) - but NOT for fence gates which handle their own logic
        if (state.hasProperty(BlockStateProperties.OPEN) && !(block instanceof FenceGateBlock)) {
            boolean shouldBeOpen = switch (blockConfig.getOpenMode()) {
                case OPEN -> true;
                case CLOSED, AUTO -> false;
            };
            state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);
        }

        return state;
    }

    private static BlockState applyStairRotationFromConfig(BlockState state, BlockRotationConfig blockConfig, Player player, Direction clickedFace, Direction lockedDirection) {
        // Apply half rotation
        Half half = switch (blockConfig.getStairMode()) {
            case TOP -> Half.TOP;
            case BOTTOM -> Half.BOTTOM;
            case AUTO -> {
                if (clickedFace == Direction.DOWN) {
                    yield Half.TOP;
                } else if (clickedFace == Direction.UP) {
                    yield Half.BOTTOM;
                } else {
                    yield player.getXRot() > 0.0F ? Half.TOP : Half.BOTTOM;
                }
            }
        };
        state = state.setValue(BlockStateProperties.HALF, half);

        // Apply horizontal facing
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection.getOpposite());
            } else {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection());
            }
        }

        return state;
    }

    private static BlockState applySlabRotationFromConfig(BlockState state, BlockRotationConfig blockConfig, Player player, Direction clickedFace) {
        // Don't modify double slabs (they should always be top and bottom halves combined)
        if (state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            return state; // Return unchanged
        }

        SlabType type;
        switch (blockConfig.getSlabMode()) {
            case TOP -> type = SlabType.TOP;
            case BOTTOM -> type = SlabType.BOTTOM;
            default -> {
                // Don't modify the state, just return it unchanged
                return state;
            }
        }
        return state.setValue(BlockStateProperties.SLAB_TYPE, type);
    }

    private static BlockState applyFenceGateRotationFromConfig(BlockState state, BlockRotationConfig blockConfig, Player player, Direction lockedDirection) {
        // Apply horizontal facing
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
            } else {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection().getOpposite());
            }
        }

        // Apply open state
        if (state.hasProperty(BlockStateProperties.OPEN)) {
            boolean shouldBeOpen = switch (blockConfig.getOpenMode()) {
                case OPEN -> true;
                case CLOSED, AUTO -> false;
            };
            state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);
        }

        // Ensure gates come out standalone by default
        if (state.hasProperty(BlockStateProperties.IN_WALL)) {
            state = state.setValue(BlockStateProperties.IN_WALL, false);
        }

        return state;
    }

    // Rotation application methods
    public static BlockState applyRotation(BlockState state, RotationLockData rotationData, Player player, Direction clickedFace) {
        Block block = state.getBlock();

        // If player has locked a direction, use it; otherwise use default behavior
        Direction lockedDirection = null;
        // The first face in iteration order wins; an empty set leaves the block unlocked.
        for (Direction dir : rotationData.getLockedFaces()) {
            lockedDirection = dir;
            break; // Take the first locked direction
        }

        // First apply FACING property for six-way directional blocks (pistons, droppers, etc.)
        if (state.hasProperty(BlockStateProperties.FACING)) {
            if (lockedDirection != null) {
                // Apply locked direction for blocks that use FACING (including directional blocks 6-way)
                state = state.setValue(BlockStateProperties.FACING, lockedDirection);
            } else {
                // No lock: face the clicked side
                state = state.setValue(BlockStateProperties.FACING, clickedFace);
            }
        }

        // Apply HORIZONTAL_FACING property for general blocks - excludes fence gates and stairs which have their own logic
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && !(block instanceof StairBlock) && !(block instanceof FenceGateBlock)) {
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                // Player locked to horizontal direction - use it
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
            } else {
                // Use normal player-based rotation
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection().getOpposite());
            }
        }

        // Apply fence gate rotation
        if (block instanceof FenceGateBlock) {
            state = applyFenceGateRotation(state, rotationData, player, lockedDirection);
        }

        // Apply stair rotation
        if (block instanceof StairBlock && state.hasProperty(BlockStateProperties.HALF)) {
            state = applyStairRotation(state, rotationData, player, clickedFace, lockedDirection);
        }

        // Apply slab rotation (exclude copycat slabs - they should behave like full blocks)
        if (block instanceof SlabBlock && state.hasProperty(BlockStateProperties.SLAB_TYPE) && !CopycatSlabHelper.isCopycatSlab(state)) {
            state = applySlabRotation(state, rotationData, player, clickedFace);
        }

        // Apply axis rotation
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            if (lockedDirection != null) {
                // Player locked to specific direction - use its axis
                state = state.setValue(BlockStateProperties.AXIS, lockedDirection.getAxis());
            } else {
                state = state.setValue(BlockStateProperties.AXIS, clickedFace.getAxis());
            }
        }

        // Apply open rotation (for blocks like doors, trapdoors) - but NOT for fence gates which handle their own logic
        if (state.hasProperty(BlockStateProperties.OPEN) && !(block instanceof FenceGateBlock)) {
            boolean shouldBeOpen = switch (rotationData.getOpenMode()) {
                case OPEN -> true;
                case CLOSED, AUTO -> false;
            };
            state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);
        }

        return state;
    }

    private static BlockState applyStairRotation(BlockState state, RotationLockData rotationData, Player player, Direction clickedFace, Direction lockedDirection) {
        // Apply half rotation
        Half half = switch (rotationData.getStairMode()) {
            case TOP -> Half.TOP;
            case BOTTOM -> Half.BOTTOM;
            case AUTO -> {
                if (clickedFace == Direction.DOWN) {
                    yield Half.TOP;
                } else if (clickedFace == Direction.UP) {
                    yield Half.BOTTOM;
                } else {
                    yield player.getXRot() > 0.0F ? Half.TOP : Half.BOTTOM;
                }
            }
        };
        state = state.setValue(BlockStateProperties.HALF, half);

        // Apply horizontal facing
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                // In this overload a horizontal lock is flipped before use, but the unlocked case
                // keeps the player's direction unflipped. Example: a NORTH lock gives
                // FACING=SOUTH, while no lock and a player looking north gives NORTH.
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection.getOpposite());
            } else {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection());
            }
        }

        return state;
    }

    private static BlockState applySlabRotation(BlockState state, RotationLockData rotationData, Player player, Direction clickedFace) {
        // Don't modify double slabs (they should always be top and bottom halves combined)
        if (state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            return state; // Return unchanged
        }

        SlabType type;
        // Only TOP or BOTTOM overrides the type. AUTO returns the state untouched, so the half
        // already in the incoming state is kept.
        switch (rotationData.getSlabMode()) {
            case TOP -> type = SlabType.TOP;
            case BOTTOM -> type = SlabType.BOTTOM;
            default -> {
                // Don't modify the state, just return it unchanged
                return state;
            }
        }
        return state.setValue(BlockStateProperties.SLAB_TYPE, type);
    }

    /**
     * The unlocked gate faces the opposite of the player's direction. A vertical lock is ignored,
     * as in the other horizontal steps.
     */
    private static BlockState applyFenceGateRotation(BlockState state, RotationLockData rotationData, Player player, Direction lockedDirection) {
        // Apply horizontal facing
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            if (lockedDirection != null && lockedDirection.getAxis() != Direction.Axis.Y) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, lockedDirection);
            } else {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection().getOpposite());
            }
        }

        // Apply open state
        if (state.hasProperty(BlockStateProperties.OPEN)) {
            boolean shouldBeOpen = switch (rotationData.getOpenMode()) {
                case OPEN -> true;
                case CLOSED, AUTO -> false;
            };
            state = state.setValue(BlockStateProperties.OPEN, shouldBeOpen);
        }

        // Ensure gates come out standalone by default
        if (state.hasProperty(BlockStateProperties.IN_WALL)) {
            state = state.setValue(BlockStateProperties.IN_WALL, false);
        }

        return state;
    }
}
