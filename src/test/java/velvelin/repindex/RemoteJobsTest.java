/*
 * Runs the Remote Indexer end to end on a booted host with a joined client. Most tests build the
 * owner's indexer on a powered pipe network with IndexerJobsTest, link a remote by sneak-using it
 * on the indexer, open its menu, and tick. They then check server state, the client's screen and
 * menu copy, recorded drawing calls and the last chat key. Positions come from IndexerJobsTest,
 * and the screen offsets LEFT and TOP are 103 and 17 for a 220 x 206 screen in a 427 x 240 window.
 * Every test stops its last host in a finally block, including j19 and j20, which reboot mid-test.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.calculation.client.ClientReplicationCalculation;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.CuriosApi;

import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.client.RemoteIndexerKeys;
import velvelin.repindex.client.RemoteIndexerScreen;
import velvelin.repindex.item.BulkMatterTanks;
import velvelin.repindex.item.RemoteIndexerItem;
import velvelin.repindex.menu.RemoteIndexerMenu;

/** J19-J25 (the Remote Indexer) in the stand-in host: linked and opened as a player does, its screen clicked on the joined client, charged, kept through death; J46 (in a Curios slot). */
class RemoteJobsTest {
    /** A bulk metallic tank under the second pipe; a replicator beside it. */
    static final BlockPos PIPE = IndexerJobsTest.BACK.relative(Direction.SOUTH), TANK = PIPE.below(), REPLICATOR = PIPE.relative(Direction.EAST);
    /** The screen (220 x 206) centred on the 427 x 240 client window; tab buttons 20 px left of it. */
    static final int LEFT = (427 - 220) / 2, TOP = (240 - 206) / 2;

    /** The player's indexer on a powered network with a tank holding that much metallic matter, and a remote the player sneak-used on it (in hand). */
    static ItemStack linkedRemote(Host host, ServerPlayer player, int matter) {
        // The same layout as the indexer tests with 100,000 energy, so menus opened later see a
        // powered network.
        IndexerJobsTest.indexerOnNetwork(host, player, 100_000);
        // Using a prefilled bulk tank item on TANK places it under the second pipe holding
        // `matter` units of metallic matter; j21 and j23 start from 1000 and 100.
        host.useOn(player, BulkMatterTanks.create(MatterType.METALLIC, matter), TANK);
        host.tick(1); // the network takes in the tank
        // A new remote has no link until the sneak-use below writes one into this same stack, as
        // j19 shows by reading it back with bind.
        ItemStack remote = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
        sneakUse(host, player, remote);
        return remote;
    }

    static String sneakUse(Host host, ServerPlayer player, ItemStack remote) {
        // The sneak flag is set only around this use and cleared at once, so the player's later
        // uses of the remote open it instead of relinking.
        player.setShiftKeyDown(true);
        host.useBlock(player, remote, IndexerJobsTest.IDX);
        player.setShiftKeyDown(false);
        // The caller gets the last chat message, a translation key such as
        // item.repindex.remote_indexer.linked, to assert how the link attempt ended.
        return last(host, player);
    }

