// Stand-in for FML's ModContainer (net.neoforged.fml): one loaded mod, its info and its registered configs.
package net.neoforged.fml;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);
    private Object mod;

    public ModContainer(IModInfo modInfo) { this.modInfo = modInfo; }

    public String getModId() { return modInfo.getModId(); }
    public IModInfo getModInfo() { return modInfo; }
    public Object getMod() { return mod; }
    public void setMod(Object mod) { this.mod = mod; }

    /**
     * Unlike NeoForge, which hands the config to its tracker to load, this stub only records it.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.put(type, new ModConfig(type, spec, this, getModId() + "-" + type.extension() + ".toml"));
    }

    public Map<ModConfig.Type, ModConfig> getConfigs() { return Collections.unmodifiableMap(configs); }
}
