/*
 * Boots worlds whose datapack adds one Farmer's Delight cooking recipe. Each test places a
 * network-fed cooking pot on an AE2 grid or an RS2 network, stocks storage one iron block short of
 * that recipe, and asks the pot to cook. It then checks that the missing block is crafted through
 * the network and that a bridge asked to craft meanwhile sets its request counter to 100.
 * cookedThroughTheNetwork then waits for the pot to load its inputs and serve the meal with its
 * buckets. Both tests share boot, contents and requestCounterTicks, and each stops its host in a
 * finally block.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.IndexerJobsTest.await;
import static velvelin.repindex.IndexerJobsTest.library;
import static velvelin.repindex.IndexerJobsTest.place;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.leclowndu93150.replication_rs2_bridge.block.entity.task.ReplicationTaskHandler;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent.EnsureResult;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.items.ItemStackHandler;

import net.unfamily.repae2bridge.RepAE2Bridge;
import net.unfamily.repae2bridge.block.entity.RepAE2BridgeBlockEntity;

import org.junit.jupiter.api.Test;

import sebastrn.applieddelight.AppliedDelight;
import sebastrn.applieddelight.blockentity.MECookingPotBlockEntity;
import sebastrn.refineddelight.RefinedDelight;
import sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity;

/** J39 (the Applied Delight ME cooking pot fed through AE2 crafting) and J40 (the Refined Delight wireless cooking pot fed through RS2 autocrafting);
 *  while a pot's request is pending, the J38 bridges wait 100 ticks. */
class CookingPotJobsTest {
    /**
     * Namespace and path match the datapack file recipe/iron_stew.json written by boot, so
     * pot.cook selects that recipe by this id.
     */
    static final ResourceLocation STEW = ResourceLocation.fromNamespaceAndPath("test", "iron_stew");

    /** A world whose datapack cooks two iron blocks and a dirt into two ender eyes, served in buckets. */
    static Host boot(String name) {
        // The map pairs world-relative paths with file contents: the matter values from
        // IndexerJobsTest under ReplicationCalculation.FILE, and the recipe JSON whose container
        // field names the bucket the meal is served in.
        Host host = Host.boot(TestWorlds.fresh(name, Map.of(ReplicationCalculation.FILE, IndexerJobsTest.MATTER, "datapacks/test/data/test/recipe/iron_stew.json",
                "{\"type\": \"farmersdelight:cooking\", \"ingredients\": [{\"item\": \"minecraft:iron_block\"}, {\"item\": \"minecraft:iron_block\"}, {\"item\": \"minecraft:dirt\"}],"
                        + " \"result\": {\"id\": \"minecraft:ender_eye\", \"count\": 2}, \"container\": {\"id\": \"minecraft:bucket\"}}")));
        // Matter values must be calculated before the tests run, because cookedThroughTheNetwork
        // asserts the tank's matter after crafting.
        await(host, 2000, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED);
        return host;
    }

