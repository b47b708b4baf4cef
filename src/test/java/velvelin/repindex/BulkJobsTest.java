/*
 * Drives the bulk replicator, bulk matter tanks, Replication's own matter tanks and the tank and
 * remote-indexer recipes through a booted host world: each test places blocks as a player, ticks
 * the world, and reads block entities, capabilities and recipe results. Every test boots its own
 * world and stops it in a finally block, so a failed assertion cannot leave a host running into
 * the next test. The helpers queue replication tasks straight onto a network's task manager, count
 * iron ingots in an item handler, and run a crafting grid through the recipe manager. The j32 test
 * boots twice so that it can compare two values of the remote config.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.api.matter_fluid.component.MatterTankReferenceHolder;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.block.tile.MatterTankBlockEntity;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.container.component.LockableMatterTankBundle;
import com.hrznstudio.titanium.block_network.NetworkManager;
import dev.emi.emi.api.stack.EmiStack;
import snownee.jade.api.ui.IElementHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.fml.loading.Host;
import net.neoforged.fml.loading.Viewers;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.block.BulkReplicatorBlockEntity;
import velvelin.repindex.item.BulkMatterTankItem;
import velvelin.repindex.item.BulkMatterTanks;
import velvelin.repindex.item.StarterMatterTanks;
import velvelin.repindex.mixin.BaseMatterTankAccess;
import velvelin.repindex.mixin.ReplicatorAccess;
import velvelin.repindex.network.RemoteIndexerDeliveries;

/** J29-J32 (bulk replicator, bulk matter tanks, Replication tank behaviour, recipes) through the stand-in host. */
class BulkJobsTest {
    /**
     * The three positions sit four blocks apart on one row, so a tank, a terminal or an empty spot
     * at one of them is not a neighbour of blocks placed at another.
     */
    private static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(4, 64, 0), C = new BlockPos(8, 64, 0);

