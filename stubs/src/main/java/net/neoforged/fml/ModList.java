// Stand-in for FML's ModList (net.neoforged.fml): the set of loaded mods, looked up by mod id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    /**
     * Starts empty here; NeoForge's get() gives null until the loader builds the list.
     */
    private static ModList instance = new ModList(List.of());
    private final Map<String, ModContainer> byId = new LinkedHashMap<>();

    private ModList(List<ModContainer> mods) {
        for (ModContainer mod : mods) byId.put(mod.getModId(), mod);
    }

    public static ModList get() { return instance; }

    public static ModList of(List<ModContainer> mods) {
        instance = new ModList(mods);
        return instance;
    }

    public boolean isLoaded(String modId) { return byId.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(byId.get(modId)); }
}
