package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.registry.ModRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Container menu for the gradient editor UI.
 */
public class GradientMenu extends AbstractContainerMenu {
    private final ItemStack trowelStack; // For validation only, not for slotsChanged
    private final int trowelSlot; // Store the trowel's slot position
    private GradientData gradientData;
    private TrowelData trowelData;
    private final Player player;

    /**
     * The buffer carries two var-ints, read in argument order: the first becomes trowelSlot and
     * the second is the inventory index the stack is taken from. The sender must write them in
     * that order.
     */
    public GradientMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, 
                extraData.readVarInt(), // Get the trowel slot position
                playerInventory.getItem(extraData.readVarInt()) // Get the trowel stack from the slot
        );
    }

    /**
     * Trowel and gradient data are read once here. The getters return these same objects for the
     * menu's lifetime.
     */
    public GradientMenu(int containerId, Inventory playerInventory, int trowelSlot, ItemStack trowelStack) {
        super(ModRegistry.GRADIENT_MENU_TYPE.get(), containerId);
        this.trowelSlot = trowelSlot;
        this.trowelStack = trowelStack;
        this.trowelData = TrowelData.getOrCreate(trowelStack);
        this.gradientData = this.trowelData.getGradientData();
        this.player = playerInventory.player;
    }

    @Override
    public boolean stillValid(Player player) {
        // Check if the player still has the trowel in the saved slot
        ItemStack currentStack = player.getInventory().getItem(trowelSlot);
        // The menu stays valid only while the saved slot holds a trowel with the same item and
        // components as the stack captured at opening. Any component change to that stack closes
        // it.
        return currentStack.getItem() instanceof MechTrowelItem && 
               ItemStack.isSameItemSameComponents(currentStack, trowelStack);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots to move items between
        return ItemStack.EMPTY;
    }


    // Getters for widgets
    public GradientData getGradientData() {
        return gradientData;
    }
    
    public TrowelData getTrowelData() {
        return trowelData;
    }
    
    public int getTrowelSlot() {
        return trowelSlot;
    }
}
