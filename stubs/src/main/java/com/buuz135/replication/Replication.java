// Stand-in for Replication's main mod class (com.buuz135.replication): mod id, packet channel, creative tab, register hookup and the matter calculation at server start.
package com.buuz135.replication;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.hrznstudio.titanium.network.NetworkHandler;
import com.hrznstudio.titanium.tab.TitaniumTab;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class Replication {
    public static final String MOD_ID = "replication";
    public static final NetworkHandler NETWORK = new NetworkHandler(MOD_ID);
    public static final TitaniumTab TAB = new TitaniumTab(ResourceLocation.fromNamespaceAndPath(MOD_ID, "main"));

    public Replication(IEventBus modBus) {
        ReplicationRegistry.BLOCKS.register(modBus);
        ReplicationRegistry.ITEMS.register(modBus);
        ReplicationAttachments.DATA_COMPONENTS.register(modBus);
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> ReplicationCalculation.calculate(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> ReplicationCalculation.STATUS = MatterCalculationStatus.NOT_CALCULATED);
        new ReplicationRegistry.Blocks();
        new ReplicationRegistry.Items();
    }
}