    @Test
    void j29_bulkReplicatorTakesATaskOfTenAndDeliversItInOneBatch() {
        // The seeded calculation file gives an iron ingot 2 metallic matter, so each ingot costs 2
        // from the tank: 10 ingots take 20, which is where the later 80 and 40 come from.
        Host host = Host.boot(TestWorlds.fresh("j29", Map.of(ReplicationCalculation.FILE, "{\"minecraft:iron_ingot\": {\"replication:metallic\": 2}}")));
        try {
            // Nothing has a matter value until the calculation reports CALCULATED, so the test
            // waits for that before it places any block.
            IndexerJobsTest.await(host, 2000, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED);
            ServerPlayer player = host.addPlayer("Alex", 0);
            // a bulk metallic tank holding 100, a pipe on it, the bulk replicator beside the pipe; a remote terminal stands apart
            BlockPos pipe = A.above(), at = pipe.relative(Direction.EAST);
            // The bulk tank is placed already holding 100 metallic matter, which is enough for 50
            // ingots at 2 each.
            host.useOn(player, BulkMatterTanks.create(MatterType.METALLIC, 100), A);
            host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.MATTER_PIPE.get()), pipe);
            host.useOn(player, new ItemStack(RepindexRegistry.BULK_REPLICATOR_ITEM.get()), at);
            host.useOn(player, new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get()), C);
            host.tick(1);
            BulkReplicatorBlockEntity replicator = (BulkReplicatorBlockEntity) host.level().getBlockEntity(at);
            IMatterTank tank = ((BulkMatterTankBlockEntity) host.level().getBlockEntity(A)).getTanks().get(0);
            IItemHandler terminal = host.level().getCapability(Capabilities.ItemHandler.BLOCK, C, null);
            // The replicator's output handler is reached through the mixin accessor; it is the
            // fallback destination checked in the third order below.
            IItemHandler output = ((ReplicatorAccess) replicator).repindex$output();
            // ordered through a remote: all ten copies reach the ordering player together
            ReplicationTask order = order(replicator, C, 10);
            // Tracking the task's UUID against the player sends the finished batch to the player's
            // inventory rather than to the task's source at C.
            RemoteIndexerDeliveries.track(order.getUuid(), player.getUUID());
            IndexerJobsTest.await(host, 3000, () -> count(new InvWrapper(player.getInventory())) > 0);
            // The wait ends as soon as any ingot arrives, so finding exactly 10 at that moment
            // shows the whole order landed at once and not one ingot per step.
            assertEquals(10, count(new InvWrapper(player.getInventory())));
            // 100 - 10 x 2 = 80.
            assertEquals(80, tank.getMatterAmount());
            // A finished task is removed from the pending map, so an empty map here shows the
            // order fully completed.
            assertTrue(replicator.getNetwork().getTaskManager().getPendingTasks().isEmpty());
            // ordered for the terminal: into its inventory; for a source without one: into the replicator's output
            order(replicator, C, 10);
            IndexerJobsTest.await(host, 3000, () -> count(terminal) > 0);
            assertEquals(10, count(terminal));
            // B holds nothing in this test, so it has no inventory and the copies fall back to the
            // replicator's output.
            order(replicator, B, 10);
            IndexerJobsTest.await(host, 3000, () -> count(output) > 0);
            assertEquals(10, count(output));
            // Three orders of 10 at 2 each: 100 - 60 = 40.
            assertEquals(40, tank.getMatterAmount());
        } finally {
            host.stop();
        }
    }

    /** A task for that many iron ingots, replicated in parallel, as a terminal or remote puts it on the replicator's network. */
    private static ReplicationTask order(BulkReplicatorBlockEntity replicator, BlockPos source, int amount) {
        // MULTIPLE mode replicates the amount in parallel; the source position decides where the
        // copies go when the task is not tracked to a player.
        ReplicationTask task = new ReplicationTask(new ItemStack(Items.IRON_INGOT), amount, IReplicationTask.Mode.MULTIPLE, source, false);
        // The task is keyed by its UUID string in the pending map, and the replicator takes it
        // from there without any terminal or remote.
        replicator.getNetwork().getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
        return task;
    }

    /**
     * Adds up iron ingots across every slot and ignores all other items, so a handler without
     * ingots gives 0.
     */
    private static int count(IItemHandler handler) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) if (handler.getStackInSlot(slot).is(Items.IRON_INGOT)) count += handler.getStackInSlot(slot).getCount();
        return count;
    }

    @Test
    void j30_bulkTanksKeepTheirTypeHoldPastATankVoidTheTopAndTravelWithTheirContents() {
        Host host = TestWorlds.boot("j30");
        try {
            ServerPlayer player = host.addPlayer("Alex", 0);
            host.useOn(player, new ItemStack(RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get()), A);
            host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.MATTER_PIPE.get()), A.above());
            host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.MATTER_PIPE.get()), A.relative(Direction.EAST));
            host.tick(1);
            BulkMatterTankBlockEntity tank = (BulkMatterTankBlockEntity) host.level().getBlockEntity(A);
            // The pipe above the tank joins the tank's network and the pipe to its east does not,
            // so of these two faces only the top connects.
            assertSame(tank.getNetwork(), NetworkManager.get(host.level()).getElement(A.above()).getNetwork());
            assertNotSame(tank.getNetwork(), NetworkManager.get(host.level()).getElement(A.relative(Direction.EAST)).getNetwork());
            // a plain tank item is placed holding 1 of its type; it takes only that type, 4096 a fill, past a Replication tank
            IMatterTank view = tank.getTanks().get(0);
            // A tank placed from a plain item already holds 1 earth matter, so it refuses nether
            // matter and accepts nothing.
            assertEquals(0, view.fill(new MatterStack(MatterType.NETHER, 100), IFluidHandler.FluidAction.EXECUTE));
            // Each fill offers 10,000 but only 4096 goes in, so 70 fills add 286,720 to the
            // initial 1, giving 286,721.
            for (int i = 0; i < 70; i++) view.fill(new MatterStack(MatterType.EARTH, 10_000), IFluidHandler.FluidAction.EXECUTE);
            assertEquals(1 + 70 * 4096, view.getMatterAmount());
            assertTrue(view.getMatterAmount() > ReplicationConfig.MatterTank.CAPACITY);
            // placed with contents at the top: matter offered past it is voided
            host.useOn(player, BulkMatterTanks.create(MatterType.EARTH, Integer.MAX_VALUE), B);
            MatterTankComponent<?> full = ((BulkMatterTankBlockEntity) host.level().getBlockEntity(B)).getMatterTankComponents().get(0);
            // The fill reports all 500 as taken while the amount stays at Integer.MAX_VALUE, so
            // matter offered past the top is voided rather than refused.
            assertEquals(500, full.fill(new MatterStack(MatterType.EARTH, 500), IFluidHandler.FluidAction.EXECUTE));
            assertEquals(Integer.MAX_VALUE, full.getMatterAmount());
            // broken, it drops with its matter and name, shows them in its tooltip, and is placed back with them
            List<ItemStack> drops = host.breakBlock(player, A);
            assertEquals(1, drops.size());
            assertEquals("Bulk Earth Matter Tank", drops.get(0).getHoverName().getString());
            List<String> tooltip = drops.get(0).getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
            // The second tooltip line ends with the matter type's key and the third shortens
            // 286,721 to 286.7K.
            assertTrue(tooltip.get(1).endsWith("matter_type.replication.earth") && tooltip.get(2).contains("286.7K"), tooltip.toString());
            host.useOn(player, drops.get(0), C);
            host.tick(1);
            // Placing the dropped item at C restores the full 286,721 it held when broken.
            assertEquals(1 + 70 * 4096, ((BulkMatterTankBlockEntity) host.level().getBlockEntity(C)).getTanks().get(0).getMatterAmount());
            // Jade shows its matter; JEI and EMI list one typed stack per tank item
            IElementHelper.ProgressElement bar = (IElementHelper.ProgressElement) Viewers.jade(host.level(), C).get(0);
            assertEquals("matter_type.replication.earth 286.7K", bar.text().getString());
            List<IMatterType> types = Arrays.asList(StarterMatterTanks.VANILLA);
            // Both lists are reduced to bulk tank items and mapped to their type, then compared in
            // order with the vanilla types, so each viewer shows exactly one stack per type.
            assertEquals(types, Viewers.jeiItems().stream().filter(s -> s.getItem() instanceof BulkMatterTankItem).map(BulkJobsTest::tankType).toList());
            assertEquals(types, Viewers.emiStacks().stream().map(EmiStack::getItemStack).filter(s -> s.getItem() instanceof BulkMatterTankItem).map(BulkJobsTest::tankType).toList());
        } finally {
            host.stop();
        }
    }

    @Test
    void j31_replicationTanksDropWithTheirMatterAndKeepTheirTypeWhenEmptied() {
        Host host = TestWorlds.boot("j31");
        try {
            ServerPlayer player = host.addPlayer("Alex", 0);
            host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.MATTER_TANK), A);
            host.useOn(player, new ItemStack(ReplicationRegistry.Blocks.MATTER_TANK), B);
            host.tick(1);
            ((MatterTankBlockEntity) host.level().getBlockEntity(A)).getTanks().get(0).fill(new MatterStack(MatterType.ENDER, 500), IFluidHandler.FluidAction.EXECUTE);
            List<ItemStack> drops = host.breakBlock(player, A);
            assertEquals(1, drops.size());
            // The dropped item carries the block's data under the TILE attachment, with the tank's
            // matter stored under the "tank" key.
            MatterStack kept = MatterStack.loadMatterStackFromNBT(drops.get(0).get(ReplicationAttachments.TILE.get()).getCompound("tank"));
            assertEquals(MatterType.ENDER, kept.getMatterType());
            assertEquals(500, kept.getAmount());
            host.useOn(player, drops.get(0), A); // placed again, it holds that matter
            assertEquals(500, ((MatterTankBlockEntity) host.level().getBlockEntity(A)).getTanks().get(0).getMatterAmount());
            // emptied, a tank keeps its type: it refuses other matter, shows the type in its menu and locks to it
            MatterTankBlockEntity tank = (MatterTankBlockEntity) host.level().getBlockEntity(B);
            MatterTankComponent<MatterTankBlockEntity> inner = tank.getMatterTankComponents().get(0);
            inner.fill(new MatterStack(MatterType.ENDER, 100), IFluidHandler.FluidAction.EXECUTE);
            // Filling 100 and draining 100 leaves the tank empty, which sets up the check that it
            // keeps its type.
            inner.drain(100, IFluidHandler.FluidAction.EXECUTE);
            assertTrue(inner.getMatter().isEmpty());
            // Though empty, the tank still refuses nether matter, since it remembers ender.
            assertEquals(0, inner.fill(new MatterStack(MatterType.NETHER, 50), IFluidHandler.FluidAction.EXECUTE));
            // Slot 0 of the reference holder reports the ender registry id, which is the value the
            // menu reads to show the type.
            assertEquals(ReplicationRegistry.MATTER_TYPES_REGISTRY.getId(MatterType.ENDER), new MatterTankReferenceHolder(inner).get(0));
            LockableMatterTankBundle<?> bundle = ((BaseMatterTankAccess) tank).repindex$getBundle();
            // Locking an emptied tank sets its filter to the remembered type, and ender matter is
            // still accepted afterwards.
            bundle.setLocked(true);
            assertEquals(MatterType.ENDER, bundle.getFilter().getMatterType());
            assertEquals(50, inner.fill(new MatterStack(MatterType.ENDER, 50), IFluidHandler.FluidAction.EXECUTE));
            // broken empty, its drop is an empty tank that crafts a starter tank
            inner.drain(50, IFluidHandler.FluidAction.EXECUTE);
            // In a 2-wide grid the empty dropped tank and dirt make one row; the result must be a
            // Replication matter tank item.
            assertTrue(craft(host, 2, host.breakBlock(player, B).get(0), new ItemStack(Items.DIRT)).is(ReplicationRegistry.Blocks.MATTER_TANK.asItem()));
        } finally {
            host.stop();
        }
    }

    @Test
    void j32_tankRecipesLoadFromTheModsDataAndTheRemoteRecipeFollowsTheConfig() {
        Host host = TestWorlds.boot("j32");
        try {
            long tankRecipes = host.getRecipeManager().getRecipes().stream().map(r -> r.id().getPath()).filter(p -> p.endsWith("_matter_tank")).count();
            // Counts every loaded recipe whose id path ends in _matter_tank.
            assertEquals(16, tankRecipes);
            ItemStack empty = new ItemStack(ReplicationRegistry.Blocks.MATTER_TANK);
            ItemStack dirt = new ItemStack(Items.DIRT);
            // starter: an empty tank plus the type's ingredient, in any two slots, gives a filled, named tank; a filled tank is refused
            ItemStack starter = craft(host, 3, ItemStack.EMPTY, dirt, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, empty.copy());
            assertTrue(ItemStack.isSameItemSameComponents(StarterMatterTanks.create(MatterType.EARTH), starter), starter.toString());
            assertEquals("Earth Matter Tank", starter.getHoverName().getString());
            // A tank that already holds matter, or a second ingredient, makes no recipe match.
            assertTrue(craft(host, 2, starter, dirt).isEmpty());
            assertTrue(craft(host, 3, empty, dirt, dirt).isEmpty());
            // bulk: ender chests in the corners, the ingredient on the edges, an empty tank in the centre
            ItemStack e = new ItemStack(Items.ENDER_CHEST), t = new ItemStack(Items.IRON_INGOT);
            // Ender chests sit in the corners, iron ingots on the edges and the empty tank in the
            // centre, which yields a bulk metallic tank.
            ItemStack bulk = craft(host, 3, e, t, e, t, empty, t, e, t, e);
            assertTrue(ItemStack.isSameItemSameComponents(BulkMatterTanks.create(MatterType.METALLIC), bulk), bulk.toString());
            // A filled starter tank in the centre, or one edge holding a different ingredient,
            // makes no match.
            assertTrue(craft(host, 3, e, t, e, t, starter, t, e, t, e).isEmpty());
            assertTrue(craft(host, 3, e, dirt, e, t, empty, t, e, t, e).isEmpty());
            // RemoteEnabled (default true): terminal + eye crafts the remote indexer, the barrier recipe is not loaded
            ItemStack terminal = new ItemStack(ReplicationRegistry.Blocks.REPLICATION_TERMINAL.get()), eye = new ItemStack(Items.ENDER_EYE);
            assertTrue(craft(host, 2, terminal, eye).is(RepindexRegistry.REMOTE_INDEXER.get()));
            assertTrue(craft(host, 1, new ItemStack(Items.BARRIER)).isEmpty());
        } finally {
            host.stop();
        }
        // Booting again with RemoteEnabled = false switches which remote recipe is loaded: the
        // barrier recipe takes the place of the terminal-and-eye one.
        host = TestWorlds.boot("j32b", "RemoteEnabled = false");
        try {
            assertFalse(host.getRecipeManager().byKey(id("remote_indexer")).isPresent());
            assertTrue(host.getRecipeManager().byKey(id("remote_indexer_barrier")).isPresent());
            assertTrue(craft(host, 2, new ItemStack(ReplicationRegistry.Blocks.REPLICATION_TERMINAL.get()), new ItemStack(Items.ENDER_EYE)).isEmpty());
            assertTrue(craft(host, 1, new ItemStack(Items.BARRIER)).is(RepindexRegistry.REMOTE_INDEXER.get()));
        } finally {
            host.stop();
        }
    }

    /** Lays the stacks row by row into a grid of that width (3 rows at most) and crafts what matches, or EMPTY. */
    private static ItemStack craft(Host host, int width, ItemStack... stacks) {
        // The grid is padded with EMPTY up to a multiple of the width, and the height is its size
        // divided by the width: 6 stacks at width 3 give 3x2, and 2 stacks at width 2 give 2x1.
        List<ItemStack> grid = new ArrayList<>(Arrays.asList(stacks));
        while (grid.size() % width != 0) grid.add(ItemStack.EMPTY);
        CraftingInput input = CraftingInput.of(width, grid.size() / width, grid);
        // The first matching crafting recipe is assembled with the registry access; with no match
        // the result is ItemStack.EMPTY.
        return host.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, host.level())
                .map(recipe -> recipe.value().assemble(input, host.registryAccess())).orElse(ItemStack.EMPTY);
    }

    private static IMatterType tankType(ItemStack stack) {
        // Reads the matter type from the item's stored tile data, falling back to an empty tile
        // when the item has none.
        return BulkMatterTanks.typeFromTile(BulkMatterTanks.tileOrEmpty(stack));
    }

    private static ResourceLocation id(String path) {
        // Recipe ids are looked up in this mod's namespace.
        return ResourceLocation.fromNamespaceAndPath(Repindex.MOD_ID, path);
    }
}
