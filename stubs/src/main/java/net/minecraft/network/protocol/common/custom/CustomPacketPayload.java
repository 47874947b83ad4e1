// Stand-in for Minecraft's CustomPacketPayload (net.minecraft.network.protocol.common.custom): a mod payload with its typed id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
