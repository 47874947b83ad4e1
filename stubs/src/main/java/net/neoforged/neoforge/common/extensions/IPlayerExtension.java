// Stand-in for NeoForge's IPlayerExtension (net.neoforged.neoforge.common.extensions): implemented by Player; the player members the mod
// reaches through IPayloadContext.player() (declared here so that type can stay a supertype of Player, as Java 17 patterns need).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.chat.Component;

public interface IPlayerExtension {
    void displayClientMessage(Component message, boolean actionBar);
}
