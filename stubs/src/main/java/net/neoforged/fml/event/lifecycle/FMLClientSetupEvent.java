// Stand-in for FML's FMLClientSetupEvent (net.neoforged.fml.event.lifecycle): mod-bus event for client setup.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
