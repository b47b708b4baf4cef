// Stand-in for NeoForge's RegisterEvent (net.neoforged.neoforge.registries): fired once per registry to collect its entries.
package net.neoforged.neoforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<ResourceLocation, Object> entries = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> value) {
        if (!this.registryKey.equals(registryKey)) return;
        if (entries.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + registryKey);
        // Entries only go into this map, whereas NeoForge's RegisterEvent writes them into the
        // registry itself.
        entries.put(name, value.get());
    }

    public Map<ResourceLocation, Object> getEntries() { return Collections.unmodifiableMap(entries); }
}
