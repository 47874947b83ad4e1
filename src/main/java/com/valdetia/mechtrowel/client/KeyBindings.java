package com.valdetia.mechtrowel.client;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;
import com.valdetia.mechtrowel.network.TrowelPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.Lazy;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Handles keybinding registration and events.
 */
public class KeyBindings {
    
    /**
     * Re-triggerable radial key - tracks if key is currently held.
     */
    private static boolean radialKeyPressed = false;
    /**
     * Each flag holds the key's isDown state from the previous tick, so an action fires on the
     * press edge only and not on every tick the key stays held.
     */
    private static boolean gKeyWasPressed = false;
    private static boolean rKeyWasPressed = false;
    private static boolean vKeyWasPressed = false;
    private static boolean cKeyWasPressed = false;
    
    /**
     * Keybinding to open the palette GUI.
     */
    public static final Lazy<KeyMapping> OPEN_PALETTE_GUI = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.open_palette",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_G,
        "key.categories.mechtrowel"
    ));
    
    /**
     * Keybinding to toggle build mode directly (R key).
     */
    public static final Lazy<KeyMapping> TOGGLE_BUILD_MODE = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.toggle_build_mode",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        "key.categories.mechtrowel"
    ));
    
    /**
     * Keybinding to toggle replace mode (V key).
     */
    public static final Lazy<KeyMapping> TOGGLE_REPLACE = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.toggle_replace",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_V,
        "key.categories.mechtrowel"
    ));
    
    /**
     * Keybinding to open the radial menu for quick palette switching.
     * Default: Left Alt - press to open, release to close.
     */
    public static final Lazy<KeyMapping> OPEN_RADIAL_MENU = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.open_radial_menu",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_LEFT_ALT,
        "key.categories.mechtrowel"
    ));
    
    /**
     * Keybinding to toggle chipped block conversion (C key).
     * Only works when chipped conversion is enabled on the trowel.
     */
    public static final Lazy<KeyMapping> TOGGLE_CHIPPED = Lazy.of(() -> new KeyMapping(
        "key.mechtrowel.toggle_chipped",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.UNKNOWN.getValue(),  // Default unbound
        "key.categories.mechtrowel"
    ));
    
    /**
     * Register keybindings.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // Lazy.get returns one instance, so the mapping registered here is the same object polled
        // with isDown in onClientTick.
        event.register(OPEN_PALETTE_GUI.get());
        event.register(TOGGLE_BUILD_MODE.get());
        event.register(TOGGLE_REPLACE.get());
        event.register(OPEN_RADIAL_MENU.get());
        event.register(TOGGLE_CHIPPED.get());
        
        // Register event handlers
        NeoForge.EVENT_BUS.addListener(KeyBindings::onKeyInput);
        // These go on the game event bus, not the bus that delivers RegisterKeyMappingsEvent. Each
        // call to register adds them again, so it must run only once.
        NeoForge.EVENT_BUS.addListener(KeyBindings::onClientTick);
    }
    
    /**
     * Handle key press for radial menu (hold-to-trigger).
     */
    private static void onKeyInput(InputEvent.Key event) {
        // Unlike onClientTick, this does not stop when a screen is open. It must not, because the
        // release that closes the radial menu arrives while RadialMenuScreen is the current
        // screen.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        
        // Get held trowel
        Player player = mc.player;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        
        ItemStack trowelStack = null;
        if (mainHand.getItem() instanceof MechTrowelItem) {
            trowelStack = mainHand;
        } else if (offHand.getItem() instanceof MechTrowelItem) {
            trowelStack = offHand;
        }
        
        KeyMapping radialKey = OPEN_RADIAL_MENU.get();
        
        // Check if this is our key
        if (radialKey.getKey().getValue() == event.getKey()) {
            // Presses and releases made with no trowel in either hand are ignored and leave
            // radialKeyPressed unchanged.
            if (trowelStack != null) {
                TrowelData data = TrowelData.getOrCreate(trowelStack);
                
                // GLFW_REPEAT events match neither branch, so holding the key does not reopen the
                // menu. The flag also blocks a second PRESS before a RELEASE.
                if (event.getAction() == GLFW.GLFW_PRESS && !radialKeyPressed) {
                    // Key pressed - open menu IMMEDIATELY
                    radialKeyPressed = true;
                    
                    // The flag is set even when another screen blocks opening, so the matching
                    // release is still consumed.
                    if (mc.screen == null) {
                        mc.setScreen(new RadialMenuScreen(data));
                    }
                } else if (event.getAction() == GLFW.GLFW_RELEASE && radialKeyPressed) {
                    // Key released - close the menu
                    radialKeyPressed = false;
                    
                    // A release closes only the radial menu, never some other screen that happens
                    // to be open.
                    if (mc.screen instanceof RadialMenuScreen radialScreen) {
                        radialScreen.onClose();
                    }
                }
            }
        }
    }
    
    /**
     * Client tick handler for the G/R/V/C keybindings.
     * Each key fires once per press (requires holding trowel).
     * Note: Radial menu is handled by onKeyInput since it needs quick response.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The tick is skipped while any screen is open, so keys typed into GUIs never fire trowel
        // actions.
        if (mc.player == null || mc.screen != null) {
            return;
        }
        
        // Get held trowel
        Player player = mc.player;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        
        // The main hand wins when both hands hold a trowel.
        ItemStack trowelStack = null;
        if (mainHand.getItem() instanceof MechTrowelItem) {
            trowelStack = mainHand;
        } else if (offHand.getItem() instanceof MechTrowelItem) {
            trowelStack = offHand;
        }
        
        // Clearing the flags means a key still held when a trowel returns to hand counts as a
        // fresh press on the first tick.
        if (trowelStack == null) {
            // Reset all states when no trowel
            gKeyWasPressed = false;
            rKeyWasPressed = false;
            vKeyWasPressed = false;
            cKeyWasPressed = false;
            return;
        }
        
        // Radial menu is handled in onKeyInput for faster response
        
        // Handle G key (palette GUI)
        boolean gKeyPressed = OPEN_PALETTE_GUI.get().isDown();
        if (gKeyPressed && !gKeyWasPressed) {
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.OPEN_PALETTE_GUI, 0, new CompoundTag()));
        }
        // Updated on every tick whether or not a packet was sent, so a held key fires only once.
        gKeyWasPressed = gKeyPressed;
        
        // Handle R key (build mode toggle)
        boolean rKeyPressed = TOGGLE_BUILD_MODE.get().isDown();
        if (rKeyPressed && !rKeyWasPressed) {
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.TOGGLE_BUILD_MODE, 0, new CompoundTag()));
        }
        rKeyWasPressed = rKeyPressed;
        
        // Handle V key (replace mode toggle) - only if enabled in config
        boolean vKeyPressed = TOGGLE_REPLACE.get().isDown();
        // The config gate is checked only on the press edge. The flag below is still updated, so a
        // press held while disabled does not fire later.
        if (vKeyPressed && !vKeyWasPressed && MechTrowel.Config.isReplaceModeEnabled()) {
            PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.TOGGLE_REPLACE, 0, new CompoundTag()));
        }
        vKeyWasPressed = vKeyPressed;
        
        // Handle C key (chipped conversion toggle) - only if enabled in trowel options
        boolean cKeyPressed = TOGGLE_CHIPPED.get().isDown();
        // Trowel data is read only on the press edge, not on every tick.
        if (cKeyPressed && !cKeyWasPressed) {
            // Only send if chipped conversion is enabled in the trowel
            TrowelData data = TrowelData.getOrCreate(trowelStack);
            if (data.isChippedConversionEnabled()) {
                PacketDistributor.sendToServer(new TrowelPacket(TrowelPacket.Action.TOGGLE_CHIPPED, 0, new CompoundTag()));
            }
        }
        cKeyWasPressed = cKeyPressed;
    }
}
