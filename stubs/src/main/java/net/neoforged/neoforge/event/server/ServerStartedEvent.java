// Stand-in for NeoForge's ServerStartedEvent (net.neoforged.neoforge.event.server): posted once the server has started.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartedEvent extends Event {
}
