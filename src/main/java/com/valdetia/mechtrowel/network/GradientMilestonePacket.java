/*
 * Carries a block position, a translation key and its string arguments to the client, where the
 * message is shown and a milestone effect is queued at that position. STREAM_CODEC writes and
 * reads the three fields in record order, and TYPE names the payload. handle does its work through
 * the context's enqueueWork.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.client.GradientMilestoneRenderer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent to the client when a gradient placement crosses a milestone
 * (section change, transition start or section boundary).
 */
public record GradientMilestonePacket(BlockPos pos, String messageKey, List<String> messageParams) implements CustomPacketPayload {

    public static final Type<GradientMilestonePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mechtrowel", "gradient_milestone"));

    /**
     * Written in order: the position, the key, then a length-prefixed list of UTF-8 strings.
     * Reading rebuilds the record through its constructor, so this order must match the record's
     * components.
     */
    public static final StreamCodec<FriendlyByteBuf, GradientMilestonePacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            GradientMilestonePacket::pos,
            ByteBufCodecs.STRING_UTF8,
            GradientMilestonePacket::messageKey,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            GradientMilestonePacket::messageParams,
            GradientMilestonePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Client side: shows the milestone message on the action bar and queues the glitter effect.
     */
    public static void handle(GradientMilestonePacket packet, IPayloadContext context) {
        // enqueueWork runs the lambda on the main game thread, where the player and the renderer's
        // queue are used.
        context.enqueueWork(() -> {
            // The parameters arrive as strings, so the translation receives their text forms. The
            // true flag shows the message on the action bar instead of in chat.
            context.player().displayClientMessage(
                    Component.translatable(packet.messageKey(), packet.messageParams().toArray()), true);
            GradientMilestoneRenderer.queueMilestoneEffect(packet.pos());
        });
    }
}
