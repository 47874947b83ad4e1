// Stand-in for Minecraft's Style (net.minecraft.network.chat): immutable text style (colour, bold).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    @Nullable
    private final TextColor color;
    @Nullable
    private final Boolean bold;

    private Style(@Nullable TextColor color, @Nullable Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold);
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
    }

    public Style withBold(@Nullable Boolean bold) {
        return new Style(color, bold);
    }

    public Style applyFormat(ChatFormatting formatting) {
        // Only colours are applied here, and RESET leaves the style as it is; the game also sets
        // bold and the other formats, and gives EMPTY for RESET.
        return formatting.isColor() ? withColor(formatting) : this;
    }

    /** Fills what this style leaves unset from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(color, style.color) && Objects.equals(bold, style.bold);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + "}";
    }
}
