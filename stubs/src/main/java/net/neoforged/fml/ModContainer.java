// Stand-in for FML's ModContainer (net.neoforged.fml): a loaded mod; registerConfig loads config/<modid>-<type>.toml.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /** Loads the spec from config/<modid>-<type>.toml under the working directory, writing defaults when absent. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(Path.of("config", modId + "-" + type.extension() + ".toml"));
    }
}
