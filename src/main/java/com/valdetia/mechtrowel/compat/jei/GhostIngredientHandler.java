package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.gui.PaletteScreen;
import com.valdetia.mechtrowel.gui.widget.GhostSlot;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ghost Ingredient Handler for MechTrowel palette.
 * Allows dragging items from JEI onto the palette slots and UI.
 * 
 * Supports:
 * - Palette ghost slots
 * - Icon slot (when in rename mode)
 * - Copycat material slot (when configuring copycats)
 * - Framed camo slot (when configuring framed blocks)
 */
public class GhostIngredientHandler {

    public GhostIngredientHandler() {
    }

    /**
     * Only BlockItem stacks produce targets. Any other ingredient gets an empty list, so JEI shows
     * no drop zones. doStart does not change the result.
     */
    public List<Object> getTargets(PaletteScreen gui, Object ingredient, boolean doStart) {
        List<Object> targets = new ArrayList<>();

        // Handle ItemStacks
        if (ingredient instanceof ItemStack itemStack) {
            if (itemStack.getItem() instanceof BlockItem) {
                // Target the palette slots
                PaletteMenu menu = (PaletteMenu) gui.getMenu();
                // i is the index into menu.slots. It is sent to the server as slotIndex, so it
                // must stay the menu-wide index, not a position among ghost slots.
                for (int i = 0; i < menu.slots.size(); i++) {
                    Slot slot = menu.slots.get(i);
                    if (slot instanceof GhostSlot) {
                        GhostIngredientTarget target = new GhostIngredientTarget(
                            gui, 
                            (GhostSlot) slot, 
                            i,
                            TargetType.PALETTE_SLOT
                        );
                        targets.add(target);
                    }
                }

                // Target the icon slot (when in rename mode)
                if (gui.isRenaming()) {
                    IconSlotTarget iconTarget = new IconSlotTarget(gui);
                    targets.add(iconTarget);
                }

                // Target the copycat material slot (when configuring copycat)
                if (gui.isConfiguringCopycat()) {
                    CopycatMaterialTarget materialTarget = new CopycatMaterialTarget(gui);
                    targets.add(materialTarget);
                }

                // Target the framed camo slot (when configuring framed blocks)
                if (gui.isConfiguringFramed()) {
                    FramedCamoTarget camoTarget = new FramedCamoTarget(gui);
                    targets.add(camoTarget);
                }
            }
        }

        return targets;
    }

    /**
     * Targets hold no state to release, so there is nothing to clean up.
     */
    public void onComplete() {
        // Called when drag is complete
    }

    /**
     * Types of drag targets
     */
    public enum TargetType {
        PALETTE_SLOT,      // One of the palette slots
        ICON_SLOT,         // Icon slot when renaming
        COPYCAT_MATERIAL   // Material slot when configuring copycat
    }

    /**
     * Target for dragging items onto palette slots.
     */
    public static class GhostIngredientTarget {
        private final PaletteScreen screen;
        private final GhostSlot slot;
        private final int slotIndex;
        private final TargetType type;

        public GhostIngredientTarget(PaletteScreen screen, GhostSlot slot, int slotIndex, TargetType type) {
            this.screen = screen;
            this.slot = slot;
            this.slotIndex = slotIndex;
            this.type = type;
        }

        /**
         * Screen-space area: the GUI origin plus the slot's offset within the menu, sized to the
         * 16x16 item area.
         */
        public Rect2i getArea() {
            int x = screen.getGuiLeft() + slot.x;
            int y = screen.getGuiTop() + slot.y;
            return new Rect2i(x, y, 16, 16); // Standard slot size is 16x16
        }

        public void accept(Object ingredient) {
            if (ingredient instanceof ItemStack itemStack) {
                // accept is rechecked independently of getTargets, because JEI passes the
                // ingredient again on drop.
                if (!(itemStack.getItem() instanceof BlockItem)) {
                    return;
                }

                // Create ghost item (single item for palette slots)
                ItemStack ghostStack = itemStack.copy();
                ghostStack.setCount(1);
                
                // Set the slot visually
                slot.set(ghostStack);

                // Send packet to server to update ghost slot
                CompoundTag data = new CompoundTag();
                // The slot index travels both inside the tag and as the packet argument.
                data.putInt("slotIndex", slotIndex);
                // Only the item's registry key is sent, such as "minecraft:stone". Components on
                // the dragged stack are not transmitted.
                data.putString("blockId", BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString());

                PacketDistributor.sendToServer(new TrowelPacket(
                    TrowelPacket.Action.UPDATE_GHOST_SLOT,
                    slotIndex,
                    data
                ));

                MechTrowel.LOGGER.debug("Accepted JEI ghost ingredient: {} in slot {}", 
                    itemStack.getItem(), slotIndex);
            }
        }
    }

    /**
     * Target for dragging items onto the icon slot.
     */
    public static class IconSlotTarget {
        private final PaletteScreen screen;

        public IconSlotTarget(PaletteScreen screen) {
            this.screen = screen;
        }

