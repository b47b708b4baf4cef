// Stand-in for NeoForge's NeoForgeRegistries (net.neoforged.neoforge.registries): keys of NeoForge's own registries.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_SERIALIZERS =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));

    private NeoForgeRegistries() {
    }
}