    /**
     * Only non-empty slots are listed, as "slot: count path"; for example, one iron block in slot
     * 0 gives "0: 1 iron_block". Skipping empties keeps the slot numbers so expected lists still
     * show positions.
     */
    static List<String> contents(ItemStackHandler inventory) {
        List<String> out = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) out.add(slot + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        }
        return out;
    }

    /** The batch waited for the second iron block; once it is in storage the inputs hold the whole recipe, the pot cooks the selected recipe,
     *  and the two buckets its meal needs are crafted too: one iron block and two buckets made from the tank's matter. */
    static void cookedThroughTheNetwork(Host host, ItemStackHandler pot) {
        // Slot 0 stays empty until the pot loads the recipe, so this wait covers crafting the
        // missing iron block.
        await(host, 3000, () -> !pot.getStackInSlot(0).isEmpty());
        // Both iron blocks and the dirt sit one per slot in 0 to 2.
        assertEquals(List.of("0: 1 iron_block", "1: 1 iron_block", "2: 1 dirt"), contents(pot));
        // A count of 2 in slot 7 means cooking finished and both buckets arrived.
        await(host, 3000, () -> pot.getStackInSlot(7).getCount() == 2);
        assertEquals(List.of("6: 2 ender_eye", "7: 2 bucket"), contents(pot));
        // Worked matter: 1000 - 9 for the crafted iron block - 2 × 27 for the two buckets = 937
        // left in the tank.
        assertEquals(1000 - 9 - 2 * 27, RemoteJobsTest.tank(host));
    }

    /**
     * getDeclaredField only searches the object's own class, so the field must be declared
     * directly on the bridge block entity or task handler passed in.
     */
    static int requestCounterTicks(Object bridge) throws ReflectiveOperationException {
        Field field = bridge.getClass().getDeclaredField("requestCounterTicks");
        field.setAccessible(true);
        return field.getInt(bridge);
    }

    @Test
    void j39_anMePotShortOfAnIronBlockHasItCraftedThroughAe2ThenCooksAndHasItsBucketsCrafted() throws Exception {
        Host host = boot("j39");
        try {
            ServerPlayer alex = host.addPlayer("Alex39", 0);
            IGrid grid = Ae2BridgeJobsTest.setUp(host, alex);
            BlockPos at = Ae2BridgeJobsTest.WAP.above();
            place(host, alex, AppliedDelight.ME_COOKING_POT.get(), at);
            AEItemKey iron = AEItemKey.of(new ItemStack(Items.IRON_BLOCK));
            // Only one iron block and one dirt go in, leaving the pot one iron block short of the
            // three-item recipe.
            grid.getStorageService().getInventory().insert(iron, 1, Actionable.MODULATE, IActionSource.empty());
            grid.getStorageService().getInventory().insert(AEItemKey.of(new ItemStack(Items.DIRT)), 1, Actionable.MODULATE, IActionSource.empty());
            BlockPos lone = new BlockPos(-20, 64, -20); // an AE2 bridge on a matter network without a Bulk Replicator
            // A pipe with the bridge attached east of it forms the matter network the inline
            // comment describes.
            place(host, alex, ReplicationRegistry.Blocks.MATTER_PIPE.get(), lone);
            place(host, alex, RepAE2Bridge.REP_AE2_BRIDGE.get(), lone.relative(Direction.EAST));
            // One tick lets the placed blocks attach before their block entities are read.
            host.tick(1);
            MECookingPotBlockEntity pot = (MECookingPotBlockEntity) host.level().getBlockEntity(at);
            // The cook request is made while an iron block is still missing, and is expected to
            // return 0.
            assertEquals(0, pot.cook(alex, STEW, 1));
            // while the pot's request is pending, a push at that bridge waits 100 ticks
            RepAE2BridgeBlockEntity bridge = (RepAE2BridgeBlockEntity) host.level().getBlockEntity(lone.relative(Direction.EAST));
            // The push uses the first crafting pattern the grid lists for the iron block, and must
            // be accepted.
            assertTrue(bridge.pushPattern(grid.getCraftingService().getCraftingFor(iron).iterator().next(), new KeyCounter[0]));
            assertEquals(100, requestCounterTicks(bridge));
            // After one tick the grid must still report a request for the iron block, so the pot's
            // craft is in progress.
            host.tick(1);
            assertTrue(grid.getCraftingService().isRequesting(iron));
            cookedThroughTheNetwork(host, pot.getInventory());
        } finally {
            host.stop();
        }
    }

    @Test
    void j40_anRsPotShortOfAnIronBlockHasItCraftedThroughRsThenCooksAndHasItsBucketsCrafted() throws Exception {
        Host host = boot("j40");
        try {
            ServerPlayer alex = host.addPlayer("Alex40", 0);
            host.useOn(alex, RsBridgeJobsTest.setUp(host, alex), RemoteTerminalJobsTest.T);
            // A bucket pattern in the player's library gives RS2 a way to craft the buckets the
            // meal needs.
            library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(Items.BUCKET), 1F);
            BlockPos at = RsBridgeJobsTest.CONTROLLER.relative(Direction.SOUTH);
            place(host, alex, RefinedDelight.WIRELESS_COOKING_POT.get(), at);
            StorageNetworkComponent storage = RsBridgeJobsTest.rs(host).getComponent(StorageNetworkComponent.class);
            storage.insert(RsBridgeJobsTest.IRON, 1, Action.EXECUTE, Actor.EMPTY);
            storage.insert(ItemResource.ofItemStack(new ItemStack(Items.DIRT)), 1, Action.EXECUTE, Actor.EMPTY);
            // Twenty ticks let the pot and network connect before cooking.
            host.tick(20);
            WirelessCookingPotBlockEntity pot = (WirelessCookingPotBlockEntity) host.level().getBlockEntity(at);
            assertEquals(0, pot.cook(STEW, 1));
            // while the pot's request is pending, an RS2 bridge's request waits 100 ticks
            ReplicationTaskHandler handler = new ReplicationTaskHandler(null);
            handler.queuePatternRequest(RsBridgeJobsTest.IRON, 1);
            assertEquals(100, requestCounterTicks(handler));
            AutocraftingNetworkComponent crafting = RsBridgeJobsTest.rs(host).getComponent(AutocraftingNetworkComponent.class);
            // The pot's own request has already started a task for the iron block, so a second
            // ensureTask reports it as running.
            assertEquals(EnsureResult.TASK_ALREADY_RUNNING, crafting.ensureTask(RsBridgeJobsTest.IRON, 1, Actor.EMPTY));
            cookedThroughTheNetwork(host, pot.getInventory());
            // Served, its buckets back in storage with a dirt and one iron block, then with none: the pot again waits for both iron blocks rather than loading one.
            for (List<Item> stock : List.of(List.of(Items.BUCKET, Items.BUCKET, Items.DIRT, Items.IRON_BLOCK), List.of(Items.BUCKET, Items.BUCKET, Items.DIRT))) {
                // A finished meal from the previous round must be present before its output is
                // cleared.
                await(host, 3000, () -> pot.getInventory().getStackInSlot(7).getCount() == 2);
                // Emptying output slots 6 and 7 makes room for the next serving and lets the slot
                // 7 wait see fresh buckets.
                pot.getInventory().setStackInSlot(6, ItemStack.EMPTY);
                pot.getInventory().setStackInSlot(7, ItemStack.EMPTY);
                // Each list entry inserts one item, so the two bucket entries add two buckets.
                for (Item item : stock) storage.insert(ItemResource.ofItemStack(new ItemStack(item)), 1, Action.EXECUTE, Actor.EMPTY);
                assertEquals(0, pot.cook(STEW, 1));
                await(host, 3000, () -> !pot.getInventory().getStackInSlot(0).isEmpty());
                // Each round loads the same three-slot layout as the first cook.
                assertEquals(List.of("0: 1 iron_block", "1: 1 iron_block", "2: 1 dirt"), contents(pot.getInventory()));
            }
        } finally {
            host.stop();
        }
    }
}
