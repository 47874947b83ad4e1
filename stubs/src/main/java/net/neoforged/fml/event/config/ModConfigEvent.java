// Stand-in for FML's ModConfigEvent (net.neoforged.fml.event.config): mod-bus events about a mod's config files.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

public abstract class ModConfigEvent extends Event {
    /** Fired after an edited config file has been read again. */
    public static class Reloading extends ModConfigEvent {
    }
}