    static String last(Host host, ServerPlayer player) {
        List<String> messages = host.messages(player);
        // With no messages an empty string is returned, so an assertEquals on the key fails with a
        // readable mismatch instead of an index error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /** Opens the remote in hand; the client shows its screen with the server's values. */
    static RemoteIndexerScreen open(Host host, ServerPlayer player, ItemStack remote) {
        // Using the item opens the menu on the server; the tick lets the client receive it and
        // show the screen.
        host.use(player, remote);
        host.tick(1);
        // Fails the test if the client shows no screen or a screen of another kind.
        return assertInstanceOf(RemoteIndexerScreen.class, Minecraft.getInstance().screen);
    }

    static List<String> render(RemoteIndexerScreen screen) {
        // The recording graphics match the client window size, so drawn coordinates are absolute
        // window positions.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        screen.render(graphics, 0, 0, 0F);
        // Only text calls are returned; translated text appears as its key plus arguments, for
        // example gui.repindex.library_usage [1, 8192].
        return graphics.drawnText();
    }

    static int count(Container inventory, Item item) {
        int count = 0;
        // Counts over every slot holding the item, so stacks split across slots add up; an empty
        // container gives 0.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) if (inventory.getItem(slot).is(item)) count += inventory.getItem(slot).getCount();
        return count;
    }

    /**
     * Reads the first tank of the bulk tank at TANK, in matter units, so deltas such as 100 to 109
     * are exact.
     */
    static double tank(Host host) { return ((BulkMatterTankBlockEntity) host.level().getBlockEntity(TANK)).getTanks().get(0).getMatterAmount(); }

    @Test
    void j19_sneakUseLinksTheRemoteOnlyToOnesOwnIndexerUnlessOperator() {
        Host host = IndexerJobsTest.boot("j19");
        try {
            // Level 4 is operator permission; the other two players have none.
            ServerPlayer owner = host.addPlayer("Owner19", 0), other = host.addPlayer("Other19", 0), op = host.addPlayer("Op19", 4);
            IndexerJobsTest.indexerOnNetwork(host, owner, 1000);
            ItemStack remote = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
            // A player who does not own the indexer is refused, and the remote stays unlinked.
            assertEquals("item.repindex.remote_indexer.not_owner", sneakUse(host, other, remote));
            assertNull(RemoteIndexerItem.bind(remote));
            assertEquals("item.repindex.remote_indexer.linked", sneakUse(host, owner, remote));
            // The link stores dimension and position together, so a remote for the overworld
            // indexer names Level.OVERWORLD.
            assertEquals(GlobalPos.of(Level.OVERWORLD, IndexerJobsTest.IDX), RemoteIndexerItem.bind(remote));
            assertEquals(owner.getUUID(), RemoteIndexerItem.owner(remote));
            // The owner's name is kept on the remote alongside the UUID.
            assertEquals("Owner19", RemoteIndexerItem.tiedName(remote));
            // An operator (level 4) links someone else's indexer; the remote takes the indexer's owner.
            ItemStack ops = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
            assertEquals("item.repindex.remote_indexer.linked", sneakUse(host, op, ops));
            // The operator's remote records the indexer's owner, not the operator.
            assertEquals(owner.getUUID(), RemoteIndexerItem.owner(ops));
            // The linked remote in the owner's hand keeps its link across a restart of the world.
            host.stop();
            // The host is reassigned, so the finally block stops the rebooted host; the first one
            // was stopped just above.
            host = Host.boot(host.getWorldPath(LevelResource.ROOT));
            // The rejoining owner holds in main hand the remote that was linked from that hand,
            // and its link survived the save and load.
            assertEquals(GlobalPos.of(Level.OVERWORLD, IndexerJobsTest.IDX), RemoteIndexerItem.bind(host.addPlayer("Owner19", 0).getMainHandItem()));
        } finally {
            host.stop();
        }
    }

    @Test
    void j20_useAndTheOpenKeyOpenTheMenuTitledWithTheOwner() {
        Host host = IndexerJobsTest.boot("j20");
        try {
            ServerPlayer player = host.addPlayer("Alex20", 0), other = host.addPlayer("Other20", 0);
            ItemStack remote = linkedRemote(host, player, 100);
            RemoteIndexerScreen screen = open(host, player, remote);
            // The server's menu and the client screen's menu are distinct objects; the client one
            // is rebuilt from data sent when the menu opened.
            RemoteIndexerMenu menu = assertInstanceOf(RemoteIndexerMenu.class, player.containerMenu), copy = screen.getMenu();
            assertEquals("gui.repindex.remote.title [Alex20]", screen.getTitle().getString());
            // The client's copy was built from the extra data the server wrote, and the server's values reached it.
            assertNotSame(menu, copy);
            assertEquals(menu.bind(), copy.bind());
            assertEquals(IndexerJobsTest.network(host).getId(), copy.networkId());
            assertTrue(copy.networkAvailable());
            // Someone else is refused the owner's remote.
            host.use(other, remote.copy());
            assertEquals("item.repindex.remote_indexer.unauthorized", last(host, other));
            // Esc closes the screen and the server's menu; the open-remote key opens the remote from the inventory (RemoteOpenPayload).
            screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
            assertNull(Minecraft.getInstance().screen);
            assertNull(player.containerMenu);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Slot 20 is in the main inventory, not the hotbar, so the key must search the
            // inventory rather than the hand.
            player.getInventory().setItem(20, remote);
            InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(82);
            // Key code 82 is bound to the open action and clicked once; the tick lets the request
            // reach the server and the screen return.
            RemoteIndexerKeys.OPEN.setKey(key);
            KeyMapping.click(key);
            host.tick(1);
            screen = assertInstanceOf(RemoteIndexerScreen.class, Minecraft.getInstance().screen);
            assertEquals("gui.repindex.remote.title [Alex20]", screen.getTitle().getString());
            assertTrue(screen.getMenu().networkAvailable());
            // Without a remote: not_found, nothing opens.
            screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
            // With the remote gone from every slot the key finds nothing: a not_found message and
            // no screen.
            player.getInventory().setItem(20, ItemStack.EMPTY);
            KeyMapping.click(key);
            host.tick(1);
            assertEquals("item.repindex.remote_indexer.not_found", last(host, player));
            assertNull(Minecraft.getInstance().screen);
        } finally {
            host.stop();
        }
        // Second boot with the remote turned off by server config; the host variable is reused
        // after the first was stopped.
        host = IndexerJobsTest.boot("j20b", "RemoteEnabled = false");
        try {
            ServerPlayer player = host.addPlayer("Alex20", 0);
            // Only the indexer is placed; a disabled remote refuses before any owner or network
            // check could matter.
            IndexerJobsTest.place(host, player, RepindexRegistry.IDENTIFICATION_INDEXER.get(), IndexerJobsTest.IDX);
            ItemStack remote = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
            assertEquals("item.repindex.remote_indexer.disabled", sneakUse(host, player, remote));
            // Clearing old messages lets the assertion below require exactly one disabled message
            // from the use and one from the key.
            player.receivedMessages().clear();
            host.use(player, remote);
            KeyMapping.click(RemoteIndexerKeys.OPEN.getKey());
            host.tick(1);
            assertEquals(List.of("item.repindex.remote_indexer.disabled", "item.repindex.remote_indexer.disabled"), host.messages(player));
            assertNull(Minecraft.getInstance().screen);
        } finally {
            host.stop();
        }
    }

    @Test
    void j21_clickingAPatternOrdersItAndTheReplicatorDeliversToThePlayer() {
        Host host = IndexerJobsTest.boot("j21");
        try {
            ClientReplicationCalculation.DEFAULT_MATTER_COMPOUND.clear(); // a fresh client: the matter values come when the player joins
            ServerPlayer player = host.addPlayer("Alex21", 0);
            ItemStack remote = linkedRemote(host, player, 1000);
            // The replicator sits east of the second pipe, on the same network as the tank.
            host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.REPLICATOR.get()), REPLICATOR);
            host.tick(1);
            // The pattern goes straight into the library at full completion, so no scan is needed
            // before ordering.
            IndexerJobsTest.library(host, player).addPattern(host.registryAccess(), player.getUUID(), new ItemStack(Items.IRON_BLOCK), 1F);
            RemoteIndexerScreen screen = open(host, player, remote);
            // The network id keys the client's matter map read below.
            String network = screen.getMenu().networkId();
            // The grid shows the library's pattern in its first cell; the tank column shows the network's matter.
            GuiGraphics graphics = new GuiGraphics(427, 240);
            screen.render(graphics, 0, 0, 0F);
            // First grid cell at (103 + 8, 17 + 32) = (111, 49).
            assertTrue(graphics.drawn().contains("item minecraft:iron_block " + (LEFT + 8) + " " + (TOP + 32)), graphics.drawn().toString());
            // The count is drawn 9 px below the item; 1000 / 9 = 111.1 shows as 111, so copies are
            // rounded down.
            assertTrue(graphics.drawn().contains("text 111 " + (LEFT + 8) + " " + (TOP + 41)), graphics.drawn().toString()); // copies: 1000 / 9
            assertEquals(1000L, MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.get(network).get(MatterType.METALLIC));
            // A click orders one (RemoteTaskCreatePayload); the replicator's result goes to the player, and the matter view follows live.
            assertTrue(screen.mouseClicked(LEFT + 10, TOP + 34, 0));
            // The pending task map is kept live, so its emptiness is seen later through this same
            // reference.
            var tasks = IndexerJobsTest.network(host).getTaskManager().getPendingTasks();
            assertEquals(1, tasks.size());
            IndexerJobsTest.await(host, 3000, () -> count(player.getInventory(), Items.IRON_BLOCK) == 1);
            host.tick(1); // the menu sends the changed inventory slot to the client
            assertEquals(1, count(Minecraft.getInstance().player.getInventory(), Items.IRON_BLOCK));
            // One iron block costs 9 metallic, so the client view drops from 1000 to 991.
            assertEquals(991L, MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.get(network).get(MatterType.METALLIC));
            assertTrue(tasks.isEmpty());
            // With shift: 64, in parallel.
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
            try {
                assertTrue(screen.mouseClicked(LEFT + 10, TOP + 34, 0));
            } finally {
                InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
            }
            // The earlier task finished, so the only pending task is the shifted order.
            IReplicationTask task = tasks.values().iterator().next();
            assertEquals(64, task.getTotalAmount());
            assertEquals(IReplicationTask.Mode.MULTIPLE, task.getMode());
            // The wait stops when the third block arrives, one plus two more from the 64-block
            // order.
            IndexerJobsTest.await(host, 3000, () -> count(player.getInventory(), Items.IRON_BLOCK) == 3);
            // Exactly 1000 − 3 × 9 = 973 remain: matter is drawn per block delivered, not the
            // whole order's 576 up front.
            assertEquals(1000 - 3 * 9, tank(host), 1e-6);
        } finally {
            host.stop();
        }
    }

    @Test
    void j22_theIndexerTabScansAnItemIntoTheLibrary() {
        Host host = IndexerJobsTest.boot("j22");
        try {
            ServerPlayer player = host.addPlayer("Alex22", 0);
            RemoteIndexerScreen screen = open(host, player, linkedRemote(host, player, 100));
            // Tab buttons sit 20 px left of the screen; (84, 50) hits the first tab.
            assertTrue(screen.mouseClicked(LEFT - 19, TOP + 33, 0)); // the indexer tab (RemoteTabPayload)
            RemoteIndexerMenu menu = (RemoteIndexerMenu) player.containerMenu;
            assertEquals(RemoteIndexerMenu.TAB_INDEXER, menu.tab());
            // Shift-click two dirt from the first inventory row into the scan slot (the server's side of the click).
            player.getInventory().setItem(9, new ItemStack(Items.DIRT, 2));
            // Slot 9 is the first main inventory row; the quick move sends both dirt into scan
            // slot 0.
            menu.quickMoveStack(player, RemoteIndexerMenu.PLAYER_START);
            assertEquals(2, menu.scanContainer().getItem(0).getCount());
            host.tick(50);
            // After 50 ticks the client menu reports progress 50, so progress counts scanned
            // ticks.
            assertEquals(50, screen.getMenu().scanProgress());
            IndexerJobsTest.await(host, 2500, () -> IndexerJobsTest.library(host, player).isComplete(player.getUUID(), new ItemStack(Items.DIRT)));
            // One was used up; the second is already scanned: the screen says so and shows the library's use.
            host.tick(1);
            // One dirt was used by the scan and the second stays, already scanned.
            assertEquals(1, menu.scanContainer().getItem(0).getCount());
            List<String> text = render(screen);
            // The usage reads 1 of 8192, since this world sets no indexercap.
            assertTrue(text.contains("gui.repindex.already_scanned") && text.contains("gui.repindex.library_usage [1, 8192]"), text.toString());
            // A chip is imported entry by entry; one swapped in for it in one click is imported from its own first entry.
            ItemStack first = new ItemStack(ReplicationRegistry.Items.MEMORY_CHIP.get()), second = new ItemStack(ReplicationRegistry.Items.MEMORY_CHIP.get());
            ReplicationRegistry.Items.MEMORY_CHIP.get().addPattern(host.level(), first, new ItemStack(Items.IRON_BLOCK), 1F);
            ReplicationRegistry.Items.MEMORY_CHIP.get().addPattern(host.level(), first, new ItemStack(Items.BUCKET), 1F);
            ReplicationRegistry.Items.MEMORY_CHIP.get().addPattern(host.level(), second, new ItemStack(Items.WATER_BUCKET), 1F);
            // The chip is set straight into slot 0, bypassing the quick move.
            menu.getSlot(0).set(first);
            // Waiting only for the iron block, the first entry, leaves the bucket entry pending
            // when the chip is swapped.
            IndexerJobsTest.await(host, 500, () -> IndexerJobsTest.library(host, player).isComplete(player.getUUID(), new ItemStack(Items.IRON_BLOCK)));
            menu.getSlot(0).set(second);
            // The slot empties once the second chip's single entry is imported and the chip moves
            // out.
            IndexerJobsTest.await(host, 500, () -> menu.scanContainer().getItem(0).isEmpty());
            // Water bucket complete shows the import restarted at the new chip's first entry
            // instead of continuing at the old chip's second.
            assertTrue(IndexerJobsTest.library(host, player).isComplete(player.getUUID(), new ItemStack(Items.WATER_BUCKET)));
        } finally {
            host.stop();
        }
    }

    @Test
    void j23_theDisintegratorTabGrindsForEnergyIntoNetworkMatter() {
        Host host = IndexerJobsTest.boot("j23");
        try {
            ServerPlayer player = host.addPlayer("Alex23", 0);
            ItemStack remote = linkedRemote(host, player, 100);
            RemoteIndexerScreen screen = open(host, player, remote);
            // The second tab is 24 px below the first, at (84, 74).
            assertTrue(screen.mouseClicked(LEFT - 19, TOP + 57, 0)); // the disintegrator tab
            RemoteIndexerMenu menu = (RemoteIndexerMenu) player.containerMenu;
            player.getInventory().setItem(9, new ItemStack(Items.IRON_BLOCK, 2));
            menu.quickMoveStack(player, RemoteIndexerMenu.PLAYER_START);
            // No energy: refused, and the screen says so.
            host.tick(40);
            assertEquals(2, menu.getSlot(RemoteIndexerMenu.DISINT_START).getItem().getCount());
            assertEquals(100, tank(host), 1e-6);
            assertTrue(render(screen).contains("gui.repindex.remote.no_power"));
            // 1500 energy grinds one iron block into 9 metallic matter within 30 ticks.
            IEnergyStorage energy = Capabilities.EnergyStorage.ITEM.getCapability(remote, null);
            // Energy goes into the remote stack itself through its item energy capability.
            energy.receiveEnergy(1500, false);
            host.tick(1);
            // One tick syncs the remote's energy to the client menu.
            assertEquals(1500, screen.getMenu().energy());
            // The grind finishes within 31 ticks: 100 + 9 = 109 metallic.
            IndexerJobsTest.await(host, 31, () -> tank(host) == 109);
            // One iron block used all 1500 energy, and the second stays for lack of power.
            assertEquals(0, energy.getEnergyStored());
            assertEquals(1, menu.getSlot(RemoteIndexerMenu.DISINT_START).getItem().getCount());
            host.tick(1);
            assertEquals(109L, MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.get(menu.networkId()).get(MatterType.METALLIC));
            assertEquals(0, screen.getMenu().energy());
            // A large charge gives the amethyst test below ample energy, so only tank space can
            // stop it.
            energy.receiveEnergy(100_000, false);
            host.tick(1);
            assertEquals(100_000, screen.getMenu().energy());
            // An amethyst shard yields two kinds of matter, each more than one tank holds: three empty tanks do not take both, so it is not ground, and no matter enters.
            List<BlockPos> empty = List.of(PIPE.above(), PIPE.relative(Direction.WEST), PIPE.relative(Direction.SOUTH));
            for (BlockPos at : empty) host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.MATTER_TANK), at);
            // The remote is reopened and the disintegrator tab selected again before loading the
            // shard.
            assertTrue(open(host, player, remote).mouseClicked(LEFT - 19, TOP + 57, 0));
            player.getInventory().setItem(9, new ItemStack(Items.AMETHYST_SHARD));
            ((RemoteIndexerMenu) player.containerMenu).quickMoveStack(player, RemoteIndexerMenu.PLAYER_START);
            // Sixty-one ticks exceed two 30-tick grinds, yet the shard stays.
            host.tick(61);
            assertTrue(player.containerMenu.getSlot(RemoteIndexerMenu.DISINT_START).getItem().is(Items.AMETHYST_SHARD));
            // All three tanks stay empty: no part of the shard's matter was inserted.
            for (BlockPos at : empty) assertEquals(0, ((IMatterTanksSupplier) host.level().getBlockEntity(at)).getTanks().get(0).getMatterAmount(), 1e-6);
        } finally {
            host.stop();
        }
    }

    @Test
    void j24_aRemoteInAChipStorageChargesFromThePoweredNetwork() {
        Host host = IndexerJobsTest.boot("j24");
        try {
            ServerPlayer player = host.addPlayer("Alex24", 0);
            IndexerJobsTest.indexerOnNetwork(host, player, 100_000);
            ChipStorageBlockEntity storage = (ChipStorageBlockEntity) host.level().getBlockEntity(IndexerJobsTest.BACK.relative(Direction.WEST));
            // The remote fits a chip storage slot, which joins it to the network's energy.
            assertTrue(storage.getChips().insertItem(0, new ItemStack(RepindexRegistry.REMOTE_INDEXER.get()), false).isEmpty());
            host.tick(2);
            ItemStack remote = storage.getChips().getStackInSlot(0);
            assertEquals(100_000, Capabilities.EnergyStorage.ITEM.getCapability(remote, null).getEnergyStored());
            // Two ticks move all 100,000 energy from the network into the remote, leaving none.
            assertEquals(0, IndexerJobsTest.network(host).getEnergyStorage().getEnergyStored());
            // Bar width 3 reflects one fifth of the 500,000 capacity.
            assertEquals(3, remote.getItem().getBarWidth(remote));
            List<String> tooltip = remote.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
            // The tooltip carries stored and capacity as arguments of one key.
            assertTrue(tooltip.contains("tooltip.repindex.remote_indexer.energy [100000, 500000]"), tooltip.toString());
            // It fills up to 500,000 and leaves the rest on the network.
            IndexerJobsTest.network(host).getEnergyStorage().receiveEnergy(1_000_000, false);
            host.tick(2);
            assertEquals(500_000, Capabilities.EnergyStorage.ITEM.getCapability(remote, null).getEnergyStored());
            // The remote takes 400,000 to reach its 500,000 cap; the network keeps 1,000,000 −
            // 400,000 = 600,000.
            assertEquals(600_000, IndexerJobsTest.network(host).getEnergyStorage().getEnergyStored());
        } finally {
            host.stop();
        }
    }

    @Test
    void j25_remotesDroppedOnDeathComeBackOnRespawn() {
        // Plain world boot; the death rule needs no matter data, network or config.
        Host host = TestWorlds.boot("j25");
        try {
            ServerPlayer player = host.addPlayer("Alex25", 0);
            ItemStack remote = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
            // A distinct energy value, 1234, proves the same stack returns, not a new one.
            Capabilities.EnergyStorage.ITEM.getCapability(remote, null).receiveEnergy(1234, false);
            player.getInventory().setItem(3, remote);
            player.getInventory().setItem(4, new ItemStack(Items.DIRT));
            List<ItemStack> dropped = host.die(player);
            // Only the dirt drops; the remote is held back from the death drops.
            assertEquals(1, dropped.size());
            assertTrue(dropped.get(0).is(Items.DIRT));
            // The inventory is empty after death, so the remote is kept outside it until respawn.
            assertTrue(player.getInventory().isEmpty());
            host.respawn(player);
            assertEquals(1, count(player.getInventory(), RepindexRegistry.REMOTE_INDEXER.get()));
            // It comes back in slot 0, not its old slot 3, with its energy.
            assertEquals(1234, Capabilities.EnergyStorage.ITEM.getCapability(player.getInventory().getItem(0), null).getEnergyStored());
            // A second respawn adds no copy: the remote is returned only once.
            host.respawn(player); // given back once
            assertEquals(1, count(player.getInventory(), RepindexRegistry.REMOTE_INDEXER.get()));
        } finally {
            host.stop();
        }
    }

    @Test
    void j46_aRemoteInTheCharmSlotOpensWithTheKeyAndStaysThroughDeath() {
        Host host = IndexerJobsTest.boot("j46");
        try {
            ServerPlayer player = host.addPlayer("Alex46", 0);
            ItemStack remote = linkedRemote(host, player, 100);
            // Emptying the hand leaves the charm slot as the only place the key can find the
            // remote.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ItemStackHandler charm = ((Curios.Inventory) CuriosApi.getCuriosInventory(player).orElseThrow()).stacks("charm");
            // The dirt is returned whole; the charm slot takes only items allowed there.
            assertEquals(1, charm.insertItem(0, new ItemStack(Items.DIRT), false).getCount()); // not #curios:charm
            assertTrue(charm.insertItem(0, remote, false).isEmpty());
            RemoteIndexerKeys.OPEN.setKey(InputConstants.Type.KEYSYM.getOrCreate(82));
            KeyMapping.click(RemoteIndexerKeys.OPEN.getKey());
            host.tick(1);
            RemoteIndexerScreen screen = assertInstanceOf(RemoteIndexerScreen.class, Minecraft.getInstance().screen);
            // Energy added to the stack in the charm slot shows on the open menu after a tick, so
            // the menu reads that stack.
            Capabilities.EnergyStorage.ITEM.getCapability(charm.getStackInSlot(0), null).receiveEnergy(4321, false);
            host.tick(1);
            assertEquals(4321, screen.getMenu().energy());
            // The remote's drop rule keeps it in its slot.
            assertTrue(host.die(player).isEmpty());
            host.respawn(player);
            assertEquals(4321, Capabilities.EnergyStorage.ITEM.getCapability(charm.getStackInSlot(0), null).getEnergyStored());
            // After respawn it is still in the charm slot with 4321 energy and was not moved into
            // the main inventory.
            assertEquals(0, count(player.getInventory(), RepindexRegistry.REMOTE_INDEXER.get()));
        } finally {
            host.stop();
        }
    }
}
