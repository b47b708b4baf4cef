/*
 * Boots a server host on a fresh world seeded with a generated matter file, drives the /repindex
 * commands as players of different permission levels, and checks the messages they get back, the
 * debug log, the has_matter item tag and the pattern library files on disk. PACK is filled once,
 * when the class loads and before any host boots, and every test shares it; matterFile gives
 * matter to a prefix of it. The await helper ticks the host until a condition holds, and type runs
 * a command and returns the player's newest message, so most assertions compare translation keys
 * with their arguments. The debug override is cleared after all tests because later test classes
 * run in the same JVM.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.packet.ReplicationCalculationPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.mixin.ReplicationCalculationAccess;

/** J6-J12 (debug log, #c:has_matter, the /repindex commands, the pattern library) typed and run in the stand-in host. */
class CommandJobsTest {
    /** A modpack's worth of items (long ids, so a full library overflows into a second shard file). */
    static final List<Item> PACK = new ArrayList<>();
    /**
     * Key of the world-file map passed to TestWorlds.fresh, paired with the JSON built by
     * matterFile.
     */
    static final String MATTER = ReplicationCalculation.FILE;
    /** With matter: iron block, bucket, dirt, barrier (config blacklist), ender chest (#replication:cant_be_scanned); structure void has none. */
    static final String VANILLA = "\"minecraft:iron_block\":{\"replication:metallic\":9},\"minecraft:bucket\":{\"replication:metallic\":27},"
            + "\"minecraft:dirt\":{\"replication:earth\":1},\"minecraft:barrier\":{\"replication:earth\":1},\"minecraft:ender_chest\":{\"replication:ender\":8},"
            + "\"minecraft:structure_void\":{\"replication:earth\":0},\"test:not_an_item\":{\"replication:earth\":4}";

