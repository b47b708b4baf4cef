/*
 * Drives the Remote Terminal's item and block through a booted host the way players and a hopper
 * would. Each test boots its own named world, adds players, places blocks, then checks the result
 * through chat message keys, item data, block-entity fields, client screen draws or item-handler
 * capabilities, and stops the host in finally. j26 links the item and copies its links onto a
 * placed terminal, j27 places, opens and breaks a bound terminal, and j28 checks its sided item
 * handlers and what it pushes into the block behind. Every helper works on the shared position T,
 * so the tests share one layout.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.IndexerJobsTest.BACK;
import static velvelin.repindex.IndexerJobsTest.IDX;
import static velvelin.repindex.IndexerJobsTest.boot;
import static velvelin.repindex.IndexerJobsTest.network;
import static velvelin.repindex.IndexerJobsTest.place;
import static velvelin.repindex.RemoteJobsTest.last;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.core.AppEng;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.buuz135.replication.packet.TaskSyncPacket;
import com.refinedmods.refinedstorage.common.network.RefinedStorage;
import com.tom.storagemod.TomsStorage;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.item.RemoteIndexerItem;
import velvelin.repindex.item.RemoteTerminalItem;

/** J26-J28 (the Remote Terminal) in the stand-in host: linked, placed, opened, broken and fed as players and a hopper would. */
class RemoteTerminalJobsTest {
    /**
     * The terminal sits at T and the blocks it links to sit along x at z 0; j26's expected
     * tooltips print the AE2, RS and Tom's coordinates, so moving one of these positions changes
     * those strings.
     */
    static final BlockPos T = new BlockPos(6, 64, 6), OTHER = new BlockPos(10, 64, 0), TOMS = new BlockPos(12, 64, 0), RS = new BlockPos(14, 64, 0), AE2 = new BlockPos(16, 64, 0);
    /** Other mods' blocks: an item pipe that buffers items. */
    static final Block ITEM_PIPE = block("pipez:item_pipe", new ChestBlock(BlockBehaviour.Properties.of()));

