// Stand-in for FML's FMLEnvironment (net.neoforged.fml.loading): the running side; here one integrated client+server game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
