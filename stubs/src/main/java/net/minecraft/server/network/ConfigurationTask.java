// Stand-in for Minecraft's ConfigurationTask (net.minecraft.server.network): a step of the connection's configuration phase.
package net.minecraft.server.network;

import net.minecraft.resources.ResourceLocation;

public interface ConfigurationTask {
    Type type();

    record Type(String id) {
        public Type(ResourceLocation id) {
            this(id.toString());
        }
    }
}
