package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.IndexerJobsTest.await;
import static velvelin.repindex.IndexerJobsTest.boot;
import static velvelin.repindex.IndexerJobsTest.library;
import static velvelin.repindex.IndexerJobsTest.network;
import static velvelin.repindex.IndexerJobsTest.place;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.core.AppEng;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.task.IReplicationTask;
import com.leclowndu93150.replication_rs2_bridge.ReplicationRS2Bridge;
import com.leclowndu93150.replication_rs2_bridge.block.entity.RepRS2BridgeBlockEntity;
import com.leclowndu93150.replication_rs2_bridge.block.entity.task.ReplicationTaskHandler;

import dev.lapis256.apprep.AppRep;
import dev.lapis256.apprep.api.ae2.stack.MatterKey;
import dev.lapis256.apprep.common.block.entity.ReplicationConnectorBlockEntity;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Host;
import net.unfamily.repae2bridge.RepAE2Bridge;
import net.unfamily.repae2bridge.block.entity.RepAE2BridgeBlockEntity;

import org.junit.jupiter.api.Test;

/** J38 (AppRep bulk batching and result sink, AE2 co-processor help, bridge request pacing) in the stand-in host. */
class AppRepJobsTest {
    /** The connector (or the AE2 bridge) under the indexer network's second pipe, a CPU with one co-processing unit under it, a drive beside it. */
    static final BlockPos CONNECTOR = RemoteJobsTest.PIPE.below(), CPU = CONNECTOR.below(), DRIVE = CONNECTOR.relative(Direction.SOUTH);
    static final AEItemKey IRON = AEItemKey.of(new ItemStack(Items.IRON_BLOCK));
    static final MatterKey METALLIC = MatterKey.of(MatterType.METALLIC);

