// Stand-in for NeoForge's RenderHighlightEvent (net.neoforged.neoforge.client.event): before the block outline is drawn; cancel to hide it.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    public static class Block extends RenderHighlightEvent {
    }
}
