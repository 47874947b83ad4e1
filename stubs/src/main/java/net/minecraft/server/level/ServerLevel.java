// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): the server side's level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    @Override
    public List<ServerPlayer> players() {
        // Gives a fresh filtered copy, while Minecraft returns the level's live player list.
        List<ServerPlayer> result = new ArrayList<>();
        for (Player player : players) {
            if (player instanceof ServerPlayer serverPlayer) {
                result.add(serverPlayer);
            }
        }
        return result;
    }
}
