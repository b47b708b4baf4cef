/*
 * Drives a real client joined in-process to check two things: that the mod-version handshake
 * admits a matching client and refuses a different version, and that a player's indexed item ids
 * reach the client. The ids arrive in IndexedItemsPayloads whose mode and id count indexedPayloads
 * records in arrival order. They are checked against ClientIndexedItems and the item tooltip. The
 * sync test fills Steve's library before he logs in. It then removes one pattern, adds it back,
 * reloads and disconnects, checking each payload.
 */
package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.calculation.ReplicationCalculation;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.Host;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.client.ClientIndexedItems;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.network.IndexedItemsPayload;

/** J13-J14 (version handshake, indexed-items sync and tooltip) with a client joined in-process through the host. */
class SyncJobsTest {
    /**
     * Chosen above two chunks of 512, so the login sync splits into three payloads: 512, 512 and
     * 1300 - 1024 = 276.
     */
    private static final int INDEXED = 1300;

    @Test
    void j13_matchingClientJoinsAndADifferentModVersionIsRefused() {
        Host host = TestWorlds.boot("j13");
        Minecraft mc = Minecraft.getInstance();
        try {
            ServerPlayer steve = host.addPlayer("Steve", 0);
            assertSame(steve, host.getPlayerList().getPlayer(steve.getUUID()));
            // Minecraft.getInstance() is the single in-process client, so its player carries the
            // same UUID as the server-side one.
            assertEquals(steve.getUUID(), mc.player.getUUID());
            assertTrue(steve.connection.hasChannel(IndexedItemsPayload.TYPE));
            mc.disconnect();
            assertNull(host.getPlayerList().getPlayer(steve.getUUID()));

            // Makes the client report a version other than the server's so that the handshake
            // refuses it.
            mc.setModVersion("repindex", "1.0.1");
            ServerPlayer old = host.addPlayer("Old", 0);
            // The refused player is never added to the list and gets no connection, and the client
            // is left with no player and a DisconnectedScreen.
            assertNull(host.getPlayerList().getPlayer(old.getUUID()));
            assertNull(old.connection);
            assertNull(mc.player);
            MutableComponent reason = (MutableComponent) assertInstanceOf(DisconnectedScreen.class, mc.screen).getReason();
            assertEquals("disconnect.repindex.version_mismatch", reason.getKey());
            // The arguments run server version first, then the client's.
            assertArrayEquals(new Object[] {"1.0.2", "1.0.1"}, reason.getArgs());
            assertEquals("1.0.2", Repindex.modVersion());
        } finally {
            // Clears the override even when an assertion fails, since later tests share the same
            // client.
            mc.setModVersion("repindex", null);
            host.stop();
        }
    }

    @Test
    void j14_indexedIdsSyncInChunksAndDeltasAndTheTooltipShowsThem() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < INDEXED; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("synctest", "item_" + i);
            // An item that is already registered is reused, so running this again in the same JVM
            // does not register an id twice.
            items.add(BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties())));
        }
        // Builds a JSON object that gives each test item one unit of earth matter, written to the
        // calculation file of the fresh world.
        String matter = items.stream().map(item -> "\"" + BuiltInRegistries.ITEM.getKey(item) + "\": {\"replication:earth\": 1}").collect(Collectors.joining(",", "{", "}"));
        Host host = Host.boot(TestWorlds.fresh("j14", Map.of(ReplicationCalculation.FILE, matter)));
        Minecraft mc = Minecraft.getInstance();
        try {
            IndexerJobsTest.await(host, 2000, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED);
            // Derives the UUID the host gives an offline player named Steve, so his library can be
            // filled before he logs in.
            UUID steveId = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
            PlayerPatternLibraryData library = PlayerPatternLibraryData.get(host, steveId);
            for (Item item : items) library.addPattern(host.registryAccess(), steveId, new ItemStack(item), 1.0F);

            // login: a full sync in chunks of 512; the tooltip of an indexed stack gains the line
            ServerPlayer steve = host.addPlayer("Steve", 0);
            // The first chunk has mode 0 and starts a full sync; the following chunks have mode 1
            // and add to it.
            assertEquals(List.of("0:512", "1:512", "1:276"), indexedPayloads(steve));
            assertTrue(items.stream().allMatch(item -> ClientIndexedItems.contains(new ItemStack(item))));
            ItemStack seventh = new ItemStack(items.get(7));
            assertTrue(tooltip(seventh).contains("tooltip.repindex.indexed"));
            assertFalse(tooltip(new ItemStack(Items.DIRT)).contains("tooltip.repindex.indexed"));

            // deltas: the network removes a pattern from Steve's indexer; a scanned blueprint adds it back
            IdentificationIndexerBlockEntity indexer = IndexerJobsTest.indexerOnNetwork(host, steve, 100_000);
            // A removal sends a mode 2 delta carrying just the one id, and the tooltip line goes
            // away.
            indexer.removePattern(host.level(), indexer, seventh);
            assertEquals("2:1", indexedPayloads(steve).getLast());
            assertFalse(tooltip(seventh).contains("tooltip.repindex.indexed"));
            // An empty remainder means the input slot accepted the blueprint.
            assertTrue(indexer.getInput().insertItem(0, IndexerJobsTest.blueprint(host, seventh, 1.0), false).isEmpty());
            // The slot emptying shows the indexer has consumed the blueprint, so the add delta
            // ("1:1") has already been sent.
            IndexerJobsTest.await(host, 500, () -> indexer.getInput().getStackInSlot(0).isEmpty());
            assertEquals("1:1", indexedPayloads(steve).getLast());
            assertTrue(tooltip(seventh).contains("tooltip.repindex.indexed"));

            // /reload resyncs: an emptied library clears the client's list
            library.clearAll();
            // Reload sends a fresh full sync. With the library cleared, that is mode 0 with no
            // ids, which empties the client's list.
            host.getCommands().performPrefixedCommand(host.createCommandSourceStack(), "/reload");
            assertEquals("0:0", indexedPayloads(steve).getLast());
            assertFalse(ClientIndexedItems.contains(new ItemStack(items.get(0))));

            // logging out clears the client mirror
            library.addPattern(host.registryAccess(), steveId, new ItemStack(items.get(0)), 1.0F);
            host.getCommands().performPrefixedCommand(host.createCommandSourceStack(), "/reload");
            assertTrue(ClientIndexedItems.contains(new ItemStack(items.get(0))));
            // Disconnecting alone clears the client mirror, without any payload from the server.
            mc.disconnect();
            assertFalse(ClientIndexedItems.contains(new ItemStack(items.get(0))));
        } finally {
            host.stop();
        }
    }

    /** The IndexedItemsPayloads the client decoded, as "mode:count". */
    private static List<String> indexedPayloads(ServerPlayer player) {
        // Reads every payload the connection has received so far, oldest first, so getLast() is
        // the latest IndexedItemsPayload.
        return player.connection.getConnection().received().stream().filter(IndexedItemsPayload.class::isInstance).map(IndexedItemsPayload.class::cast)
                .map(p -> p.mode() + ":" + p.itemIds().size()).toList();
    }

    private static List<String> tooltip(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // Tooltip lines are turned into plain strings so the indexed line can be found by its key
        // text.
        return stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }
}
