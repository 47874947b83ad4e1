/*
 * Applies trowel edits that a client sends to the server: each payload names one Action plus an
 * int and a compound tag whose meaning depends on that action (a palette index, a menu slot, a
 * palette, settings or a per-block config). STREAM_CODEC rebuilds the record from the wire, and
 * handle then runs on the server thread, finds the player's trowel stack, reads its TrowelData and
 * dispatches to the private helpers. Most branches follow the same order: change the data, write
 * it back with save, mark the inventory changed, then push menu and inventory updates so the
 * client sees the new stack. The menu-opening helpers also write the trowel's slot index into the
 * open-menu buffer.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.compat.create.CopycatBlockConfig;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlockConfig;
import com.valdetia.mechtrowel.data.BlockRotationConfig;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.GradientMenu;
import com.valdetia.mechtrowel.gui.PaletteMenu;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.registry.ModRegistry;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for syncing trowel data between client and server.
 */
public record TrowelPacket(TrowelPacket.Action action, int intData, CompoundTag nbtData) implements CustomPacketPayload {

    /**
     * Identifier matched against incoming payloads; type() returns it so the network layer can
     * route payloads of this kind to handle.
     */
    public static final CustomPacketPayload.Type<TrowelPacket> TYPE =
        new CustomPacketPayload.Type<>(ModRegistry.modLoc("trowel_packet"));

