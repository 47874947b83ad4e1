// Stand-in for Minecraft's LootParams (net.minecraft.world.level.storage.loot): the context given to a block's drops.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import org.jetbrains.annotations.Nullable;

public class LootParams {
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Sets the parameter, or leaves it unset when the value is null. */
        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) {
            // In this stub a null value leaves any earlier value for this key in place, unlike the
            // game's builder, which removes the key.
            if (value != null) {
                params.put(param, value);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public <T> T getOptionalParameter(LootContextParam<T> param) {
            return (T) params.get(param);
        }
    }
}
