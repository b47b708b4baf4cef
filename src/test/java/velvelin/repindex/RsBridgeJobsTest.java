package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static velvelin.repindex.IndexerJobsTest.BACK;
import static velvelin.repindex.IndexerJobsTest.IDX;
import static velvelin.repindex.IndexerJobsTest.await;
import static velvelin.repindex.IndexerJobsTest.boot;
import static velvelin.repindex.IndexerJobsTest.library;
import static velvelin.repindex.IndexerJobsTest.place;
import static velvelin.repindex.RemoteJobsTest.last;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterType;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent.EnsureResult;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemTargetBlockEntity;
import com.refinedmods.refinedstorage.common.network.RefinedStorage;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Host;

import org.junit.jupiter.api.Test;

import velvelin.repindex.item.BulkMatterTanks;

/** J37 (the RS2 fallback bridge) in the stand-in host: a remote terminal linked to an RS controller offers its owner's library to RS autocrafting. */
class RsBridgeJobsTest {
    /** The terminal faces north; the importer behind it faces it, and the controller behind the importer has a disk drive and a wireless transmitter beside it. */
    static final BlockPos T = RemoteTerminalJobsTest.T, IMPORTER = T.relative(Direction.SOUTH), CONTROLLER = IMPORTER.relative(Direction.SOUTH);
    static final ItemResource IRON = ItemResource.ofItemStack(new ItemStack(Items.IRON_BLOCK));

    /** Alex's indexer with a complete iron block and a half-scanned dirt, metallic matter and a bulk replicator on its network, and the RS blocks;
     *  returns Alex's terminal item, bound to the indexer and linked to the controller. */
    static ItemStack setUp(Host host, ServerPlayer alex) {
        IndexerJobsTest.indexerOnNetwork(host, alex, 100_000);
        library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(Items.IRON_BLOCK), 1F);
        library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(Items.DIRT), 0.5F);
        BlockPos pipe = BACK.relative(Direction.SOUTH);
        host.useOn(alex, BulkMatterTanks.create(MatterType.METALLIC, 1000), pipe.below());
        place(host, alex, RepindexRegistry.BULK_REPLICATOR.get(), pipe.relative(Direction.SOUTH));
        place(host, alex, RefinedStorage.IMPORTER.get(), IMPORTER);
        place(host, alex, RefinedStorage.CONTROLLER.get(), CONTROLLER);
        place(host, alex, RefinedStorage.DISK_DRIVE.get(), CONTROLLER.relative(Direction.EAST));
        place(host, alex, RefinedStorage.WIRELESS_TRANSMITTER.get(), CONTROLLER.relative(Direction.WEST));
        ItemStack item = RemoteTerminalJobsTest.terminalItem();
        RemoteTerminalJobsTest.sneakUse(host, alex, item, IDX);
        host.useBlock(alex, item, CONTROLLER);
        assertEquals("item.repindex.remote_terminal.rs.bound", last(host, alex));
        return item;
    }

    static Network rs(Host host) { return ((NetworkItemTargetBlockEntity) host.level().getBlockEntity(CONTROLLER)).getNetworkForItem(); }

    @Test
    void j37_libraryItemsAreRsCraftablesInRangeAndAnRsCraftOfThreeIsReplicatedIntoRsStorage() {
        Host host = boot("j37");
        try {
            ServerPlayer alex = host.addPlayer("Alex37", 0);
            ItemStack item = setUp(host, alex);
            AutocraftingNetworkComponent crafting = rs(host).getComponent(AutocraftingNetworkComponent.class);
            // 34 blocks from the transmitter (range 16) a terminal offers nothing; in range, after 20 ticks, the complete iron block is a craftable
            host.useOn(alex, item.copy(), CONTROLLER.relative(Direction.SOUTH, 34));
            host.tick(20);
            assertEquals(Set.of(), crafting.getOutputs());
            host.useOn(alex, item, T);
            host.tick(20);
            assertEquals(Set.of(IRON), crafting.getOutputs());
            // RS crafts 3: three replication tasks, one at a time while the terminal is busy, and the importer brings the 3 into RS storage
            assertEquals(EnsureResult.TASK_CREATED, crafting.ensureTask(IRON, 3, Actor.EMPTY));
            Set<String> posted = new HashSet<>();
            int[] most = {0};
            await(host, 6000, () -> {
                Set<String> pending = IndexerJobsTest.network(host).getTaskManager().getPendingTasks().keySet();
                posted.addAll(pending);
                most[0] = Math.max(most[0], pending.size());
                return rs(host).getComponent(StorageNetworkComponent.class).get(IRON) == 3;
            });
            assertEquals(List.of(3, 1), List.of(posted.size(), most[0]));
        } finally {
            host.stop();
        }
    }

    @Test
    void aRunWhoseTaskCannotBePostedIsRejectedAndHandedOverAgainLater() {
        Host host = boot("j37rejected");
        try {
            ServerPlayer alex = host.addPlayer("Alex37r", 0);
            host.useOn(alex, setUp(host, alex), T);
            host.tick(20);
            // with no pipe behind the indexer there is no network to post on; once it is back, the same run is handed over and arrives
            host.breakBlock(alex, BACK);
            assertEquals(EnsureResult.TASK_CREATED, rs(host).getComponent(AutocraftingNetworkComponent.class).ensureTask(IRON, 1, Actor.EMPTY));
            host.tick(40);
            place(host, alex, ReplicationRegistry.Blocks.MATTER_PIPE.get(), BACK);
            await(host, 3000, () -> rs(host).getComponent(StorageNetworkComponent.class).get(IRON) == 1);
        } finally {
            host.stop();
        }
    }
}
