// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a text field with real value, cursor, selection, max length, filter, responder and focus.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget implements Renderable {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    /**
     * These three flags are fixed at true in this stub, while Minecraft's EditBox has setters
     * (setBordered, setCanLoseFocus, setEditable) that can turn each of them off.
     */
    private final boolean bordered = true;
    private final boolean canLoseFocus = true;
    private final boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> validator) {
        this.filter = validator;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            moveCursorToEnd(false);
            setHighlightPos(cursorPos);
            onValueChange(text);
        }
    }

    public String getValue() {
        return value;
    }

    public String getHighlighted() {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        return value.substring(start, end);
    }

    public void insertText(String textToWrite) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() - (start - end);
        if (room > 0) {
            String text = filterText(textToWrite);
            int length = text.length();
            if (room < length) {
                if (Character.isHighSurrogate(text.charAt(room - 1))) {
                    room--;
                }
                text = text.substring(0, room);
                length = room;
            }
            String newValue = new StringBuilder(value).replace(start, end, text).toString();
            if (filter.test(newValue)) {
                value = newValue;
                setCursorPosition(start + length);
                setHighlightPos(cursorPos);
                onValueChange(value);
            }
        }
    }

    private void onValueChange(String newText) {
        if (responder != null) {
            responder.accept(newText);
        }
    }

    private void deleteText(int count) {
        if (Screen.hasControlDown()) {
            deleteWords(count);
        } else {
            deleteChars(count);
        }
    }

    public void deleteWords(int num) {
        if (!value.isEmpty()) {
            if (highlightPos != cursorPos) {
                insertText("");
            } else {
                deleteCharsToPos(getWordPosition(num));
            }
        }
    }

    public void deleteChars(int num) {
        deleteCharsToPos(getCursorPos(num));
    }

    public void deleteCharsToPos(int num) {
        if (!value.isEmpty()) {
            if (highlightPos != cursorPos) {
                insertText("");
            } else {
                int start = Math.min(num, cursorPos);
                int end = Math.max(num, cursorPos);
                if (start != end) {
                    String newValue = new StringBuilder(value).delete(start, end).toString();
                    if (filter.test(newValue)) {
                        value = newValue;
                        moveCursorTo(start, false);
                    }
                }
            }
        }
    }

    public int getWordPosition(int numWords) {
        return getWordPosition(numWords, cursorPos);
    }

    private int getWordPosition(int numWords, int pos) {
        int i = pos;
        boolean backwards = numWords < 0;
        int words = Math.abs(numWords);
        for (int k = 0; k < words; k++) {
            if (!backwards) {
                int length = value.length();
                i = value.indexOf(' ', i);
                if (i == -1) {
                    i = length;
                } else {
                    while (i < length && value.charAt(i) == ' ') {
                        i++;
                    }
                }
            } else {
                while (i > 0 && value.charAt(i - 1) == ' ') {
                    i--;
                }
                while (i > 0 && value.charAt(i - 1) != ' ') {
                    i--;
                }
            }
        }
        return i;
    }

    public void moveCursor(int delta, boolean select) {
        moveCursorTo(getCursorPos(delta), select);
    }

    private int getCursorPos(int delta) {
        int pos = cursorPos;
        if (delta > 0) {
            for (int i = 0; i < delta && pos < value.length(); i++) {
                pos += Character.charCount(value.codePointAt(pos));
            }
        } else {
            for (int i = 0; i > delta && pos > 0; i--) {
                pos -= Character.charCount(value.codePointBefore(pos));
            }
        }
        return pos;
    }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) {
            setHighlightPos(cursorPos);
        }
        onValueChange(value);
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        scrollTo(cursorPos);
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    public void setHighlightPos(int position) {
        highlightPos = Math.max(0, Math.min(value.length(), position));
        scrollTo(highlightPos);
    }

    private void scrollTo(int position) {
        if (font != null) {
            displayPos = Math.min(displayPos, value.length());
            int innerWidth = getInnerWidth();
            String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth);
            int end = shown.length() + displayPos;
            if (position == displayPos) {
                // This stub steps back by innerWidth / Font.CHAR_WIDTH characters, capped at the
                // value length. Minecraft instead steps back by the length of the value's tail
                // that fits the inner width, as the font measures it.
                displayPos -= Math.min(value.length(), innerWidth / Font.CHAR_WIDTH);
            }
            if (position > end) {
                displayPos += position - end;
            } else if (position <= displayPos) {
                displayPos -= displayPos - position;
            }
            displayPos = Math.max(0, Math.min(displayPos, value.length()));
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (Screen.isSelectAll(keyCode)) {
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        if (Screen.isCopy(keyCode)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            return true;
        }
        if (Screen.isPaste(keyCode)) {
            if (isEditable) {
                insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            }
            return true;
        }
        if (Screen.isCut(keyCode)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            if (isEditable) {
                insertText("");
            }
            return true;
        }
        switch (keyCode) {
            case 259:
                if (isEditable) {
                    deleteText(-1);
                }
                return true;
            case 261:
                if (isEditable) {
                    deleteText(1);
                }
                return true;
            case 262:
                if (Screen.hasControlDown()) {
                    moveCursorTo(getWordPosition(1), Screen.hasShiftDown());
                } else {
                    moveCursor(1, Screen.hasShiftDown());
                }
                return true;
            case 263:
                if (Screen.hasControlDown()) {
                    moveCursorTo(getWordPosition(-1), Screen.hasShiftDown());
                } else {
                    moveCursor(-1, Screen.hasShiftDown());
                }
                return true;
            case 268:
                moveCursorToStart(Screen.hasShiftDown());
                return true;
            case 269:
                moveCursorToEnd(Screen.hasShiftDown());
                return true;
            default:
                return false;
        }
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChatCharacter(codePoint)) {
            if (isEditable) {
                insertText(Character.toString(codePoint));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX();
        if (bordered) {
            offset -= 4;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, offset).length() + displayPos, Screen.hasShiftDown());
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) {
            super.setFocused(focused);
        }
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    private static String filterText(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