        /**
         * Fields are written as action, intData, nbtData and read back in the same order into the
         * canonical constructor. writeEnum sends the constant's ordinal, so inserting or
         * reordering Action constants changes what a received number decodes to; both sides need
         * the same enum order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TrowelPacket> STREAM_CODEC =
        StreamCodec.composite(
            StreamCodec.of((buf, action) -> buf.writeEnum(action), buf -> buf.readEnum(Action.class)), TrowelPacket::action,
            StreamCodec.of((buf, value) -> buf.writeInt(value), buf -> buf.readInt()), TrowelPacket::intData,
            StreamCodec.of((buf, value) -> buf.writeNbt(value), buf -> buf.readNbt()), TrowelPacket::nbtData,
            TrowelPacket::new
        );


    /**
     * Every action is processed on the server thread, and only for a ServerPlayer. The packet's
     * int and tag are interpreted per branch below, and nothing from the client is applied until a
     * trowel stack has been found.
     */
    public static void handle(TrowelPacket packet, IPayloadContext ctx) {
        // enqueueWork defers the lambda to the main thread, where inventory, menus and item data
        // can be touched; the packet is an immutable record, so reading its fields later is fine.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The pattern both filters out non-server players and binds serverPlayer, which the
            // branches need for menus, inventoryMenu and action-bar messages.
            if (player instanceof ServerPlayer serverPlayer) {
                // Get the trowel from player's inventory (check main hand first, then offhand, then full inventory)
                ItemStack trowelStack = findTrowel(player);

                // With no trowel anywhere, the whole packet is dropped, including actions such as
                // OPEN_PALETTE_GUI or UNDO_WAND that do not otherwise read the trowel data.
                if (trowelStack.isEmpty()) {
                    MechTrowel.LOGGER.warn("Could not find trowel item for packet handling");
                    return; // Trowel not found
                }

                // Changes made to data reach the stack only when a branch calls
                // data.save(trowelStack), which is why each mutating branch saves before it marks
                // the inventory changed or broadcasts.
                TrowelData data = TrowelData.getOrCreate(trowelStack);

                // There is an arm for each Action constant; because this is a switch statement, a
                // constant added without an arm would be ignored without any error.
                switch (packet.action) {
                    // intData is the index of the palette to overwrite and nbtData is the full
                    // palette tag from the client.
                    case SAVE_PALETTE -> {
                        handleSavePalette(data, packet.intData, packet.nbtData);
                        // Saving first means the setChanged and broadcast calls that follow carry
                        // the updated item data to the client.
                        data.save(trowelStack);
                        // Sync palette changes to screens
                        serverPlayer.getInventory().setChanged();
                        // If PaletteMenu is open, broadcast changes
                        if (serverPlayer.containerMenu instanceof PaletteMenu) {
                            // Sends any slot differences of the open palette screen; the container
                            // is not rebuilt here, unlike CREATE_PALETTE or SWITCH_PALETTE.
                            serverPlayer.containerMenu.broadcastChanges();
                        }
                        // Mark the trowel slot as dirty so client gets updated ItemStack
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        // findSlotMatchingItem scans the 36 main inventory slots for a stack with
                        // the same item and components and returns -1 when none matches, as when
                        // the trowel sits only in the offhand; then only the full-state broadcast
                        // below runs.
                        if (toolSlot >= 0) {
                            // Player inventory slots: 0-8 are hotbar (menu 36-44), 9-35 are main inventory (menu 9-35)
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            // Example: hotbar slot 4 maps to menu slot 4 + USE_ROW_SLOT_START (36)
                            // = 40, while main inventory slot 15 stays 15 because those slots
                            // share numbers in both layouts.
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        // Also broadcast full state to sync all inventory changes
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                    // nbtData may carry a "name"; the helper makes the new palette active, so an
                    // open PaletteMenu has to reload its slots from it.
                    case CREATE_PALETTE -> {
                        handleCreatePalette(data, packet.nbtData);
                        data.save(trowelStack);
                        // Mark inventory as changed
                        serverPlayer.getInventory().setChanged();
                        // If PaletteMenu is open, re-sync the palette container
                        if (serverPlayer.containerMenu instanceof PaletteMenu paletteMenu) {
                            // Rebuilds the menu's container from the now-active palette;
                            // broadcastChanges right after is what sends those rebuilt slots to
                            // the client.
                            paletteMenu.syncContainerWithPalette();
                            paletteMenu.broadcastChanges(); // Critical: forces slot sync to client
                        }
                        // Mark the trowel slot as dirty so client gets updated ItemStack
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        if (toolSlot >= 0) {
                            // Player inventory slots: 0-8 are hotbar (menu 36-44), 9-35 are main inventory (menu 9-35)
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        // Also broadcast full state to sync all inventory changes
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                    // intData is the index to remove; the helper refuses to remove the last
                    // remaining palette and clamps the active index afterwards.
                    case DELETE_PALETTE -> {
                        handleDeletePalette(data, packet.intData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        // If PaletteMenu is open, re-sync the palette container
                        if (serverPlayer.containerMenu instanceof PaletteMenu paletteMenu) {
                            paletteMenu.syncContainerWithPalette();
                            paletteMenu.broadcastChanges(); // Critical: forces slot sync to client
                        }
                        // Mark the trowel slot as dirty so client gets updated ItemStack
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        if (toolSlot >= 0) {
                            // Player inventory slots: 0-8 are hotbar (menu 36-44), 9-35 are main inventory (menu 9-35)
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        // Also broadcast full state to sync all inventory changes
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                    // Renaming changes no blocks, so the open menu is only told to broadcast
                    // rather than resynced from the palette.
                    case RENAME_PALETTE -> {
                        handleRenamePalette(data, packet.intData, packet.nbtData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        // If PaletteMenu is open, just notify changes
                        if (serverPlayer.containerMenu instanceof PaletteMenu) {
                            serverPlayer.containerMenu.broadcastChanges();
                        }
                        // Mark the trowel slot as dirty so client gets updated ItemStack
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        if (toolSlot >= 0) {
                            // Player inventory slots: 0-8 are hotbar (menu 36-44), 9-35 are main inventory (menu 9-35)
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        // Also broadcast full state to sync all inventory changes
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                    // intData is stored as the active index as sent; the null check skips the
                    // timestamp when getActivePalette yields no palette for it.
                    case SWITCH_PALETTE -> {
                        data.setActivePaletteIndex(packet.intData);
                        com.valdetia.mechtrowel.data.PaletteData activePalette = data.getActivePalette();
                        if (activePalette != null) {
                            activePalette.updateLastUsedTime();
                        }
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        // If PaletteMenu is open, re-sync the palette container
                        if (serverPlayer.containerMenu instanceof PaletteMenu paletteMenu) {
                            paletteMenu.syncContainerWithPalette();
                            paletteMenu.broadcastChanges(); // Critical: forces slot sync to client
                        }
                        // Mark the trowel slot as dirty so client gets updated ItemStack
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        if (toolSlot >= 0) {
                            // Player inventory slots: 0-8 are hotbar (menu 36-44), 9-35 are main inventory (menu 9-35)
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        // Also broadcast full state to sync all inventory changes
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                    // nbtData replaces the rotation lock data wholesale; no menu is broadcast,
                    // only the inventory is marked changed.
                    case SAVE_ROTATION -> {
                        handleSaveRotation(data, packet.nbtData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                    }
                    case UPDATE_SETTINGS -> {
                        // Only the screens' settings come from the client; palettes, upgrades and damage stay the server's
                        TrowelData settings = new TrowelData();
                        settings.load(packet.nbtData);
                        data.setReplaceMode(settings.isReplaceMode());
                        data.setGradientEnabled(settings.isGradientEnabled());
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                    }
                    // Advances the active palette without resyncing an open PaletteMenu; only the
                    // trowel's inventory slot and full inventory state are pushed.
                    case CYCLE_PALETTE -> {
                        data.cycleActivePalette();
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        // Mark the trowel slot as dirty so client gets updated ItemStack
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        if (toolSlot >= 0) {
                            // Player inventory slots: 0-8 are hotbar (menu 36-44), 9-35 are main inventory (menu 9-35)
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        // Also broadcast full state to sync all inventory changes
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                    // Flips the building mode, saves, then reports the new mode in the action bar
                    // with a colour chosen per mode.
                    case TOGGLE_BUILD_MODE -> {
                        data.toggleBuildingMode();
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();

                        // Show mode indicator with color
                        com.valdetia.mechtrowel.data.TrowelData.BuildingMode mode = data.getBuildingMode();
                        // QUICK shows white, BUILDER blue and WAND light purple, all bold; the
                        // default arm gives any other mode bold text with no colour.
                        net.minecraft.network.chat.Style modeStyle = switch (mode) {
                            case QUICK -> net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.WHITE).withBold(true);
                            case BUILDER -> net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.BLUE).withBold(true);
                            case WAND -> net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.LIGHT_PURPLE).withBold(true);
                            default -> net.minecraft.network.chat.Style.EMPTY.withBold(true);
                        };
                        // The second argument true shows the message above the hotbar instead of
                        // in chat; the label stays white while the mode name takes modeStyle.
                        serverPlayer.displayClientMessage(
                            net.minecraft.network.chat.Component.literal("Trowel Mode: ")
                                .withStyle(net.minecraft.ChatFormatting.WHITE)
                                .append(net.minecraft.network.chat.Component.literal(mode.getDisplayName())
                                    .withStyle(modeStyle)),
                            true
                        );
                    }
                    // Toggles replace mode and reads the value back after saving, so the message
                    // shows ON in green or OFF in red for the new state.
                    case TOGGLE_REPLACE -> {
                        data.setReplaceMode(!data.isReplaceMode());
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();

                        // Show replace mode indicator
                        serverPlayer.displayClientMessage(
                            net.minecraft.network.chat.Component.literal("Replace Mode: ")
                                .withStyle(net.minecraft.ChatFormatting.WHITE)
                                .append(net.minecraft.network.chat.Component.literal(data.isReplaceMode() ? "ON" : "OFF")
                                    .withStyle(data.isReplaceMode() ?
                                        net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.GREEN).withBold(true) :
                                        net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.RED).withBold(true))),
                            true
                        );
                    }
                    // Nothing happens, not even a message, unless conversion is enabled on this
                    // trowel; only then does the active flag flip.
                    case TOGGLE_CHIPPED -> {
                        if (data.isChippedConversionEnabled()) {
                            data.setChippedConversionActive(!data.isChippedConversionActive());
                            data.save(trowelStack);
                            serverPlayer.getInventory().setChanged();

                            // Show variant conversion indicator (works for both Chipped and Rechiseled)
                            java.util.List<String> activeMods = new java.util.ArrayList<>();
                            if (com.valdetia.mechtrowel.compat.chipped.ChippedCompat.isChippedLoaded()) {
                                activeMods.add("Chipped");
                            }
                            if (com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat.isRechiseledLoaded()) {
                                activeMods.add("Rechiseled");
                            }
                            // Joins the detected mod names, e.g. both loaded gives "Chipped +
                            // Rechiseled" and only one gives just that name, for the message
                            // label.
                            String modName = String.join(" + ", activeMods);

                            serverPlayer.displayClientMessage(
                                net.minecraft.network.chat.Component.literal("Variant Auto-Conversion (" + modName + "): ")
                                    .withStyle(net.minecraft.ChatFormatting.WHITE)
                                    .append(net.minecraft.network.chat.Component.literal(data.isChippedConversionActive() ? "ON" : "OFF")
                                        .withStyle(data.isChippedConversionActive() ?
                                            net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.GREEN).withBold(true) :
                                            net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.RED).withBold(true))),
                                true
                            );
                        }
                    }
                    // The translation key is chosen from the new state:
                    // message.mechtrowel.preview_enabled or message.mechtrowel.preview_disabled,
                    // shown in yellow.
                    case TOGGLE_PREVIEW -> {
                        data.togglePreview();
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();

                        serverPlayer.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable(
                                "message.mechtrowel.preview_" + (data.isPreviewActive() ? "enabled" : "disabled")
                            ).withStyle(net.minecraft.ChatFormatting.YELLOW),
                            true
                        );
                    }
                    // Opening a menu does not change the trowel data here, so there is no save in
                    // this arm.
                    case OPEN_PALETTE_GUI -> {
                        openPaletteGui(serverPlayer, trowelStack);
                    }
                    // openGradientGui reads and saves the trowel data itself, separately from the
                    // data instance loaded above.
                    case OPEN_GRADIENT_GUI -> {
                        openGradientGui(serverPlayer, trowelStack);
                    }
                    // intData is the palette index and nbtData holds "slot" and "config"; the
                    // helper replaces the copycat config of the block at that slot.
                    case UPDATE_COPYCAT_CONFIG -> {
                        handleUpdateCopycatConfig(data, packet.intData, packet.nbtData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        if (serverPlayer.containerMenu instanceof PaletteMenu) {
                            serverPlayer.containerMenu.broadcastChanges();
                        }
                    }
                    // Same shape as the copycat arm, but replaces the framed block config of the
                    // matching palette block.
                    case UPDATE_FRAMED_CONFIG -> {
                        handleUpdateFramedConfig(data, packet.intData, packet.nbtData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        if (serverPlayer.containerMenu instanceof PaletteMenu) {
                            serverPlayer.containerMenu.broadcastChanges();
                        }
                    }
                    // Same shape again, replacing the per-block rotation config; an open
                    // PaletteMenu is asked to broadcast afterwards.
                    case UPDATE_BLOCK_ROTATION_CONFIG -> {
                        handleUpdateBlockRotationConfig(data, packet.intData, packet.nbtData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        if (serverPlayer.containerMenu instanceof PaletteMenu) {
                            serverPlayer.containerMenu.broadcastChanges();
                        }
                    }
                    // The trowel data is not used, yet the packet still needs a trowel to be found
                    // before reaching this arm.
                    case UNDO_WAND -> {
                        // Undo last wand action for this player
                        handleUndoWand(serverPlayer);
                    }
                    // Entering start-point selection clears confirmation, so newly picked points
                    // must be confirmed again before they count as confirmed.
                    case SET_GRADIENT_START_POINT -> {
                        // Set gradient mode to select start point
                        data.setPointSelectionMode(TrowelData.PointSelectionMode.START_POINT);
                        data.setGradientConfirmed(false);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        serverPlayer.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.mechtrowel.gradient_select_start"),
                            true
                        );
                    }
                    // Mirrors the start-point arm for the end point, also resetting confirmation
                    // and prompting via the action bar.
                    case SET_GRADIENT_END_POINT -> {
                        // Set gradient mode to select end point
                        data.setPointSelectionMode(TrowelData.PointSelectionMode.END_POINT);
                        data.setGradientConfirmed(false);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        serverPlayer.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.mechtrowel.gradient_select_end"),
                            true
                        );
                    }
                    // Only flips the confirmation flag and saves; no message or menu broadcast
                    // follows.
                    case CONFIRM_GRADIENT -> {
                        // Confirm gradient points
                        data.setGradientConfirmed(true);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                    }
                    // Clearing confirmation lets the points be adjusted again; like
                    // CONFIRM_GRADIENT it sends no message.
                    case UNCONFIRM_GRADIENT -> {
                        // Unconfirm gradient (allow adjustment)
                        data.setGradientConfirmed(false);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                    }
                    // intData is the PaletteMenu slot and nbtData carries "blockId"; this arm does
                    // not touch or save the trowel data.
                    case UPDATE_GHOST_SLOT -> {
                        handleUpdateGhostSlot(serverPlayer, packet.intData, packet.nbtData);
                    }
                    // Ignored without any message unless the capacity upgrade is present; only
                    // then does the active flag toggle.
                    case TOGGLE_CAPACITY -> {
                        if (data.isCapacityUpgraded()) {
                            data.setCapacityActive(!data.isCapacityActive());
                            data.save(trowelStack);
                            serverPlayer.getInventory().setChanged();

                            serverPlayer.displayClientMessage(
                                net.minecraft.network.chat.Component.literal("Wand Capacity (128 blocks): ")
                                    .withStyle(net.minecraft.ChatFormatting.WHITE)
                                    .append(net.minecraft.network.chat.Component.literal(data.isCapacityActive() ? "ON" : "OFF")
                                        .withStyle(data.isCapacityActive() ?
                                            net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.GREEN).withBold(true) :
                                            net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.RED).withBold(true))),
                                true
                            );
                        }
                    }
                    // Ignored without any message unless the reach upgrade is installed.
                    case TOGGLE_REACH -> {
                        if (data.isReachUpgraded()) {
                            data.setReachActive(!data.isReachActive());
                            data.save(trowelStack);
                            serverPlayer.getInventory().setChanged();

                            // The bonus comes from the config and is formatted with one decimal,
                            // e.g. a bonus of 4 reads "Extended Reach (+4.0 blocks): ".
                            double reachBonus = com.valdetia.mechtrowel.MechTrowel.Config.getReachUpgradeBonus();
                            serverPlayer.displayClientMessage(
                                net.minecraft.network.chat.Component.literal("Extended Reach (+" + String.format("%.1f", reachBonus) + " blocks): ")
                                    .withStyle(net.minecraft.ChatFormatting.WHITE)
                                    .append(net.minecraft.network.chat.Component.literal(data.isReachActive() ? "ON" : "OFF")
                                        .withStyle(data.isReachActive() ?
                                            net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.GREEN).withBold(true) :
                                            net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.RED).withBold(true))),
                                true
                            );
                        }
                    }
                    // Follows the same sync sequence as CREATE_PALETTE, because the imported
                    // palette becomes the active one.
                    case IMPORT_PALETTE -> {
                        handleImportPalette(data, packet.nbtData);
                        data.save(trowelStack);
                        serverPlayer.getInventory().setChanged();
                        if (serverPlayer.containerMenu instanceof PaletteMenu paletteMenu) {
                            paletteMenu.syncContainerWithPalette();
                            paletteMenu.broadcastChanges();
                        }
                        // Same slot lookup and hotbar remapping as in the earlier arms, e.g.
                        // hotbar slot 0 becomes menu slot 36.
                        int toolSlot = serverPlayer.getInventory().findSlotMatchingItem(trowelStack);
                        if (toolSlot >= 0) {
                            int menuSlot = toolSlot < 9 ? toolSlot + InventoryMenu.USE_ROW_SLOT_START : toolSlot;
                            serverPlayer.inventoryMenu.getSlot(menuSlot).setChanged();
                        }
                        serverPlayer.inventoryMenu.broadcastFullState();
                    }
                }
            } else {
                // Reached when the handling context has no ServerPlayer; the packet is logged and
                // dropped.
                MechTrowel.LOGGER.warn("TrowelPacket received on wrong side or invalid player");
            }
        });
    }

    /**
     * Finds the trowel item in the player's inventory.
     * Checks main hand first, then offhand, then full inventory.
     */
    private static ItemStack findTrowel(Player player) {
        // Check main hand first
        ItemStack mainHand = player.getMainHandItem();
        // Order sets the preference: a trowel in the main hand wins over one in the offhand, which
        // wins over any elsewhere.
        if (mainHand.getItem() instanceof MechTrowelItem) {
            return mainHand;
        }

        // Check offhand
        ItemStack offHand = player.getOffhandItem();
        // The stack returned is the player's own stack rather than a copy, so saving data onto it
        // changes the item the player holds, and the menu helpers can compare it by reference with
        // getOffhandItem.
        if (offHand.getItem() instanceof MechTrowelItem) {
            return offHand;
        }

        // Search full inventory
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof MechTrowelItem) {
                return stack;
            }
        }

        // The empty stack signals "not found" to handle, which checks isEmpty.
        return ItemStack.EMPTY;
    }

