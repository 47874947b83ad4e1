// Stand-in for Minecraft's Component (net.minecraft.network.chat): styled text made of literal or translated contents plus siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableOf(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.literalOf("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: own contents (translated, arguments substituted) followed by the siblings'. */
    String getString();

    MutableComponent copy();
}
