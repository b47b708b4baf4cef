package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.IndexerJobsTest.IDX;
import static velvelin.repindex.IndexerJobsTest.boot;
import static velvelin.repindex.IndexerJobsTest.library;
import static velvelin.repindex.IndexerJobsTest.network;
import static velvelin.repindex.IndexerJobsTest.place;
import static velvelin.repindex.RemoteTerminalJobsTest.T;
import static velvelin.repindex.RemoteTerminalJobsTest.sneakUse;
import static velvelin.repindex.RemoteTerminalJobsTest.terminalItem;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.AppEng;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.blay09.mods.cookingforblockheads.CookingForBlockheads;
import net.blay09.mods.cookingforblockheads.client.gui.screen.KitchenScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.Host;

import org.junit.jupiter.api.Test;

/** J36 (the AE2 fallback bridge) in the stand-in host: a remote terminal linked at an AE2 access point offers library patterns to the grid. */
class Ae2BridgeJobsTest {
    /** The terminal faces north, so the interface stands behind it; the access point, a CPU and a drive join it. */
    static final BlockPos INTERFACE = T.relative(Direction.SOUTH), WAP = INTERFACE.relative(Direction.EAST), CPU = WAP.relative(Direction.EAST), DRIVE = WAP.relative(Direction.SOUTH), FAR = T.relative(Direction.NORTH, 30);

    /** Alex's indexer (1000 metallic matter, a bulk replicator, iron block and bucket complete) and the AE2 blocks; Alex links the terminal
     *  item at the access point, sneak-uses it on the indexer and places it in range. Returns the access point's grid. */
    static IGrid setUp(Host host, ServerPlayer alex) {
        RemoteJobsTest.linkedRemote(host, alex, 1000);
        place(host, alex, RepindexRegistry.BULK_REPLICATOR.get(), RemoteJobsTest.REPLICATOR);
        for (ItemStack stack : List.of(new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.BUCKET)))
            library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), stack, 1F);
        place(host, alex, AppEng.INTERFACE.get(), INTERFACE);
        place(host, alex, AppEng.WIRELESS_ACCESS_POINT.get(), WAP);
        place(host, alex, AppEng.CRAFTING_UNIT.get(), CPU);
        place(host, alex, AppEng.DRIVE.get(), DRIVE);
        ItemStack item = terminalItem();
        host.useBlock(alex, item, WAP);
        sneakUse(host, alex, item, IDX);
        host.useOn(alex, item, T);
        host.tick(20);
        return ((WirelessAccessPointBlockEntity) host.level().getBlockEntity(WAP)).getGrid();
    }

    @Test
    void j36_libraryPatternsBecomeAe2CraftablesAndAnAe2CraftReplicatesIntoMeStorage() throws Exception {
        Host host = boot("j36");
        try {
            ServerPlayer alex = host.addPlayer("Alex36", 0);
            IGrid grid = setUp(host, alex);
            // A cooking table beside the AE2-linked terminal opens its kitchen.
            host.level().setBlock(T.relative(Direction.EAST), CookingForBlockheads.COOKING_TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
            host.useBlock(alex, ItemStack.EMPTY, T.relative(Direction.EAST));
            assertInstanceOf(KitchenScreen.class, Minecraft.getInstance().screen);
            ICraftingService crafting = grid.getCraftingService();
            AEItemKey iron = AEItemKey.of(new ItemStack(Items.IRON_BLOCK));
            assertEquals(Set.of(iron, AEItemKey.of(new ItemStack(Items.BUCKET))), crafting.getCraftables(key -> true));
            // Alex's library swaps the bucket for a complete dirt pattern: a second later the grid offers the dirt, not the bucket.
            library(host, alex).removePattern(alex.getUUID(), new ItemStack(Items.BUCKET));
            library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(Items.DIRT), 1F);
            host.tick(20);
            assertEquals(Set.of(iron, AEItemKey.of(new ItemStack(Items.DIRT))), crafting.getCraftables(key -> true));
            // Alex asks the grid for 3 iron blocks: three replication tasks, 3 in ME storage, 3 x 9 metallic matter spent.
            var plan = crafting.beginCraftingCalculation(host.level(), null, iron, 3, CalculationStrategy.REPORT_MISSING_ITEMS).get();
            assertTrue(crafting.submitJob(plan, null, null, false, IActionSource.ofPlayer(alex)).successful());
            Set<String> tasks = new HashSet<>();
            for (int i = 0; i < 3000 && crafting.isRequesting(iron); i++) {
                host.tick(1);
                tasks.addAll(network(host).getTaskManager().getPendingTasks().keySet());
            }
            assertEquals(3, tasks.size());
            assertEquals(3, grid.getStorageService().getInventory().getAvailableStacks().get(iron));
            assertEquals(1000 - 27, RemoteJobsTest.tank(host));
            // Out of the access point's range the terminal offers nothing; back in range it does, until the access point is broken.
            host.useOn(alex, host.breakBlock(alex, T).get(0), FAR);
            host.tick(20);
            assertEquals(Set.of(), crafting.getCraftables(key -> true));
            host.useOn(alex, host.breakBlock(alex, FAR).get(0), T);
            host.tick(20);
            assertEquals(2, crafting.getCraftables(key -> true).size());
            host.breakBlock(alex, WAP);
            host.tick(20);
            assertEquals(Set.of(), crafting.getCraftables(key -> true));
        } finally {
            host.stop();
        }
    }
}