    /**
     * Out-of-range indices, including negatives, only log a warning; handle still saves and syncs
     * the unchanged data.
     */
    private static void handleSavePalette(TrowelData data, int paletteIndex, CompoundTag paletteData) {
        List<com.valdetia.mechtrowel.data.PaletteData> palettes = data.getPalettes();
        if (paletteIndex >= 0 && paletteIndex < palettes.size()) {
            com.valdetia.mechtrowel.data.PaletteData palette = palettes.get(paletteIndex);
            // The client's tag overwrites the palette's contents, then its last-used time is
            // refreshed.
            palette.load(paletteData);
            palette.updateLastUsedTime();
        } else {
            MechTrowel.LOGGER.warn("Invalid palette index: {} (total palettes: {})", paletteIndex, palettes.size());
        }
    }

    private static void handleCreatePalette(TrowelData data, CompoundTag paletteData) {
        // At the configured palette limit nothing is added and no message is sent; handle still
        // saves and broadcasts.
        if (data.getPalettes().size() < MechTrowel.Config.getMaxPalettes()) {
            com.valdetia.mechtrowel.data.PaletteData newPalette = new com.valdetia.mechtrowel.data.PaletteData();
            // Apply name from data if provided
            if (paletteData != null && paletteData.contains("name")) {
                // Without a "name" key the default is numbered from the new count, e.g. with 3
                // palettes the new one is named "Palette 4".
                newPalette.setName(paletteData.getString("name"));
            } else {
                // Generate default name
                newPalette.setName("Palette " + (data.getPalettes().size() + 1));
            }
            data.addPalette(newPalette);
            // addPalette places the new palette at the end, so size - 1 makes it the active one.
            data.setActivePaletteIndex(data.getPalettes().size() - 1);
        }
    }

