// Stand-in for DataFixerUpper's MapLike (com.mojang.serialization): read access to the entries of a map-shaped value.
package com.mojang.serialization;

import org.jetbrains.annotations.Nullable;

/**
 * Only lookup by string key exists here; DataFixerUpper's MapLike also lists its entries.
 */
public interface MapLike<T> {
    @Nullable
    T get(String key);
}