    static {
        // Reading a static field of Items forces that class to initialise before the test items
        // are registered below.
        Items.AIR.getDefaultInstance();
        // Each id is unique by its index, and PACK keeps registration order, so PACK.subList(0, n)
        // always means the first n items registered.
        for (int i = 0; i < 5000; i++)
            PACK.add(Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", "i" + i + "_" + "x".repeat(400)), new Item(new Item.Properties())));
    }

    static String matterFile(int packItems) {
        // Every pack entry starts with a comma so it follows VANILLA's last entry; with packItems
        // 0 the object holds VANILLA alone, and more than PACK.size() makes PACK.get throw.
        return "{" + VANILLA + IntStream.range(0, packItems).mapToObj(i -> ",\"" + BuiltInRegistries.ITEM.getKey(PACK.get(i)) + "\":{\"replication:organic\":2}").collect(Collectors.joining()) + "}";
    }

    static Host boot(String name, int packItems) {
        // The datapack tag puts the ender chest in #replication:cant_be_scanned, matching what
        // VANILLA expects of it.
        return Host.boot(TestWorlds.fresh(name, Map.of(MATTER, matterFile(packItems),
                "datapacks/pack/data/replication/tags/item/cant_be_scanned.json", "{\"values\":[\"minecraft:ender_chest\"]}")));
    }

    static void await(Host host, BooleanSupplier done) {
        // At most 2000 rounds of one tick and a 1 ms sleep, stopping as soon as the condition
        // holds.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            host.tick(1);
            try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Checked once more after the loop, so a condition first met on the last tick still
        // passes.
        if (!done.getAsBoolean()) fail("not reached in 2000 ticks");
    }

    /**
     * STATUS is a static field, so this waits for the calculation of whichever host is currently
     * running.
     */
    static void calculated(Host host) { await(host, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED); }

    /** Types the command as the player and returns the last message the player got. */
    static String type(Host host, ServerPlayer player, String command) {
        // performPrefixedCommand accepts the leading slash, so commands are written as a player
        // types them.
        host.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return last(host, player);
    }

    /**
     * An empty string instead of an exception when the player has had no message yet.
     */
    static String last(Host host, ServerPlayer player) { return host.messages(player).isEmpty() ? "" : host.messages(player).getLast(); }

    /**
     * A set, so the comparisons ignore order and duplicates.
     */
    static Set<String> ids(Iterable<Item> items) {
        Set<String> ids = new HashSet<>();
        items.forEach(item -> ids.add(BuiltInRegistries.ITEM.getKey(item).toString()));
        return ids;
    }

    /** /repindex debug on|off overrides the config until the JVM exits; the other test classes share this JVM. */
    @AfterAll
    static void dropDebugOverride() throws Exception {
        // The field is static, so it is set with a null target; clearing it lets later test
        // classes follow the configured debug setting again.
        java.lang.reflect.Field override = RepindexDebug.class.getDeclaredField("override");
        override.setAccessible(true);
        override.set(null, null);
    }

    @Test
    void j6_debugLogWrittenWhileOnAndEmptiedOnServerStart() throws Exception {
        Path world = TestWorlds.fresh("j6", Map.of());
        Host host = Host.boot(world);
        ServerPlayer op = host.addPlayer("Op6", 2);
        // The log path is taken before debug is switched on so the same file can be read after
        // each step.
        Path log = RepindexDebug.file();
        type(host, op, "/repindex debug on");
        host.useOn(op, new ItemStack(RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get()), new BlockPos(0, 64, 0));
        String written = Files.readString(log);
        // Debug on is both logged itself and makes the bulk tank use at 0,64,0 write a line.
        assertTrue(written.contains("debug on") && written.contains("bulk apply 0,64,0"), written);
        type(host, op, "/repindex debug off");
        host.useOn(op, new ItemStack(RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get()), new BlockPos(2, 64, 0));
        // With debug off, the use at 2,64,0 leaves the log byte for byte as it was.
        assertEquals(written, Files.readString(log));
        host.stop();
        // Booting and stopping the same world again must truncate the log to zero bytes.
        Host.boot(world).stop();
        assertEquals(0, Files.size(log));
    }

    @Test
    void j7_hasMatterTagHoldsTheItemsWithMatterOnServerAndClient() {
        // The tag is emptied first so a binding left behind by an earlier test cannot end the
        // await below.
        HasMatterTag.bind(List.of());
        Host host = boot("j7", 3);
        Set<String> expected = new HashSet<>(Set.of("minecraft:iron_block", "minecraft:bucket", "minecraft:dirt", "minecraft:barrier", "minecraft:ender_chest"));
        expected.addAll(ids(PACK.subList(0, 3)));
        Set<String> bound = new HashSet<>();
        await(host, () -> {
            // Rebuilt from scratch on each poll, so only a complete binding is compared.
            bound.clear();
            BuiltInRegistries.ITEM.getOrCreateTag(HasMatterTag.HAS_MATTER).forEach(h -> bound.add(BuiltInRegistries.ITEM.getKey(h.value()).toString()));
            return !bound.isEmpty();
        });
        // Structure void (zero earth matter) and test:not_an_item (not a registered item) stay
        // out; barrier and ender chest are in despite being blacklisted or unscannable.
        assertEquals(expected, bound);
        assertTrue(new ItemStack(Items.IRON_BLOCK).is(HasMatterTag.HAS_MATTER));
        assertFalse(new ItemStack(Items.STRUCTURE_VOID).is(HasMatterTag.HAS_MATTER));
        // The client rebuilds the tag when Replication's calculation packet (the server's sync tag) arrives.
        HasMatterTag.bind(List.of());
        // The sync tag captured on the server is replayed through the packet handler to rebuild
        // the client's tag.
        new ReplicationCalculationPacket(ReplicationCalculationAccess.repindex$cachedSyncTag()).handle(null);
        assertEquals(expected.size(), BuiltInRegistries.ITEM.getOrCreateTag(HasMatterTag.HAS_MATTER).size());
        host.stop();
    }

    @Test
    void j8_debugCommandsAnswerOperatorsAndRefuseOthers() {
        Host host = boot("j8", 0);
        ServerPlayer op = host.addPlayer("Op8", 2), guest = host.addPlayer("Guest8", 0);
        // The reply to debug on carries the absolute log path as its first argument.
        assertTrue(type(host, op, "/repindex debug on").startsWith("command.repindex.debug.on [" + RepindexDebug.file().toAbsolutePath()));
        assertTrue(RepindexDebug.enabled());
        // Without on or off, debug reports the current state.
        assertTrue(type(host, op, "/repindex debug").startsWith("command.repindex.debug.on"));
        assertTrue(type(host, op, "/repindex debug off").startsWith("command.repindex.debug.off"));
        assertFalse(RepindexDebug.enabled());
        for (String sub : List.of("debug on", "mattercount", "maxdatabase", "cleardatabase Op8"))
            assertFalse(type(host, guest, "/repindex " + sub).startsWith("command.repindex"), sub);
        assertFalse(RepindexDebug.enabled());
        var dispatcher = host.getCommands().getDispatcher();
        assertEquals(List.of("debug", "mattercount", "maxdatabase", "cleardatabase"),
                dispatcher.getCompletionSuggestions(dispatcher.parse("repindex ", op.createCommandSourceStack())).join().getList());
        // The guest is offered no subcommands at all.
        assertEquals(List.of(), dispatcher.getCompletionSuggestions(dispatcher.parse("repindex ", guest.createCommandSourceStack())).join().getList());
        host.stop();
    }

    @Test
    void j9_matterCountNotReadyThenCountThenCooldown() {
        Host host = boot("j9", 3);
        ServerPlayer op = host.addPlayer("Op9", 2);
        // Before the matter calculation is done the count is refused.
        assertEquals("command.repindex.mattercount.not_ready", type(host, op, "/repindex mattercount"));
        calculated(host);
        assertEquals("command.repindex.mattercount.working", type(host, op, "/repindex mattercount"));
        await(host, () -> last(host, op).startsWith("command.repindex.mattercount ["));
        // 8 is the five vanilla items with matter plus the three pack items, the same set j7
        // expects in the tag.
        assertEquals("command.repindex.mattercount [8]", last(host, op));
        assertEquals("command.repindex.mattercount.cooldown [29, 59]", type(host, op, "/repindex mattercount"));
        host.stop();
    }

    @Test
    void j10_maxDatabaseFillsTheLibraryWithWhatMayEnterIt() {
        Host host = boot("j10", 100);
        ServerPlayer op = host.addPlayer("Op10", 2);
        CommandSourceStack console = host.createCommandSourceStack();
        host.getCommands().performPrefixedCommand(console, "/repindex maxdatabase");
        // The console has no player, so maxdatabase refuses it.
        assertEquals("command.repindex.maxdatabase.player", console.getMessages().getLast().getString());
        assertEquals("command.repindex.maxdatabase.idle", type(host, op, "/repindex maxdatabase stop"));
        calculated(host);
        assertEquals("command.repindex.maxdatabase.working", type(host, op, "/repindex maxdatabase"));
        // A stop while still collecting reports zero counts and ends the run.
        assertEquals("command.repindex.maxdatabase.stopped [0, 0, 0]", type(host, op, "/repindex maxdatabase stop")); // still collecting
        assertEquals("command.repindex.maxdatabase.working", type(host, op, "/repindex maxdatabase"));
        // A second start while one is running is refused as busy.
        assertEquals("command.repindex.maxdatabase.busy", type(host, op, "/repindex maxdatabase"));
        await(host, () -> last(host, op).startsWith("command.repindex.maxdatabase.progress"));
        // 103 candidates are iron block, bucket and dirt plus 100 pack items; barrier and ender
        // chest do not enter the library.
        assertTrue(host.messages(op).contains("command.repindex.maxdatabase.started [103, 8192]"), host.messages(op).toString());
        // 64 patterns added so far and 39 left, since 64 + 39 = 103.
        assertEquals("command.repindex.maxdatabase.progress [64, 0, 39]", last(host, op));
        assertEquals("command.repindex.maxdatabase.stopped [64, 0, 39]", type(host, op, "/repindex maxdatabase stop"));
        PlayerPatternLibraryData library = PlayerPatternLibraryData.get(host, op.getUUID());
        // Stopping keeps what was already added.
        assertEquals(64, library.used(op.getUUID()));
        type(host, op, "/repindex maxdatabase");
        await(host, () -> last(host, op).startsWith("command.repindex.maxdatabase.done"));
        // Resuming adds the remaining 39 onto the kept 64.
        assertEquals("command.repindex.maxdatabase.done [39, 64, 8192]", last(host, op));
        Set<String> expected = new HashSet<>(Set.of("minecraft:iron_block", "minecraft:bucket", "minecraft:dirt"));
        expected.addAll(ids(PACK.subList(0, 100)));
        assertEquals(expected, new HashSet<>(library.completeItemIds(op.getUUID())));
        host.stop();
    }

    @Test
    void j11_clearDatabaseForOnlineCachedAndUnknownPlayers() throws Exception {
        UUID ghost = UUID.randomUUID();
        // Written before boot so Ghost11 is known by name without ever joining.
        Files.writeString(TestWorlds.GAME.resolve("usercache.json"), "[{\"name\":\"Ghost11\",\"uuid\":\"" + ghost + "\",\"expiresOn\":\"2099-01-01 00:00:00 +0000\"}]");
        Host host = boot("j11", 0);
        ServerPlayer op = host.addPlayer("Op11", 2), op2 = host.addPlayer("Admin11", 3), alex = host.addPlayer("Alex11", 0);
        calculated(host);
        for (UUID owner : List.of(alex.getUUID(), ghost))
            PlayerPatternLibraryData.get(host, owner).addPattern(host.registryAccess(), owner, new ItemStack(Items.IRON_BLOCK), 1f);
        var dispatcher = host.getCommands().getDispatcher();
        CommandSourceStack source = op.createCommandSourceStack();
        // Online players come first in join order, then the cached Ghost11.
        assertEquals(List.of("Op11", "Admin11", "Alex11", "Ghost11"), dispatcher.getCompletionSuggestions(dispatcher.parse("repindex cleardatabase ", source)).join().getList());
        // The prefix matches whatever the case.
        assertEquals(List.of("Ghost11"), dispatcher.getCompletionSuggestions(dispatcher.parse("repindex cleardatabase gh", source)).join().getList());
        assertEquals("command.repindex.cleardatabase.done [Alex11, 1]", type(host, op, "/repindex cleardatabase Alex11"));
        // The level 3 admin receives the operator's result as an admin broadcast.
        assertEquals("chat.type.admin [Op11, command.repindex.cleardatabase.done [Alex11, 1]]", last(host, op2));
        assertEquals(0, PlayerPatternLibraryData.get(host, alex.getUUID()).used(alex.getUUID()));
        // Lowercase ghost11 still resolves to the cached player.
        assertEquals("command.repindex.cleardatabase.done [Ghost11, 1]", type(host, op, "/repindex cleardatabase ghost11"));
        // Clearing an already empty library answers empty rather than done.
        assertEquals("command.repindex.cleardatabase.empty [Ghost11]", type(host, op, "/repindex cleardatabase Ghost11"));
        assertEquals("command.repindex.cleardatabase.unknown", type(host, op, "/repindex cleardatabase Nobody11"));
        host.stop();
    }

    @Test
    void j12_libraryWithOverflowShardAndLegacySplitSurvivesRestart() throws Exception {
        Path world = TestWorlds.fresh("j12", Map.of(MATTER, matterFile(PACK.size())));
        UUID owner = UUID.randomUUID(), legacyOwner = UUID.randomUUID();
        // Builds a legacy single-file library: one bucket pattern for legacyOwner, and a copy
        // under a key that is not a UUID.
        CompoundTag pattern = new CompoundTag(), item = new CompoundTag(), libraries = new CompoundTag(), data = new CompoundTag(), root = new CompoundTag();
        item.putString("id", "minecraft:bucket");
        item.putInt("count", 1);
        pattern.put("Item", item);
        pattern.putFloat("Percentage", 1f);
        CompoundTag list = new CompoundTag();
        list.put("0", pattern);
        libraries.put(legacyOwner.toString(), list);
        libraries.put("not-a-uuid", list.copy());
        data.put("Libraries", libraries);
        root.put("data", data);
        Path legacy = world.resolve("data/repindex_pattern_libraries.dat");
        Files.createDirectories(legacy.getParent());
        // Written compressed before the first boot, so the server meets it at load time.
        NbtIo.writeCompressed(root, legacy);

        Host host = Host.boot(world);
        calculated(host);
        PlayerPatternLibraryData library = PlayerPatternLibraryData.get(host, owner);
        for (Item packItem : PACK) library.addPattern(host.registryAccess(), owner, new ItemStack(packItem), 1f);
        ItemStack named = new ItemStack(Items.BUCKET); // a pattern's stack keeps its data components on disk
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Pail"));
        library.addPattern(host.registryAccess(), owner, named, 1f);
        // The legacy owner's bucket is complete in the first session, read from the legacy file.
        assertTrue(PlayerPatternLibraryData.get(host, legacyOwner).isComplete(legacyOwner, new ItemStack(Items.BUCKET)));
        host.stop();
        Path dir = world.resolve("data/repindex");
        // 5000 long-id patterns plus the named bucket fill the owner's shards up to _2 and no
        // further.
        assertTrue(Files.exists(dir.resolve("repindex_lib_" + owner + "_2.dat")));
        assertFalse(Files.exists(dir.resolve("repindex_lib_" + owner + "_3.dat")));
        // The legacy owner gets a file of their own while the legacy file is left in place.
        assertTrue(Files.exists(dir.resolve("repindex_lib_" + legacyOwner + ".dat")) && Files.exists(legacy));

        host = Host.boot(world);
        library = PlayerPatternLibraryData.get(host, owner);
        // 5000 pack items plus the named bucket survive the restart.
        assertEquals(PACK.size() + 1, library.used(owner));
        // The last pack item lives in the final shard, and the named bucket still matches with its
        // custom name.
        assertTrue(library.isComplete(owner, new ItemStack(PACK.getLast())) && library.isComplete(owner, named));
        assertTrue(PlayerPatternLibraryData.get(host, legacyOwner).isComplete(legacyOwner, new ItemStack(Items.BUCKET)));
        host.stop();
    }
}