    private static void handleImportPalette(TrowelData data, CompoundTag paletteData) {
        // Stops at the palette limit or when no tag arrived, leaving the trowel unchanged.
        if (data.getPalettes().size() >= MechTrowel.Config.getMaxPalettes() || paletteData == null) {
            return;
        }
        com.valdetia.mechtrowel.data.PaletteData importedPalette = new com.valdetia.mechtrowel.data.PaletteData();
        // The loaded name gets " (Imported)" appended, e.g. "Stone" becomes "Stone (Imported)",
        // before the palette is added and made active.
        importedPalette.load(paletteData);
        // Add " (Imported)" suffix to name
        importedPalette.setName(importedPalette.getName() + " (Imported)");
        data.addPalette(importedPalette);
        data.setActivePaletteIndex(data.getPalettes().size() - 1);
    }

    /**
     * Keeps at least one palette by doing nothing when only one exists.
     */
    private static void handleDeletePalette(TrowelData data, int paletteIndex) {
        if (data.getPalettes().size() > 1) {
            data.removePalette(paletteIndex);
            // Adjust active index if needed
            if (data.getActivePaletteIndex() >= data.getPalettes().size()) {
                // Clamps the active index after removal, e.g. with 3 palettes and active index 2,
                // deleting one leaves size 2 and moves the active index to 1.
                data.setActivePaletteIndex(data.getPalettes().size() - 1);
            }
        }
    }

