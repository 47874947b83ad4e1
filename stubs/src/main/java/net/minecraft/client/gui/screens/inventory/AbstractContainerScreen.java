// Stand-in for Minecraft's AbstractContainerScreen (net.minecraft.client.gui.screens.inventory): a screen over a menu with slot hit-testing, slot clicks and drag-placing.
package net.minecraft.client.gui.screens.inventory;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    @Nullable
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    protected final Set<Slot> quickCraftSlots = new LinkedHashSet<>();
    protected boolean isQuickCrafting;
    private int quickCraftingType;
    private int quickCraftingButton;
    private boolean skipNextRelease;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        // Unlike Minecraft, this stub draws no hover highlight on the slot and does not draw the
        // carried stack at the mouse.
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlot(guiGraphics, slot);
                if (isHovering(slot, mouseX, mouseY)) {
                    hoveredSlot = slot;
                }
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 4210752, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 4210752, false);
    }

    // The hovered slot's item tooltip, when nothing is carried.
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            guiGraphics.renderTooltip(font, stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player,
                    TooltipFlag.NORMAL), Optional.empty(), x, y);
        }
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        guiGraphics.renderItem(slot.getItem(), slot.x, slot.y);
        guiGraphics.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        mouseX -= leftPos;
        mouseY -= topPos;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    private int clickedSlotId(@Nullable Slot slot, double mouseX, double mouseY, int button) {
        if (slot != null) {
            return slot.index;
        }
        return hasClickedOutside(mouseX, mouseY, leftPos, topPos, button) ? -999 : -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        skipNextRelease = false;
        // This stub acts only on the left and right buttons. Minecraft also handles double-click
        // gathering (PICKUP_ALL), middle-click CLONE and the pick-item button here.
        if (button == 0 || button == 1) {
            int slotId = clickedSlotId(slot, mouseX, mouseY, button);
            if (slotId != -1 && !isQuickCrafting) {
                if (menu.getCarried().isEmpty()) {
                    boolean quickMove = slotId != -999 && hasShiftDown();
                    ClickType type = quickMove ? ClickType.QUICK_MOVE : slotId == -999 ? ClickType.THROW : ClickType.PICKUP;
                    slotClicked(slot, slotId, button, type);
                    skipNextRelease = true;
                } else {
                    isQuickCrafting = true;
                    quickCraftingButton = button;
                    quickCraftSlots.clear();
                    quickCraftingType = button;
                }
            }
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        Slot slot = findSlot(mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (isQuickCrafting && slot != null && !carried.isEmpty()
                && carried.getCount() > quickCraftSlots.size()
                && AbstractContainerMenu.canItemQuickReplace(slot, carried, true) && slot.mayPlace(carried)
                && menu.canDragTo(slot)) {
            quickCraftSlots.add(slot);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        Slot slot = findSlot(mouseX, mouseY);
        int slotId = clickedSlotId(slot, mouseX, mouseY, button);
        if (isQuickCrafting && quickCraftingButton != button) {
            isQuickCrafting = false;
            quickCraftSlots.clear();
            skipNextRelease = true;
            return true;
        }
        if (skipNextRelease) {
            skipNextRelease = false;
            return true;
        }
        if (isQuickCrafting && !quickCraftSlots.isEmpty()) {
            slotClicked(null, -999, quickcraftMask(0, quickCraftingType), ClickType.QUICK_CRAFT);
            for (Slot dragged : quickCraftSlots) {
                slotClicked(dragged, dragged.index, quickcraftMask(1, quickCraftingType), ClickType.QUICK_CRAFT);
            }
            slotClicked(null, -999, quickcraftMask(2, quickCraftingType), ClickType.QUICK_CRAFT);
        } else if (!menu.getCarried().isEmpty() && slotId != -1) {
            boolean quickMove = slotId != -999 && hasShiftDown();
            slotClicked(slot, slotId, button, quickMove ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        }
        isQuickCrafting = false;
        quickCraftSlots.clear();
        return true;
    }

    private static int quickcraftMask(int stage, int type) {
        return stage & 3 | (type & 3) << 2;
    }

    // The click goes to the client menu and then the server's, through the game mode.
    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) {
            slotId = slot.index;
        }
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Minecraft also handles the hotbar number keys, pick-item and drop keys on the hovered
        // slot here. This stub has none of these.
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // This stub runs containerTick every tick. Minecraft runs it only while the player is
        // alive and not removed, and otherwise closes the container.
        containerTick();
    }

    protected void containerTick() {
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    // Typed AbstractContainerMenu rather than T: the mod's "getMenu() instanceof PaletteMenu m" is Java 21 syntax otherwise.
    public AbstractContainerMenu getMenu() {
        return menu;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
