// Stand-in for Minecraft's ChatFormatting (net.minecraft): the legacy text colour codes (code char and RGB value).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    /**
     * Only eleven colours exist here; the game's enum also has the other colours, the styles and
     * RESET.
     */
    DARK_RED('4', 0xAA0000),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF);

    public static final char PREFIX_CODE = '\u00a7';

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return color != null;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }
}
