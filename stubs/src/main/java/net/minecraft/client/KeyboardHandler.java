// Stand-in for Minecraft's KeyboardHandler (net.minecraft.client): the clipboard as a plain string.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text == null ? "" : text;
    }
}
