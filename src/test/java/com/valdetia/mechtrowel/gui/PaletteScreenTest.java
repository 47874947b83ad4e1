/*
 * Drives the palette screen the way a player would: G opens it, clicks and keys go through the
 * host at fixed GUI coordinates, and results are read from the trowel in the server player's
 * inventory slot 0, so each check also covers the trip from client to server. click waits 60 ms
 * before clicking and ticks afterwards, and key presses, releases and then ticks. givePalette or
 * giveTrowel sets up the trowel before openPalette, and two tests rewrite the common config file
 * and reload it, writing the original text back in finally. JEI drags are simulated through
 * host.jei, which also re-runs the mod's JEI plugin after a config change.
 */
package com.valdetia.mechtrowel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.GameTestBase;
import com.valdetia.mechtrowel.client.screen.GradientScreen;
import com.valdetia.mechtrowel.compat.jei.JeiPlugin;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.registry.ModRegistry;
import com.valdetia.mechtrowel.util.PaletteBalancer;
import com.simibubi.create.AllBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import xfacthd.framedblocks.common.FBContent;

/** The palette screen and JEI (J14–J20), opened with G and worked with the mouse and keys; results read on the server's trowel. */
class PaletteScreenTest extends GameTestBase {
    // The screen is 960x540 GUI pixels; the palette screen lays itself out from its top-left corner (365, 91).
    private static final int CREATE_X = 409, RENAME_X = 479, DELETE_X = 549, TOP_BUTTONS_Y = 129;
    /**
     * The Delete confirmation's Confirm sits at this x in the top row, and the rotation
     * configuration's Confirm uses the same x at ROTATION_CONFIRM_Y.
     */
    private static final int CONFIRM_X = 440;
    /**
     * The palette dropdown; its first entry opens 20 pixels below it.
     */
    private static final int DROPDOWN_X = 480, DROPDOWN_Y = 107;
    // While renaming: the icon slot right of the name box
    private static final int ICON_X = 569, ICON_Y = 106;
    // Centres: palette ghost slot 0 (the next ones 29 to the right), inventory slot 9 (the next ones 18 to the right)
    private static final int GHOST_X = 390, GHOST_Y = 155;
    /**
     * Inventory slot 9 is the first slot of the three-row main inventory, the slot the tests fill
     * with blocks.
     */
    private static final int INVENTORY_X = 408, INVENTORY_Y = 375;
    // Under a ghost slot its percentage bar, at its right its lock; the Reset and Equal buttons below the grid
    private static final int BAR_Y = 170, LOCK_DX = 12, LOCK_Y = 153;
    /**
     * Undo shares CONTROLS_Y with Reset and Equal; only its x is declared with the settings row.
     */
    private static final int RESET_X = 445, EQUAL_X = 515, CONTROLS_Y = 291;
    // Rotation configuration: North at the top, the stair/slab/door buttons in the middle (stairs have four, the
    // others three, centred), its Confirm below them
    private static final int NORTH_X = 480, NORTH_Y = 107;
    /**
     * PROPERTY_2_X and PROPERTY_4_X are used only with the four stair buttons, PROPERTY_3_X only
     * with the three-button slab and door rows.
     */
    private static final int PROPERTY_2_X = 457, PROPERTY_3_X = 525, PROPERTY_4_X = 547, PROPERTY_Y = 292;
    private static final int ROTATION_CONFIRM_Y = 315;
    // The settings row under Reset / Equal / Undo
    private static final int REPLACE_X = 425, PREVIEW_X = 480, GRADIENT_X = 535, SETTINGS_Y = 315, UNDO_X = 567;

    /**
     * Set by openPalette; tests reach the menu, widgets and layout through it.
     */
    private PaletteScreen screen;

    private PaletteScreen openPalette() {
        host.tick(); // a moment in the game without the key held
        host.pressKey(GLFW.GLFW_KEY_G);
        // The tick between press and release lets the client see G held and open the screen;
        // assertInstanceOf fails if any other screen is showing.
        host.tick();
        host.releaseKey(GLFW.GLFW_KEY_G);
        screen = assertInstanceOf(PaletteScreen.class, host.minecraft.screen);
        return screen;
    }

