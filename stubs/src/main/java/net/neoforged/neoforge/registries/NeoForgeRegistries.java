// Stand-in for NeoForge's NeoForgeRegistries (net.neoforged.neoforge.registries): NeoForge's own registries and their keys.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_SERIALIZERS =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));
    /**
     * Registered into the root registry when this class loads; NeoForge creates it through its
     * registry builder instead.
     */
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_CODECS =
            Registry.register(BuiltInRegistries.REGISTRY, CONDITION_SERIALIZERS.location(), new MappedRegistry<>(CONDITION_SERIALIZERS));

    private NeoForgeRegistries() {
    }
}
