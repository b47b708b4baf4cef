package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvelin.repindex.RemoteTerminalJobsTest.T;
import static velvelin.repindex.RemoteTerminalJobsTest.sneakUse;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tom.storagemod.TomsStorage;
import com.tom.storagemod.block.entity.CraftingTerminalBlockEntity;
import com.tom.storagemod.menu.StorageTerminalMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.Host;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.toms.TomsCrafts;
import velvelin.repindex.compat.toms.TomsTerminals;

/** J41 (Tom's Simple Storage) in the stand-in host: a far crafting terminal linked, opened and kept in reach, crafted into, its recipes cached. */
class TomsJobsTest {
    static final Item PLANKS = item("minecraft:oak_planks"), BOWL = Items.BOWL;
    static final BlockPos FAR = new BlockPos(200, 64, 0);
    /** The game's bowl recipe, in a world datapack. */
    static final String BOWL_RECIPE = "{\"type\": \"minecraft:crafting_shaped\", \"pattern\": [\"# #\", \" # \"], \"key\": {\"#\": {\"item\": \"minecraft:oak_planks\"}},"
            + " \"result\": {\"id\": \"minecraft:bowl\", \"count\": 4}}";

    static Item item(String id) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), new Item(new Item.Properties())); }

    @Test
    void j41_aFarCraftingTerminalIsLinkedOpenedAndReachedFromAfarCraftsWhatIsAskedAndItsRecipesAreCached() throws Exception {
        Path world = TestWorlds.fresh("j41", Map.of("datapacks/test/data/minecraft/recipe/bowl.json", BOWL_RECIPE));
        Host host = Host.boot(world);
        try {
            ServerPlayer alex = host.addPlayer("Alex41", 0);
            host.level().setBlock(FAR, TomsStorage.CRAFTING_TERMINAL.get().defaultBlockState(), Block.UPDATE_ALL);
            CraftingTerminalBlockEntity terminal = assertInstanceOf(CraftingTerminalBlockEntity.class, host.level().getBlockEntity(FAR));
            terminal.pushStack(new ItemStack(PLANKS, 64));
            // Beside it, Alex links a remote terminal and a remote indexer to it; back at spawn, Alex places the remote terminal.
            alex.setPos(200.5, 64, 1.5);
            ItemStack item = RemoteTerminalJobsTest.terminalItem(), linked = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
            assertEquals("item.repindex.toms.linked", sneakUse(host, alex, item, FAR));
            assertEquals("item.repindex.toms.linked", sneakUse(host, alex, linked, FAR));
            alex.setPos(0.5, 64, 0.5);
            host.useOn(alex, item, T);
            RemoteTerminalBlockEntity remote = RemoteTerminalJobsTest.terminal(host, T);
            // About 300 ticks after start the recipe cache is written.
            Path cache = world.resolve("data/repindex/crafting_table_cache.json");
            IndexerJobsTest.await(host, 400, () -> Files.exists(cache));
            JsonElement bowl = JsonParser.parseString("{\"id\": \"minecraft:bowl\", \"out\": \"minecraft:bowl\", \"count\": 4, \"shaped\": true, \"w\": 3, \"h\": 2,"
                    + " \"in\": [\"minecraft:oak_planks\", \"\", \"minecraft:oak_planks\", \"\", \"minecraft:oak_planks\", \"\"]}");
            assertTrue(JsonParser.parseString(Files.readString(cache)).getAsJsonObject().getAsJsonArray("recipes").contains(bowl));
            // 200 blocks away, Alex opens the terminal by sneak-using the remote indexer in the air; it stays open while the remote is held.
            alex.setShiftKeyDown(true);
            host.use(alex, linked);
            alex.setShiftKeyDown(false);
            AbstractContainerMenu menu = assertInstanceOf(StorageTerminalMenu.class, alex.containerMenu);
            host.tick(40);
            assertSame(menu, alex.containerMenu);
            assertEquals(0, TomsCrafts.craftIntoStorage(remote, new ItemStack(BOWL), 4)); // in use while its menu is open
            // Dropped, the remote no longer reaches it, as the game has it: the menu closes on the next tick. A bound wireless terminal reaches it.
            alex.drop(alex.getInventory().removeItemNoUpdate(alex.getInventory().selected), false);
            host.tick(1);
            assertNull(alex.containerMenu);
            assertFalse(terminal.canInteractWith(alex, true));
            ItemStack wireless = new ItemStack(TomsStorage.WIRELESS_TERMINAL.get());
            wireless.set(TomsStorage.BOUND_POS.get(), new TomsStorage.BoundPos(Level.OVERWORLD, FAR));
            alex.getInventory().add(wireless);
            assertTrue(terminal.canInteractWith(alex, true));
            // Asked for 4 bowls, the terminal crafts once: 3 planks make 4 bowls, stored.
            assertEquals(4, TomsCrafts.craftIntoStorage(remote, new ItemStack(BOWL), 4));
            assertEquals(List.of(4L, 61L), List.of(TomsTerminals.count(remote, new ItemStack(BOWL)), TomsTerminals.count(remote, new ItemStack(PLANKS))));
        } finally {
            host.stop();
        }
    }
}
