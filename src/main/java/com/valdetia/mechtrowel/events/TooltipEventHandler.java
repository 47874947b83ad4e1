package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Client-side event handler that shows configuration details in palette slot tooltips.
 * When hovering over a block in an open palette screen, shows the
 * material and orientation settings configured for that block.
 */
@OnlyIn(Dist.CLIENT)
public class TooltipEventHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Minecraft mc = Minecraft.getInstance();

        // Only process if a MechTrowel PaletteScreen is open
        if (!(mc.screen instanceof PaletteScreen screen)) {
            // The tooltip event fires for every item. Lines are added only while the palette
            // screen is open.
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return;
        }

        // Copycat and Framed blocks get extra material/camo lines
        boolean isCopycat = CreateCompat.isCopycatBlock(blockItem.getBlock());
        // These flags come from the event's stack, while the palette entry is found from the mouse
        // position below.
        boolean isFramed = FramedBlocksCompat.isFramedBlock(blockItem.getBlock());

        // Get the palette menu from the screen
        if (!(screen.getMenu() instanceof PaletteMenu menu)) {
            return;
        }

        // Find which slot is being hovered using mouse position
        int hoveredSlot = findHoveredPaletteSlot(screen, mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        if (hoveredSlot == -1) {
            // -1 means the mouse is not over a palette slot, for example over the player inventory
            // in the same screen. Those tooltips stay unchanged.
            return;
        }

        // The hovered slot must contain a block item
        ItemStack hoveredStack = menu.paletteContainer.getItem(hoveredSlot);
        if (hoveredStack.isEmpty() || !(hoveredStack.getItem() instanceof BlockItem)) {
            return;
        }

        // Get palette data from menu
        TrowelData trowelData = menu.getTrowelData();
        PaletteData currentPalette = trowelData.getActivePalette();
        if (currentPalette == null) {
            return;
        }

        // Find the WeightedBlock by slotPosition
        PaletteData.WeightedBlock paletteBlock = null;
        // The first entry whose slot position matches wins. Slots with no entry get no extra
        // lines.
        for (PaletteData.WeightedBlock block : currentPalette.getBlocks()) {
            if (block.getSlotPosition() == hoveredSlot) {
                paletteBlock = block;
                break;
            }
        }

        if (paletteBlock == null) {
            return;
        }

        // Build the tooltip additions
        List<Component> tooltip = event.getToolTip();
        List<Component> customLines = new ArrayList<>();

        // Copycat is checked first, so a block that is both copycat and framed shows only the
        // material lines.
        if (isCopycat && paletteBlock.getCopycatConfig() != null && paletteBlock.getCopycatConfig().isConfigured()) {
            // Copycat material config
            CopycatBlockConfig config = paletteBlock.getCopycatConfig();

            customLines.add(Component.literal("Material: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(config.getMaterial().getBlock().getName().getString())
                            .withStyle(ChatFormatting.GREEN)));

            if (config.isLit()) {
                customLines.add(Component.literal("  Lit")
                        .withStyle(ChatFormatting.YELLOW));
            }

            if (config.getAxisMode() != CopycatBlockConfig.AxisMode.OFF) {
                customLines.add(Component.literal("  Axis: " + config.getAxisMode().getDisplayName())
                        .withStyle(ChatFormatting.AQUA));
            }
        } else if (isFramed && paletteBlock.getFramedConfig() != null && paletteBlock.getFramedConfig().isConfigured()) {
            // Framed block camouflage config
            FramedBlockConfig config = paletteBlock.getFramedConfig();

            customLines.add(Component.literal("Camo: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(config.getCamo().getBlock().getName().getString())
                            .withStyle(ChatFormatting.GREEN)));
        }

        // Show orientation/rotation config for any block
        if (paletteBlock.hasRotationConfig()) {
            BlockRotationConfig rotConfig = paletteBlock.getRotationConfig();
            customLines.add(Component.literal("Rotation: ")
                    .withStyle(ChatFormatting.GRAY));

            // Show locked direction
            Direction lockedDir = rotConfig.getLockedHorizontalDirection();
            // A horizontal lock takes precedence; only one locked direction is ever shown.
            if (lockedDir == null) {
                lockedDir = rotConfig.getLockedVerticalDirection();
            }
            if (lockedDir != null) {
                customLines.add(Component.literal("  Direction: " + formatDirection(lockedDir))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }

            // Show mode settings (only if not AUTO)
            if (rotConfig.getStairMode() != RotationLockData.StairMode.AUTO) {
                customLines.add(Component.literal("  Stairs: " + rotConfig.getStairMode().getName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            if (rotConfig.getSlabMode() != RotationLockData.SlabMode.AUTO) {
                customLines.add(Component.literal("  Slabs: " + rotConfig.getSlabMode().getName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            if (rotConfig.getOpenMode() != RotationLockData.OpenMode.AUTO) {
                customLines.add(Component.literal("  Open: " + rotConfig.getOpenMode().getName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            // Stair link is listed only when it is off. Modes left on AUTO are likewise omitted.
            if (!rotConfig.isStairLink()) {
                customLines.add(Component.literal("  Stair Link: Off")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }

        // If nothing was added but block is Copycat/Framed, show "no config" indicator
        if ((isCopycat || isFramed) && customLines.isEmpty()) {
            customLines.add(Component.literal("Left-click to configure")
                    .withStyle(ChatFormatting.GRAY));
        }

        // Add the custom lines to the tooltip (after the first line which is the item name)
        if (!tooltip.isEmpty() && !customLines.isEmpty()) {
            // Add a trailing separator after our custom info for copycat blocks
            if (isCopycat) {
                // This is appended after the last custom line, so the blank line separates them
                // from the rest of the tooltip.
                customLines.add(Component.empty());
            }
            // Insert after item name
            int insertIndex = 1;
            for (Component line : customLines) {
                // Index 0 is the item name. The tooltip is non-empty here, so inserting at 1 is
                // valid, and incrementing keeps the lines in order.
                tooltip.add(insertIndex++, line);
            }
        }
    }

    /**
     * Finds which palette slot the mouse is hovering over based on mouse coordinates,
     * calculating the slot position from the palette grid layout.
     */
    private static int findHoveredPaletteSlot(PaletteScreen screen, double screenMouseX, double screenMouseY) {
        // Convert screen coordinates to GUI-scaled coordinates
        int mouseX = (int) (screenMouseX * screen.getMinecraft().getWindow().getGuiScaledWidth()
                / screen.getMinecraft().getWindow().getScreenWidth());
        // Raw window pixels are converted to GUI units and truncated. For example, with a window
        // 1920 wide, a scaled width of 480 and mouse x 800, the result is 200.
        int mouseY = (int) (screenMouseY * screen.getMinecraft().getWindow().getGuiScaledHeight()
                / screen.getMinecraft().getWindow().getScreenHeight());

        final int SLOT_SIZE = 18;
        final int LOCK_WIDTH = 5;
        final int UNIT_GAP = 6;
        // Vertical distance between palette rows
        final int VERTICAL_SPACING = 34;

        // Calculate starting X position of the centered grid
        final int TOTAL_COLUMNS = PaletteMenu.PALETTE_COLUMNS;
        final int UNIT_WIDTH = SLOT_SIZE + LOCK_WIDTH;  // 23
        final int TOTAL_WIDTH = (UNIT_WIDTH * TOTAL_COLUMNS) + (UNIT_GAP * 6);
        int startX = screen.getLeftPos() + ((screen.getImageWidth() - TOTAL_WIDTH) / 2);

        int gridY = screen.getCalculatedGridY();
        int scrollOffset = screen.getScrollOffset();
        int visibleRows = screen.getVisibleRows();

        // Rows are counted on screen and offset by the scroll. With scrollOffset 2, screen row 0
        // is palette row 2, drawn at gridY.
        for (int row = 0; row < visibleRows; row++) {
            int actualRow = row + scrollOffset;
            // The last palette row may be partial. Both checks stop before indexes past the end.
            if (actualRow >= ((PaletteMenu) screen.getMenu()).paletteRows) {
                break;
            }
            for (int col = 0; col < TOTAL_COLUMNS; col++) {
                int slotIndex = actualRow * TOTAL_COLUMNS + col;
                if (slotIndex >= ((PaletteMenu) screen.getMenu()).paletteSlots) {
                    break;
                }

                // Calculate slot X position including unit gaps
                int slotX = startX + col * (UNIT_WIDTH + UNIT_GAP);
                // Calculate slot Y position with VERTICAL_SPACING between rows
                int slotY = gridY + row * VERTICAL_SPACING;

                // Check if mouse is over this slot
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                        && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    // Only the 18x18 slot square is hit-tested. The lock strip and the gaps
                    // between units return -1.
                    return slotIndex;
                }
            }
        }

        return -1;
    }

    private static String formatDirection(Direction dir) {
        // All six Direction constants are covered, so the switch needs no default.
        return switch (dir) {
            case NORTH -> "North";
            case SOUTH -> "South";
            case EAST -> "East";
            case WEST -> "West";
            case UP -> "Up";
            case DOWN -> "Down";
        };
    }
}
