package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.IndexerJobsTest.await;
import static velvelin.repindex.RemoteJobsTest.count;
import static velvelin.repindex.RemoteJobsTest.last;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.core.AppEng;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.mojang.blaze3d.platform.InputConstants;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.network.RefinedStorage;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.tom.storagemod.TomsStorage;
import com.tom.storagemod.block.entity.StorageTerminalBlockEntity;

import java.util.List;
import java.util.Map;

import net.blay09.mods.cookingforblockheads.CookingForBlockheads;
import net.blay09.mods.cookingforblockheads.client.gui.screen.KitchenScreen;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.blay09.mods.cookingforblockheads.menu.slot.CraftableListingFakeSlot;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import vectorwing.farmersdelight.FarmersDelight;
import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.item.BulkMatterTanks;
import velvelin.repindex.network.CfbKitchenCanQueuePayload;
import velvelin.repindex.network.CfbKitchenQueuePayload;

/** J42-J45 (Cooking for Blockheads, and a Farmer's Delight cooking pot in the kitchen) in the stand-in host: a cooking table, a counter and a remote
 *  terminal with a chest behind it; the terminal is bound to Alex's indexer (a complete iron block in the library, a bulk replicator on its network)
 *  and linked to a Tom's terminal holding logs. */
class CfbKitchenJobsTest {
    static final BlockPos T = RemoteTerminalJobsTest.T, CHEST = T.relative(Direction.SOUTH), COUNTER = T.relative(Direction.EAST),
            TABLE = COUNTER.relative(Direction.EAST), TOMS = RemoteTerminalJobsTest.TOMS, POT = TABLE.relative(Direction.NORTH);
    /** A log makes a gold ingot; a log and an iron block make 4 ender pearls; in a cooking pot a milk bucket and two logs (each in a slot of its own) cook an ender eye in a bowl,
     *  and a log cooks one in a bucket. */
    static final ResourceLocation GOLD = ResourceLocation.parse("test:gold"), PEARLS = ResourceLocation.parse("test:pearls"),
            STEW = ResourceLocation.parse("test:stew"), EYES = ResourceLocation.parse("test:eyes");
    /** The kitchen screen (176 x 166) centred on the 427 x 240 window; the Craft button beside it. */
    static final int LEFT = (427 - 176) / 2, TOP = (240 - 166) / 2, CRAFT_X = 427 / 2 + 88, CRAFT_Y = 240 / 2 - 79;

    static Host boot(String name) {
        String shapeless = "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [{\"item\": \"minecraft:oak_log\"}";
        Host host = Host.boot(TestWorlds.fresh(name, Map.of(ReplicationCalculation.FILE, IndexerJobsTest.MATTER,
                "datapacks/test/data/test/recipe/gold.json", shapeless + "], \"result\": {\"id\": \"minecraft:gold_ingot\"}}",
                "datapacks/test/data/test/recipe/pearls.json", shapeless + ", {\"item\": \"minecraft:iron_block\"}], \"result\": {\"id\": \"minecraft:ender_pearl\", \"count\": 4}}",
                "datapacks/test/data/test/recipe/stew.json", "{\"type\": \"farmersdelight:cooking\", \"ingredients\": [{\"item\": \"minecraft:milk_bucket\"},"
                        + " {\"item\": \"minecraft:oak_log\"}, {\"item\": \"minecraft:oak_log\"}], \"result\": {\"id\": \"minecraft:ender_eye\"}, \"container\": {\"id\": \"minecraft:bowl\"}, \"cookingtime\": 20}",
                "datapacks/test/data/test/recipe/eyes.json", "{\"type\": \"farmersdelight:cooking\", \"ingredients\": [{\"item\": \"minecraft:oak_log\"}],"
                        + " \"result\": {\"id\": \"minecraft:ender_eye\"}, \"container\": {\"id\": \"minecraft:bucket\"}, \"cookingtime\": 20}")));
        await(host, 2000, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED);
        return host;
    }

