// Stand-in for Minecraft's MappedRegistry (net.minecraft.core): the map-backed Registry implementation.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Lifecycle lifecycle;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, Lifecycle.stable());
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
        this.lifecycle = lifecycle;
    }

    /**
     * Nothing freezes this stub's registry, so entries can be added at any time, while Minecraft's
     * register throws once the registry is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> holder = unregisteredIntrusiveHolders.remove(value);
        // A value with no intrusive holder just gets a new one, while Minecraft's register throws
        // for such a value in a registry that uses intrusive holders.
        if (holder == null) holder = new Holder.Reference<>(this, value);
        holder.bindKey(entryKey);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        toId.put(value, byId.size());
        byId.add(value);
        return holder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    @Override public int size() { return byLocation.size(); }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    /**
     * Any registry here can make intrusive holders, while Minecraft's throws for a registry built
     * without them or once frozen.
     */
    @Override public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        return unregisteredIntrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(this, v));
    }

    @Override public synchronized Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    /** Tag reload: every tag of this registry gets the given contents, tags not given become empty. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags.values().forEach(set -> set.bind(List.of()));
        newTags.forEach((tag, holders) -> getOrCreateTag(tag).bind(holders));
    }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(byId).iterator(); }
    @Override public String toString() { return "Registry[" + key + " (" + size() + " entries)]"; }
}
