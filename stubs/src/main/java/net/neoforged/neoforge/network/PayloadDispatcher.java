// Stand-in internal (no NeoForge counterpart): delivers payloads in the one JVM: encode with the registered codec, decode, run the handler.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.IPlayerExtension;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadDispatcher {
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();
    private static Supplier<? extends Player> serverPlayer;
    private static Function<ServerPlayer, ? extends Player> clientPlayer;

    private PayloadDispatcher() {
    }

    /** Host wiring: who receives on the server what the client sends, and who receives on the client what a server player is sent. */
    public static void setPlayers(Supplier<? extends Player> serverSide, Function<ServerPlayer, ? extends Player> clientSide) {
        serverPlayer = serverSide;
        clientPlayer = clientSide;
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        if (REGISTRATIONS.putIfAbsent(type.id(), new Registration<>(codec, handler, toServer, toClient)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** The ids of the registered payload types. */
    public static Set<ResourceLocation> registeredIds() {
        return REGISTRATIONS.keySet();
    }

    static void sendToServer(CustomPacketPayload payload) {
        if (serverPlayer == null) {
            throw new IllegalStateException("No server side is wired to receive payloads");
        }
        registration(payload, true).deliver(payload, serverPlayer.get());
    }

    static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (clientPlayer == null) {
            throw new IllegalStateException("No client side is wired to receive payloads");
        }
        registration(payload, false).deliver(payload, clientPlayer.apply(player));
    }

    private static Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = REGISTRATIONS.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " was never registered");
        }
        if (toServer ? !registration.toServer : !registration.toClient) {
            throw new IllegalStateException("Payload " + id + " may not be sent " + (toServer ? "to the server" : "to a client"));
        }
        return registration;
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
            }
            handler.handle(received, new IPayloadContext() {
                @Override
                @SuppressWarnings("unchecked")
                public <P extends IPlayerExtension> P player() {
                    return (P) receiver;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    // The future returned here is already complete, so anything chained on it runs
                    // at once. NeoForge's future completes only after the main thread has run the
                    // task.
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        }
    }
}
