/*
 * Carries an inventory slot index and a complete gradient setting from client to server, where
 * they are copied onto the trowel in that slot. The codec writes the slot as a var-int, then the
 * gradient through its own codec, and rebuilds the record in that order. The handler defers to the
 * game thread, checks the slot range and the item type, overwrites each gradient field, normalizes
 * sections, and saves the trowel data back onto the stack. Nothing is sent in reply.
 */
package com.valdetia.mechtrowel.network;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.item.MechTrowelItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server when gradient data is edited
 */
public record GradientUpdatePacket(int trowelSlot, GradientData gradientData) implements CustomPacketPayload {
    
    /**
     * ModNetwork registers the handler under this id, so both sides must agree on it.
     */
    public static final Type<GradientUpdatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mechtrowel", "gradient_update"));
    
    /**
     * Field order here fixes the wire layout: the slot is written and read first, then the
     * gradient, and the constructor receives them in that order.
     */
    public static final StreamCodec<FriendlyByteBuf, GradientUpdatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            GradientUpdatePacket::trowelSlot,
            GradientData.STREAM_CODEC,
            GradientUpdatePacket::gradientData,
            GradientUpdatePacket::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * Handle the packet on the server
     */
    public void handle(IPayloadContext context) {
        // The work is queued onto the main game thread, so the inventory read and the stack change
        // do not run on the network thread.
        context.enqueueWork(() -> {
            // Get the player from context
            if (context.player() instanceof Player player) {
                // The client chooses the slot, so out-of-range values such as -1, or one equal to
                // getContainerSize(), are dropped before getItem sees them.
                if (trowelSlot < 0 || trowelSlot >= player.getInventory().getContainerSize()) {
                    return;
                }
                // Get the mech trowel from the player's inventory
                ItemStack stack = player.getInventory().getItem(trowelSlot);
                // If the slot no longer holds a trowel, the packet is ignored without any
                // response.
                if (stack.getItem() instanceof MechTrowelItem) {
                    TrowelData trowelData = TrowelData.getOrCreate(stack);
                    
                    // Update gradient data
                    GradientData currentGradientData = trowelData.getGradientData();
                    // Values are copied into the existing gradient object rather than replacing
                    // it, so the trowel data keeps its own instance.
                    currentGradientData.setSections(gradientData.getSections());
                    currentGradientData.setAxis(gradientData.getAxis());
                    currentGradientData.setPositionMode(gradientData.getPositionMode());
                    currentGradientData.setStartPos(gradientData.getStartPos());
                    currentGradientData.setEndPos(gradientData.getEndPos());
                    currentGradientData.setRelativeDistance(gradientData.getRelativeDistance());
                    
                    // Normalize sections
                    currentGradientData.normalizeSections();
                    
                    // Save to item
                    trowelData.save(stack);
                    
                    // Logged after normalization and save, so it reports the stored state, not the
                    // raw packet.
                    MechTrowel.LOGGER.debug("Server: Updated gradient data - Mode={}, Start={}, End={}, RelDist={}, Sections={}",
                        currentGradientData.getPositionMode(),
                        currentGradientData.getStartPos(),
                        currentGradientData.getEndPos(),
                        currentGradientData.getRelativeDistance(),
                        currentGradientData.getSections().size());
                }
            }
        });
    }
}
