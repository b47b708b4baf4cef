package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.features.GridLinkables;
import com.buuz135.replication.block.MatterPipeBlock;
import moze_intel.projecte.EmcValues;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.Host;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.block.BulkReplicatorBlockEntity;
import velvelin.repindex.item.RemoteTerminalItem;
import velvelin.repindex.mixin.BaseMatterTankAccess;
import velvelin.repindex.mixin.ReplicatorAccess;

/** J1-J5 (start and core) through the mod's own start in the stand-in host, the acceptance case, and J47 (ProjectE EMC from the config). */
class CoreJobsTest {
    private static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(2, 64, 0), C = new BlockPos(4, 64, 0);

    @Test
    void j1_modStartRegistersConfigEntriesAndListeners() {
        Host host = TestWorlds.boot("j1");
        try {
            assertEquals("1.0.2", Repindex.modVersion());
            assertSame(RepindexConfig.SPEC, ModList.get().getModContainerById("repindex").orElseThrow().getConfigs().get(ModConfig.Type.SERVER).getSpec());
            assertEquals(11, repindexIds(BuiltInRegistries.BLOCK));
            assertEquals(12, repindexIds(BuiltInRegistries.ITEM));
            assertEquals(4, repindexIds(BuiltInRegistries.BLOCK_ENTITY_TYPE));
            assertEquals(7, repindexIds(BuiltInRegistries.DATA_COMPONENT_TYPE));
            assertSame(RepindexRegistry.REMOTE_INDEXER_MENU.get(), BuiltInRegistries.MENU.get(id("remote_indexer")));
            assertSame(RepindexRegistry.REMOTE_ENABLED_CONDITION.get(), NeoForgeRegistries.CONDITION_CODECS.get(id("remote_enabled")));
            assertSame(RepindexRegistry.STARTER_MATTER_TANK_SERIALIZER.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(id("starter_matter_tank")));
            assertSame(RepindexRegistry.BULK_MATTER_TANK_SERIALIZER.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(id("bulk_matter_tank")));
            // mod-bus listeners and subscribers: payloads, configuration task, client screen and key
            assertTrue(ModLoader.event(RegisterPayloadHandlersEvent.class).getRegistrars().stream().anyMatch(r -> r.version().equals(Repindex.NETWORK_VERSION)));
            assertEquals(1, ModLoader.event(RegisterConfigurationTasksEvent.class).getTasks().size());
            assertTrue(ModLoader.event(RegisterMenuScreensEvent.class).getScreens().containsKey(RepindexRegistry.REMOTE_INDEXER_MENU.get()));
            assertEquals("key.repindex.open_remote", ModLoader.event(RegisterKeyMappingsEvent.class).getMappings().get(0).getName());
        } finally {
            host.stop();
        }
    }

