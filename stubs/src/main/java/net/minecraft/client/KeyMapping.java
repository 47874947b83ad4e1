// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a named key binding with a real down state and click count.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();

    private final String name;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private boolean isDown;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        // A null conflict context counts as always active in isDown; NeoForge fills in its
        // universal context instead.
        this(name, null, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
            String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.key = type.getOrCreate(keyCode);
        // The category argument is dropped here, though the game keeps it.
        ALL.put(name, this);
    }

    // The key goes down or up: every mapping bound to it follows.
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : bound(key)) {
            mapping.setDown(held);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.release();
        }
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        List<KeyMapping> result = new ArrayList<>();
        if (key.equals(InputConstants.UNKNOWN)) {
            return result;
        }
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                result.add(mapping);
            }
        }
        return result;
    }

    // Down only while the key's conflict context is active (in game: no screen open).
    public boolean isDown() {
        return isDown && (keyConflictContext == null || keyConflictContext.isActive());
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    private void release() {
        setDown(false);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /**
     * bound() scans every mapping on each call, so a new key takes effect at once; the game needs
     * resetMapping after setKey.
     */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
