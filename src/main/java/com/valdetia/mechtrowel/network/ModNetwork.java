/*
 * Registers the mod's three network payloads under protocol version 1: the trowel packet in both
 * directions, the gradient update to the server, and the gradient milestone to the client. The
 * init method only logs. registerPayloads is the only method here that registers packets, so it
 * must receive the registration event.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.MechTrowel;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {
    
    public static void init() {
        // Only logs; payloads are registered in registerPayloads
        MechTrowel.LOGGER.debug("Initializing network packets");
    }
    
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is compared between client and server when they connect.
        final PayloadRegistrar registrar = event.registrar("1");
        
        // Register the trowel packet handler
        registrar.playBidirectional(
                TrowelPacket.TYPE,
                TrowelPacket.STREAM_CODEC,
                (payload, context) -> TrowelPacket.handle(payload, context)
        );
        
        // Register the gradient update packet handler
        registrar.playToServer(
                GradientUpdatePacket.TYPE,
                GradientUpdatePacket.STREAM_CODEC,
                (payload, context) -> payload.handle(context)
        );
        
        // Register the gradient milestone packet handler
        registrar.playToClient(
                GradientMilestonePacket.TYPE,
                GradientMilestonePacket.STREAM_CODEC,
                (payload, context) -> GradientMilestonePacket.handle(payload, context)
        );
        
        // Reached only after all three registrations have been made.
        MechTrowel.LOGGER.debug("Registered network payloads");
    }
}
