// Stand-in for Minecraft's MultiPlayerGameMode (net.minecraft.client.multiplayer): the client's actions that the server repeats;
// in the integrated game here the server player's side runs right after the client's.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A right-click on a block: the held item's useOn on the client, then on the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        player.getItemInHand(hand).useOn(new UseOnContext(player, hand, hitResult));
        InteractionResult result = serverPlayer.getItemInHand(hand).useOn(new UseOnContext(serverPlayer, hand, hitResult));
        serverPlayer.containerMenu.broadcastChanges();
        return result;
    }

    /** A slot click in a container screen: the client menu's click, then the server menu's, whose changes come back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        player.containerMenu.clicked(slotId, mouseButton, clickType, player);
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu.containerId == containerId) {
            serverMenu.clicked(slotId, mouseButton, clickType, serverPlayer);
            serverMenu.broadcastChanges();
        }
    }
}