    @Test
    void j2_commonSetupConnectsPipesAndSetsUpLoadedIntegrations() {
        Host host = TestWorlds.boot("j2");
        try {
            assertTrue(MatterPipeBlock.canConnectTo(RepindexRegistry.IDENTIFICATION_INDEXER.get()));
            assertTrue(MatterPipeBlock.canConnectTo(RepindexRegistry.BULK_REPLICATOR.get()));
            assertTrue(MatterPipeBlock.canConnectTo(RepindexRegistry.BULK_QUANTUM_MATTER_TANK.get()));
            assertFalse(MatterPipeBlock.canConnectTo(RepindexRegistry.REMOTE_TERMINAL.get()));
            // AE2 is loaded: its link handler stores an access point link on a remote terminal
            ItemStack terminal = new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get());
            GlobalPos accessPoint = GlobalPos.of(Level.OVERWORLD, A);
            GridLinkables.get(RepindexRegistry.REMOTE_TERMINAL_ITEM.get()).link(terminal, accessPoint);
            assertEquals(accessPoint, RemoteTerminalItem.ae2Link(terminal));
            // KubeJS is loaded: the startup script is installed once and players are told to restart
            assertTrue(Files.isRegularFile(TestWorlds.GAME.resolve("kubejs/startup_scripts/rt/milk_bucket_stack.js")));
            ServerPlayer player = host.addPlayer("Steve", 0);
            assertEquals(List.of("gui.repindex.kubejs.restart"), host.messages(player));
        } finally {
            host.stop();
        }
    }

    @Test
    void j3_capabilitiesAnswerOnPlacedBlocksAndTheRemoteIndexer() {
        Host host = TestWorlds.boot("j3");
        try {
            ServerPlayer player = host.addPlayer("Alex", 0);
            host.useOn(player, new ItemStack(RepindexRegistry.IDENTIFICATION_INDEXER_ITEM.get()), A);
            host.useOn(player, new ItemStack(RepindexRegistry.BULK_REPLICATOR_ITEM.get()), B);
            host.useOn(player, new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get()), C);
            host.tick(1);
            for (BlockPos pos : List.of(A, B, C)) assertNotNull(host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP), "item handler at " + pos);
            BlockCapability<KitchenItemProvider, Void> kitchen = BlockCapability.createVoid(
                    ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "kitchen_item_provider"), KitchenItemProvider.class);
            assertNotNull(host.level().getCapability(kitchen, C, null));
            assertNull(host.level().getCapability(kitchen, B, null));
            assertEnergyOnRemoteIndexer();
        } finally {
            host.stop();
        }
    }

    @Test
    void j4_creativeTabGetsTheModsItemsInOrder() {
        Host host = TestWorlds.boot("j4");
        try {
            List<String> ids = ModLoader.buildCreativeTab(ModLoader.replicationTab()).stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
            assertEquals(List.of("repindex:identification_indexer", "repindex:remote_indexer", "repindex:remote_terminal", "repindex:bulk_replicator"), ids.subList(0, 4));
            assertEquals(8, ids.stream().filter("replication:matter_tank"::equals).count());
            assertEquals("repindex:bulk_earth_matter_tank", ids.get(12));
            assertEquals("repindex:bulk_quantum_matter_tank", ids.get(19));
            assertEquals(20, ids.size());
        } finally {
            host.stop();
        }
    }

    @Test
    void j5_serverConfigIsWrittenWithDefaultsAndBadValuesFallBack() throws Exception {
        Host host = TestWorlds.boot("j5");
        Path file = host.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("serverconfig/repindex-server.toml");
        try {
            String written = Files.readString(file);
            assertTrue(written.contains("# Max patterns stored per player UUID") && written.contains("indexercap = 8192"), written);
            assertEquals(8192, RepindexConfig.libraryCapacity());
            assertEquals(OptionalLong.of(32), RepindexConfig.remoteEmc());
            assertTrue(RepindexConfig.isScanBlacklisted(ResourceLocation.withDefaultNamespace("bedrock")));
            // /reload reads the edited file and the datapacks again: dirt is blacklisted, the iron block can't be scanned.
            Path tag = file.getParent().resolveSibling("datapacks/p/data/replication/tags/item/cant_be_scanned.json");
            Files.createDirectories(tag.getParent());
            Files.writeString(tag, "{\"values\": [\"minecraft:iron_block\"]}");
            Files.writeString(file, "scanblacklist = [\"minecraft:dirt\"]");
            host.getCommands().performPrefixedCommand(host.createCommandSourceStack(), "/reload");
            assertTrue(RepindexConfig.blockedFromLibrary(new ItemStack(Items.DIRT)) && RepindexConfig.blockedFromLibrary(new ItemStack(Items.IRON_BLOCK)));
        } finally {
            host.stop();
        }
        host = TestWorlds.boot("j5b", "indexercap = 20000", "RemoteEnabled = \"yes\"", "remote_emc = \"Disabled\"", "scanblacklist = [\"minecraft:dirt\", \"Bad Id!\"]", "debuglog = true");
        try {
            assertEquals(16384, RepindexConfig.libraryCapacity()); // clamped into its range, as NeoForge does
            assertTrue(RepindexConfig.remoteEnabled());
            assertEquals(OptionalLong.empty(), RepindexConfig.remoteEmc());
            assertEquals(List.of("minecraft:dirt"), RepindexConfig.SCAN_BLACKLIST.get()); // the bad id is dropped, as NeoForge does
            assertTrue(RepindexConfig.blockedFromLibrary(new ItemStack(Items.DIRT)));
            assertTrue(RepindexDebug.enabled());
        } finally {
            host.stop();
        }
    }

    @Test
    void j47_projectEGivesTheRemoteItsConfiguredEmcAgainOnReload() throws Exception {
        Host host = TestWorlds.boot("j47", "remote_emc = 64");
        Path file = host.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("serverconfig/repindex-server.toml");
        Runnable reload = () -> host.getCommands().performPrefixedCommand(host.createCommandSourceStack(), "/reload");
        try {
            assertEquals(OptionalLong.of(64), EmcValues.value(RepindexRegistry.REMOTE_INDEXER.get()));
            Files.writeString(file, "remote_emc = \"Disabled\"");
            reload.run();
            assertEquals(OptionalLong.empty(), EmcValues.value(RepindexRegistry.REMOTE_INDEXER.get()));
            Files.writeString(file, "RemoteEnabled = false");
            reload.run();
            assertEquals(OptionalLong.of(0), EmcValues.value(RepindexRegistry.REMOTE_INDEXER.get()));
        } finally {
            host.stop();
        }
    }

    @Test
    void acceptance_configuredWorldPlacesBulkBlocksWithMixinsAndCapabilities() {
        Host host = TestWorlds.boot("acceptance", "indexercap = 500", "RemoteEnabled = false", "scanblacklist = [\"minecraft:dirt\"]");
        try {
            assertEquals(1024, RepindexConfig.libraryCapacity());
            List<ItemStack> tab = ModLoader.buildCreativeTab(ModLoader.replicationTab());
            assertTrue(tab.stream().noneMatch(s -> s.is(RepindexRegistry.REMOTE_INDEXER.get()) || s.is(RepindexRegistry.REMOTE_TERMINAL_ITEM.get())));
            assertEquals(18, tab.size());
            assertTrue(RepindexConfig.blockedFromLibrary(new ItemStack(Items.DIRT)));
            assertFalse(RepindexConfig.blockedFromLibrary(new ItemStack(Items.IRON_BLOCK)));

            ServerPlayer player = host.addPlayer("Op", 2);
            host.useOn(player, new ItemStack(RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get()), A);
            host.useOn(player, new ItemStack(RepindexRegistry.BULK_REPLICATOR_ITEM.get()), B);
            host.tick(20);
            BulkMatterTankBlockEntity tank = assertInstanceOf(BulkMatterTankBlockEntity.class, host.level().getBlockEntity(A));
            BulkReplicatorBlockEntity replicator = assertInstanceOf(BulkReplicatorBlockEntity.class, host.level().getBlockEntity(B));
            assertNotNull(((BaseMatterTankAccess) tank).repindex$getBundle());
            assertNotNull(((ReplicatorAccess) replicator).repindex$progressBar());
            assertNotNull(host.level().getCapability(Capabilities.ItemHandler.BLOCK, B, Direction.UP));
            assertEnergyOnRemoteIndexer();
        } finally {
            host.stop();
        }
    }

    private static void assertEnergyOnRemoteIndexer() {
        ItemStack remote = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
        IEnergyStorage energy = Capabilities.EnergyStorage.ITEM.getCapability(remote, null);
        assertEquals(500_000, energy.getMaxEnergyStored());
        assertEquals(1000, energy.receiveEnergy(1000, false));
        assertEquals(1000, Capabilities.EnergyStorage.ITEM.getCapability(remote, null).getEnergyStored());
    }

    private static long repindexIds(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Repindex.MOD_ID)).count();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(Repindex.MOD_ID, path);
    }
}
