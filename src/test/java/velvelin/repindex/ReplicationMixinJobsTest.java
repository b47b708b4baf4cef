/*
 * Checks how the mod changes Replication by booting a host whose matter-value file is built from
 * 150 registered test items plus the iron block, and waiting until the matter calculation is done.
 * The static initializer must run before any boot: it registers ITEMS and lets matter pipes
 * connect to the void tank block. Each test then acts as a player and reads what comes back:
 * packets sent to the player, client pattern and matter storage, drawn GUI lines, tank amounts or
 * the debug log file. Every test stops the host in finally, and j35 also clears RepindexDebug's
 * override field by reflection.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.IndexerJobsTest.BACK;
import static velvelin.repindex.IndexerJobsTest.IDX;
import static velvelin.repindex.IndexerJobsTest.place;

import com.buuz135.replication.Replication;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.MatterTank;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.block.MatterPipeBlock;
import com.buuz135.replication.block.tile.NetworkBlockEntity;
import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.buuz135.replication.client.gui.addons.ChipStorageAddon;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.buuz135.replication.packet.PatternSyncStoragePacket;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.block_network.NetworkManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;

/** J33-J35: Replication's pattern sync, task rules and debug dumps as the mod's mixins change them, in the stand-in host. */
class ReplicationMixinJobsTest {
    /** 150 items worth 10 earth each; an iron block is worth 100000 metallic. */
    static final List<Item> ITEMS = new ArrayList<>();
    /**
     * Built once when the class loads; its block entity type is created lazily on first use.
     */
    static final VoidTankBlock VOID_TANK = new VoidTankBlock();

