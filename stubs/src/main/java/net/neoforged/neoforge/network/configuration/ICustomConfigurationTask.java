// Stand-in for NeoForge's ICustomConfigurationTask (net.neoforged.neoforge.network.configuration): a configuration task that sends payloads.
package net.neoforged.neoforge.network.configuration;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ConfigurationTask;

public interface ICustomConfigurationTask extends ConfigurationTask {
    void run(Consumer<CustomPacketPayload> sender);

    /** Custom tasks are started through run; the packet form is never used for them. */
    @Override
    default void start(Consumer<Packet<?>> sender) {
        throw new UnsupportedOperationException("Custom configuration task " + type() + " is started through run(Consumer<CustomPacketPayload>)");
    }
}
