// Stand-in for NeoForge's Dist (net.neoforged.api.distmarker): the physical side a game runs as.
package net.neoforged.api.distmarker;

/**
 * Has no isClient or isDedicatedServer, unlike NeoForge's Dist.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
