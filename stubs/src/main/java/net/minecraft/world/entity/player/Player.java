// Stand-in for Minecraft's Player (net.minecraft.world.entity.player): a named player in a level with an inventory,
// hands, a creative flag, the open container menu, and the messages shown to it (kept in a list).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.extensions.IPlayerExtension;

public class Player extends LivingEntity implements IPlayerExtension {
    /** A message given to displayClientMessage: chat, or the action bar above the hotbar. */
    public record DisplayedMessage(Component message, boolean actionBar) {
    }

    private final String name;
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean creative;
    private final List<DisplayedMessage> displayedMessages = new ArrayList<>();

    public Player(Level level, String name) {
        this(level, name, null);
    }

    /** With {@code sharedWith}: a player object holding the same inventory stacks (the client side of the integrated game). */
    protected Player(Level level, String name, @Nullable Player sharedWith) {
        super(level, 0.6F, 1.8F);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = sharedWith == null ? new Inventory(this) : new Inventory(this, sharedWith.inventory);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        addAttribute(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            if (Inventory.isHotbarSlot(inventory.selected)) inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public float getEyeHeight() {
        return isShiftKeyDown() ? 1.27F : 1.62F;
    }

    @Override
    public float getBbHeight() {
        return isShiftKeyDown() ? 1.5F : 1.8F;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        displayedMessages.add(new DisplayedMessage(message, actionBar));
    }

    public List<DisplayedMessage> getDisplayedMessages() {
        return displayedMessages;
    }

    /** Drops the stack into the level as an item entity at the player's eyes; null for an empty stack. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    /** Closes the open menu (giving back what the cursor holds) and goes back to the inventory menu. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
