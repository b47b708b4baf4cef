/*
 * Configuration task whose run sends the server's ServerApiVersionPayload.local() through the
 * supplied sender, starting the version handshake that ServerApiVersionPayload handles on the
 * client.
 */
package velvelin.repindex.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;

public record VersionCheckTask() implements ICustomConfigurationTask {
    public static final ConfigurationTask.Type TYPE = new ConfigurationTask.Type(RepindexNetwork.id("version_check"));

    public Type type() {
        return TYPE;
    }

    public void run(Consumer<CustomPacketPayload> sender) {
        sender.accept(ServerApiVersionPayload.local());
    }
}
