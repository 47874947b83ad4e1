// Stand-in for Minecraft's CreativeModeTabs (net.minecraft.world.item): the vanilla tab keys the mod names, with their tabs registered.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("tools_and_utilities"));

    static {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TOOLS_AND_UTILITIES,
                CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.tools"))
                        .icon(() -> new ItemStack(Items.DIAMOND))
                        .build());
    }

    private CreativeModeTabs() {
    }

    /** Loads this class, which registers the vanilla tabs. */
    public static void bootstrap() {
    }
}
