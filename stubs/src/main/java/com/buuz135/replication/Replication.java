// Stand-in for Replication's main mod class (com.buuz135.replication): mod id, packet channel, creative tab, register hookup and the matter calculation at server start.
package com.buuz135.replication;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.block.MatterPipeBlock;
import com.buuz135.replication.block.tile.NetworkBlockEntity;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.network.task.ReplicationTaskManager;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.network.NetworkHandler;
import com.hrznstudio.titanium.tab.TitaniumTab;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class Replication {
    public static final String MOD_ID = "replication";
    public static final NetworkHandler NETWORK = new NetworkHandler(MOD_ID);
    public static final TitaniumTab TAB = new TitaniumTab(ResourceLocation.fromNamespaceAndPath(MOD_ID, "main"));

    public Replication(IEventBus modBus) {
        ReplicationRegistry.BLOCKS.register(modBus);
        ReplicationRegistry.ITEMS.register(modBus);
        ReplicationRegistry.MENUS.register(modBus);
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(ReplicationRegistry.TERMINAL_MENU.get(), ReplicationTerminalScreen::new)); // client only
        ReplicationAttachments.DATA_COMPONENTS.register(modBus);
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> ReplicationCalculation.calculate(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> ReplicationCalculation.STATUS = MatterCalculationStatus.NOT_CALCULATED);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> ReplicationCalculation.sendTo((ServerPlayer) event.getEntity()));
        // Matter networks: pipes link Replication's network blocks (and blocks other mods allow); each network ticks after the levels.
        NetworkManager.networkFactory = (level, pos) -> new MatterNetwork(pos, UUID.randomUUID().toString(), 0, new ReplicationTaskManager());
        NetworkManager.linker = MatterPipeBlock::links;
        MatterPipeBlock.ALLOWED_CONNECTION_BLOCKS.add(block -> block instanceof BasicTileBlock<?> tile && NetworkBlockEntity.class.isAssignableFrom(tile.getTileClass())
                && block.getClass().getName().startsWith("com.buuz135.replication."));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> { for (ServerLevel level : event.getServer().getAllLevels()) NetworkManager.get(level).update(); });
        new ReplicationRegistry.Blocks();
        new ReplicationRegistry.Items();
    }
}
