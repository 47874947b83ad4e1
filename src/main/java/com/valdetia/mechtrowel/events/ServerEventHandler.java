package com.valdetia.mechtrowel.events;

import com.valdetia.mechtrowel.compat.chipped.ChippedCompat;
import com.valdetia.mechtrowel.compat.rechiseled.RechiseledCompat;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Handles server-side events for MechTrowel.
 * Initializes compat modules after server start.
 */
@EventBusSubscriber(modid = "mechtrowel")
public class ServerEventHandler {

    /**
     * Called when the server has started.
     * Initializes the Chipped and Rechiseled compat modules.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Initialize Chipped compat
        ChippedCompat.init();

        // Initialize Rechiseled compat
        RechiseledCompat.init();
    }
}
