// Stand-in for Minecraft's DataComponentPatch (net.minecraft.core.component): components set (or removed) on a stack relative to its item's defaults.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(DataComponentPatch::write, DataComponentPatch::read);
    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() { return new Builder(); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableMap(map).entrySet(); }
    public boolean isEmpty() { return map.isEmpty(); }

    @SuppressWarnings("unchecked")
    private static void write(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
        // Writes one count, then an id, a present flag and any value per entry, while Minecraft
        // writes separate counts of set and removed components before their entries.
        ByteBufCodecs.VAR_INT.encode(buf, patch.map.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
            DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
            int id = BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type);
            if (id < 0 || type.streamCodec() == null) throw new IllegalStateException("Component type is not registered for network sync: " + type);
            ByteBufCodecs.VAR_INT.encode(buf, id);
            buf.writeBoolean(e.getValue().isPresent());
            e.getValue().ifPresent(value -> type.streamCodec().encode(buf, value));
        }
    }

    @SuppressWarnings("unchecked")
    private static DataComponentPatch read(RegistryFriendlyByteBuf buf) {
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        if (size == 0) return EMPTY;
        Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            int id = ByteBufCodecs.VAR_INT.decode(buf);
            DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.byId(id);
            if (type == null) throw new IllegalStateException("Unknown component type id " + id);
            map.put(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
        }
        return new DataComponentPatch(map);
    }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && map.equals(p.map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return "DataComponentPatch" + map; }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) { map.put(type, Optional.of(value)); return this; }
        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map)); }
    }
}
