// Stand-in for Replication's main mod class (com.buuz135.replication): mod id, packet channel, creative tab and register hookup.
package com.buuz135.replication;

import com.hrznstudio.titanium.network.NetworkHandler;
import com.hrznstudio.titanium.tab.TitaniumTab;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class Replication {
    public static final String MOD_ID = "replication";
    public static final NetworkHandler NETWORK = new NetworkHandler(MOD_ID);
    public static final TitaniumTab TAB = new TitaniumTab(ResourceLocation.fromNamespaceAndPath(MOD_ID, "main"));

    public Replication(IEventBus modBus) {
        ReplicationRegistry.BLOCKS.register(modBus);
        ReplicationRegistry.ITEMS.register(modBus);
        ReplicationAttachments.DATA_COMPONENTS.register(modBus);
        new ReplicationRegistry.Blocks();
        new ReplicationRegistry.Items();
    }
}
