// Stand-in for NeoForge's PacketDistributor (net.neoforged.neoforge.network): sends payloads to the server or to one player.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadDispatcher.sendToServer(payload);
        for (CustomPacketPayload other : payloads) {
            PayloadDispatcher.sendToServer(other);
        }
    }

    /**
     * Sends each payload separately, unlike NeoForge, which bundles several into one packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadDispatcher.sendToPlayer(player, payload);
        for (CustomPacketPayload other : payloads) {
            PayloadDispatcher.sendToPlayer(player, other);
        }
    }
}
