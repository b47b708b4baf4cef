/*
 * Mod entry point. The constructor records the mod version and registers the server config and the
 * registries on the mod bus. It also has Titanium scan four block entity classes for NBT
 * annotations and adds listeners for setup, capabilities, the creative tab and networking. Common
 * setup lets Replication's matter pipes connect to this mod's blocks and starts optional
 * integrations only when their mods are loaded. The capability listener exposes item handlers for
 * three block entities and an energy store for the Remote Indexer item.
 */
package velvelin.repindex;

import com.buuz135.replication.Replication;
import com.buuz135.replication.block.MatterPipeBlock;
import com.hrznstudio.titanium.nbthandler.NBTManager;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velvelin.repindex.block.BulkMatterTankBlock;
import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.block.BulkReplicatorBlockEntity;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.ReplicationResultSinks;
import velvelin.repindex.compat.bridge.Ae2FallbackLink;
import velvelin.repindex.compat.cfb.CfbKitchenProviders;
import velvelin.repindex.compat.curios.RemoteIndexerCurios;
import velvelin.repindex.compat.kubejs.KubeJsRtScripts;
import velvelin.repindex.item.BulkMatterTanks;
import velvelin.repindex.item.RemoteIndexerEnergy;
import velvelin.repindex.item.StarterMatterTanks;
import velvelin.repindex.network.RepindexNetwork;

@Mod(Repindex.MOD_ID)
public class Repindex {
    public static final String MOD_ID = "repindex";

    public static final String API_VERSION = "1.0.2";
    public static final String NETWORK_VERSION = "8";

    public static final String REPLICATION_MOD_ID = "replication";

    public static final Logger LOGGER = LogManager.getLogger();

    /**
     * Stays "unknown" until the constructor runs; RepindexDebug writes it into each log header.
     */
    private static String modVersion = "unknown";

    public Repindex(final IEventBus modBus, final ModContainer modContainer) {
        // Read first so that every later log line and debug header carries the real version.
        modVersion = modContainer.getModInfo().getVersion().toString();

        // A SERVER config loads with a world, so its values cannot be read during mod
        // construction; the getters in RepindexConfig catch that case and fall back to defaults.
        modContainer.registerConfig(ModConfig.Type.SERVER, RepindexConfig.SPEC);

        // These are attached during construction, before any registry event fires, so their
        // entries exist when registration runs.
        RepindexRegistry.BLOCKS.register(modBus);
        RepindexRegistry.ITEMS.register(modBus);
        RepindexRegistry.BLOCK_ENTITIES.register(modBus);
        RepindexRegistry.CONDITION_CODECS.register(modBus);
        RepindexRegistry.RECIPE_SERIALIZERS.register(modBus);
        RepindexRegistry.MENUS.register(modBus);
        RepindexRegistry.DATA_COMPONENTS.register(modBus);

        // Titanium NBT annotation scan for the block entities.
        NBTManager.getInstance().scanTileClassForAnnotations(IdentificationIndexerBlockEntity.class);
        NBTManager.getInstance().scanTileClassForAnnotations(BulkReplicatorBlockEntity.class);
        NBTManager.getInstance().scanTileClassForAnnotations(BulkMatterTankBlockEntity.class);
        NBTManager.getInstance().scanTileClassForAnnotations(RemoteTerminalBlockEntity.class);

        // These listeners go on the mod bus, not the game bus, because setup, capability,
        // creative-tab and payload events are mod-bus lifecycle events.
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::addToReplicationTab);
        modBus.addListener(RepindexNetwork::registerPayloads);
        modBus.addListener(RepindexNetwork::registerTasks);
    }

    public static String modVersion() {
        return modVersion;
    }

    /**
     * Returns "missing" when no Replication container is loaded, so the debug line in commonSetup
     * never fails.
     */
    public static String replicationVersion() {
        return ModList.get()
                .getModContainerById(REPLICATION_MOD_ID)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("missing");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs this serially on the main thread after parallel setup, so the writes to
        // Replication's shared static list do not race with other mods.
        event.enqueueWork(() -> {
            // The predicate accepts the indexer, the bulk replicator, and any block that is an
            // instance of BulkMatterTankBlock.
            MatterPipeBlock.ALLOWED_CONNECTION_BLOCKS.add(block ->
                    block == RepindexRegistry.IDENTIFICATION_INDEXER.get()
                            || block == RepindexRegistry.BULK_REPLICATOR.get()
                            || block instanceof BulkMatterTankBlock);

            ReplicationResultSinks.setup();

            // Each integration is touched only when its mod is present, so classes that reference
            // that mod's API are not loaded otherwise.
            if (ModList.get().isLoaded("curios")) {
                RemoteIndexerCurios.setup();
            }
            if (ModList.get().isLoaded("ae2")) {
                Ae2FallbackLink.register();
            }
            if (ModList.get().isLoaded("kubejs")) {
                KubeJsRtScripts.install();
            }
        });
        // This runs outside enqueueWork, during parallel setup, and writes only when debug logging
        // is enabled.
        RepindexDebug.log("loaded version=%s replication=%s", modVersion(), replicationVersion());
    }

    /**
     * The indexer, replicator and terminal handlers receive the queried side, so each block entity
     * can expose a different handler per face. The terminal's accessor is itemHandler rather than
     * getItemHandler.
     */
    private void registerCapabilities(final RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                RepindexRegistry.IDENTIFICATION_INDEXER_BE.get(),
                (be, side) -> be.getItemHandler(side)
        );

        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                RepindexRegistry.BULK_REPLICATOR_BE.get(),
                (be, side) -> be.getItemHandler(side)
        );

        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                RepindexRegistry.REMOTE_TERMINAL_BE.get(),
                (be, side) -> be.itemHandler(side)
        );

        // A new RemoteIndexerEnergy wraps the stack on every capability lookup.
        event.registerItem(
                Capabilities.EnergyStorage.ITEM,
                (stack, ctx) -> new RemoteIndexerEnergy(stack),
                RepindexRegistry.REMOTE_INDEXER.get()
        );

        if (ModList.get().isLoaded("cookingforblockheads")) {
            CfbKitchenProviders.register(event);
        }
    }

    private void addToReplicationTab(final BuildCreativeModeTabContentsEvent event) {
        // Only Replication's own tab receives these items; the order of the accept calls is their
        // order in the tab.
        if (event.getTabKey().location().equals(Replication.TAB.getResourceLocation())) {
            event.accept(new ItemStack(RepindexRegistry.IDENTIFICATION_INDEXER_ITEM.get()));
            // With the remote disabled, both the Remote Indexer and the Remote Terminal are left
            // out of the tab.
            if (RepindexConfig.remoteEnabled()) {
                event.accept(new ItemStack(RepindexRegistry.REMOTE_INDEXER.get()));
                event.accept(new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get()));
            }
            event.accept(new ItemStack(RepindexRegistry.BULK_REPLICATOR_ITEM.get()));
            StarterMatterTanks.addToCreativeTab(event);
            BulkMatterTanks.addToCreativeTab(event);
        }
    }
}