    /**
     * Name and icon are updated independently; a tag with neither key changes nothing, and an
     * out-of-range index or missing tag is ignored.
     */
    private static void handleRenamePalette(TrowelData data, int paletteIndex, CompoundTag nameData) {
        List<com.valdetia.mechtrowel.data.PaletteData> palettes = data.getPalettes();
        if (paletteIndex >= 0 && paletteIndex < palettes.size() && nameData != null) {
            com.valdetia.mechtrowel.data.PaletteData palette = palettes.get(paletteIndex);
            if (nameData.contains("name")) {
                palette.setName(nameData.getString("name"));
            }
            // Handle icon block
            if (nameData.contains("iconBlock")) {
                // Decodes the client's icon state against the block registry; when "iconBlock" is
                // present it wins and "clearIcon" is not consulted.
                net.minecraft.world.level.block.state.BlockState iconState =
                        net.minecraft.nbt.NbtUtils.readBlockState(
                                BuiltInRegistries.BLOCK.asLookup(),
                                nameData.getCompound("iconBlock"));
                palette.setIconBlock(iconState);
            } else if (nameData.getBoolean("clearIcon")) {
                // Clear icon (null)
                palette.setIconBlock(null);
            }
        }
    }

    /**
     * The lock data object is reused and reloaded from the client's tag rather than replaced.
     */
    private static void handleSaveRotation(TrowelData data, CompoundTag rotationData) {
        // Overwrite rotation lock data with new data from client
        data.getRotationLockData().load(rotationData);
    }

