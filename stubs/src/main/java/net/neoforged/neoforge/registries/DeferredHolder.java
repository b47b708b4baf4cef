// Stand-in for NeoForge's DeferredHolder (net.neoforged.neoforge.registries): a registry id whose value is bound once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public ResourceLocation getId() { return key.location(); }

    @Override public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    /**
     * The register pushes the value in here, whereas NeoForge's holder looks its value up in the
     * registry by its key.
     */
    void bind(T value) { this.value = value; }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