    static {
        // Each test item's id is patterntest:p0 through patterntest:p149, giving 150 items.
        for (int i = 0; i < 150; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("patterntest", "p" + i);
            Item item = BuiltInRegistries.ITEM.get(id);
            // An item already registered under the id is reused, so registering is skipped when
            // that id already has an item other than air.
            ITEMS.add(item != null && item != Items.AIR ? item : Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties())));
        }
        // Without this predicate, matter pipes would not connect to VOID_TANK, and j34's void tank
        // would stay off the network.
        MatterPipeBlock.ALLOWED_CONNECTION_BLOCKS.add(block -> block == VOID_TANK);
    }

    static Host boot(String name) {
        // Builds the matter JSON with the iron block at 100000 metallic first, then one entry per
        // item, for example "patterntest:p0":{"replication:earth":10}.
        String matter = ITEMS.stream().map(item -> "\"" + BuiltInRegistries.ITEM.getKey(item) + "\":{\"replication:earth\":10}")
                .collect(Collectors.joining(",", "{\"minecraft:iron_block\":{\"replication:metallic\":100000},", "}"));
        // Each boot gets a fresh world whose matter file is replaced with the JSON above.
        Host host = Host.boot(TestWorlds.fresh(name, Map.of(ReplicationCalculation.FILE, matter)));
        // Tests start only once the calculation reports CALCULATED, so the matter values are in
        // place before any item is worth anything.
        IndexerJobsTest.await(host, 2000, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED);
        return host;
    }

    @Test
    void j33_patternsReachAnOpenTerminalIn64PatternChunksAndTheIndexerGuiDrawsNoChipBackground() {
        Host host = boot("j33");
        Minecraft mc = Minecraft.getInstance();
        try {
            ServerPlayer alex = host.addPlayer("Alex33", 0);
            IdentificationIndexerBlockEntity indexer = IndexerJobsTest.indexerOnNetwork(host, alex, 100_000);
            // Only the first 149 patterns are added, which leaves p149 for the blueprint scan
            // below.
            for (Item item : ITEMS.subList(0, 149)) PlayerPatternLibraryData.get(host, alex.getUUID()).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(item), 1F);
            // Alex opens the terminal on the indexer's pipe line: its 149 patterns come as a clearing packet and chunks of 64.
            int sent = Replication.NETWORK.sentTo(alex).size();
            ((ReplicationTerminalBlockEntity) host.level().getBlockEntity(BACK.relative(Direction.EAST))).onActivated(alex, InteractionHand.MAIN_HAND, Direction.UP, 0.5, 0.5, 0.5);
            // 149 patterns arrive as an empty clearing packet and then 64 + 64 + 21.
            assertEquals(List.of(0, 64, 64, 21), indexerChunks(alex, sent));
            ReplicationTerminalContainer menu = assertInstanceOf(ReplicationTerminalContainer.class, alex.containerMenu);
            String id = menu.getNetwork();
            // The client opens the screen with no matter data for that network yet: it gets an empty entry.
            MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.remove(id);
            mc.setScreen(new ReplicationTerminalScreen(menu, mc.player.getInventory(), Component.literal("terminal")));
            assertEquals(Map.of(), MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.get(id));
            // A blueprint scan completes the 150th pattern: the open terminal gets the list again in chunks and shows all 150.
            sent = Replication.NETWORK.sentTo(alex).size();
            indexer.getInput().insertItem(0, IndexerJobsTest.blueprint(host, new ItemStack(ITEMS.get(149)), 1.0), false);
            IndexerJobsTest.await(host, 250, () -> indexer.getInput().getStackInSlot(0).isEmpty());
            // 150 patterns resend as 0, 64, 64 and 22; only the first four packets after the scan
            // are compared.
            assertEquals(List.of(0, 64, 64, 22), indexerChunks(alex, sent).subList(0, 4));
            // Client patterns are keyed by network id and then by the indexer's position as a
            // long.
            assertEquals(150, PatternSyncStoragePacket.CLIENT_PATTERN_STORAGE.get(id).get(IDX.asLong()).size());
            mc.level.setGameTime(mc.level.getGameTime() + 10); // new entries have faded in
            GuiGraphics graphics = new GuiGraphics(427, 240);
            mc.screen.render(graphics, 0, 0, 0F);
            // Each of the 150 patterns draws one item line.
            assertEquals(150, graphics.drawn().stream().filter(line -> line.startsWith("item patterntest:")).count());
            // The client's copies of the indexer and of a chip storage draw their GUI: only the chip storage draws chip slots.
            BlockPos storage = BACK.relative(Direction.WEST);
            // Copies the server's block states for the indexer and the chip storage into the
            // client level, so the client has its own tiles to draw.
            for (BlockPos pos : List.of(IDX, storage)) mc.level.setBlock(pos, host.level().getBlockState(pos), Block.UPDATE_ALL);
            mc.level.tickBlockEntities();
            // The indexer's GUI draws nothing through a ChipStorageAddon.
            assertEquals(List.of(), chipStorageBackground(mc.level.getBlockEntity(IDX)));
            // The chip storage draws 8 chip slot blits.
            assertEquals(8, chipStorageBackground(mc.level.getBlockEntity(storage)).stream().filter(line -> line.startsWith("blit " + ChipStorageAddon.SLOT)).count());
        } finally {
            mc.setScreen(null);
            host.stop();
        }
    }

    @Test
    void j34_taskMatterComesFromBulkThenStockThenVoidTanksAndReplicatorsClaimBySingleOrMultiple() {
        Host host = boot("j34");
        try {
            ServerPlayer alex = host.addPlayer("Alex34", 0);
            // A pipe line under a void tank, a Replication matter tank, a bulk earth tank and four replicators, in that order.
            for (int x = 0; x < 7; x++) place(host, alex, ReplicationRegistry.Blocks.MATTER_PIPE.get(), new BlockPos(x, 64, 0));
            host.level().setBlock(new BlockPos(0, 65, 0), VOID_TANK.defaultBlockState(), Block.UPDATE_ALL);
            place(host, alex, ReplicationRegistry.Blocks.MATTER_TANK, new BlockPos(1, 65, 0));
            place(host, alex, RepindexRegistry.BULK_EARTH_MATTER_TANK.get(), new BlockPos(2, 65, 0));
            for (int x = 3; x < 7; x++) place(host, alex, ReplicationRegistry.Blocks.REPLICATOR.get(), new BlockPos(x, 65, 0));
            host.tick(1);
            // 30, 10 and 15 earth (a bulk tank always keeps 1 of its type).
            List<IMatterTank> tanks = List.of(tank(host, 0), tank(host, 1), tank(host, 2));
            // The void tank gets 30, the stock tank 10 and the bulk tank 14, which with the 1 it
            // keeps makes 15.
            for (int i = 0; i < 3; i++) tanks.get(i).fill(new MatterStack(MatterType.EARTH, new int[] {30, 10, 14}[i]), IFluidHandler.FluidAction.EXECUTE);
            // A terminal orders 5 copies one at a time (SINGLE) and 2 copies on several replicators (MULTIPLE), 10 earth each.
            MatterNetwork network = network(host, new BlockPos(0, 64, 0));
            ReplicationTask single = new ReplicationTask(new ItemStack(ITEMS.get(0)), 5, IReplicationTask.Mode.SINGLE, BlockPos.ZERO, false);
            ReplicationTask multiple = new ReplicationTask(new ItemStack(ITEMS.get(0)), 2, IReplicationTask.Mode.MULTIPLE, BlockPos.ZERO, false);
            for (ReplicationTask task : List.of(single, multiple)) network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
            host.tick(1);
            // SINGLE mode is served by one replicator; the MULTIPLE task for 2 copies takes two.
            assertEquals(1, single.getReplicatorsOnTask().size());
            assertEquals(2, multiple.getReplicatorsOnTask().size());
            // Three replicators took 10 earth each: the bulk tank first, then the stock tank, the void tank last.
            assertEquals(List.of(25.0, 0.0, 0.0), tanks.stream().map(IMatterTank::getMatterAmount).toList());
        } finally {
            host.stop();
        }
    }

    @Test
    void j35_debugLogsDisintegratorQueuesAndNetworkDumpsEvery100TicksOnlyWhileOn() throws Exception {
        Host host = boot("j35");
        try {
            ServerPlayer op = host.addPlayer("Op35", 2);
            // fed sits next to the pipe at x 1; full sits apart at 8,64,8, away from the pipe
            // line.
            BlockPos pipe = new BlockPos(0, 64, 0), fed = new BlockPos(1, 64, 0), full = new BlockPos(8, 64, 8);
            place(host, op, ReplicationRegistry.Blocks.MATTER_PIPE.get(), pipe);
            place(host, op, RepindexRegistry.BULK_EARTH_MATTER_TANK.get(), pipe.above());
            place(host, op, ReplicationRegistry.Blocks.DISINTEGRATOR.get(), fed);
            place(host, op, ReplicationRegistry.Blocks.DISINTEGRATOR.get(), full);
            host.tick(1);
            // 400000 metallic does not fit the lone disintegrator's tanks: the rest stays queued.
            ((ActiveTile<?>) host.level().getBlockEntity(full)).getItemHandler(null).insertItem(0, new ItemStack(Items.IRON_BLOCK, 4), false);
            // Op35 was added at permission level 2 to run the debug command.
            host.getCommands().performPrefixedCommand(op.createCommandSourceStack(), "/repindex debug on");
            ((ActiveTile<?>) host.level().getBlockEntity(fed)).getItemHandler(null).insertItem(0, new ItemStack(ITEMS.get(0)), false);
            // 200 ticks span two 100-tick dumps, so each periodic line below is expected twice.
            host.tick(200);
            List<String> log = Files.readAllLines(RepindexDebug.file());
            assertEquals(2, count(log, "disintegrator 8,64,8 queue=[metallic:44000.0] tanks=[metallic:64000.0 | metallic:64000.0 | metallic:64000.0 | metallic:64000.0]"), log.toString());
            assertEquals(2, count(log, "network dump id=" + network(host, pipe).getId() + " suppliers=1 holders=1"), log.toString());
            // The bulk tank held its kept 1 earth and got 10 from the disintegrated test item: 1 +
            // 10 = 11.
            assertEquals(2, count(log, "  holder 0,65,0 BulkMatterTankBlockEntity tank0 empty=false matter=earth:11.0"), log.toString());
            // A single test item was fed, so the network fill and bulk fill lines each appear
            // once.
            assertEquals(1, count(log, "network fill dest="), log.toString());
            assertEquals(1, count(log, "bulk fill 0,65,0 locked=earth before=earth:1.0 cap="), log.toString());
            host.getCommands().performPrefixedCommand(op.createCommandSourceStack(), "/repindex debug off");
            int lines = Files.readAllLines(RepindexDebug.file()).size();
            host.tick(200);
            // With debug off, 200 more ticks must add no lines to the log.
            assertEquals(lines, Files.readAllLines(RepindexDebug.file()).size());
        } finally {
            host.stop();
            // The command's setting lasts until the JVM exits; the next test plays a fresh game.
            java.lang.reflect.Field override = RepindexDebug.class.getDeclaredField("override");
            override.setAccessible(true);
            override.set(null, null);
        }
    }

    /** Pattern counts of the indexer's sync packets sent to the player after the first {@code from} messages. */
    private static List<Integer> indexerChunks(ServerPlayer player, int from) {
        // Keeps only the pattern sync packets for the indexer at IDX, matched by its position as a
        // long, and maps each to its pattern count.
        return Replication.NETWORK.sentTo(player).stream().skip(from).filter(m -> m instanceof PatternSyncStoragePacket p && p.position == IDX.asLong())
                .map(m -> ((PatternSyncStoragePacket) m).patterns.patterns.size()).toList();
    }

    /** What the ChipStorageAddons of this client tile's GUI draw as background. */
    private static List<String> chipStorageBackground(Object tile) {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        // Creates every screen addon but draws only the ChipStorageAddons, with null and zero
        // arguments.
        for (var factory : ((ActiveTile<?>) tile).getScreenAddons()) {
            if (factory.create() instanceof ChipStorageAddon addon) addon.drawBackgroundLayer(graphics, null, null, 0, 0, 0, 0, 0F);
        }
        return graphics.drawn();
    }

    private static IMatterTank tank(Host host, int x) {
        // Returns the first tank of the matter supplier at (x, 65, 0), the row above the j34 pipe
        // line.
        return ((IMatterTanksSupplier) host.level().getBlockEntity(new BlockPos(x, 65, 0))).getTanks().get(0);
    }

    /**
     * Looks up the Titanium network element at pos and casts its network to Replication's
     * MatterNetwork.
     */
    private static MatterNetwork network(Host host, BlockPos pos) { return (MatterNetwork) NetworkManager.get(host.level()).getElement(pos).getNetwork(); }

    /**
     * Counts lines that contain the text anywhere, not just lines that equal it.
     */
    private static long count(List<String> log, String text) { return log.stream().filter(line -> line.contains(text)).count(); }

    /** Another add-on's void matter tank (its class name marks it as one): a network element that gives and takes matter. */
    static final class TestMatterVoidTank extends NetworkBlockEntity<TestMatterVoidTank> implements IMatterTanksSupplier, IMatterTanksConsumer {
        /**
         * A single tank that holds up to 1000 matter.
         */
        private final MatterTank tank = new MatterTank(1000);

        TestMatterVoidTank(BasicTileBlock<TestMatterVoidTank> block, BlockEntityType<?> type, BlockPos pos, BlockState state) { super(block, type, pos, state); }

        @Override public TestMatterVoidTank getSelf() { return this; }
        /**
         * Each call returns a new list that wraps the same tank.
         */
        @Override public List<MatterTank> getTanks() { return List.of(tank); }
        @Override public int getPriority() { return 0; }
    }

    static final class VoidTankBlock extends BasicTileBlock<TestMatterVoidTank> {
        private BlockEntityType<TestMatterVoidTank> type;

        VoidTankBlock() { super("void_matter_tank", BlockBehaviour.Properties.of(), TestMatterVoidTank.class); }

        @Override public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() { return this::create; }

        private TestMatterVoidTank create(BlockPos pos, BlockState state) {
            // The type is built on the first create and reused after that; its factory points back
            // to this method.
            if (type == null) type = BlockEntityType.Builder.of(this::create, this).build(null);
            return new TestMatterVoidTank(this, type, pos, state);
        }
    }
}
