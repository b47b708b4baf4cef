// Stand-in for ProjectE's EMC mapping (moze_intel.projecte): runs the mods' @EMCMapper classes in priority order, applies the values
// they set after the others, and answers an item's EMC value. The host runs it once the SERVER configs are read and again on reload.
package moze_intel.projecte;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import moze_intel.projecte.api.mapper.EMCMapper;
import moze_intel.projecte.api.mapper.IEMCMapper;
import moze_intel.projecte.api.nss.NSSItem;
import moze_intel.projecte.api.nss.NormalizedSimpleStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.ModLoader;

public final class EmcValues {
    private static final Map<NormalizedSimpleStack, Long> VALUES = new HashMap<>();

    private EmcValues() {
    }

    /** Maps EMC anew: mappers with a higher priority run first, so a lower one's after-value wins. */
    @SuppressWarnings("unchecked")
    public static void map(MinecraftServer server) {
        List<Class<?>> mappers = ModLoader.annotated(EMCMapper.class).stream()
                .sorted(Comparator.comparingInt((Class<?> type) -> type.getAnnotation(EMCMapper.class).priority()).reversed()).toList();
        Map<NormalizedSimpleStack, Long> after = new HashMap<>();
        for (Class<?> type : mappers) {
            try {
                // The host keeps no datapack resources to hand over; the mappers here read the registries and configs.
                ((IEMCMapper<NormalizedSimpleStack, Long>) type.getConstructor().newInstance()).addMappings(after::put, null, server.registryAccess(), null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("EMC mapper " + type.getName() + " could not be made", e);
            }
        }
        VALUES.clear();
        VALUES.putAll(after);
    }

    /** The item's EMC value; empty when no mapper gave it one. */
    public static OptionalLong value(ItemLike item) {
        Long value = VALUES.get(NSSItem.createItem(item));
        return value == null ? OptionalLong.empty() : OptionalLong.of(value);
    }
}