        public Rect2i getArea() {
            // Get the icon slot position relative to the rename box
            EditBox renameBox = screen.getRenameBox();
            // Without a rename box, a zero-size area is returned, which no drop can hit.
            if (renameBox == null) return new Rect2i(0, 0, 0, 0);
            
            // Slot is centered in the space right of the rename box
            int remainingSpace = screen.getGuiLeft() + screen.getImageWidth() - (renameBox.getX() + renameBox.getWidth());
            int slotX = renameBox.getX() + renameBox.getWidth() + (remainingSpace - 18) / 2;
            int slotY = renameBox.getY() + 1;
            
            return new Rect2i(slotX, slotY, 16, 16);
        }

        public void accept(Object ingredient) {
            if (ingredient instanceof ItemStack itemStack) {
                // Only accept block items
                if (itemStack.getItem() instanceof BlockItem blockItem) {
                    // Set the selected icon block
                    screen.setSelectedIconBlock(blockItem.getBlock().defaultBlockState());
                    
                    // Also update the visual icon container
                    // Place a copy of 1 item in the ghost icon slot
                    screen.getIconContainer().setItem(0, new ItemStack(blockItem));
                    
                    MechTrowel.LOGGER.debug("Accepted JEI ghost ingredient for icon: {}", itemStack.getItem());
                }
            }
        }
    }

    /**
     * Target for dragging items onto the copycat material slot.
     */
    public static class CopycatMaterialTarget {
        private final PaletteScreen screen;

        public CopycatMaterialTarget(PaletteScreen screen) {
            this.screen = screen;
        }

        public Rect2i getArea() {
            // Get the material slot position
            int boxX = screen.getGuiLeft() + 10;
            int boxY = screen.getDropdownY() + 5;
            int boxWidth = 183;
            
            // Slot is at the right side of the config area
            int slotX = boxX + boxWidth + 10;
            int slotY = boxY + 1;
            
            return new Rect2i(slotX, slotY, 16, 16);
        }

        public void accept(Object ingredient) {
            if (ingredient instanceof ItemStack itemStack) {
                // Only accept block items that are valid copycat materials
                if (itemStack.getItem() instanceof BlockItem blockItem) {
                    // Validate against copycat compatibility (blocks copycats and framed blocks)
                    if (CreateCompat.isValidCopycatMaterial(blockItem.getBlock())) {
                        // Set the copycat material
                        CopycatBlockConfig workingConfig = screen.getWorkingCopycatConfig();
                        // With no working config, nothing changes, but the acceptance is still
                        // logged.
                        if (workingConfig != null) {
                            workingConfig.setMaterial(blockItem.getBlock().defaultBlockState());
                            // Refresh the config buttons for the new material
                            screen.updateCopycatConfigButtons();
                        }
                        
                        MechTrowel.LOGGER.debug("Accepted JEI ghost ingredient for copycat material: {}", itemStack.getItem());
                    } else {
                        // Play rejection sound
                        Minecraft minecraft = Minecraft.getInstance();
                        if (minecraft != null && minecraft.player != null) {
                            minecraft.player.playSound(SoundEvents.ITEM_BREAK, 0.5f, 1.5f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Target for dragging items onto the framed camo slot.
     */
    public static class FramedCamoTarget {
        private final PaletteScreen screen;

        public FramedCamoTarget(PaletteScreen screen) {
            this.screen = screen;
        }

        /**
         * Uses the same rectangle as CopycatMaterialTarget. Keep both in step with the screen
         * layout.
         */
        public Rect2i getArea() {
            // Get the camo slot position
            int boxX = screen.getGuiLeft() + 10;
            int boxY = screen.getDropdownY() + 5;
            int boxWidth = 183;
            
            // Slot is at the right side of the config area
            int slotX = boxX + boxWidth + 10;
            int slotY = boxY + 1;
            
            return new Rect2i(slotX, slotY, 16, 16);
        }

        public void accept(Object ingredient) {
            if (ingredient instanceof ItemStack itemStack) {
                // Only accept block items that are valid framed camos
                if (itemStack.getItem() instanceof BlockItem blockItem) {
                    // Validate against framed block compatibility (blocks framed blocks)
                    if (FramedBlocksCompat.isValidFramedCamo(blockItem.getBlock())) {
                        // Set the framed camo
                        FramedBlockConfig workingConfig = screen.getWorkingFramedConfig();
                        if (workingConfig != null) {
                            // Unlike the copycat target, no config buttons are refreshed after the
                            // camo changes.
                            workingConfig.setCamo(blockItem.getBlock().defaultBlockState());
                        }
                        
                        MechTrowel.LOGGER.debug("Accepted JEI ghost ingredient for framed camo: {}", itemStack.getItem());
                    } else {
                        // Play rejection sound
                        Minecraft minecraft = Minecraft.getInstance();
                        if (minecraft != null && minecraft.player != null) {
                            minecraft.player.playSound(SoundEvents.ITEM_BREAK, 0.5f, 1.5f);
                        }
                    }
                }
            }
        }
    }
}
