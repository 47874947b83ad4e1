// Stand-in for Mojang's InputConstants (com.mojang.blaze3d.platform): key types, keys by code, and a key-state set the host sets.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class InputConstants {
    private static final Set<Integer> DOWN_KEYS = new HashSet<>();
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /**
     * The window argument is ignored and the answer comes from DOWN_KEYS; Minecraft asks GLFW
     * about the given window.
     */
    public static boolean isKeyDown(long window, int key) {
        return DOWN_KEYS.contains(key);
    }

    // Stand-in helper: the host records which keyboard keys (GLFW codes) are held.
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN_KEYS.add(key);
        } else {
            DOWN_KEYS.remove(key);
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int keyCode) {
            return map.computeIfAbsent(keyCode, code -> new Key(keyName(this, code), this, code));
        }

        private static String keyName(Type type, int code) {
            switch (type) {
                case KEYSYM:
                    if (code == -1) {
                        return "key.keyboard.unknown";
                    }
                    String glfw = glfwKeyName(code);
                    return glfw != null ? "key.keyboard." + glfw : "key.keyboard." + code;
                case MOUSE:
                    return switch (code) {
                        case 0 -> "key.mouse.left";
                        case 1 -> "key.mouse.right";
                        case 2 -> "key.mouse.middle";
                        default -> "key.mouse." + (code + 1);
                    };
                default:
                    return "scancode." + code;
            }
        }

        // GLFW key codes to vanilla key names (the GLFW class itself needs native code to initialise).
        private static String glfwKeyName(int code) {
            // Codes missing from this table, such as the keypad operators, fall back to
            // key.keyboard.<code> here, while Minecraft gives them names like
            // key.keyboard.keypad.add.
            if (code >= 48 && code <= 57 || code >= 65 && code <= 90) {
                return String.valueOf((char) code).toLowerCase(Locale.ROOT);
            }
            if (code >= 290 && code <= 314) {
                return "f" + (code - 289);
            }
            if (code >= 320 && code <= 329) {
                return "keypad." + (code - 320);
            }
            return switch (code) {
                case 32 -> "space";
                case 39 -> "apostrophe";
                case 44 -> "comma";
                case 45 -> "minus";
                case 46 -> "period";
                case 47 -> "slash";
                case 59 -> "semicolon";
                case 61 -> "equal";
                case 91 -> "left.bracket";
                case 92 -> "backslash";
                case 93 -> "right.bracket";
                case 96 -> "grave.accent";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 260 -> "insert";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 266 -> "page.up";
                case 267 -> "page.down";
                case 268 -> "home";
                case 269 -> "end";
                case 280 -> "caps.lock";
                case 335 -> "keypad.enter";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 343 -> "left.win";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                case 347 -> "right.win";
                default -> null;
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        // Printable keys show their character; others a readable form of their name ("Left Alt").
        public Component getDisplayName() {
            // Here every display name is a plain literal. Minecraft asks GLFW for the character of
            // printable keys and returns a translatable component of the key name for the others.
            if (type == Type.KEYSYM && value > 32 && value <= 96) {
                return Component.literal(String.valueOf((char) value).toUpperCase(Locale.ROOT));
            }
            String[] parts = name.substring(name.indexOf('.', name.indexOf('.') + 1) + 1).split("\\.");
            StringBuilder text = new StringBuilder();
            for (String part : parts) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            return Component.literal(text.toString());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