    /**
     * Needs both "slot" and "config" and a valid palette index, otherwise returns quietly; only
     * the first block whose slot position equals "slot" is updated, and no match changes nothing.
     */
    private static void handleUpdateCopycatConfig(TrowelData data, int paletteIndex, CompoundTag updateData) {
        if (updateData == null || !updateData.contains("slot") || !updateData.contains("config")) {
            return;
        }

        int slot = updateData.getInt("slot");
        CompoundTag configTag = updateData.getCompound("config");

        List<com.valdetia.mechtrowel.data.PaletteData> palettes = data.getPalettes();
        if (paletteIndex < 0 || paletteIndex >= palettes.size()) {
            return;
        }

        com.valdetia.mechtrowel.data.PaletteData palette = palettes.get(paletteIndex);

        // Find block at slot and update its copycat config
        for (com.valdetia.mechtrowel.data.PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
            if (weightedBlock.getSlotPosition() == slot) {
                // A fresh config is loaded from the tag each time, so the block's previous copycat
                // config is replaced, not merged.
                CopycatBlockConfig config = new CopycatBlockConfig();
                config.load(configTag);
                weightedBlock.setCopycatConfig(config);
                break;
            }
        }
    }

    /**
     * Same rules as the copycat helper, applied to framed block configs: missing keys or a bad
     * index return quietly.
     */
    private static void handleUpdateFramedConfig(TrowelData data, int paletteIndex, CompoundTag updateData) {
        if (updateData == null || !updateData.contains("slot") || !updateData.contains("config")) {
            return;
        }

        int slot = updateData.getInt("slot");
        CompoundTag configTag = updateData.getCompound("config");

        List<com.valdetia.mechtrowel.data.PaletteData> palettes = data.getPalettes();
        if (paletteIndex < 0 || paletteIndex >= palettes.size()) {
            return;
        }

        com.valdetia.mechtrowel.data.PaletteData palette = palettes.get(paletteIndex);

        // Find block at slot and update its framed config
        for (com.valdetia.mechtrowel.data.PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
            if (weightedBlock.getSlotPosition() == slot) {
                // A new FramedBlockConfig per update replaces any earlier config on that block
                // entirely.
                FramedBlockConfig config = new FramedBlockConfig();
                config.load(configTag);
                weightedBlock.setFramedConfig(config);
                break;
            }
        }
    }