    /** A click as a player makes it (not faster than the screen's 50 ms UI refresh), then a game tick. */
    private void click(double x, double y, int button) {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            // The interruption is recorded again on the thread and the click still goes ahead.
            Thread.currentThread().interrupt();
        }
        host.click(x, y, button);
        host.tick();
    }

    private void key(int key) {
        host.pressKey(key);
        host.releaseKey(key);
        // Both press and release come before the single tick.
        host.tick();
    }

    private TrowelData serverTrowel() {
        // Slot 0 is where the tests find the trowel that giveTrowel hands out; reading the
        // server's copy shows the screen's change arrived there.
        return TrowelData.getOrCreate(host.serverPlayer.getInventory().getItem(0));
    }

    /** Fills the held trowel's one palette with these blocks in slots 0, step, 2 * step, ... with equal weights. */
    private void givePalette(int step, Block... blocks) {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        PaletteData palette = data.getActivePalette();
        for (int i = 0; i < blocks.length; i++) {
            // Weight 1 is replaced by equalDistribution; with step 7 three blocks go to slots 0, 7
            // and 14, the first column of three rows in the seven-wide grid (28 slots in four
            // rows).
            palette.getBlocks().add(new PaletteData.WeightedBlock(blocks[i].defaultBlockState(), 1, false, i * step));
        }
        // Four unlocked blocks get 25 each, as the weight test checks right after opening.
        PaletteBalancer.equalDistribution(palette);
        data.save(trowel);
    }

    private List<Integer> serverWeights() {
        return serverTrowel().getActivePalette().getBlocks().stream().map(b -> Math.round(b.getWeight())).toList();
    }

    private static int ghostSlotX(int column) {
        // Columns are 29 pixels apart, so column 3 is at 390 + 87 = 477.
        return GHOST_X + column * 29;
    }

    @Test
    void createRenameWithIconSwitchAndDeletePalettes() {
        giveTrowel();
        // The stone in slot 9 is the stack at INVENTORY_X, INVENTORY_Y.
        host.serverPlayer.getInventory().setItem(9, new ItemStack(Blocks.STONE, 5));
        openPalette();

        click(CREATE_X, TOP_BUTTONS_Y, 0);
        // Create appends a palette named after its position and makes it active.
        assertEquals(List.of("Default", "Palette 2"), serverTrowel().getPalettes().stream().map(PaletteData::getName).toList());
        assertEquals(1, serverTrowel().getActivePaletteIndex());
        // The Create button keeps no focus: Space and Enter afterwards press nothing
        key(GLFW.GLFW_KEY_SPACE);
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(2, serverTrowel().getPalettes().size());
        assertFalse(screen.children().stream().anyMatch(c -> c instanceof AbstractWidget w && w.isFocused()));

        click(RENAME_X, TOP_BUTTONS_Y, 0);
        click(INVENTORY_X, INVENTORY_Y, 0); // the stone in the inventory becomes the icon
        host.typeText("Stone Mix");
        key(GLFW.GLFW_KEY_ENTER);
        PaletteData renamed = serverTrowel().getPalettes().get(1);
        assertEquals("Stone Mix", renamed.getName());
        assertEquals(Blocks.STONE.defaultBlockState(), renamed.getIconBlock());
        // Choosing the icon leaves the inventory stack whole at 5.
        assertEquals(5, host.serverPlayer.getInventory().getItem(9).getCount());

        click(DROPDOWN_X, DROPDOWN_Y, 0); // open the dropdown
        click(DROPDOWN_X, DROPDOWN_Y + 20, 0); // its first entry, "Default"
        assertEquals(0, serverTrowel().getActivePaletteIndex());

        click(DELETE_X, TOP_BUTTONS_Y, 0);
        click(CONFIRM_X, TOP_BUTTONS_Y, 0); // Confirm takes the place of Create
        assertEquals(List.of("Stone Mix"), serverTrowel().getPalettes().stream().map(PaletteData::getName).toList());
        // Deleting the active "Default" leaves "Stone Mix" as the only palette, at index 0.
        assertEquals(0, serverTrowel().getActivePaletteIndex());
    }

    @Test
    void carriedAndShiftClickedBlocksFillGhostSlotsAndRightClickEmptiesOne() {
        giveTrowel();
        host.serverPlayer.getInventory().setItem(9, new ItemStack(Blocks.STONE, 5));
        host.serverPlayer.getInventory().setItem(10, new ItemStack(Blocks.OAK_PLANKS, 3));
        openPalette();

        click(INVENTORY_X, INVENTORY_Y, 0); // pick up the stone
        click(ghostSlotX(0), GHOST_Y, 0); // and put it on the first ghost slot
        // Putting the stone on a ghost slot only copies the block; the carried stack stays at 5.
        assertEquals(5, screen.getMenu().getCarried().getCount());
        click(INVENTORY_X, INVENTORY_Y, 0); // put the stack back
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Shift-click sends the planks to the next free ghost slot, slot 1.
        click(INVENTORY_X + 18, INVENTORY_Y, 0); // shift-click the planks
        host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        PaletteData palette = serverTrowel().getActivePalette();
        assertEquals(List.of(Blocks.STONE, Blocks.OAK_PLANKS), palette.getBlocks().stream().map(b -> b.getState().getBlock()).toList());
        assertEquals(List.of(0, 1), palette.getBlocks().stream().map(PaletteData.WeightedBlock::getSlotPosition).toList());

        // Button 1 is a right click, which empties the slot without giving anything back, as the
        // unchanged counts below show.
        click(ghostSlotX(0), GHOST_Y, 1);
        assertEquals(List.of(Blocks.OAK_PLANKS), serverTrowel().getActivePalette().getBlocks().stream().map(b -> b.getState().getBlock()).toList());
        assertEquals(5, host.serverPlayer.getInventory().getItem(9).getCount());
        assertEquals(3, host.serverPlayer.getInventory().getItem(10).getCount());
        // The server menu's cursor must be empty as well, so no copy of the ghost block ends up
        // carried.
        assertTrue(host.serverPlayer.containerMenu.getCarried().isEmpty());
    }

    @Test
    void wheelAndTypedWeightsRebalanceAroundALockThenEqualAndReset() {
        givePalette(1, Blocks.STONE, Blocks.OAK_PLANKS, Blocks.COBBLESTONE, Blocks.BRICKS);
        openPalette();
        assertEquals(List.of(25, 25, 25, 25), serverWeights());

        host.moveMouse(ghostSlotX(0), BAR_Y);
        host.scroll(1); // +5
        host.tick();
        // 25 + 5 = 30; the other three are lowered so that the total stays 100.
        assertEquals(30, serverWeights().get(0));
        assertEquals(100, serverWeights().stream().mapToInt(Integer::intValue).sum());

        click(ghostSlotX(1) + LOCK_DX, LOCK_Y, 0); // lock the planks
        int planks = serverWeights().get(1);
        assertTrue(serverTrowel().getActivePalette().getBlocks().get(1).isLocked());

        click(ghostSlotX(2), BAR_Y, 0); // type a number into the cobblestone's bar
        host.typeText("50");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(50, serverWeights().get(2));
        // The locked planks keep their weight; the change to 50 is balanced against the stone and
        // the bricks alone.
        assertEquals(planks, serverWeights().get(1));
        assertEquals(100, serverWeights().stream().mapToInt(Integer::intValue).sum());

        click(EQUAL_X, CONTROLS_Y, 0); // the unlocked three share what the lock leaves
        List<Integer> equal = serverWeights();
        assertEquals(planks, equal.get(1));
        // Equal splits what the locked planks leave, 100 minus their weight, three ways; rounding
        // allows the three shares to differ by 1.
        assertTrue(Math.abs(equal.get(0) - equal.get(3)) <= 1 && Math.abs(equal.get(2) - equal.get(3)) <= 1, equal.toString());
        assertEquals(100, equal.stream().mapToInt(Integer::intValue).sum());

        click(RESET_X, CONTROLS_Y, 0);
        // Reset also clears the lock and puts all four back to 25.
        assertEquals(List.of(25, 25, 25, 25), serverWeights());
        assertFalse(serverTrowel().getActivePalette().getBlocks().stream().anyMatch(PaletteData.WeightedBlock::isLocked));
    }

    @Test
    void onceTheGridIsScrolledTheWheelChangesTheBarUnderTheMouse() throws Exception {
        Path common = Path.of("config", "mechtrowel-common.toml");
        String original = Files.readString(common);
        try {
            // The replace changes the file only if it holds exactly "maxPalettes = 28"; 35 slots
            // make five rows of seven.
            Files.writeString(common, original.replace("maxPalettes = 28", "maxPalettes = 35")); // five rows, four shown
            host.reloadConfigs();
            givePalette(7, Blocks.STONE, Blocks.OAK_PLANKS, Blocks.COBBLESTONE); // one in each of the first three rows
            openPalette();
            host.moveMouse(ghostSlotX(0), GHOST_Y);
            host.scroll(-1); // the grid moves up a row: the planks' row is now the top one
            host.moveMouse(ghostSlotX(0), BAR_Y);
            // One notch over a bar adds 5: the planks started at 100 / 3 ≈ 33.3, and 38.3 rounds
            // to 38, so the bar in the top visible row now belongs to the planks, not the stone.
            host.scroll(1);
            host.tick();
            assertEquals(38, serverWeights().get(1), serverWeights().toString());
            assertEquals(100, serverWeights().stream().mapToInt(Integer::intValue).sum());
        } finally {
            Files.writeString(common, original);
            host.reloadConfigs();
        }
    }

    @Test
    void leftClickedSlotsGetTheirRotationConfigurationOnTheServer() {
        givePalette(1, Blocks.OAK_STAIRS, Blocks.COBBLESTONE_STAIRS, Blocks.OAK_SLAB, Blocks.OAK_DOOR);
        openPalette();

        // A left click opens the rotation configuration for the clicked slot; with Control held,
        // the next click adds a slot to the same configuration.
        click(ghostSlotX(0), GHOST_Y, 0);
        host.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        click(ghostSlotX(1), GHOST_Y, 0); // both stairs are configured together
        host.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        // North locks the horizontal direction of both stairs.
        click(NORTH_X, NORTH_Y, 0);
        click(PROPERTY_2_X, PROPERTY_Y, 0); // stairs: Top
        click(PROPERTY_4_X, PROPERTY_Y, 0); // stairs: Link off
        click(ghostSlotX(2), GHOST_Y, 0); // another slot: the stairs' configuration is applied, the slab's opens
        click(PROPERTY_3_X, PROPERTY_Y, 0); // slab: Bottom
        click(ghostSlotX(3), GHOST_Y, 0);
        click(PROPERTY_3_X, PROPERTY_Y, 0); // door: Closed
        // Confirm sends the slab and door settings and closes the configuration.
        click(CONFIRM_X, ROTATION_CONFIRM_Y, 0);
        assertFalse(screen.isConfiguringRotation());

        List<PaletteData.WeightedBlock> blocks = serverTrowel().getActivePalette().getBlocks();
        for (PaletteData.WeightedBlock stairs : blocks.subList(0, 2)) {
            BlockRotationConfig config = stairs.getRotationConfig();
            assertEquals(Direction.NORTH, config.getLockedHorizontalDirection());
            assertEquals(RotationLockData.StairMode.TOP, config.getStairMode());
            assertFalse(config.isStairLink());
        }
        assertEquals(RotationLockData.SlabMode.BOTTOM, blocks.get(2).getRotationConfig().getSlabMode());
        // The slab never got a direction click, so its lock stays null.
        assertEquals(null, blocks.get(2).getRotationConfig().getLockedHorizontalDirection());
        assertEquals(RotationLockData.OpenMode.CLOSED, blocks.get(3).getRotationConfig().getOpenMode());
    }

    @Test
    void settingsRowTogglesReplacePreviewAndGradientUndoesAWandActionAndOpensTheGradientEditor() {
        givePalette(1, Blocks.STONE);
        ItemStack trowel = host.serverPlayer.getInventory().getItem(0);
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.setWandEnabled(true);
        data.setBuildingMode(TrowelData.BuildingMode.WAND);
        data.getGradientData().getSections().add(new GradientData.GradientSection(0, 1.0f, false));
        data.save(trowel);
        host.serverPlayer.getInventory().setItem(9, new ItemStack(Blocks.STONE, 16));
        for (int i = 0; i < 3; i++) {
            // Flag 3 notifies neighbours and sends the change to clients, so the wand has a
            // three-block row to extend.
            host.serverLevel.setBlock(origin.offset(i, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        host.useItemOn(origin, Direction.UP); // a wand action: the row gets a second layer
        assertEquals(Blocks.STONE, host.serverLevel.getBlockState(origin.offset(2, 1, 0)).getBlock());
        openPalette();

        click(REPLACE_X, SETTINGS_Y, 0);
        assertTrue(serverTrowel().isReplaceMode());
        // Preview's starting value is read, not assumed, so the check covers the toggle itself.
        boolean preview = serverTrowel().isPreviewActive();
        click(PREVIEW_X, SETTINGS_Y, 0);
        assertEquals(!preview, serverTrowel().isPreviewActive());
        click(GRADIENT_X, SETTINGS_Y, 1); // right: gradient on
        assertTrue(serverTrowel().isGradientEnabled());
        // Right-clicking Gradient must leave the other two toggles as they were.
        assertTrue(serverTrowel().isReplaceMode());
        assertEquals(!preview, serverTrowel().isPreviewActive());

        click(UNDO_X, CONTROLS_Y, 0);
        // Undo removes the wand layer placed before the screen opened and returns its stone, so
        // slot 9 is back at 16.
        assertTrue(host.serverLevel.getBlockState(origin.above()).isAir());
        assertEquals(16, host.serverPlayer.getInventory().getItem(9).getCount());

        click(GRADIENT_X, SETTINGS_Y, 0); // left: the gradient editor
        assertInstanceOf(GradientScreen.class, host.minecraft.screen);
    }

    @Test
    void hoveringAConfiguredPaletteSlotShowsItsRotationInTheTooltip() {
        givePalette(1, Blocks.STONE, Blocks.OAK_PLANKS);
        ItemStack trowel = host.serverPlayer.getInventory().getItem(0);
        TrowelData data = TrowelData.getOrCreate(trowel);
        BlockRotationConfig north = new BlockRotationConfig();
        north.setDirectionLock(Direction.NORTH);
        // Only slot 0 gets a rotation config, a north lock; slot 1 has none, so its tooltip has
        // nothing after the name.
        data.getActivePalette().getBlocks().get(0).setRotationConfig(north);
        data.save(trowel);
        openPalette();

        assertEquals(List.of("Rotation: ", "  Direction: North"), tooltipBelowTheName(ghostSlotX(0)));
        assertEquals(List.of(), tooltipBelowTheName(ghostSlotX(1)));
    }

    /** The lines of the tooltip drawn with the mouse on a palette slot, after the block's name. */
    private List<String> tooltipBelowTheName(int x) {
        host.moveMouse(x, GHOST_Y);
        // drawnTooltips holds each tooltip drawn in that frame as its list of lines; exactly one
        // is expected with the mouse on a slot.
        List<List<Component>> tooltips = host.renderFrame(0).drawnTooltips();
        assertEquals(1, tooltips.size());
        // skip(1) drops the first line, the block's name.
        return tooltips.get(0).stream().skip(1).map(Component::getString).toList();
    }

    @Test
    void jeiDragsFillAGhostSlotAndTheRenameIconAndADisabledTemplateIsHidden() throws Exception {
        giveTrowel();
        openPalette();
        // drop reports whether a target at that point accepted the stack; the tick then carries
        // the change to the server.
        assertTrue(host.jei.drop(screen, new ItemStack(Blocks.BRICKS), ghostSlotX(0), GHOST_Y));
        host.tick();
        PaletteData palette = serverTrowel().getActivePalette();
        assertEquals(List.of(Blocks.BRICKS), palette.getBlocks().stream().map(b -> b.getState().getBlock()).toList());
        assertEquals(0, palette.getBlocks().get(0).getSlotPosition());

        click(RENAME_X, TOP_BUTTONS_Y, 0);
        // While renaming, the icon slot also accepts a JEI drop.
        assertTrue(host.jei.drop(screen, new ItemStack(Blocks.STONE), ICON_X, ICON_Y));
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(Blocks.STONE.defaultBlockState(), serverTrowel().getActivePalette().getIconBlock());

        Path common = Path.of("config", "mechtrowel-common.toml");
        String original = Files.readString(common);
        try {
            assertTrue(jeiLists(ModRegistry.WAND_TEMPLATE.get()));
            Files.writeString(common, original.replace("wandUpgradeEnabled = true", "wandUpgradeEnabled = false"));
            host.reloadConfigs();
            // The plugin is run again after the reload so JEI's ingredient list follows the new
            // setting; the finally block does the same after restoring the file.
            host.jei.callPlugin(new JeiPlugin());
            assertFalse(jeiLists(ModRegistry.WAND_TEMPLATE.get()));
            // Only the wand template is hidden; the capacity template stays listed.
            assertTrue(jeiLists(ModRegistry.WAND_CAPACITY_TEMPLATE.get()));
        } finally {
            Files.writeString(common, original);
            host.reloadConfigs();
            host.jei.callPlugin(new JeiPlugin());
        }
    }

    @Test
    void copycatMaterialAndFramedCamoDroppedFromJeiReachTheServer() {
        givePalette(1, AllBlocks.COPYCAT_PANEL, FBContent.BLOCK_FRAMED_CUBE);
        openPalette();
        // The material (or camo) slot sits right of the configuration box, under the dropdown
        int materialX = screen.getGuiLeft() + 211, materialY = screen.getDropdownY() + 14;

        click(ghostSlotX(0), GHOST_Y, 0);
        assertTrue(host.jei.drop(screen, new ItemStack(Blocks.OAK_LOG), materialX, materialY));
        // The dropped material reaches the server only once Confirm is pressed.
        clickConfirm();
        assertEquals(Blocks.OAK_LOG.defaultBlockState(), serverTrowel().getActivePalette().getBlocks().get(0).getCopycatConfig().getMaterial());

        click(ghostSlotX(1), GHOST_Y, 0);
        assertTrue(host.jei.drop(screen, new ItemStack(Blocks.STONE_BRICKS), materialX, materialY));
        clickConfirm();
        assertEquals(Blocks.STONE_BRICKS.defaultBlockState(), serverTrowel().getActivePalette().getBlocks().get(1).getFramedConfig().getCamo());
    }

    /** Clicks the visible copycat/framed "Confirm ✓" button. */
    private void clickConfirm() {
        // The button is found by its visible label because its position comes from the screen's
        // layout; hidden widgets with the same label are skipped.
        AbstractWidget confirm = screen.renderables.stream().filter(r -> r instanceof AbstractWidget w && w.visible
                && w.getMessage().getString().equals("Confirm \u2713")).map(r -> (AbstractWidget) r).findFirst().orElseThrow();
        click(confirm.getX() + confirm.getWidth() / 2.0, confirm.getY() + confirm.getHeight() / 2.0, 0);
    }

    private static boolean jeiLists(Item item) {
        // True if any stack in JEI's ingredient list is this item.
        return host.jei.getIngredients().stream().anyMatch(stack -> stack.is(item));
    }
}
