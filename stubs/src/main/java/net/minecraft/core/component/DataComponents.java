// Stand-in for Minecraft's DataComponents (net.minecraft.core.component): the vanilla component types repindex uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;

public final class DataComponents {
    /**
     * Both codecs keep only plain text, while Minecraft's keep the full styled component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "custom_name",
            DataComponentType.<Component>builder()
                    .persistent(Codec.STRING.xmap(Component::literal, Component::getString))
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.map(Component::literal, Component::getString))
                    .build());

    private DataComponents() {
    }
}
