// Stand-in for Minecraft's NarratedElementType (net.minecraft.client.gui.narration): kinds of narrated text.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
