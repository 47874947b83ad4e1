// Stand-in for Minecraft's SmithingMenu (net.minecraft.world.inventory): the smithing table. Slot 0 template, 1 base,
// 2 addition (each takes what a loaded smithing recipe has there), 3 result (the matching recipe's, remade when an input
// changes; taking it uses one of each input), then the player inventory (4-30 main, 31-39 hotbar).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingMenu extends AbstractContainerMenu {
    public static final int TEMPLATE_SLOT = 0;
    public static final int BASE_SLOT = 1;
    public static final int ADDITIONAL_SLOT = 2;
    public static final int RESULT_SLOT = 3;

    protected final SimpleContainer inputSlots = new SimpleContainer(3);
    protected final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Level level;

    public SmithingMenu(int containerId, Inventory inventory) {
        super(MenuType.SMITHING, containerId);
        this.level = inventory.player.level();
        inputSlots.addListener(this::slotsChanged);
        for (int i = 0; i < 3; i++) {
            int input = i;
            addSlot(new Slot(inputSlots, i, 8 + i * 18, 48) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return level.getRecipeManager().getSmithingRecipes().values().stream().anyMatch(recipe -> input == TEMPLATE_SLOT
                            ? recipe.isTemplateIngredient(stack) : input == BASE_SLOT ? recipe.isBaseIngredient(stack) : recipe.isAdditionIngredient(stack));
                }
            });
        }
        addSlot(new Slot(resultSlots, 0, 98, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return hasItem();
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < 3; i++) {
                    inputSlots.removeItem(i, 1);
                }
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) {
            createResult();
        }
    }

    /** The result slot shows the matching recipe's result made from the base, or nothing. */
    public void createResult() {
        ItemStack template = inputSlots.getItem(TEMPLATE_SLOT);
        ItemStack base = inputSlots.getItem(BASE_SLOT);
        ItemStack addition = inputSlots.getItem(ADDITIONAL_SLOT);
        resultSlots.setItem(0, level.getRecipeManager().getSmithingRecipeFor(template, base, addition)
                .map(recipe -> recipe.assemble(base)).orElse(ItemStack.EMPTY));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click: result and inputs into the inventory, inventory stacks into the first input slot that takes them. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index <= RESULT_SLOT
                ? moveItemStackTo(stack, RESULT_SLOT + 1, slots.size(), index == RESULT_SLOT)
                : moveItemStackTo(stack, TEMPLATE_SLOT, RESULT_SLOT, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        slot.onTake(player, stack);
        return original;
    }

    /** On the server the inputs go back to the player (the client's menu has no world access to do it). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            ItemStack stack = inputSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
        }
    }
}
