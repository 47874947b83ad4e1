// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): the server side's player; openMenu builds the server menu
// and has the client side (its connection) build the client menu from the extra data and open the screen.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** The client side of this player (stands in for its network connection); set by the host. */
    public interface ClientConnection {
        void openScreen(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData);

        void closeScreen();
    }

    public final MinecraftServer server;
    public ClientConnection connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player to another level (dimension). */
    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    /** Closes the open menu and makes the provider's menu the open one; the id of the new menu, empty when none was made. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        extraDataWriter.accept(extraData);
        if (connection != null) {
            connection.openScreen(menu, provider.getDisplayName(), extraData);
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the menu here and the screen on the client. */
    @Override
    public void closeContainer() {
        // The server menu closes before the client is told; Minecraft sends the close packet
        // first.
        doCloseContainer();
        if (connection != null) {
            connection.closeScreen();
        }
    }

    /** Closes the menu on the server only (what the client asks for when its screen closes). */
    public void doCloseContainer() {
        super.closeContainer();
    }
}
