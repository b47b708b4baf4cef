package velvelin.repindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.buuz135.replication.Replication;
import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.packet.PatternSyncStoragePacket;
import com.hrznstudio.titanium.api.client.AssetTypes;
import com.hrznstudio.titanium.api.client.IScreenAddon;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.client.screen.container.BasicAddonScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.Host;

import org.junit.jupiter.api.Test;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.client.IndexerScreenAddon;
import velvelin.repindex.library.PlayerPatternLibraryData;

/** J15-J18 (the Identification Indexer) played in the stand-in host: placed by a player on a Replication pipe network, fed through its slot, button and redstone. */
class IndexerJobsTest {
    /** The indexer faces north (placed by a player looking south), so its back is the south side. */
    static final BlockPos IDX = new BlockPos(0, 64, 0), BACK = IDX.relative(Direction.SOUTH);
    /** Iron block, bucket, dirt, water bucket, ender chest and amethyst shard (two kinds, each 1.4 times a Replication tank) have matter; barrier has matter but is on the default scan blacklist; structure void has none. */
    static final String MATTER = "{\"minecraft:iron_block\":{\"replication:metallic\":9},\"minecraft:bucket\":{\"replication:metallic\":27},"
            + "\"minecraft:dirt\":{\"replication:earth\":1},\"minecraft:barrier\":{\"replication:earth\":1},"
            + "\"minecraft:water_bucket\":{\"replication:metallic\":27},\"minecraft:ender_chest\":{\"replication:ender\":8},"
            + "\"minecraft:amethyst_shard\":{\"replication:quantum\":358400,\"replication:precious\":358400}}";

    static Host boot(String name, String... config) {
        Host host = Host.boot(TestWorlds.fresh(name, Map.of(ReplicationCalculation.FILE, MATTER, "serverconfig/repindex-server.toml", String.join("\n", config))));
        await(host, 2000, () -> ReplicationCalculation.STATUS == MatterCalculationStatus.CALCULATED);
        return host;
    }

    static void await(Host host, int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            host.tick(1);
            if (i % 50 == 0) try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        if (!done.getAsBoolean()) fail("not reached in " + ticks + " ticks");
    }

    static void place(Host host, ServerPlayer player, Block block, BlockPos pos) { host.useOn(player, new ItemStack(block.asItem()), pos); }

    /** The player places the indexer, a pipe behind it, a second pipe, a terminal and a chip storage on that pipe line, and powers the network. */
    static IdentificationIndexerBlockEntity indexerOnNetwork(Host host, ServerPlayer player, int energy) {
        place(host, player, RepindexRegistry.IDENTIFICATION_INDEXER.get(), IDX);
        place(host, player, ReplicationRegistry.Blocks.MATTER_PIPE.get(), BACK);
        place(host, player, ReplicationRegistry.Blocks.MATTER_PIPE.get(), BACK.relative(Direction.SOUTH));
        place(host, player, ReplicationRegistry.Blocks.REPLICATION_TERMINAL.get(), BACK.relative(Direction.EAST));
        place(host, player, ReplicationRegistry.Blocks.CHIP_STORAGE.get(), BACK.relative(Direction.WEST));
        host.tick(1);
        network(host).getEnergyStorage().receiveEnergy(energy, false);
        host.tick(20);
        return indexer(host);
    }

    static IdentificationIndexerBlockEntity indexer(Host host) { return assertInstanceOf(IdentificationIndexerBlockEntity.class, host.level().getBlockEntity(IDX)); }

    static MatterNetwork network(Host host) { return (MatterNetwork) NetworkManager.get(host.level()).getElement(BACK).getNetwork(); }

    static PlayerPatternLibraryData library(Host host, ServerPlayer player) { return PlayerPatternLibraryData.get(host, player.getUUID()); }

    static float completion(Host host, ServerPlayer player, ItemStack stack) {
        MatterPattern pattern = library(host, player).find(player.getUUID(), stack);
        return pattern == null ? 0F : pattern.getCompletion();
    }

    static ItemStack blueprint(Host host, ItemStack of, double progress) {
        ItemStack blueprint = new ItemStack(ReplicationRegistry.Items.MATTER_BLUEPRINT.get());
        CompoundTag tag = new CompoundTag();
        tag.put("Item", of.save(host.registryAccess()));
        tag.putDouble("Progress", progress);
        blueprint.set(ReplicationAttachments.BLUEPRINT, tag);
        return blueprint;
    }

