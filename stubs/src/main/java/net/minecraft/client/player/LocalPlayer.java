// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the client side's player, holding the server player's inventory stacks.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level clientLevel, Player serverPlayer) {
        super(clientLevel, serverPlayer.getName().getString(), serverPlayer);
    }

    // Closing on the client goes back to the inventory menu and closes the screen.
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
