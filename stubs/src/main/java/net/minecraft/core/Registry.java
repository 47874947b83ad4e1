// Stand-in for Minecraft's Registry (net.minecraft.core): a real map of ResourceLocations to registered values, with tag sets.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

/**
 * Registrations go into a name map, an identity map of holders and an ordered list whose positions
 * are the numeric ids.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: {@code get} of an unknown id answers the value registered under {@code defaultKey}. */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        return register(registry, ResourceLocation.withDefaultNamespace(name), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    /**
     * There is no freeze check: Minecraft's registries throw once frozen, while this one accepts
     * registrations at any time.
     */
    private void add(ResourceLocation id, T value) {
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        byLocation.put(id, value);
        byValue.put(value, new Holder.Reference<>(this, ResourceKey.create(key, id), value));
        byId.add(value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : byLocation.get(id);
        // Only get falls back to the default here; in Minecraft a defaulted registry also answers
        // the default for getKey of an unregistered value and for getId and byId misses, which
        // give null or -1 here.
        if (value == null && defaultKey != null) {
            return byLocation.get(defaultKey);
        }
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public Stream<T> stream() {
        return byId.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byId).iterator();
    }

    public int size() {
        return byId.size();
    }

    /** The registration index of a value, -1 when not registered. */
    public int getId(@Nullable T value) {
        Holder.Reference<T> holder = value == null ? null : byValue.get(value);
        return holder == null ? -1 : byId.indexOf(value);
    }

    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public Optional<Holder.Reference<T>> getHolder(int id) {
        T value = byId(id);
        return value == null ? Optional.empty() : Optional.of(byValue.get(value));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        T value = byLocation.get(id);
        return value == null ? Optional.empty() : Optional.of(byValue.get(value));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return key.registry().equals(this.key.location()) ? getHolder(key.location()) : Optional.empty();
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> registry = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return registry.key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return registry.getHolder(key);
            }
        };
    }

    /** Stand-in helper: puts a value into a tag (tags are plain sets here). */
    public void addToTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(value);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> values = tags.get(tag);
        return values != null && values.contains(value);
    }

    Stream<TagKey<T>> getTagsOf(T value) {
        return tags.entrySet().stream().filter(entry -> entry.getValue().contains(value)).map(Map.Entry::getKey);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
