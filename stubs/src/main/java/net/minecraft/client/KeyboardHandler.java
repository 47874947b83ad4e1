// Stand-in for Minecraft's KeyboardHandler (net.minecraft.client): key and character input from the window, and the clipboard as a plain string.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private static final int RELEASE = 0;

    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text == null ? "" : text;
    }

    /** A key event: the open screen gets it first (and keeps it when it handles it), key mappings, then InputEvent.Key. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        Minecraft minecraft = Minecraft.getInstance();
        InputConstants.setKeyDown(key, action != RELEASE);
        Screen screen = minecraft.screen;
        if (screen != null && (action == RELEASE ? screen.keyReleased(key, scanCode, modifiers) : screen.keyPressed(key, scanCode, modifiers))) {
            return;
        }
        InputConstants.Key inputKey = InputConstants.getKey(key, scanCode);
        if (action == RELEASE) {
            KeyMapping.set(inputKey, false);
        } else if (screen == null) {
            KeyMapping.set(inputKey, true);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, action, modifiers));
    }

    /** A typed character goes to the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.charTyped((char) codePoint, modifiers);
        }
    }
}