    /** Builds the kitchen and Alex opens the cooking table; returns its screen on Alex's client. */
    static KitchenScreen open(Host host, ServerPlayer alex) {
        IndexerJobsTest.indexerOnNetwork(host, alex, 100_000);
        IndexerJobsTest.library(host, alex).addPattern(host.registryAccess(), alex.getUUID(), new ItemStack(Items.IRON_BLOCK), 1F);
        BlockPos pipe = IndexerJobsTest.BACK.relative(Direction.SOUTH);
        host.useOn(alex, BulkMatterTanks.create(MatterType.METALLIC, 1000), pipe.below());
        IndexerJobsTest.place(host, alex, RepindexRegistry.BULK_REPLICATOR.get(), pipe.relative(Direction.SOUTH));
        ItemStack item = RemoteTerminalJobsTest.terminalItem();
        RemoteTerminalJobsTest.sneakUse(host, alex, item, IndexerJobsTest.IDX);
        host.level().setBlock(CHEST, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        return open(host, alex, item);
    }

    /** Builds the kitchen around that terminal item, bound to Alex's indexer, and Alex opens the cooking table. */
    static KitchenScreen open(Host host, ServerPlayer alex, ItemStack item) {
        host.level().setBlock(TOMS, TomsStorage.STORAGE_TERMINAL.get().defaultBlockState(), Block.UPDATE_ALL);
        toms(host).pushStack(new ItemStack(Items.OAK_LOG, 64));
        RemoteTerminalJobsTest.sneakUse(host, alex, item, TOMS);
        host.useOn(alex, item, T);
        host.level().setBlock(COUNTER, CookingForBlockheads.COUNTER.get().defaultBlockState(), Block.UPDATE_ALL);
        host.level().setBlock(TABLE, CookingForBlockheads.COOKING_TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        host.tick(1);
        host.useBlock(alex, ItemStack.EMPTY, TABLE);
        return assertInstanceOf(KitchenScreen.class, Minecraft.getInstance().screen);
    }

    static StorageTerminalBlockEntity toms(Host host) { return (StorageTerminalBlockEntity) host.level().getBlockEntity(TOMS); }

    static long logs(Host host) { return toms(host).getStacks().values().stream().mapToLong(stored -> stored.getQuantity()).sum(); }

    static int chest(Host host, net.minecraft.world.item.Item item) { return count((Container) host.level().getBlockEntity(CHEST), item); }

    /** The listing slot showing that recipe on the client. */
    static CraftableListingFakeSlot listed(KitchenScreen screen, ResourceLocation recipe) {
        for (Slot slot : screen.getMenu().slots)
            if (slot instanceof CraftableListingFakeSlot listing && listing.getCraftable() != null && listing.getCraftable().recipeId().equals(recipe)) return listing;
        throw new AssertionError(recipe + " is not listed");
    }

    /** Alex clicks the recipe in the listing: once selects it, again crafts it. */
    static void click(KitchenScreen screen, ResourceLocation recipe) {
        Slot slot = listed(screen, recipe);
        assertTrue(screen.mouseClicked(LEFT + slot.x + 1, TOP + slot.y + 1, 0));
    }

    static void press(KitchenScreen screen) { assertTrue(screen.mouseClicked(CRAFT_X + 1, CRAFT_Y + 1, 0)); }

    @Test
    void j42_theRemoteTerminalLendsItsLinkedTomsStockToTheKitchen() {
        Host host = boot("j42");
        try {
            ServerPlayer alex = host.addPlayer("Alex42", 0);
            // Opening the table lists the gold recipe with nothing missing: its log is in the Tom's terminal, reached through the remote terminal.
            assertTrue(listed(open(host, alex), GOLD).getCraftable().canCraft());
        } finally {
            host.stop();
        }
    }

    @Test
    void j43_aRecipeTheLibraryCompletesIsShownAndPaintedAndCfbsOwnCraftIsBlocked() {
        Host host = boot("j43");
        try {
            ServerPlayer alex = host.addPlayer("Alex43", 0);
            KitchenScreen screen = open(host, alex);
            // The pearls recipe misses its iron block, which the library makes: it is listed, and selected, its matrix shows the iron block as not missing.
            RecipeWithStatus pearls = listed(screen, PEARLS).getCraftable();
            assertEquals(0b10, pearls.missingIngredientsMask());
            click(screen, PEARLS);
            assertFalse(((KitchenMenu) alex.containerMenu).getMatrixSlots().get(1).isMissing());
            // CfB's own craft of the gold recipe (a click on the selected recipe) does nothing while a usable remote is in the kitchen.
            click(screen, GOLD);
            click(screen, GOLD);
            host.tick(1);
            assertEquals(64, logs(host));
            assertEquals(0, chest(host, Items.GOLD_INGOT));
            assertTrue(alex.containerMenu.getCarried().isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    void j44_theCraftButtonCraftsFromTomsAndQueuesWhatTheLibraryMakesThenFinishesByItself() {
        Host host = boot("j44");
        try {
            ServerPlayer alex = host.addPlayer("Alex44", 0);
            KitchenScreen screen = open(host, alex);
            // The Craft button is on the screen (its tooltip under the mouse); pressed on the gold recipe, a log leaves Tom's and the gold is in the chest.
            click(screen, GOLD);
            assertTrue(Minecraft.getInstance().render(CRAFT_X + 1, CRAFT_Y + 1).drawnText().contains("tooltip.repindex.cfb.craft\ntooltip.repindex.cfb.shift"));
            press(screen);
            assertEquals(63, logs(host));
            assertEquals(1, chest(host, Items.GOLD_INGOT));
            // Pressed on the pearls recipe, the missing iron block is asked of the library; the bulk replicator makes it, it reaches the terminal
            // and the craft finishes by itself.
            click(screen, PEARLS);
            press(screen);
            assertEquals("gui.repindex.cfb.queue.started [1, 4]", last(host, alex));
            await(host, 2000, () -> chest(host, Items.ENDER_PEARL) == 4);
            assertEquals(62, logs(host));
            // The pings of the terminal on the way left the kitchen's listing whole: the gold recipe is still listed beside the selected pearls.
            listed(screen, GOLD);
            // A shift press crafts a stack (16 crafts of 4); meanwhile the button tells a second shift press to wait.
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
            try {
                press(screen);
                assertEquals("gui.repindex.cfb.queue.started [16, 64]", last(host, alex));
                assertTrue(Minecraft.getInstance().render(CRAFT_X + 1, CRAFT_Y + 1).drawnText().get(0).endsWith("tooltip.repindex.cfb.shift.wait"));
            } finally {
                InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
            }
            await(host, 6000, () -> chest(host, Items.ENDER_PEARL) == 68);
            assertEquals(46, logs(host));
            // The queue payload only queues: the iron block it asks for is made and passes on to the chest; nothing is crafted.
            PacketDistributor.sendToServer(new CfbKitchenQueuePayload(PEARLS, false));
            assertEquals("gui.repindex.cfb.queue.started [1, 4]", last(host, alex));
            await(host, 2000, () -> chest(host, Items.IRON_BLOCK) == 1);
            assertEquals(List.of(68, 46L), List.of(chest(host, Items.ENDER_PEARL), logs(host)));
            // Without a usable terminal nothing crashes: with the terminal broken, a press finds nothing to do.
            host.breakBlock(alex, T);
            host.tick(1);
            press(screen);
            host.tick(20);
            assertEquals("gui.repindex.cfb.queue.nothing", last(host, alex));
        } finally {
            host.stop();
        }
    }

    /** Builds the kitchen with a cooking pot on a stove beside the table, the terminal also linked to the RS network (its importer where the
     *  chest was) holding a milk bucket; Alex opens the table. */
    static KitchenScreen potKitchen(Host host, ServerPlayer alex) {
        host.level().setBlock(POT.below(), FarmersDelight.STOVE.get().defaultBlockState(), Block.UPDATE_ALL);
        host.level().setBlock(POT, FarmersDelight.COOKING_POT.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack item = RsBridgeJobsTest.setUp(host, alex);
        RsBridgeJobsTest.rs(host).getComponent(StorageNetworkComponent.class).insert(ItemResource.ofItemStack(new ItemStack(Items.MILK_BUCKET)), 1,
                Action.EXECUTE, Actor.EMPTY);
        return open(host, alex, item);
    }

    static long rs(Host host, net.minecraft.world.item.Item item) {
        return RsBridgeJobsTest.rs(host).getComponent(StorageNetworkComponent.class).get(ItemResource.ofItemStack(new ItemStack(item)));
    }

    static ItemStackHandler pot(Host host) { return ((CookingPotBlockEntity) host.level().getBlockEntity(POT)).getInventory(); }

    static long toms(Host host, net.minecraft.world.item.Item item) {
        return toms(host).getStacks().values().stream().filter(stored -> stored.getStack().is(item)).mapToLong(stored -> stored.getQuantity()).sum();
    }

    /** Alex selects the recipe and presses the Craft button with shift held: a stack of it. */
    static void pressStack(KitchenScreen screen, ResourceLocation recipe) {
        click(screen, recipe);
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        try {
            press(screen);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
    }

    @Test
    void j45_theCraftButtonFillsTheCookingPotFromTomsAndTheRsNetworkWhereMealAndEmptyBucketGo() {
        Host host = boot("j45");
        try {
            ServerPlayer alex = host.addPlayer("Alex45", 0);
            KitchenScreen screen = potKitchen(host, alex);
            toms(host).pushStack(new ItemStack(Items.BOWL, 4));
            toms(host).pushStack(new ItemStack(Items.MILK_BUCKET));
            // Selected and pressed, the stew recipe fills the pot: the milk bucket from the RS network (milk is network stock, Tom's is not
            // asked for it), the logs and a bowl from Tom's.
            click(screen, STEW);
            press(screen);
            assertEquals(List.of("0: 1 milk_bucket", "1: 1 oak_log", "2: 1 oak_log", "7: 1 bowl"), CookingPotJobsTest.contents(pot(host)));
            // Once cooked, the meal in its bowl goes to the terminal, whose importer brings it into RS; the milk's empty bucket goes to RS, not on the floor.
            await(host, 100, () -> rs(host, Items.ENDER_EYE) == 1);
            long dropped = host.level().getEntities().stream().filter(ItemEntity.class::isInstance).count();
            assertEquals(List.of(1L, 0L, 0L, 66L), List.of(rs(host, Items.BUCKET), rs(host, Items.MILK_BUCKET), dropped, logs(host)));
            assertEquals(List.of(), CookingPotJobsTest.contents(pot(host)));
        } finally {
            host.stop();
        }
    }

    @Test
    void aPotRecipeGivesBackTheBufferedBowlsItProbesAndWithoutATerminalDoesNothing() {
        Host host = boot("j45b");
        try {
            ServerPlayer alex = host.addPlayer("Alex45b", 0);
            KitchenScreen screen = potKitchen(host, alex);
            // With nothing behind the terminal, 5 bowls stay in its buffer: the press counts them by taking them and giving them back; the pot takes one.
            host.level().setBlock(CHEST, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            RemoteTerminalBlockEntity terminal = (RemoteTerminalBlockEntity) host.level().getBlockEntity(T);
            terminal.itemHandler(Direction.UP).insertItem(0, new ItemStack(Items.BOWL, 5), false);
            click(screen, STEW);
            press(screen);
            assertEquals(4, terminal.getOutput().getStackInSlot(0).getCount());
            assertEquals(1, pot(host).getStackInSlot(7).getCount());
            await(host, 100, () -> pot(host).getStackInSlot(7).isEmpty());
            // With the terminal broken, a press and the ticks after it find no terminal to drive the pot from and leave it empty.
            host.breakBlock(alex, T);
            host.tick(1);
            press(screen);
            host.tick(20);
            assertEquals(List.of(), CookingPotJobsTest.contents(pot(host)));
        } finally {
            host.stop();
        }
    }

    @Test
    void aStackOfAPotRecipeInBucketsTakesOneStackOfBucketsAndLeavesTheRestInTomsStorage() {
        Host host = boot("j45buckets");
        try {
            ServerPlayer alex = host.addPlayer("Alex45k", 0);
            KitchenScreen screen = potKitchen(host, alex);
            // A stack of 64 eyes wants 64 buckets, which stack to 16: the pot takes 16 of Tom's 20 and the other 4 stay there.
            toms(host).pushStack(new ItemStack(Items.BUCKET, 16));
            toms(host).pushStack(new ItemStack(Items.BUCKET, 4));
            pressStack(screen, EYES);
            assertEquals(List.of(16, 4L), List.of(pot(host).getStackInSlot(7).getCount(), toms(host, Items.BUCKET)));
        } finally {
            host.stop();
        }
    }

    @Test
    void aStackOfAPotRecipeTakesTheLogsItWantsAndLeavesANamedLogInTheTerminal() {
        Host host = boot("j45named");
        try {
            ServerPlayer alex = host.addPlayer("Alex45n", 0);
            KitchenScreen screen = potKitchen(host, alex);
            // With nothing behind the terminal, its buffer keeps a log and a named log; a stack of eyes takes the log and 63 of Tom's,
            // and the named log, which cannot join them, stays.
            host.level().setBlock(CHEST, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            RemoteTerminalBlockEntity terminal = (RemoteTerminalBlockEntity) host.level().getBlockEntity(T);
            ItemStack named = new ItemStack(Items.OAK_LOG);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Named"));
            terminal.itemHandler(Direction.UP).insertItem(0, new ItemStack(Items.OAK_LOG), false);
            terminal.itemHandler(Direction.UP).insertItem(1, named.copy(), false);
            pressStack(screen, EYES);
            assertEquals(64, pot(host).getStackInSlot(0).getCount());
            assertTrue(ItemStack.isSameItemSameComponents(named, terminal.getOutput().getStackInSlot(1)));
        } finally {
            host.stop();
        }
    }

    /** The Craft button's tooltip, asked afresh of the server: whether it tells a shift press to wait. */
    static boolean shiftWait() {
        PacketDistributor.sendToServer(new CfbKitchenCanQueuePayload(PEARLS));
        return Minecraft.getInstance().render(CRAFT_X + 1, CRAFT_Y + 1).drawnText().get(0).endsWith("tooltip.repindex.cfb.shift.wait");
    }

    @Test
    void aStackQueuedOnAe2CraftsTheShortfallThoughMeAlreadyHoldsMoreThanIt() {
        Host host = boot("j44ae2");
        try {
            ServerPlayer alex = host.addPlayer("Alex44a", 0);
            // An AE2 grid whose AppRep connector makes iron blocks of ME matter; the terminal is linked at an access point beside its drive.
            MEStorage me = AppRepJobsTest.setUp(host, alex, true);
            BlockPos wap = AppRepJobsTest.DRIVE.relative(Direction.SOUTH);
            IndexerJobsTest.place(host, alex, AppEng.WIRELESS_ACCESS_POINT.get(), wap);
            ItemStack item = RemoteTerminalJobsTest.terminalItem();
            host.useBlock(alex, item, wap);
            open(host, alex, item);
            // A stack of pearls needs 16 iron blocks: 4 are in Tom's and 5 in ME, so 7 are queued on AE2, of which it crafts the 2 ME lacks.
            toms(host).pushStack(new ItemStack(Items.IRON_BLOCK, 4));
            me.insert(AEItemKey.of(new ItemStack(Items.IRON_BLOCK)), 5, Actionable.MODULATE, IActionSource.empty());
            PacketDistributor.sendToServer(new CfbKitchenQueuePayload(PEARLS, true));
            // The connector makes them of 2 x 9 metallic matter from ME.
            await(host, 2000, () -> me.getAvailableStacks().get(AppRepJobsTest.METALLIC) == 1000 - 2 * 9);
        } finally {
            host.stop();
        }
    }

    @Test
    void aStackQueuedOnRsStaysPendingUntilTheShortfallIsCraftedThoughRsAlreadyHoldsMoreThanIt() {
        Host host = boot("j44rs");
        try {
            ServerPlayer alex = host.addPlayer("Alex44r", 0);
            // RS crafts iron blocks through a terminal bound to the indexer, moved off the kitchen to an importer of its own; the kitchen's
            // terminal is linked to RS but not bound.
            ItemStack bound = RsBridgeJobsTest.setUp(host, alex);
            host.breakBlock(alex, RsBridgeJobsTest.IMPORTER);
            BlockPos importer = RsBridgeJobsTest.CONTROLLER.relative(Direction.WEST, 2);
            IndexerJobsTest.place(host, alex, RefinedStorage.IMPORTER.get(), importer);
            host.useOn(alex, bound, importer.relative(Direction.NORTH));
            host.tick(20);
            ItemStack item = RemoteTerminalJobsTest.terminalItem();
            host.useBlock(alex, item, RsBridgeJobsTest.CONTROLLER);
            KitchenScreen screen = open(host, alex, item);
            click(screen, PEARLS);
            // 4 of the stack's 16 iron blocks are in Tom's and 5 in RS: 7 are queued on RS, of which it crafts 2; the stack waits for them.
            toms(host).pushStack(new ItemStack(Items.IRON_BLOCK, 4));
            RsBridgeJobsTest.rs(host).getComponent(StorageNetworkComponent.class).insert(RsBridgeJobsTest.IRON, 5, Action.EXECUTE, Actor.EMPTY);
            PacketDistributor.sendToServer(new CfbKitchenQueuePayload(PEARLS, true));
            host.tick(40);
            assertTrue(shiftWait());
            // It stops waiting once the 2 are crafted; they join the 2 that the kitchen's pull of the other 3 left in RS.
            await(host, 3000, () -> !shiftWait());
            assertEquals(4, rs(host, Items.IRON_BLOCK));
        } finally {
            host.stop();
        }
    }
}
