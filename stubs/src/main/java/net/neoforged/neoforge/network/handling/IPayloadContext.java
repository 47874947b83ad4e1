// Stand-in for NeoForge's IPayloadContext (net.neoforged.neoforge.network.handling): the receiving side of a payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.neoforged.neoforge.common.extensions.IPlayerExtension;

public interface IPayloadContext {
    /**
     * The receiving side's player (the server player on the server, the client player on the client). Real NeoForge returns
     * Player; the type variable lets `player() instanceof Player p` compile under Java 17 while `Player p = player()` still does.
     */
    <T extends IPlayerExtension> T player();

    /** Runs the task on the receiving side's main thread (here: at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