    /**
     * Returns the registered block so it can be kept in a static field; it runs once, from the
     * field initializer above.
     */
    static Block block(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse(id), block); }

    /**
     * Links are stored and compared as overworld GlobalPos values, so every expected link is built
     * through this.
     */
    static GlobalPos at(BlockPos pos) { return GlobalPos.of(Level.OVERWORLD, pos); }

    /**
     * A fresh, unlinked item on each call; j26 uses one to get the tooltip of an item with nothing
     * set.
     */
    static ItemStack terminalItem() { return new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get()); }

    /** Returns the message the player got. */
    static String sneakUse(Host host, ServerPlayer player, ItemStack stack, BlockPos pos) {
        // Shift is held only around the use, so later calls for the same player are plain uses
        // again.
        player.setShiftKeyDown(true);
        host.useBlock(player, stack, pos);
        player.setShiftKeyDown(false);
        return last(host, player);
    }

    /**
     * assertInstanceOf checks the block entity at pos and returns it typed, so a failed placement
     * fails here with a clear message and not with a cast error.
     */
    static RemoteTerminalBlockEntity terminal(Host host, BlockPos pos) { return assertInstanceOf(RemoteTerminalBlockEntity.class, host.level().getBlockEntity(pos)); }

    @Test
    void j26_itemLinksToOwnIndexerAe2RsAndTomsAndCopiesLinksOntoAPlacedTerminal() {
        // Each test boots under its own name and stops the host in finally, so a failing assertion
        // still shuts it down.
        Host host = boot("j26");
        try {
            ServerPlayer alex = host.addPlayer("Alex26", 0), bob = host.addPlayer("Bob26", 0);
            place(host, alex, RepindexRegistry.IDENTIFICATION_INDEXER.get(), IDX);
            place(host, bob, RepindexRegistry.IDENTIFICATION_INDEXER.get(), OTHER);
            ItemStack item = terminalItem();
            // Bob's indexer refuses Alex; Alex's own binds the item to it, with Alex as owner.
            assertEquals("item.repindex.remote_indexer.not_owner", sneakUse(host, alex, item, OTHER));
            assertNull(RemoteIndexerItem.bind(item));
            assertEquals("item.repindex.remote_terminal.linked", sneakUse(host, alex, item, IDX));
            assertEquals(at(IDX), RemoteIndexerItem.bind(item));
            assertEquals(alex.getUUID(), RemoteIndexerItem.owner(item));
            // Used on AE2's access point it is linked through AE2's linkable handler; sneak-use links it to a Tom's terminal and an RS controller.
            IGridLinkableHandler ae2 = GridLinkables.get(RepindexRegistry.REMOTE_TERMINAL_ITEM.get());
            // The handler accepts only the terminal item: dirt gives false and the terminal item
            // gives true.
            assertEquals(List.of(false, true), List.of(ae2.canLink(new ItemStack(Items.DIRT)), ae2.canLink(item)));
            place(host, alex, AppEng.WIRELESS_ACCESS_POINT.get(), AE2);
            host.useBlock(alex, item, AE2);
            // Tom's terminal and the RS controller are set directly with setBlock, not placed by a
            // player; sneak-use links to them by position alone.
            host.level().setBlock(TOMS, TomsStorage.STORAGE_TERMINAL.get().defaultBlockState(), Block.UPDATE_ALL);
            host.level().setBlock(RS, RefinedStorage.CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
            assertEquals("item.repindex.toms.linked", sneakUse(host, alex, item, TOMS));
            assertEquals("item.repindex.remote_terminal.rs.bound", sneakUse(host, alex, item, RS));
            // The links are read in the order AE2, RS, Tom's, and each is the overworld position
            // of the block that was used.
            assertEquals(List.of(at(AE2), at(RS), at(TOMS)), List.of(RemoteTerminalItem.ae2Link(item), RemoteTerminalItem.rsLink(item), RemoteTerminalItem.tomsLink(item)));
            // Each line is a translation key with its arguments in brackets, as getString yields
            // it here, in the order name, owner, bind, AE2, RS, Tom's; the unlinked item has no
            // owner line and one unlinked line for each link kind.
            assertEquals(List.of("block.repindex.remote_terminal", "tooltip.repindex.remote_terminal.owner [Alex26]",
                    "tooltip.repindex.remote_indexer.linked [0, 64, 0, minecraft:overworld]", "tooltip.repindex.remote_terminal.ae2.linked [16, 64, 0]",
                    "tooltip.repindex.remote_terminal.rs.linked [14, 64, 0]", "tooltip.repindex.toms.linked [12, 64, 0]"), tooltip(item));
            assertEquals(List.of("block.repindex.remote_terminal", "tooltip.repindex.remote_terminal.unlinked", "tooltip.repindex.remote_terminal.ae2.unlinked",
                    "tooltip.repindex.remote_terminal.rs.unlinked", "tooltip.repindex.toms.unlinked"), tooltip(terminalItem()));
            // Sneak-use on a placed terminal copies the item's links (not its bind); the item stays in hand.
            place(host, alex, RepindexRegistry.REMOTE_TERMINAL.get(), T);
            // On a placed terminal the sneak-use copies links and answers with the same linked key
            // that binding gives.
            assertEquals("item.repindex.remote_terminal.linked", sneakUse(host, alex, item, T));
            RemoteTerminalBlockEntity terminal = terminal(host, T);
            assertEquals(List.of(at(AE2), at(RS), at(TOMS)), List.of(terminal.ae2Link(), terminal.rsLink(), terminal.tomsLink()));
            // The item is bound to IDX, but the terminal's bind stays null: only the AE2, RS and
            // Tom's links are copied.
            assertNull(terminal.bind());
            // The item is not used up by the copy.
            assertEquals(1, item.getCount());
            // Unlinking through AE2's handler clears only the item's AE2 link.
            ae2.unlink(item);
            assertNull(RemoteTerminalItem.ae2Link(item));
        } finally {
            host.stop();
        }
    }

    @Test
    void j27_placedTerminalKeepsBindAndOwnerOpensTheBoundNetworkForItsOwnerAndDropsItsLinks() {
        Host host = boot("j27");
        try {
            ServerPlayer alex = host.addPlayer("Alex27", 0), bob = host.addPlayer("Bob27", 0), op = host.addPlayer("Op27", 4);
            IndexerJobsTest.indexerOnNetwork(host, alex, 100_000);
            IndexerJobsTest.library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(Items.IRON_BLOCK), 1F);
            place(host, alex, ReplicationRegistry.Blocks.MATTER_TANK, BACK.relative(Direction.SOUTH).above());
            host.tick(1);
            ((IMatterTanksSupplier) host.level().getBlockEntity(BACK.relative(Direction.SOUTH).above())).getTanks().get(0)
                    .fill(new MatterStack(MatterType.EARTH, 30), IFluidHandler.FluidAction.EXECUTE);
            ReplicationTask task = new ReplicationTask(new ItemStack(Items.IRON_BLOCK), 2, IReplicationTask.Mode.SINGLE, BlockPos.ZERO, false);
            network(host).getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
            // Alex links an item with an RS link; Bob places it: the terminal keeps bind, link and Alex as owner.
            ItemStack item = terminalItem();
            // Binds the item to IDX with Alex as owner.
            sneakUse(host, alex, item, IDX);
            // The RS link is written directly; no controller needs to exist at RS for it to be
            // carried.
            RemoteTerminalItem.setRsLink(item, at(RS));
            // Bob places the item, but the owner comes from the item, so it stays Alex.
            host.useOn(bob, item, T);
            RemoteTerminalBlockEntity terminal = terminal(host, T);
            assertEquals(at(IDX), terminal.bind());
            assertEquals(at(RS), terminal.rsLink());
            assertEquals(alex.getUUID().toString(), terminal.ownerUuid());
            // Alex opens it: the bound network's patterns, matter and (a tick later) tasks are sent to Alex, whose client
            // builds the menu from the terminal's bytes and shows them.
            host.useBlock(alex, ItemStack.EMPTY, T);
            host.tick(1);
            String id = assertInstanceOf(ReplicationTerminalContainer.class, alex.containerMenu).getNetwork();
            assertEquals(network(host).getId(), id);
            assertTrue(TaskSyncPacket.CLIENT_TASK_STORAGE.get(id).containsKey(task.getUuid().toString()));
            // The client screen's menu carries the same network id and the terminal's position T.
            assertEquals(List.of(id, T), List.of(screen().getMenu().getNetwork(), screen().getMenu().getPosition()));
            List<String> drawn = drawn();
            assertTrue(drawn.stream().anyMatch(line -> line.startsWith("item minecraft:iron_block")), drawn.toString());
            // 30 is the earth amount filled into the matter tank above.
            assertTrue(drawn.stream().anyMatch(line -> line.contains("30")), drawn.toString());
            // A stranger is refused; an operator (level 4) may open it.
            host.useBlock(bob, ItemStack.EMPTY, T);
            // Bob is neither owner nor operator, so no menu opens and he gets the unauthorized
            // key.
            assertNull(bob.containerMenu);
            assertEquals("item.repindex.remote_terminal.unauthorized", last(host, bob));
            // Op27 was added at permission level 4, which lets him open a terminal he does not
            // own.
            host.useBlock(op, ItemStack.EMPTY, T);
            assertEquals(id, assertInstanceOf(ReplicationTerminalContainer.class, op.containerMenu).getNetwork());
            // Pick-block on the client's copy (from the update tag) and breaking give an item with the links.
            BlockState state = host.level().getBlockState(T);
            ClientLevel client = Minecraft.getInstance().level;
            // The client copy is built from the server's update tag, so pick-block on the client
            // sees only the data that tag carries.
            client.setBlock(T, state, Block.UPDATE_ALL);
            client.getBlockEntity(T).loadCustomOnly(terminal.getUpdateTag(host.registryAccess()), host.registryAccess());
            // Breaking drops exactly one item, which must carry the same data as the pick-block
            // item.
            List<ItemStack> drops = host.breakBlock(alex, T);
            assertEquals(1, drops.size());
            // Both items must hold the bind, the RS link, the owner UUID and the owner's name.
            for (ItemStack got : List.of(state.getBlock().getCloneItemStack(client, T, state), drops.get(0))) {
                assertTrue(got.is(RepindexRegistry.REMOTE_TERMINAL_ITEM.get()));
                assertEquals(List.of(at(IDX), at(RS), alex.getUUID(), "Alex27"),
                        List.of(RemoteIndexerItem.bind(got), RemoteTerminalItem.rsLink(got), RemoteIndexerItem.owner(got), RemoteIndexerItem.tiedName(got)));
            }
            // An unbound terminal is its placer's and opens an empty view: no patterns, every matter type at 0.
            host.useOn(alex, terminalItem(), T);
            assertEquals(alex.getUUID().toString(), terminal(host, T).ownerUuid());
            host.useBlock(alex, ItemStack.EMPTY, T);
            // An unbound terminal opens its menu with an empty network id.
            assertEquals("", assertInstanceOf(ReplicationTerminalContainer.class, alex.containerMenu).getNetwork());
            assertEquals("", screen().getMenu().getNetwork());
            // The client's matter map for the empty id holds a value for each type; distinct
            // collapses them, so a single 0 means every amount is 0.
            assertEquals(List.of(0L), MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.get("").values().stream().distinct().toList());
            assertTrue(drawn().stream().noneMatch(line -> line.startsWith("item ")));
        } finally {
            // Clearing the client screen in finally means the next test does not start with this
            // test's screen open.
            Minecraft.getInstance().setScreen(null);
            host.stop();
        }
    }

    @Test
    void j28_itemsFromAboveGoIntoTheChestBehindNotIntoAPipe() {
        Host host = boot("j28");
        try {
            ServerPlayer alex = host.addPlayer("Alex28", 0);
            place(host, alex, RepindexRegistry.REMOTE_TERMINAL.get(), T); // faces north: its back is south
            BlockPos behind = T.relative(Direction.SOUTH);
            // Only the top takes items; the back and unsided access (one view) only give; the other sides have no handler.
            for (Direction side : List.of(Direction.NORTH, Direction.EAST, Direction.WEST, Direction.DOWN)) assertNull(handler(host, side), side.toString());
            IItemHandler top = handler(host, Direction.UP), unsided = handler(host, null);
            // The south side and unsided access return the same handler object.
            assertSame(unsided, handler(host, Direction.SOUTH));
            // All 3 dirt come back, so this view accepts nothing.
            assertEquals(3, ItemHandlerHelper.insertItemStacked(unsided, new ItemStack(Items.DIRT, 3), false).getCount());
            // An item pipe behind is skipped: what a hopper inserts from above stays in the buffer, and is taken out unsided.
            host.level().setBlock(behind, ITEM_PIPE.defaultBlockState(), Block.UPDATE_ALL);
            // The 5 dirt are all accepted from the top, yet the pipe behind stays empty.
            assertTrue(ItemHandlerHelper.insertItemStacked(top, new ItemStack(Items.DIRT, 5), false).isEmpty());
            assertTrue(((ChestBlockEntity) host.level().getBlockEntity(behind)).isEmpty());
            // The 5 dirt stay in the terminal's buffer, where the unsided view counts them.
            assertEquals(5, count(unsided));
            // The top only takes; extracting from it gives nothing.
            assertTrue(top.extractItem(0, 64, false).isEmpty());
            // Taking 2 leaves 3 dirt buffered, the count that later reaches the chest.
            assertEquals(2, unsided.extractItem(0, 2, false).getCount());
            // A chest behind gets what comes from above, the buffered dirt with it; so does a crafting result.
            host.level().setBlock(behind, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            assertTrue(ItemHandlerHelper.insertItemStacked(top, new ItemStack(Items.IRON_BLOCK, 4), false).isEmpty());
            // acceptAndDump returns the part it could not place, so empty means the bucket went
            // in.
            assertTrue(terminal(host, T).acceptAndDump(new ItemStack(Items.BUCKET)).isEmpty());
            ChestBlockEntity chest = (ChestBlockEntity) host.level().getBlockEntity(behind);
            // The non-empty chest slots in order: the buffered 3 dirt, then 4 iron blocks, then
            // the bucket, in ItemStack's count-then-id string form.
            assertEquals(List.of("3 dirt", "4 iron_block", "1 bucket"), IntStream.range(0, chest.getContainerSize()).mapToObj(chest::getItem).filter(s -> !s.isEmpty()).map(ItemStack::toString).toList());
            // After the dump the buffer holds nothing.
            assertEquals(0, count(unsided));
        } finally {
            host.stop();
        }
    }

    static ReplicationTerminalScreen screen() { return assertInstanceOf(ReplicationTerminalScreen.class, Minecraft.getInstance().screen); }

    /** What the client's screen draws (pattern buttons fade in for 10 ticks). */
    static List<String> drawn() {
        Minecraft mc = Minecraft.getInstance();
        // This moves the client level's time forward for good, so each call adds another 10 ticks.
        mc.level.setGameTime(mc.level.getGameTime() + 10);
        // A GuiGraphics that records what is rendered, so drawn() can return it as text lines.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        mc.screen.render(graphics, 0, 0, 0F);
        return graphics.drawn();
    }

    /**
     * Queries the item-handler capability at T only; a null side is unsided access.
     */
    static IItemHandler handler(Host host, Direction side) { return host.level().getCapability(Capabilities.ItemHandler.BLOCK, T, side); }

    /**
     * Sums the counts across all slots; an empty handler gives 0.
     */
    static int count(IItemHandler handler) { return IntStream.range(0, handler.getSlots()).map(s -> handler.getStackInSlot(s).getCount()).sum(); }

    /**
     * Renders the tooltip with no player and the normal flag, then turns each line into its
     * string.
     */
    static List<String> tooltip(ItemStack stack) { return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList(); }
}
