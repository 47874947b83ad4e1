package com.valdetia.mechtrowel;

import com.valdetia.mechtrowel.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeEach;

/**
 * Tests run the mod in the stand-in host: loaded once per JVM, with the other mods' stand-ins present.
 * Each test gets a closed screen, an empty inventory and its own part of the world.
 */
public abstract class GameTestBase {
    /**
     * This is static, so one host serves every test in the JVM and is never restarted between
     * tests.
     */
    protected static final StandInHost host = StandInHost.start(
            "jei", "create", "copycats", "framedblocks", "chipped", "rechiseled", "curios", "sophisticatedbackpacks");
    /**
     * Static and only ever raised, so each test, in any subclass, gets an origin 1000 blocks
     * further along X than the last.
     */
    private static int nextOrigin;

    /** A corner of the world that no other test has touched. */
    protected BlockPos origin;

    @BeforeEach
    void resetGame() {
        if (host.minecraft.screen != null) {
            host.player.closeContainer();
        }
        host.serverPlayer.getInventory().clearContent();
        // Both sides select slot 0, where giveTrowel puts the trowel, so it is the held item.
        host.serverPlayer.getInventory().selected = 0;
        host.player.getInventory().selected = 0;
        host.serverPlayer.setCreative(false);
        host.player.setCreative(false);
        // Cleared on both sides so lastChat and lastActionBar see only this test's messages.
        host.serverPlayer.getDisplayedMessages().clear();
        host.player.getDisplayedMessages().clear();
        nextOrigin += 1000;
        origin = new BlockPos(nextOrigin, 64, 0);
        // The player stands one block above and 2.5 blocks north of the origin's centre, facing
        // south (yRot 0) and 30° down.
        placePlayer(origin.getX() + 0.5, origin.getY() + 1, origin.getZ() - 2.5, 0, 30);
    }

    /** Moves the player (both sides) and turns its look. */
    protected void placePlayer(double x, double y, double z, float yRot, float xRot) {
        for (Player p : new Player[] {host.serverPlayer, host.player}) {
            p.setPos(x, y, z);
            p.setYRot(yRot);
            p.setXRot(xRot);
        }
    }

    /** Puts a new trowel in the first hotbar slot, the held one. */
    protected ItemStack giveTrowel() {
        ItemStack trowel = new ItemStack(ModRegistry.MECH_TROWEL.get());
        host.serverPlayer.getInventory().setItem(0, trowel);
        return trowel;
    }

    /** The last action-bar message the server showed the player, as English text. */
    protected String lastActionBar(Player player) {
        // reduce((a, b) -> b) keeps the last action-bar message. The result is null if there was
        // none.
        return player.getDisplayedMessages().stream().filter(Player.DisplayedMessage::actionBar)
                .reduce((a, b) -> b).map(m -> m.message().getString()).orElse(null);
    }
}
