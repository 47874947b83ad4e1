/*
 * Registers the client-side mechtrowel command tree, whose export and import branches move
 * palettes between a trowel and a text code. Each export path finds a trowel with findTrowel. It
 * then picks either the active palette or one named case-insensitively and passes it to
 * exportPalette, which encodes it with PaletteCodec and copies the code to the clipboard. Import
 * takes a code from the clipboard or the command argument and decodes it. Within the configured
 * palette limit, it sends the palette to the server as a TrowelPacket instead of editing the stack
 * locally. Every handler returns 1 on success and 0 after reporting or skipping an error.
 */
package com.valdetia.mechtrowel.command;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.valdetia.mechtrowel.util.PaletteCodec;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client commands for palette import/export.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "mechtrowel", value = Dist.CLIENT)
public class ModCommands {

    /**
     * Fires on the client only, through the event subscription above. It builds mechtrowel export
     * [name] and mechtrowel import [code], where the bare forms use the active palette and the
     * clipboard respectively.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // greedyString makes each argument take the rest of the input, so a palette name such as
        // My Walls, or a code with spaces, arrives whole; each argument therefore has to be the
        // last node of its branch.
        dispatcher.register(
            Commands.literal("mechtrowel")
                .then(Commands.literal("export")
                    .executes(ModCommands::exportCurrentPalette)
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> exportPaletteByName(ctx, StringArgumentType.getString(ctx, "name")))
                    )
                )
                .then(Commands.literal("import")
                    .executes(ModCommands::importFromClipboard)
                    .then(Commands.argument("code", StringArgumentType.greedyString())
                        .executes(ctx -> importFromCode(ctx, StringArgumentType.getString(ctx, "code")))
                    )
                )
        );
    }

    // ========== Trowel Finder ==========

    private static ItemStack findTrowel(Player player) {
        // Check main hand
        ItemStack stack = player.getMainHandItem();
        // The search order is main hand, then offhand, then hotbar slots 0 to 8, and the first
        // trowel found wins, so a held trowel beats any other trowel on the hotbar.
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        // Check offhand
        stack = player.getOffhandItem();
        if (stack.getItem() instanceof MechTrowelItem) {
            return stack;
        }
        // Check hotbar (slots 0-8)
        for (int i = 0; i < 9; i++) {
            stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof MechTrowelItem) {
                return stack;
            }
        }
        // ItemStack.EMPTY, never null, signals that no trowel was found, and callers test it with
        // isEmpty().
        return ItemStack.EMPTY;
    }

    // ========== Export ==========

    private static int exportCurrentPalette(CommandContext<CommandSourceStack> ctx) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // With no local player there is nothing to search or message, so the command fails quietly
        // with 0.
        if (player == null) return 0;

        ItemStack trowel = findTrowel(player);
        if (trowel.isEmpty()) {
            player.displayClientMessage(Component.literal("No Mech Trowel found in hotbar")
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        TrowelData data = TrowelData.getOrCreate(trowel);
        // getActivePalette may yield null, which is handled just below as the No active palette
        // case.
        PaletteData palette = data.getActivePalette();
        
        if (palette == null) {
            player.displayClientMessage(Component.literal("No active palette")
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        return exportPalette(player, palette);
    }

    private static int exportPaletteByName(CommandContext<CommandSourceStack> ctx, String name) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return 0;

        ItemStack trowel = findTrowel(player);
        if (trowel.isEmpty()) {
            player.displayClientMessage(Component.literal("No Mech Trowel found in hotbar")
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        TrowelData data = TrowelData.getOrCreate(trowel);
        PaletteData palette = null;
        // Linear, case-insensitive search; if two palettes are named Stone and stone, the one
        // earlier in getPalettes order is exported.
        for (PaletteData p : data.getPalettes()) {
            if (p.getName().equalsIgnoreCase(name)) {
                palette = p;
                break;
            }
        }

        if (palette == null) {
            player.displayClientMessage(Component.literal("Palette '" + name + "' not found")
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        return exportPalette(player, palette);
    }

    private static int exportPalette(Player player, PaletteData palette) {
        String code = PaletteCodec.encode(palette);
        // A null code from PaletteCodec.encode marks failure, and only a non-null code replaces
        // the clipboard, so a failed export leaves the clipboard untouched.
        if (code != null) {
            Minecraft.getInstance().keyboardHandler.setClipboard(code);
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.palette_exported", palette.getName()), false);
            return 1;
        } else {
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.palette_export_failed")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
    }

    // ========== Import ==========

    private static int importFromClipboard(CommandContext<CommandSourceStack> ctx) {
        Minecraft mc = Minecraft.getInstance();
        // The clipboard is read before importPalette checks for a player; a null or empty result
        // is reported there as clipboard_empty.
        String code = mc.keyboardHandler.getClipboard();
        return importPalette(mc.player, code);
    }

    private static int importFromCode(CommandContext<CommandSourceStack> ctx, String code) {
        Minecraft mc = Minecraft.getInstance();
        return importPalette(mc.player, code);
    }

    private static int importPalette(Player player, String code) {
        if (player == null) return 0;

        // The trowel lookup runs before the code check, so without a trowel the player sees the
        // no-trowel message even when the code is empty.
        ItemStack trowel = findTrowel(player);
        if (trowel.isEmpty()) {
            player.displayClientMessage(Component.literal("No Mech Trowel found in hotbar")
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        if (code == null || code.isEmpty()) {
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.clipboard_empty")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // decode yields null for a code it cannot parse, which leads to palette_import_failed
        // below.
        PaletteData imported = PaletteCodec.decode(code);
        if (imported != null) {
            TrowelData data = TrowelData.getOrCreate(trowel);
            // The limit is checked against the palettes on the client's copy of the trowel; with a
            // limit of 8 and 8 palettes already stored, the import is refused before any packet is
            // sent.
            if (data.getPalettes().size() >= MechTrowel.Config.getMaxPalettes()) {
                player.displayClientMessage(
                    Component.translatable("message.mechtrowel.palette_limit_reached")
                        .withStyle(ChatFormatting.RED), false);
                return 0;
            }
            
            CompoundTag paletteTag = new CompoundTag();
            imported.save(paletteTag);
            // The palette is serialised into a fresh tag and sent with action IMPORT_PALETTE and a
            // numeric argument of 0; the client does not add it to the stack itself, and the
            // success message is shown right after sending.
            PacketDistributor.sendToServer(new TrowelPacket(
                TrowelPacket.Action.IMPORT_PALETTE, 0, paletteTag), new CustomPacketPayload[0]);
            
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.palette_imported", imported.getName()), false);
            return 1;
        } else {
            player.displayClientMessage(
                Component.translatable("message.mechtrowel.palette_import_failed")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
    }
}
