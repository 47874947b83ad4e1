/*
 * Draws the trowel's palettes as square entries spaced evenly on a circle around the screen
 * centre. Each entry's border shows the active palette and its fill shows the hovered one, and the
 * centre shows the hovered palette's name or the screen title. updateHovered turns the mouse
 * position into an index in hoveredPalette. render draws from that index, and onClose sends
 * SWITCH_PALETTE for it when it differs from the active palette. Scrolling sends CYCLE_PALETTE and
 * also cycles the local TrowelData. init adds up to two toggle buttons below the ring, one for
 * each upgrade the trowel has.
 */
package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.widget.StyledToggleButton;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Radial menu for quick palette switching, open while the radial key is held.
 * The trowel's palettes sit on a ring around the centre; releasing the key
 * switches to the one under the mouse. The mouse wheel cycles palettes, and
 * the capacity and reach upgrades can be toggled below the ring.
 */
public class RadialMenuScreen extends Screen {

    /**
     * Distance from the screen centre to each entry's centre; hovering counts out to RADIUS +
     * ENTRY_SIZE, which is 82 pixels.
     */
    private static final int RADIUS = 60;
    /**
     * Closer than this to the centre, nothing is hovered, so the centre shows the title.
     */
    private static final int INNER_RADIUS = 20;
    private static final int ENTRY_SIZE = 22;

    // Colors
    private static final int SLOT_BG = 0xFF3C3C3C;
    private static final int BORDER_DARK = 0xFF1E1E1E;
    private static final int HOVER_COLOR = 0xFF6C6C6C;
    private static final int ACTIVE_COLOR = 0xFF4CAF50;
    private static final int TEXT_COLOR = 0xFFFFFF;

    private final TrowelData data;
    private int hoveredPalette = -1;

    public RadialMenuScreen(TrowelData data) {
        super(Component.translatable("gui.mechtrowel.radial_menu"));
        this.data = data;
    }

    @Override
    protected void init() {
        // The bottom entry's lower edge is at centre + 60 + 11 = 71, so the buttons start at
        // centre + 86, a few pixels below it. The two 80-wide buttons start at -82 and +2 from the
        // middle, leaving 4 pixels between them.
        int toggleY = height / 2 + RADIUS + ENTRY_SIZE + 4;
        if (data.isCapacityUpgraded()) {
            // The callback ignores the new on/off value and sends only a toggle request; the
            // packet's index and tag are unused placeholders of 0 and an empty tag.
            addRenderableWidget(new StyledToggleButton(width / 2 - 82, toggleY, 80, 20,
                Component.literal("Capacity"), data.isCapacityActive(),
                on -> PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.TOGGLE_CAPACITY, 0, new CompoundTag()))));
        }
        if (data.isReachUpgraded()) {
            addRenderableWidget(new StyledToggleButton(width / 2 + 2, toggleY, 80, 20,
                Component.literal("Reach"), data.isReachActive(),
                on -> PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.TOGGLE_REACH, 0, new CompoundTag()))));
        }
    }

    private int entryX(int index) {
        // Entry 0 sits straight above the centre (-π/2), and the rest follow clockwise on screen
        // because y grows downward. With 4 palettes, index 1 is at angle 0, to the right of the
        // centre. The division by the palette count means this is only called with indices of a
        // non-empty list.
        double angle = Math.PI * 2 * index / data.getPalettes().size() - Math.PI / 2;
        return width / 2 + (int) Math.round(Math.cos(angle) * RADIUS);
    }

    private int entryY(int index) {
        double angle = Math.PI * 2 * index / data.getPalettes().size() - Math.PI / 2;
        return height / 2 + (int) Math.round(Math.sin(angle) * RADIUS);
    }

    /**
     * The palette whose sector of the ring holds the mouse, or -1 near the centre and outside the ring.
     */
    private void updateHovered(double mouseX, double mouseY) {
        double dx = mouseX - width / 2.0;
        double dy = mouseY - height / 2.0;
        double distance = Math.sqrt(dx * dx + dy * dy);
        int count = data.getPalettes().size();
        if (distance < INNER_RADIUS || distance > RADIUS + ENTRY_SIZE || count == 0) {
            hoveredPalette = -1;
            return;
        }
        // atan2 is 0 to the right and grows clockwise on screen, so adding π/2 makes 0 point up,
        // matching entryX/entryY. Rounding picks the nearest entry, so each sector is centred on
        // its entry.
        double angle = Math.atan2(dy, dx) + Math.PI / 2;
        // With 4 palettes, a mouse straight left gives atan2 = π and angle 3π/2, so 0.75 × 4 = 3
        // and palette 3 is hovered. Up-left at atan2 = -0.9π gives angle -0.4π and -0.8, which
        // rounds to -1 and floorMod folds to 3.
        hoveredPalette = Math.floorMod((int) Math.round(angle / (Math.PI * 2) * count), count);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        updateHovered(mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Every scroll event cycles exactly once, whatever its direction or size. The local copy
        // is cycled as well, so render's active border moves at once.
        PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.CYCLE_PALETTE, 0, new CompoundTag()));
        data.cycleActivePalette();
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Recomputed from render's own mouse position, so the hover matches the frame being drawn
        // even without a mouseMoved call.
        updateHovered(mouseX, mouseY);

        List<PaletteData> palettes = data.getPalettes();
        for (int i = 0; i < palettes.size(); i++) {
            int x = entryX(i) - ENTRY_SIZE / 2;
            int y = entryY(i) - ENTRY_SIZE / 2;
            int border = i == data.getActivePaletteIndex() ? ACTIVE_COLOR : BORDER_DARK;
            graphics.fill(x - 1, y - 1, x + ENTRY_SIZE + 1, y + ENTRY_SIZE + 1, border);
            graphics.fill(x, y, x + ENTRY_SIZE, y + ENTRY_SIZE, i == hoveredPalette ? HOVER_COLOR : SLOT_BG);

            PaletteData palette = palettes.get(i);
            if (palette.getIconBlock() != null) {
                // A 16-pixel item drawn 3 pixels in is centred in the 22-pixel square; palettes
                // without an icon show their 1-based number instead.
                graphics.renderItem(new ItemStack(palette.getIconBlock().getBlock()), x + 3, y + 3);
            } else {
                graphics.drawCenteredString(font, String.valueOf(i + 1), x + ENTRY_SIZE / 2, y + 7, TEXT_COLOR);
            }
        }

        // Name of the palette under the mouse (or the title) in the centre
        Component centreText = hoveredPalette >= 0 ? Component.literal(palettes.get(hoveredPalette).getName()) : title;
        graphics.drawCenteredString(font, centreText, width / 2, height / 2 - 4, TEXT_COLOR);
    }

    @Override
    public void onClose() {
        // Uses the last computed hover, so nothing is sent when the mouse was near the centre,
        // outside the ring, or on the already active palette.
        if (hoveredPalette >= 0 && hoveredPalette != data.getActivePaletteIndex()) {
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.SWITCH_PALETTE, hoveredPalette, new CompoundTag()));
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // False keeps the game running while the menu is open.
        return false;
    }
}
