// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory): a menu's slots, the stack on the
// cursor ("carried") and the slot clicks (pick up, place, split, quick-move, swap, drag, collect) acting on them.
package net.minecraft.world.inventory;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds a menu's slots and cursor stack and runs vanilla slot clicks on them, sending changed
 * slots and the cursor stack through the synchronizer. Unlike the game's class, it has no data
 * slots and no container listeners, and it differs in the places noted below.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    /** The slot contents as last broadcast (what the other side was told). */
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    @Nullable
    private ContainerSynchronizer synchronizer;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends the slots and cursor stack that changed since the last broadcast to the other side. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (i >= lastSlots.size()) {
                lastSlots.add(stack.copy());
            } else if (!ItemStack.matches(lastSlots.get(i), stack)) {
                lastSlots.set(i, stack.copy());
            } else {
                continue;
            }
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, stack);
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried);
        }
    }

    /**
     * Sends only what changed since the last broadcast, whereas the game's version resends every
     * slot and the cursor stack whatever was sent before.
     */
    public void broadcastFullState() {
        broadcastChanges();
    }

    /**
     * This also sends only the changes, whereas the game's version sends the full menu state.
     */
    public void sendAllDataToRemote() {
        broadcastChanges();
    }

    /** Called when the menu closes: on the server, the cursor stack goes back to the player. */
    public void removed(Player player) {
        // The cursor stack always goes back into the inventory here, whereas the game drops it
        // into the world when the server player is dead or has disconnected.
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    /**
     * The vanilla slot click. It acts on the server's menu only: the client and server share the inventory
     * stacks here, so the server's result is what the client sees, and its cursor stack is synchronised.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks on a client-side menu do nothing here, whereas the game also runs the click on
        // the client's menu as a prediction.
        if (player.level().isClientSide()) {
            return;
        }
        if (clickType == ClickType.QUICK_CRAFT) {
            doQuickCraft(slotId, button, player);
            return;
        }
        if (quickcraftStatus != 0) {
            resetQuickCraft();
            return;
        }
        switch (clickType) {
            case PICKUP, QUICK_MOVE -> {
                if (button == 0 || button == 1) doPickupOrQuickMove(slotId, button, clickType, player);
            }
            case SWAP -> {
                if (slotId >= 0 && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) doSwap(slotId, button, player);
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && slotId >= 0) {
                    Slot slot = slots.get(slotId);
                    if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
                }
            }
            case THROW -> {
                if (carried.isEmpty() && slotId >= 0) {
                    Slot slot = slots.get(slotId);
                    int count = button == 0 ? 1 : slot.getItem().getCount();
                    player.drop(slot.safeTake(count, Integer.MAX_VALUE, player), true);
                }
            }
            case PICKUP_ALL -> {
                if (slotId >= 0) doPickupAll(slotId, button, player);
            }
            default -> {
            }
        }
    }

    private void doPickupOrQuickMove(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                if (button == 0) {
                    player.drop(carried, true);
                    setCarried(ItemStack.EMPTY);
                } else {
                    player.drop(carried.split(1), true);
                }
            }
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // No item can take over the click here, whereas the game first lets the held or slot item
        // handle it (as bundles do) before the plain pick-up and place steps.
        ItemStack slotStack = slot.getItem();
        ItemStack held = getCarried();
        if (slotStack.isEmpty()) {
            if (!held.isEmpty()) setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int count = button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    setCarried(taken);
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(slotStack, held)) {
                    setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    setCarried(slotStack);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(slotStack, held)) {
                slot.tryRemove(slotStack.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                    held.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    private void doSwap(int slotId, int inventorySlot, Player player) {
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack invStack = inventory.getItem(inventorySlot);
        ItemStack slotStack = slot.getItem();
        if (invStack.isEmpty() && slotStack.isEmpty()) return;
        if (invStack.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(inventorySlot, slotStack);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, slotStack);
            }
        } else if (slotStack.isEmpty()) {
            if (slot.mayPlace(invStack)) {
                int max = slot.getMaxStackSize(invStack);
                if (invStack.getCount() > max) {
                    slot.setByPlayer(invStack.split(max));
                } else {
                    inventory.setItem(inventorySlot, ItemStack.EMPTY);
                    slot.setByPlayer(invStack);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(invStack)) {
            int max = slot.getMaxStackSize(invStack);
            if (invStack.getCount() > max) {
                slot.setByPlayer(invStack.split(max));
                slot.onTake(player, slotStack);
                if (!inventory.add(slotStack)) player.drop(slotStack, true);
            } else {
                inventory.setItem(inventorySlot, slotStack);
                slot.setByPlayer(invStack);
                slot.onTake(player, slotStack);
            }
        }
    }

    private void doPickupAll(int slotId, int button, Player player) {
        Slot clicked = slots.get(slotId);
        if (carried.isEmpty() || clicked.hasItem() && clicked.mayPickup(player)) return;
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        // First pass leaves full stacks alone, the second takes from them too.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                // There is no canTakeItemForPickAll check here, so any slot with a matching stack
                // is drawn from, whereas the game skips the slots a menu refuses through that
                // hook.
                if (slot.hasItem() && canItemQuickReplace(slot, carried, true) && slot.mayPickup(player)) {
                    ItemStack stack = slot.getItem();
                    if (pass != 0 || stack.getCount() != stack.getMaxStackSize()) {
                        ItemStack taken = slot.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
        }
    }

    // Dragging a carried stack over slots: button = status (0 start, 1 add slot, 2 end) | type << 2
    // (0 split evenly, 1 one item each, 2 full stacks in creative).
    private void doQuickCraft(int slotId, int button, Player player) {
        int previousStatus = quickcraftStatus;
        quickcraftStatus = button & 3;
        int type = (button >> 2) & 3;
        if ((previousStatus != 1 || quickcraftStatus != 2) && previousStatus != quickcraftStatus) {
            resetQuickCraft();
        } else if (carried.isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == 0) {
            quickcraftType = type;
            if (type == 0 || type == 1 || type == 2 && player.isCreative()) {
                quickcraftStatus = 1;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == 1) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                    && (quickcraftType == 2 || carried.getCount() > quickcraftSlots.size()) && canDragTo(slot)) {
                quickcraftSlots.add(slot);
            }
        } else if (quickcraftStatus == 2) {
            if (!quickcraftSlots.isEmpty()) {
                if (quickcraftSlots.size() == 1) {
                    int single = quickcraftSlots.iterator().next().index;
                    int dragType = quickcraftType;
                    resetQuickCraft();
                    clicked(single, dragType, ClickType.PICKUP, player);
                    return;
                }
                ItemStack source = carried.copy();
                int remaining = carried.getCount();
                for (Slot slot : quickcraftSlots) {
                    if (slot != null && canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                            && (quickcraftType == 2 || carried.getCount() >= quickcraftSlots.size()) && canDragTo(slot)) {
                        int existing = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int max = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int placeCount = switch (quickcraftType) {
                            case 0 -> carried.getCount() / quickcraftSlots.size();
                            case 1 -> 1;
                            default -> source.getMaxStackSize();
                        };
                        int newCount = Math.min(placeCount + existing, max);
                        remaining -= newCount - existing;
                        slot.setByPlayer(source.copyWithCount(newCount));
                    }
                }
                source.setCount(remaining);
                setCarried(source);
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    /** Moves the stack into slots [start, end): first onto matching stacks, then into the first empty slot. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