    /**
     * Same rules again for the per-block rotation config; the first block at the matching slot
     * position receives it.
     */
    private static void handleUpdateBlockRotationConfig(TrowelData data, int paletteIndex, CompoundTag updateData) {
        if (updateData == null || !updateData.contains("slot") || !updateData.contains("config")) {
            return;
        }

        int slot = updateData.getInt("slot");
        CompoundTag configTag = updateData.getCompound("config");

        List<com.valdetia.mechtrowel.data.PaletteData> palettes = data.getPalettes();
        if (paletteIndex < 0 || paletteIndex >= palettes.size()) {
            return;
        }

        com.valdetia.mechtrowel.data.PaletteData palette = palettes.get(paletteIndex);

        // Find block at slot and update its rotation config
        for (com.valdetia.mechtrowel.data.PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
            if (weightedBlock.getSlotPosition() == slot) {
                // Loading into a new BlockRotationConfig discards any settings the block had
                // before.
                BlockRotationConfig config = new BlockRotationConfig();
                config.load(configTag);
                weightedBlock.setRotationConfig(config);
                break;
            }
        }
    }

    /**
     * Opens the palette screen with a provider whose menu wraps this trowel stack, and sends the
     * trowel's slot in the extra open-menu data.
     */
    private static void openPaletteGui(ServerPlayer player, ItemStack trowelStack) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("gui.mechtrowel.palette");
            }

            @Override
            public AbstractContainerMenu createMenu(int windowId, Inventory playerInventory, Player player) {
                // The server-side menu receives the stack itself, so its edits apply to the same
                // item the packet handler found.
                return new PaletteMenu(windowId, playerInventory, trowelStack);
            }
        }, buf -> {
            // Write trowel slot index
            int toolSlot = trowelStack == player.getOffhandItem() ? Inventory.SLOT_OFFHAND : player.getInventory().items.indexOf(trowelStack);
            // The slot is Inventory.SLOT_OFFHAND when the trowel is the offhand stack, otherwise
            // its index in the 36 main slots, or -1 if it is in neither; it is written as a fixed
            // four-byte int, unlike the VarInts of the gradient menu.
            buf.writeInt(toolSlot);
        });
    }

    /**
     * Leaves any point-selection mode before the gradient screen opens, so clicks in the world are
     * not taken as point picks while the menu is up.
     */
    private static void openGradientGui(ServerPlayer player, ItemStack trowelStack) {
        // Reads its own TrowelData from the stack; any change is saved here before the menu is
        // created.
        TrowelData data = TrowelData.getOrCreate(trowelStack);
        // Clear any active point selection mode when opening the GUI
        if (data.getPointSelectionMode() != TrowelData.PointSelectionMode.NONE) {
            data.setPointSelectionMode(TrowelData.PointSelectionMode.NONE);
            data.save(trowelStack);
            player.getInventory().setChanged();
        }

        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("gui.mechtrowel.gradient");
            }

            @Override
            public AbstractContainerMenu createMenu(int windowId, Inventory playerInventory, Player player) {
                // The server menu gets the same slot index the client receives: the offhand
                // constant or the main-slot index.
                return new GradientMenu(windowId, playerInventory, trowelStack == player.getOffhandItem() ? Inventory.SLOT_OFFHAND : player.getInventory().items.indexOf(trowelStack), trowelStack);
            }
        }, buf -> {
            // Write trowel slot index twice
            int toolSlot = trowelStack == player.getOffhandItem() ? Inventory.SLOT_OFFHAND : player.getInventory().items.indexOf(trowelStack);
            // The slot is written twice as VarInts; the client-side reader has to consume both, in
            // this order, before any other data.
            buf.writeVarInt(toolSlot);
            buf.writeVarInt(toolSlot);
        });
    }

    /**
     * undoLastAction reports whether anything was undone, and that result picks the success or "no
     * actions" message.
     */
    private static void handleUndoWand(ServerPlayer player) {
        if (com.valdetia.mechtrowel.util.WandUndoManager.undoLastAction(player)) {
            player.displayClientMessage(
                net.minecraft.network.chat.Component.translatable("message.mechtrowel.wand_undo_success"),
                true
            );
        } else {
            player.displayClientMessage(
                net.minecraft.network.chat.Component.translatable("message.mechtrowel.wand_undo_no_actions"),
                true
            );
        }
    }

    /**
     * Requires the palette screen to be open and a parseable "blockId" naming a BlockItem; each
     * failed check logs and returns without touching the menu.
     */
    private static void handleUpdateGhostSlot(ServerPlayer player, int slotIndex, CompoundTag data) {
        // Verify player has PaletteMenu open
        if (!(player.containerMenu instanceof PaletteMenu paletteMenu)) {
            MechTrowel.LOGGER.warn("UPDATE_GHOST_SLOT received but player doesn't have PaletteMenu open");
            return;
        }

        // Extract block data from NBT
        if (!data.contains("blockId")) {
            MechTrowel.LOGGER.warn("UPDATE_GHOST_SLOT received without blockId");
            return;
        }

        String blockId = data.getString("blockId");
        // tryParse returns null for a malformed id instead of throwing, which the check below
        // handles.
        net.minecraft.resources.ResourceLocation blockRL = net.minecraft.resources.ResourceLocation.tryParse(blockId);

        if (blockRL == null) {
            MechTrowel.LOGGER.warn("Invalid block ID received: {}", blockId);
            return;
        }

        // Only block items are accepted, so an id naming a non-block item is rejected and logged.
        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(blockRL);
        if (!(item instanceof net.minecraft.world.item.BlockItem)) {
            MechTrowel.LOGGER.warn("Item is not a block: {}", blockId);
            return;
        }

        // Create ghost ItemStack
        net.minecraft.world.item.ItemStack ghostStack = new net.minecraft.world.item.ItemStack(item, 1);

        // Update the ghost slot in the menu (server-side)
        paletteMenu.updateGhostSlot(slotIndex, ghostStack);

        // Reached only after updateGhostSlot has received a one-item stack for slotIndex as sent
        // by the client.
        MechTrowel.LOGGER.debug("Updated ghost slot {} with block {}", slotIndex, blockId);
    }


    /**
     * Constants travel by ordinal through STREAM_CODEC, so new actions belong at the end to keep
     * existing numbers stable.
     */
    public enum Action {
        SAVE_PALETTE,
        CREATE_PALETTE,
        DELETE_PALETTE,
        RENAME_PALETTE,
        SWITCH_PALETTE,
        SAVE_ROTATION,
        UPDATE_SETTINGS,
        CYCLE_PALETTE,
        TOGGLE_BUILD_MODE,
        TOGGLE_REPLACE,
        TOGGLE_CHIPPED,
        TOGGLE_PREVIEW,
        OPEN_PALETTE_GUI,
        OPEN_GRADIENT_GUI,
        UPDATE_COPYCAT_CONFIG,
        UPDATE_FRAMED_CONFIG,
        UPDATE_BLOCK_ROTATION_CONFIG,
        UNDO_WAND,
        SET_GRADIENT_START_POINT,
        SET_GRADIENT_END_POINT,
        CONFIRM_GRADIENT,
        UNCONFIRM_GRADIENT,
        UPDATE_GHOST_SLOT,
        TOGGLE_CAPACITY, // Toggle wand capacity upgrade (128-block limit)
        TOGGLE_REACH,    // Toggle extended reach upgrade
        /**
         * Last constant, so its ordinal is the highest; appending after it leaves every earlier
         * ordinal unchanged.
         */
        IMPORT_PALETTE
    }

    /**
     * Returns the shared TYPE so this payload is matched to its registration.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
