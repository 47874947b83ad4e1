// Stand-in for Minecraft's Holder (net.minecraft.core): a reference to a registry value; Reference knows its key and tags.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Declares only value(); Minecraft's Holder also has is, unwrapKey, kind and more.
 */
public interface Holder<T> {
    T value();

    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        public Stream<TagKey<T>> tags() {
            return owner.getTagsOf(value);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
