// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the client side's player, holding the server player's inventory stacks.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final Player serverPlayer;

    public LocalPlayer(Level clientLevel, Player serverPlayer) {
        super(clientLevel, serverPlayer.getName().getString(), serverPlayer);
        this.serverPlayer = serverPlayer;
    }

    // Closing on the client closes the screen and the server's menu, back to the inventory menu.
    @Override
    public void closeContainer() {
        super.closeContainer();
        // Minecraft sends a close packet to the server here instead of calling the server player
        // directly.
        if (serverPlayer instanceof ServerPlayer server) {
            server.doCloseContainer();
        }
        Minecraft.getInstance().setScreen(null);
    }
}