    @Test
    void j15_placedIndexerGetsItsOwnerAndJoinsThePipeNetworkAtItsBack() {
        Host host = boot("j15");
        try {
            ServerPlayer player = host.addPlayer("Alex15", 0);
            // Placed without a placer (as a machine would): no owner.
            BlockPos other = new BlockPos(10, 64, 0);
            host.level().setBlock(other, RepindexRegistry.IDENTIFICATION_INDEXER.get().defaultBlockState(), Block.UPDATE_ALL);
            place(host, player, RepindexRegistry.IDENTIFICATION_INDEXER.get(), IDX);
            host.tick(20);
            IdentificationIndexerBlockEntity unowned = (IdentificationIndexerBlockEntity) host.level().getBlockEntity(other), indexer = indexer(host);
            assertNull(unowned.getOwner());
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_OWNER, unowned.getScanStatus());
            assertEquals(player.getUUID(), indexer.getOwner());
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_NETWORK, indexer.getScanStatus());
            // A pipe at its front does not attach it.
            place(host, player, ReplicationRegistry.Blocks.MATTER_PIPE.get(), IDX.relative(Direction.NORTH));
            host.tick(20);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_NETWORK, indexer.getScanStatus());
            // A pipe at its back joins it to the network (with a terminal and a chip storage), unpowered first.
            place(host, player, ReplicationRegistry.Blocks.MATTER_PIPE.get(), BACK);
            place(host, player, ReplicationRegistry.Blocks.REPLICATION_TERMINAL.get(), BACK.relative(Direction.EAST));
            place(host, player, ReplicationRegistry.Blocks.CHIP_STORAGE.get(), BACK.relative(Direction.WEST));
            host.tick(20);
            MatterNetwork network = network(host);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_POWER, indexer.getScanStatus());
            assertEquals(List.of(IDX, BACK.relative(Direction.WEST)), network.getChipSuppliers().stream().map(e -> e.getPos()).sorted().toList());
            assertEquals(1, network.getTerminals().size());
            assertFalse(NetworkManager.get(host.level()).getElement(IDX.relative(Direction.NORTH)).getNetwork() == network);
            network.getEnergyStorage().receiveEnergy(1000, false);
            host.tick(20);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_READY, indexer.getScanStatus());
            assertTrue(indexer.isNetworkReady());
            // Breaking the back pipe tells the indexer at once (neighbour update): no network.
            host.level().setBlock(BACK, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_NETWORK, indexer.getScanStatus());
            // A pipe below also attaches it (a network of its own, powered anew).
            place(host, player, ReplicationRegistry.Blocks.MATTER_PIPE.get(), IDX.below());
            host.tick(1);
            ((MatterNetwork) NetworkManager.get(host.level()).getElement(IDX.below()).getNetwork()).getEnergyStorage().receiveEnergy(10, false);
            host.tick(20);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_READY, indexer.getScanStatus());
            // @Save fields round-trip: a copy loaded from the saved tile has the same owner and status.
            IdentificationIndexerBlockEntity copy = new IdentificationIndexerBlockEntity(IDX, indexer.getBlockState());
            copy.loadCustomOnly(indexer.saveWithoutMetadata(host.registryAccess()), host.registryAccess());
            assertEquals(player.getUUID(), copy.getOwner());
            assertEquals(IdentificationIndexerBlockEntity.STATUS_READY, copy.getScanStatus());
            // Placed by a player looking west, an indexer faces east: its back is the west side, where a pipe attaches it.
            BlockPos east = new BlockPos(20, 64, 0);
            player.setYRot(90);
            place(host, player, RepindexRegistry.IDENTIFICATION_INDEXER.get(), east);
            place(host, player, ReplicationRegistry.Blocks.MATTER_PIPE.get(), east.relative(Direction.WEST));
            host.tick(20);
            assertEquals(Direction.EAST, host.level().getBlockState(east).getValue(RotatableBlock.FACING_HORIZONTAL));
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_POWER, ((IdentificationIndexerBlockEntity) host.level().getBlockEntity(east)).getScanStatus());
        } finally {
            host.stop();
        }
    }

    @Test
    void j16_scanSlotBlueprintImportAndCreativeChipsFillTheLibrary() {
        Host host = boot("j16", "indexercap = 1024");
        try {
            ServerPlayer player = host.addPlayer("Alex16", 0);
            IdentificationIndexerBlockEntity indexer = indexerOnNetwork(host, player, 100_000);
            var slot = indexer.getInput();
            // Refused: no matter, blacklisted.
            for (ItemStack refused : List.of(new ItemStack(Items.STRUCTURE_VOID), new ItemStack(Items.BARRIER)))
                assertEquals(refused.getCount(), slot.insertItem(0, refused, false).getCount(), refused.toString());
            // One iron block enters (the slot holds one); each 200-tick cycle adds Replication's identification progress.
            assertEquals(1, slot.insertItem(0, new ItemStack(Items.IRON_BLOCK, 2), false).getCount());
            assertEquals("#minecraft:iron_block", indexer.getDiagnosticId());
            assertEquals("Metallic=9", indexer.getDiagnosticMatter());
            host.tick(200);
            assertEquals(0.1F, completion(host, player, new ItemStack(Items.IRON_BLOCK)), 1e-4);
            await(host, 2000, () -> slot.getStackInSlot(0).isEmpty());
            assertTrue(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.IRON_BLOCK)));
            // A second copy is already scanned and stays.
            slot.insertItem(0, new ItemStack(Items.IRON_BLOCK), false);
            host.tick(1);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_ALREADY_SCANNED, indexer.getScanStatus());
            slot.setStackInSlot(0, ItemStack.EMPTY);
            // A blueprint adds its progress in one cycle and is used up.
            assertTrue(slot.insertItem(0, blueprint(host, new ItemStack(Items.BUCKET), 0.5), false).isEmpty());
            await(host, 250, () -> slot.getStackInSlot(0).isEmpty());
            assertEquals(0.5F, completion(host, player, new ItemStack(Items.BUCKET)), 1e-4);
            // An import chip copies its patterns, one per cycle of 20 ticks, skipping what is complete or has no matter, then moves to the processed slots.
            ItemStack chip = new ItemStack(ReplicationRegistry.Items.MEMORY_CHIP.get());
            for (ItemStack pattern : List.of(new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.BUCKET), new ItemStack(Items.STRUCTURE_VOID), new ItemStack(Items.DIRT)))
                ReplicationRegistry.Items.MEMORY_CHIP.get().addPattern(host.level(), chip, pattern, 1F);
            assertTrue(slot.insertItem(0, chip, false).isEmpty());
            host.tick(25);
            assertTrue(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.BUCKET)));
            assertFalse(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.DIRT)));
            host.tick(20);
            assertTrue(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.DIRT)));
            assertTrue(slot.getStackInSlot(0).isEmpty());
            assertTrue(indexer.getItemHandler(null).getStackInSlot(9).is(ReplicationRegistry.Items.MEMORY_CHIP.get()), "chip in the first processed slot");
            // A full library (indexercap, at least 1024) refuses new patterns: another owner's library filled with 1024 named iron blocks.
            ServerPlayer other = host.addPlayer("Full16", 0);
            for (int i = 0; i < 1024; i++) {
                ItemStack named = new ItemStack(Items.IRON_BLOCK);
                named.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("n" + i));
                library(host, other).addPattern(host.registryAccess(), other.getUUID(), named, 1F);
            }
            indexer.setOwner(other.getUUID());
            slot.insertItem(0, new ItemStack(Items.BUCKET), false);
            host.tick(1);
            assertEquals(IdentificationIndexerBlockEntity.STATUS_LIBRARY_FULL, indexer.getScanStatus());
            assertEquals(1024, indexer.getLibraryUsed());
            slot.setStackInSlot(0, ItemStack.EMPTY);
            // The creative memory chip fills the owner's whole library (every item that may enter it), then moves out.
            indexer.setOwner(player.getUUID());
            assertTrue(slot.insertItem(0, new ItemStack(ReplicationRegistry.Items.CREATIVE_MEMORY_CHIP.get()), false).isEmpty());
            CommandJobsTest.await(host, () -> slot.getStackInSlot(0).isEmpty()); // the fill collects its candidates off-thread
            assertEquals(Set.of("minecraft:iron_block", "minecraft:bucket", "minecraft:dirt", "minecraft:water_bucket", "minecraft:ender_chest", "minecraft:amethyst_shard"),
                    Set.copyOf(library(host, player).completeItemIds(player.getUUID())));
            assertTrue(indexer.getItemHandler(null).getStackInSlot(10).is(ReplicationRegistry.Items.CREATIVE_MEMORY_CHIP.get()));
        } finally {
            host.stop();
        }
    }

    @Test
    void j17_inventoryScanPullsFromTheChestAboveByButtonAndRedstone() {
        Host host = boot("j17");
        try {
            ServerPlayer player = host.addPlayer("Alex17", 0);
            IdentificationIndexerBlockEntity indexer = indexerOnNetwork(host, player, 100_000);
            place(host, player, Blocks.CHEST, IDX.above());
            ChestBlockEntity chest = assertInstanceOf(ChestBlockEntity.class, host.level().getBlockEntity(IDX.above()));
            chest.setItem(0, new ItemStack(Items.STRUCTURE_VOID));
            chest.setItem(5, new ItemStack(Items.BUCKET, 2));
            chest.setItem(9, blueprint(host, new ItemStack(Items.IRON_BLOCK), 1.0));
            host.tick(1);
            // A right-click opens the indexer's screen (220 x 184, centred) drawn by its addons; its Scan Inv. button pulls qualifying items one by one.
            host.useBlock(player, ItemStack.EMPTY, IDX);
            BasicAddonScreen screen = assertInstanceOf(BasicAddonScreen.class, Minecraft.getInstance().screen);
            GuiGraphics graphics = new GuiGraphics(427, 240);
            screen.render(graphics, 0, 0, 0F);
            assertTrue(graphics.drawnText().contains("gui.repindex.inv_scan"), graphics.drawnText().toString());
            assertTrue(screen.mouseClicked(103 + IdentificationIndexerBlockEntity.INV_SCAN_X + 1, 28 + IdentificationIndexerBlockEntity.INV_SCAN_Y + 1, 0));
            assertTrue(indexer.isInvScanActive());
            assertEquals(1, chest.getItem(5).getCount());
            assertTrue(indexer.getInput().getStackInSlot(0).is(Items.BUCKET));
            await(host, 4000, () -> !indexer.isInvScanActive());
            assertTrue(indexer.isInvScanComplete());
            assertTrue(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.BUCKET)));
            assertTrue(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.IRON_BLOCK)));
            // The second bucket is already scanned and stays in the chest, as does the item without matter.
            assertEquals(1, chest.getItem(5).getCount());
            assertTrue(chest.getItem(0).is(Items.STRUCTURE_VOID));
            assertTrue(chest.getItem(9).isEmpty());
            // Redstone: a rising edge starts a scan, but not within 100 ticks of the last sweep.
            chest.setItem(1, new ItemStack(Items.DIRT));
            place(host, player, Blocks.REDSTONE_BLOCK, IDX.relative(Direction.EAST));
            assertFalse(indexer.isInvScanActive());
            host.level().setBlock(IDX.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            host.tick(100);
            place(host, player, Blocks.REDSTONE_BLOCK, IDX.relative(Direction.EAST));
            assertTrue(indexer.isInvScanActive());
            assertTrue(indexer.getInput().getStackInSlot(0).is(Items.DIRT));
            await(host, 2500, () -> !indexer.isInvScanActive());
            assertTrue(library(host, player).isComplete(player.getUUID(), new ItemStack(Items.DIRT)));
            // A full library pulls no new item: the sweep ends and the ender chest stays in the chest.
            for (int i = library(host, player).used(player.getUUID()); i < RepindexConfig.libraryCapacity(); i++) {
                ItemStack named = new ItemStack(Items.IRON_BLOCK);
                named.set(DataComponents.CUSTOM_NAME, Component.literal("n" + i));
                library(host, player).addPattern(host.registryAccess(), player.getUUID(), named, 1F);
            }
            chest.setItem(3, new ItemStack(Items.ENDER_CHEST));
            indexer.handleButtonMessage(IdentificationIndexerBlockEntity.BUTTON_INV_SCAN, player, new CompoundTag());
            host.tick(40);
            assertFalse(indexer.isInvScanActive());
            assertTrue(chest.getItem(3).is(Items.ENDER_CHEST));
            // Without power the button does nothing.
            network(host).getEnergyStorage().extractEnergy(Integer.MAX_VALUE, false);
            host.tick(20);
            chest.setItem(2, new ItemStack(Items.DIRT));
            indexer.handleButtonMessage(IdentificationIndexerBlockEntity.BUTTON_INV_SCAN, player, new CompoundTag());
            assertFalse(indexer.isInvScanActive());
            assertEquals(IdentificationIndexerBlockEntity.STATUS_NO_POWER, indexer.getScanStatus());
        } finally {
            host.stop();
        }
    }

    @Test
    void j18_libraryIsTheNetworksPatternListAndTheGuiAddonDrawsDiagnostics() {
        Host host = boot("j18");
        try {
            ServerPlayer viewer = host.addPlayer("Viewer18", 0), player = host.addPlayer("Alex18", 0); // the viewer plays on this JVM's client
            IdentificationIndexerBlockEntity indexer = indexerOnNetwork(host, player, 100_000);
            MatterNetwork network = network(host);
            // A chip storage on the same network holds a memory chip with a pattern.
            ChipStorageBlockEntity storage = (ChipStorageBlockEntity) host.level().getBlockEntity(BACK.relative(Direction.WEST));
            ItemStack chip = new ItemStack(ReplicationRegistry.Items.MEMORY_CHIP.get());
            ReplicationRegistry.Items.MEMORY_CHIP.get().addPattern(host.level(), chip, new ItemStack(Items.DIRT), 1F);
            assertTrue(storage.getChips().insertItem(0, chip, false).isEmpty());
            // Another player opens the terminal: it asks every pattern holder of the network for its patterns.
            ReplicationTerminalBlockEntity terminal = (ReplicationTerminalBlockEntity) host.level().getBlockEntity(BACK.relative(Direction.EAST));
            terminal.onActivated(viewer, InteractionHand.MAIN_HAND, Direction.UP, 0.5, 0.5, 0.5);
            String id = assertInstanceOf(ReplicationTerminalContainer.class, viewer.containerMenu).getNetwork();
            assertEquals(network.getId(), id);
            HashMap<Long, List<ItemStack>> listed = PatternSyncStoragePacket.CLIENT_PATTERN_STORAGE.get(id);
            assertTrue(listed.get(IDX.asLong()).isEmpty());
            assertTrue(listed.get(storage.getBlockPos().asLong()).get(0).is(Items.DIRT));
            // A complete scan publishes the library's new pattern to the network and its terminal viewer.
            indexer.getInput().insertItem(0, blueprint(host, new ItemStack(Items.BUCKET), 1.0), false);
            await(host, 250, () -> indexer.getInput().getStackInSlot(0).isEmpty());
            assertTrue(listed.get(IDX.asLong()).get(0).is(Items.BUCKET));
            assertTrue(Replication.NETWORK.sentTo(player).stream().anyMatch(m -> m instanceof PatternSyncStoragePacket p && p.position == IDX.asLong() && !p.patterns.patterns.isEmpty()), "owner synced");
            List<MatterPattern> patterns = indexer.getPatterns(host.level(), indexer);
            assertEquals(1, patterns.size());
            assertTrue(patterns.get(0).getStack().is(Items.BUCKET));
            // The client's copy of the indexer (loaded from the tile's update tag) creates the GUI addon that draws the diagnostics panel.
            indexer.getInput().insertItem(0, new ItemStack(Items.BUCKET), false);
            host.tick(1);
            ClientLevel client = new ClientLevel(Level.OVERWORLD, host.registryAccess());
            BlockState state = host.level().getBlockState(IDX);
            client.setBlock(IDX, state, Block.UPDATE_ALL);
            IdentificationIndexerBlockEntity copy = (IdentificationIndexerBlockEntity) client.getBlockEntity(IDX);
            copy.loadCustomOnly(indexer.getUpdateTag(host.registryAccess()), host.registryAccess());
            client.tickBlockEntities();
            List<IScreenAddon> addons = copy.getScreenAddons().stream().map(factory -> (IScreenAddon) factory.create()).toList();
            assertEquals(1, addons.stream().filter(IndexerScreenAddon.class::isInstance).count());
            GuiGraphics graphics = new GuiGraphics(427, 240);
            for (IScreenAddon addon : addons) addon.drawBackgroundLayer(graphics, null, copy.getAssetProvider(), 0, 0, 0, 0, 0F);
            // The panel's green top border and the Scan Inv. button's green top edge show.
            assertTrue(graphics.drawn().containsAll(List.of("fill 132 20 212 21", "fill 8 40 72 41")), graphics.drawn().toString());
            for (IScreenAddon addon : addons) addon.drawForegroundLayer(graphics, null, copy.getAssetProvider(), 0, 0, 0, 0, 0F);
            // Panel lines are cut at 152 font units (25 characters in the stand-in font), so the status key shows cut.
            assertEquals(List.of("gui.repindex.library_usage [1, 8192]", "item.minecraft.bucket", "#minecraft:bucket", "Metallic=27", "gui.repindex.already_scan",
                    "gui.repindex.processed_card", "gui.repindex.inv_scan"), graphics.drawnText());
            assertEquals(220, copy.getAssetProvider().getAsset(AssetTypes.BACKGROUND).getArea().width);
        } finally {
            host.stop();
        }
    }
}