    /** Alex's indexer network with a complete iron block (9 metallic), a bulk replicator if asked, the connector and the AE2 blocks; ME holds 1000 metallic matter. */
    static MEStorage setUp(Host host, ServerPlayer alex, boolean bulk) {
        IndexerJobsTest.indexerOnNetwork(host, alex, 100_000);
        library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), IRON.toStack(), 1F);
        if (bulk) place(host, alex, RepindexRegistry.BULK_REPLICATOR.get(), RemoteJobsTest.REPLICATOR);
        place(host, alex, AppRep.REPLICATION_CONNECTOR.get(), CONNECTOR);
        place(host, alex, AppEng.CRAFTING_UNIT.get(), CPU);
        place(host, alex, AppEng.CRAFTING_ACCELERATOR.get(), CPU.relative(Direction.EAST));
        place(host, alex, AppEng.DRIVE.get(), DRIVE);
        host.tick(2);
        MEStorage me = grid(host).getStorageService().getInventory();
        me.insert(METALLIC, 1000, Actionable.MODULATE, IActionSource.empty());
        return me;
    }

    static IGrid grid(Host host) { return ((ReplicationConnectorBlockEntity) host.level().getBlockEntity(CONNECTOR)).getLogic().getMainNode().getGrid(); }

    /** Asks the grid for that many iron blocks and returns the CPU running the job. */
    static CraftingCPUCluster request(Host host, int amount) throws Exception {
        var crafting = grid(host).getCraftingService();
        var plan = crafting.beginCraftingCalculation(host.level(), null, IRON, amount, CalculationStrategy.REPORT_MISSING_ITEMS).get();
        assertTrue(crafting.submitJob(plan, null, null, false, IActionSource.empty()).successful());
        return ((CraftingBlockEntity) host.level().getBlockEntity(CPU)).getCluster();
    }

    /** The sizes of the pending replication tasks sourced at that position. */
    static List<Integer> tasks(Host host, BlockPos source) {
        return network(host).getTaskManager().getPendingTasks().values().stream().filter(task -> task.getSource().equals(source)).map(IReplicationTask::getTotalAmount).toList();
    }

    @Test
    void j38_anAe2CraftOfTwentyAtTheConnectorIsOneBulkBatchPaidWithMeMatterAndDeliveredToMe() throws Exception {
        Host host = boot("j38");
        try {
            MEStorage me = setUp(host, host.addPlayer("Alex38", 0), true);
            // the CPU's one co-processor is reported as 19, so the 20 pushes come in one tick and make one task of 20
            CraftingCPUCluster cpu = request(host, 20);
            assertEquals(19, cpu.getCoProcessors());
            host.tick(1);
            assertEquals(List.of(20), tasks(host, CONNECTOR));
            // the bulk replicator makes the 20 in one batch into ME storage, paid with exactly 20 x 9 of the ME matter
            Set<Long> seen = new TreeSet<>();
            await(host, 3000, () -> {
                seen.add(me.getAvailableStacks().get(IRON));
                return seen.contains(20L);
            });
            assertEquals(Set.of(0L, 20L), seen);
            assertEquals(1000 - 20 * 9, me.getAvailableStacks().get(METALLIC));
            assertEquals(List.of(), tasks(host, CONNECTOR));
            assertFalse(cpu.isBusy());
        } finally {
            host.stop();
        }
    }

    @Test
    void withoutABulkReplicatorEachPushAtTheConnectorIsATaskOfOne() throws Exception {
        Host host = boot("j38plain");
        try {
            MEStorage me = setUp(host, host.addPlayer("Alex38p", 0), false);
            CraftingCPUCluster cpu = request(host, 3);
            assertEquals(1, cpu.getCoProcessors());
            host.tick(2);
            assertEquals(List.of(1, 1, 1), tasks(host, CONNECTOR));
            assertEquals(1000 - 3 * 9, me.getAvailableStacks().get(METALLIC));
        } finally {
            host.stop();
        }
    }

    @Test
    void aLonePushThatCannotGrowIsFlushedAfterFourQuietTicks() throws Exception {
        Host host = boot("j38idle");
        try {
            setUp(host, host.addPlayer("Alex38i", 0), true);
            request(host, 1);
            host.tick(3);
            assertEquals(List.of(), tasks(host, CONNECTOR));
            host.tick(1);
            assertEquals(List.of(1), tasks(host, CONNECTOR));
        } finally {
            host.stop();
        }
    }

    @Test
    void withABulkReplicatorTheAe2BridgeGathersPushesFor100TicksAndTheRsBridgeWaits96() {
        Host host = boot("j38bridges");
        try {
            ServerPlayer alex = host.addPlayer("Alex38b", 0);
            IndexerJobsTest.indexerOnNetwork(host, alex, 100_000);
            library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), IRON.toStack(), 1F);
            BlockPos rsAt = RemoteJobsTest.PIPE.relative(Direction.WEST);
            place(host, alex, RepAE2Bridge.REP_AE2_BRIDGE.get(), CONNECTOR);
            place(host, alex, ReplicationRS2Bridge.REP_RS2_BRIDGE.get(), rsAt);
            host.tick(1);
            RepAE2BridgeBlockEntity ae2 = (RepAE2BridgeBlockEntity) host.level().getBlockEntity(CONNECTOR);
            ReplicationTaskHandler rs = ((RepRS2BridgeBlockEntity) host.level().getBlockEntity(rsAt)).getTaskHandler();
            IPatternDetails iron = ae2.getAvailablePatterns().get(0);
            // with no bulk replicator on the network, an AE2 push is a task on the next tick
            assertTrue(ae2.pushPattern(iron, new KeyCounter[0]));
            host.tick(1);
            assertEquals(List.of(1), tasks(host, CONNECTOR));
            // with one, two pushes wait 100 ticks and become one task of 2; with no pot request pending, an RS request waits 96
            place(host, alex, RepindexRegistry.BULK_REPLICATOR.get(), RemoteJobsTest.REPLICATOR);
            host.tick(1);
            ae2.pushPattern(iron, new KeyCounter[0]);
            ae2.pushPattern(iron, new KeyCounter[0]);
            rs.queuePatternRequest(RsBridgeJobsTest.IRON, 2);
            host.tick(96);
            assertEquals(List.of(List.of(1), List.of()), List.of(tasks(host, CONNECTOR), tasks(host, rsAt)));
            host.tick(1);
            assertEquals(List.of(List.of(1), List.of(2)), List.of(tasks(host, CONNECTOR), tasks(host, rsAt)));
            host.tick(3);
            assertEquals(List.of(1), tasks(host, CONNECTOR));
            host.tick(1);
            assertEquals(List.of(1, 2), tasks(host, CONNECTOR));
        } finally {
            host.stop();
        }
    }
}
