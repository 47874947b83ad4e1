// Stand-in for FML's ModList (net.neoforged.fml): answers which mod ids are loaded (this mod plus those a run declares present).
package net.neoforged.fml;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = Collections.synchronizedSet(new LinkedHashSet<>(Set.of("mechtrowel")));
    private volatile boolean read;

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in helper: declares other mods present; must run before anything asks isLoaded. */
    public static void declarePresent(String... modIds) {
        for (String id : modIds) {
            if (!INSTANCE.loaded.contains(id) && INSTANCE.read) {
                throw new IllegalStateException("ModList was already read; declare '" + id + "' present before loading");
            }
            INSTANCE.loaded.add(id);
        }
    }

    public boolean isLoaded(String modId) {
        read = true;
        return loaded.contains(modId);
    }
}
