// Stand-in for FML's ModContainer (net.neoforged.fml): a loaded mod; registerConfig loads config/<modid>-<type>.toml.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<Path, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /** Loads the spec from config/<modid>-<type>.toml under the working directory, writing defaults when absent. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // FML puts server configs in each world's serverconfig folder instead.
        Path file = Path.of("config", modId + "-" + type.extension() + ".toml");
        configs.put(file, spec);
        spec.load(file);
    }

    /** The registered config files with their specs (FML reloads a file when it is edited). */
    public Map<Path, ModConfigSpec> getConfigs() {
        return configs;
    }
}
