/*
 * Drives a container menu for a handheld remote bound to one indexer block by dimension and
 * position. It has three tabs: a terminal, a scan slot that feeds patterns into the owner's
 * library, and a nine-slot grinder that turns items into matter on the indexer's network. On the
 * server, each broadcastChanges runs serverTick, which reads the remote's energy, re-resolves the
 * indexer, and then advances the scan and grind counters kept in ten synced data slots. The client
 * only reads those slots through the getters, since indexer() is null there. Items left in the
 * scan and grind slots go back to the player when the menu closes.
 */
package velvelin.repindex.menu;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.network.MatterNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.RepindexConfig;
import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.item.RemoteDisintegrator;
import velvelin.repindex.item.RemoteIndexerEnergy;
import velvelin.repindex.item.RemoteIndexerItem;
import velvelin.repindex.library.PlayerPatternLibraryData;

public class RemoteIndexerMenu extends AbstractContainerMenu {
    /**
     * Tab ids. setTab maps anything outside 0..2 to TAB_TERMINAL, and the tab decides which menu
     * slots are active and where shift-clicks go.
     */
    public static final int TAB_TERMINAL = 0;
    public static final int TAB_INDEXER = 1;
    public static final int TAB_DISINTEGRATOR = 2;

    /**
     * Indices into the ten-value data block synced to the client. DATA_ENERGY is written on the
     * server, but energy() reads the remote stack instead.
     */
    public static final int DATA_NETWORK = 0;
    public static final int DATA_USED = 1;
    public static final int DATA_MAX = 2;
    public static final int DATA_PROGRESS = 3;
    public static final int DATA_PROGRESS_MAX = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_ENERGY = 6;
    public static final int DATA_GRIND = 7;
    public static final int DATA_GRIND_MAX = 8;
    public static final int DATA_GRIND_STATUS = 9;

    /**
     * Menu slot indices: 0 is the scan slot and 1 to 9 the grinder, with DISINT_END exclusive.
     * Player slots begin at 10, so the main inventory is 10 to 36 and the hotbar 37 to 45.
     */
    public static final int SCAN_SLOT = 0;
    public static final int DISINT_SLOTS = 9;
    public static final int DISINT_COLS = 3;
    public static final int DISINT_START = 1;
    public static final int DISINT_END = DISINT_START + DISINT_SLOTS;
    public static final int PLAYER_START = DISINT_END;

    public static final int PLAYER_INV_X = 8;
    public static final int PLAYER_INV_Y = 124;
    public static final int PLAYER_HOTBAR_Y = 182;

    private final Inventory inventory;
    private final InteractionHand hand;
    private final GlobalPos bind;
    /**
     * Menu-owned containers: their contents exist only while the menu is open and are handed back
     * in removed.
     */
    private final SimpleContainer scan = new SimpleContainer(1);
    private final SimpleContainer grind = new SimpleContainer(DISINT_SLOTS);
    private final ContainerData data = new SimpleContainerData(10);
    /**
     * Position in the current chip's pattern list. It only advances when an entry is imported or
     * skipped.
     */
    private int importIndex;
    /**
     * Stack last seen in the scan slot, compared by reference to notice when a different stack is
     * put in.
     */
    private ItemStack importChip = ItemStack.EMPTY;
    private int tab = TAB_TERMINAL;
    /**
     * Id of the indexer's attached network. It is filled from the buffer on the client and
     * overwritten from the indexer on the server when one resolves.
     */
    private String networkId = "";

    public static RemoteIndexerMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Fields are read in a fixed order: an optional hand, an optional bound position, then the
        // network id. Each optional field is preceded by a presence flag, so either may arrive as
        // null.
        var hand = buffer.readBoolean() ? buffer.readEnum(InteractionHand.class) : null;
        var bind = buffer.readBoolean() ? GlobalPos.STREAM_CODEC.decode(buffer) : null;
        var networkId = buffer.readUtf();
        return new RemoteIndexerMenu(id, inventory, hand, bind, networkId);
    }

    public RemoteIndexerMenu(int id, Inventory inventory, InteractionHand hand, GlobalPos bind) {
        this(id, inventory, hand, bind, "");
    }

    public RemoteIndexerMenu(int id, Inventory inventory, @Nullable InteractionHand hand, GlobalPos bind, String networkId) {
        super(RepindexRegistry.REMOTE_INDEXER_MENU.get(), id);
        this.inventory = inventory;
        this.hand = hand;
        this.bind = bind;
        this.networkId = networkId == null ? "" : networkId;
        // Slots must be added in this order because the index constants above and quickMoveStack
        // depend on it. An inactive slot is hidden on the other tabs.
        addSlot(new Slot(scan, SCAN_SLOT, SCAN_X, SCAN_Y) {
            public boolean mayPlace(ItemStack stack) {
                return canScan(stack);
            }

            public boolean isActive() {
                return tab == TAB_INDEXER;
            }
        });
        for (int i = 0; i < DISINT_SLOTS; i++) {
            int index = i;
            // Three columns of 18-pixel steps: index 4 gives col 1, row 1, so that slot sits at
            // (26, 54).
            int col = index % DISINT_COLS;
            int row = index / DISINT_COLS;
            addSlot(new Slot(grind, index, GRIND_X + col * 18, GRIND_Y + row * 18) {
                public boolean mayPlace(ItemStack stack) {
                    return RemoteDisintegrator.canGrind(stack);
                }

                public boolean isActive() {
                    return tab == TAB_DISINTEGRATOR;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main inventory rows, which follow the nine
                // hotbar indices.
                addSlot(new Slot(inventory, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            int hotbar = col;
            addSlot(new Slot(inventory, hotbar, PLAYER_INV_X + hotbar * 18, PLAYER_HOTBAR_Y) {
                public boolean mayPickup(Player player) {
                    // When the menu was opened from the main hand, the selected hotbar slot cannot
                    // be picked up, so the held stack stays where it is. Opened from the off hand
                    // or with no hand, every hotbar slot is free.
                    return hotbar != player.getInventory().selected || RemoteIndexerMenu.this.hand != InteractionHand.MAIN_HAND;
                }
            });
        }
        addDataSlots(data);
        // A scan cycle takes twice the chamber's configured progress in ticks, e.g. a configured
        // 100 gives 200.
        data.set(DATA_PROGRESS_MAX, ReplicationConfig.IdentificationChamber.MAX_PROGRESS * 2);
        data.set(DATA_GRIND_MAX, RemoteIndexerEnergy.DISINTEGRATE_TICKS);
        data.set(DATA_MAX, RepindexConfig.libraryCapacity());
        var indexer = indexer();
        // Only the server can resolve an indexer, so on the client this starts at 0 until the
        // synced value arrives.
        data.set(DATA_NETWORK, indexer == null ? 0 : 1);
        if (indexer != null && inventory.player instanceof ServerPlayer player) {
            indexer.syncRemoteViewer(player);
            if (indexer.getAttachedNetwork() != null) {
                this.networkId = indexer.getAttachedNetwork().getId();
            }
        }
    }

    public void setTab(int tab) {
        // Out-of-range values, e.g. 7 or -1, fall back to the terminal tab.
        this.tab = tab >= TAB_TERMINAL && tab <= TAB_DISINTEGRATOR ? tab : TAB_TERMINAL;
    }

    public int tab() {
        return tab;
    }

    public GlobalPos bind() {
        return bind;
    }

    public String networkId() {
        return networkId;
    }

    /**
     * Passes a matter change on to the indexer's viewers; the menu itself keeps no matter state.
     */
    public static void syncMatterToViewers(MatterNetwork network, IMatterType type) {
        IdentificationIndexerBlockEntity.relayMatterFromNetwork(network, type);
    }

    public boolean networkAvailable() {
        return data.get(DATA_NETWORK) == 1;
    }

    public int libraryUsed() {
        return data.get(DATA_USED);
    }

    public int libraryMax() {
        return data.get(DATA_MAX);
    }

    public int scanProgress() {
        return data.get(DATA_PROGRESS);
    }

    public int scanProgressMax() {
        // Never below 1, so a ratio against it stays defined before the synced maximum arrives.
        return Math.max(1, data.get(DATA_PROGRESS_MAX));
    }

    public int scanStatus() {
        return data.get(DATA_STATUS);
    }

    public int energy() {
        // Read from the synced remote: menu data reaches the client as shorts, too small for 500,000.
        return RemoteIndexerEnergy.get(remote());
    }

    public int grindProgress() {
        return data.get(DATA_GRIND);
    }

    public int grindProgressMax() {
        return Math.max(1, data.get(DATA_GRIND_MAX));
    }

    public int grindStatus() {
        return data.get(DATA_GRIND_STATUS);
    }

    public ItemStack remote() {
        // Prefers the stack in the opening hand if it still matches the bound position. Otherwise
        // it falls back to RemoteIndexerItem.find with the same position.
        if (hand != null) {
            var held = inventory.player.getItemInHand(hand);
            if (RemoteIndexerItem.matches(held, bind)) {
                return held;
            }
        }
        return RemoteIndexerItem.find(inventory.player, bind);
    }

    @Nullable
    public static ServerLevel levelOf(MinecraftServer server, GlobalPos bind) {
        // Returns null for a missing server or bind. The loop over all levels is a second lookup
        // by dimension key, used when getLevel finds nothing.
        if (server == null || bind == null) {
            return null;
        }
        var level = server.getLevel(bind.dimension());
        if (level != null) {
            return level;
        }
        for (var candidate : server.getAllLevels()) {
            if (candidate.dimension().equals(bind.dimension())) {
                return candidate;
            }
        }
        return null;
    }

    @Nullable
    public static IdentificationIndexerBlockEntity peek(MinecraftServer server, GlobalPos bind) {
        var level = levelOf(server, bind);
        // An unloaded position returns null without calling getBlockEntity, and a block entity of
        // another type also yields null.
        if (level == null || !level.isLoaded(bind.pos())) {
            return null;
        }
        return level.getBlockEntity(bind.pos()) instanceof IdentificationIndexerBlockEntity indexer ? indexer : null;
    }

    @Nullable
    public static IdentificationIndexerBlockEntity resolve(MinecraftServer server, GlobalPos bind) {
        return resolve(server, bind, (UUID) null);
    }

    @Nullable
    public static IdentificationIndexerBlockEntity resolve(MinecraftServer server, GlobalPos bind, @Nullable UUID user) {
        var indexer = peek(server, bind);
        // An indexer with no attached network counts as absent, as in every resolve overload.
        if (indexer == null || indexer.getAttachedNetwork() == null) {
            return null;
        }
        // A null user skips the owner check; otherwise only the exact owner UUID matches.
        if (user != null && !user.equals(indexer.getOwner())) {
            return null;
        }
        return indexer;
    }

    @Nullable
    public static IdentificationIndexerBlockEntity resolve(MinecraftServer server, GlobalPos bind, @Nullable Player player) {
        var indexer = peek(server, bind);
        if (indexer == null || indexer.getAttachedNetwork() == null) {
            return null;
        }
        // Unlike the UUID overload, a player for whom canBypassOwner holds passes without being
        // the owner.
        if (player != null && !RemoteIndexerItem.canBypassOwner(player) && !player.getUUID().equals(indexer.getOwner())) {
            return null;
        }
        return indexer;
    }

    @Nullable
    public IdentificationIndexerBlockEntity indexer() {
        // Only on the server. On the client the result is always null, which is why the client
        // relies on DATA_NETWORK.
        if (inventory.player.level() instanceof ServerLevel playerLevel) {
            return resolve(playerLevel.getServer(), bind, inventory.player);
        }
        return null;
    }

    @Override
    public void broadcastChanges() {
        // The server sends an open menu's changes every player tick: the tabs tick first.
        if (inventory.player instanceof ServerPlayer) serverTick();
        super.broadcastChanges();
    }

    public void serverTick() {
        // Energy and the grind maximum are refreshed on every tick, before the indexer is looked
        // up.
        var remote = remote();
        data.set(DATA_ENERGY, RemoteIndexerEnergy.get(remote));
        data.set(DATA_GRIND_MAX, RemoteIndexerEnergy.DISINTEGRATE_TICKS);
        var indexer = indexer();
        data.set(DATA_NETWORK, indexer == null ? 0 : 1);
        // Without a reachable indexer, the grinder counter resets and both tabs stop; scan
        // progress is left as it was.
        if (indexer == null) {
            data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_NO_NETWORK);
            data.set(DATA_GRIND, 0);
            data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_READY);
            return;
        }
        tickScan(indexer);
        tickGrind(indexer, remote);
    }

    private void tickScan(IdentificationIndexerBlockEntity indexer) {
        var owner = indexer.getOwner();
        // The library belongs to the indexer's owner, not to the player holding the remote. With
        // no owner, used shows 0 and scanning pauses.
        var library = owner == null ? null : PlayerPatternLibraryData.get(indexer.getLevel().getServer(), owner);
        data.set(DATA_USED, library == null || owner == null ? 0 : library.used(owner));
        data.set(DATA_MAX, RepindexConfig.libraryCapacity());
        var input = scan.getItem(SCAN_SLOT);
        // The import position resets when the slot is empty or holds another stack, as when one
        // chip is swapped for another in one click. A missing owner or library pauses an import
        // without losing its place.
        if (input != importChip) {
            importChip = input;
            importIndex = 0;
        }
        if (input.isEmpty() || owner == null || library == null) {
            if (input.isEmpty()) {
                importIndex = 0;
            }
            data.set(DATA_PROGRESS, 0);
            data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_READY);
            return;
        }
        // Creative memory chips are never imported, and their progress is left untouched.
        if (isCreativeMemoryChip(input)) {
            data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_READY);
            return;
        }
        var entries = importEntries(indexer.getLevel(), input);
        if (!entries.isEmpty()) {
            // Skips entries that the config bars from the library or that the owner already has
            // complete. With three entries where the first is complete, importIndex moves from 0
            // to 1 in the same tick.
            while (importIndex < entries.size()) {
                var entry = entries.get(importIndex).getStack();
                if (!RepindexConfig.canEnterLibrary(entry) || library.isComplete(owner, entry)) {
                    importIndex++;
                    continue;
                }
                break;
            }
            // Once every entry is handled, the chip goes back to the player or drops, and the slot
            // empties, so the next tick reads an empty slot.
            if (importIndex >= entries.size()) {
                giveBack(input.copy());
                scan.setItem(SCAN_SLOT, ItemStack.EMPTY);
                importIndex = 0;
                data.set(DATA_PROGRESS, 0);
                data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_IMPORT_DONE);
                return;
            }
            data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_READY);
            // Progress applies to the entry at importIndex, and advance moves importIndex on when
            // a cycle completes.
            advance(indexer, entries.get(importIndex).getStack(), true);
            return;
        }
        // Anything that is not a chip with patterns, including a pattern holder with an empty
        // list, is scanned as a single item identity.
        var identity = scanIdentity(input);
        if (library.isComplete(owner, identity)) {
            data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_ALREADY_SCANNED);
            return;
        }
        // Blueprints are rejected only by the block list, while plain items must pass
        // canEnterLibrary, matching the split in canScan.
        boolean blueprint = input.is(ReplicationRegistry.Items.MATTER_BLUEPRINT.get()) || input.has(ReplicationAttachments.BLUEPRINT);
        if (blueprint ? RepindexConfig.blockedFromLibrary(identity) : !RepindexConfig.canEnterLibrary(identity)) {
            data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_READY);
            return;
        }
        data.set(DATA_STATUS, IdentificationIndexerBlockEntity.STATUS_READY);
        advance(indexer, identity, false);
    }

    private void tickGrind(IdentificationIndexerBlockEntity indexer, ItemStack remote) {
        // Gates are checked in order: anything grindable, enough energy for one item, then room
        // for at least one slot's matter. Any failure resets the counter, so grinding starts over
        // once the gate opens again.
        var network = indexer.getAttachedNetwork();
        if (!hasGrindable()) {
            data.set(DATA_GRIND, 0);
            data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_READY);
            return;
        }
        if (!RemoteIndexerEnergy.hasCost(remote)) {
            data.set(DATA_GRIND, 0);
            data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_NO_POWER);
            return;
        }
        if (!anyCanInsert(network)) {
            data.set(DATA_GRIND, 0);
            data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_TANKS_FULL);
            return;
        }
        data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_READY);
        // The counter climbs to DATA_GRIND_MAX. With 20 ticks, values 1 to 19 are stored, and the
        // 20th tick resets it to 0 and grinds.
        int current = data.get(DATA_GRIND) + 1;
        int max = data.get(DATA_GRIND_MAX);
        if (current < max) {
            data.set(DATA_GRIND, current);
            return;
        }
        data.set(DATA_GRIND, 0);
        grindAll(network, remote);
        // Refreshes energy after spending, so the synced value matches the stack this tick.
        data.set(DATA_ENERGY, RemoteIndexerEnergy.get(remote));
    }

    /**
     * Grinds one item from each eligible slot per cycle. For each slot, the matter is first
     * offered with false, then energy is taken, then the matter is inserted with true. If that
     * last insert fails, the cost is returned via receive, so energy is kept only for matter that
     * entered the network.
     */
    private void grindAll(MatterNetwork network, ItemStack remote) {
        boolean changed = false;
        int lastFail = RemoteDisintegrator.STATUS_READY;
        // Collects each changed matter type once, in insertion order, so the network is told per
        // type after the loop rather than per item.
        Set<IMatterType> dumped = new LinkedHashSet<>();
        for (int slot = 0; slot < DISINT_SLOTS; slot++) {
            var input = grind.getItem(slot);
            if (!RemoteDisintegrator.canGrind(input)) {
                continue;
            }
            var produced = RemoteDisintegrator.matterOf(input);
            if (produced.isEmpty()) {
                // lastFail keeps only the most recent failure reason, and it is shown only when no
                // slot ground at all.
                lastFail = RemoteDisintegrator.STATUS_NO_MATTER;
                continue;
            }
            // Running out of energy stops the whole pass, and its status is set directly rather
            // than through lastFail.
            if (!RemoteIndexerEnergy.hasCost(remote)) {
                data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_NO_POWER);
                break;
            }
            if (!RemoteDisintegrator.insertAll(network, produced, false)) {
                lastFail = RemoteDisintegrator.STATUS_TANKS_FULL;
                continue;
            }
            int taken = RemoteIndexerEnergy.extract(remote, RemoteIndexerEnergy.DISINTEGRATE_COST, false);
            if (taken < RemoteIndexerEnergy.DISINTEGRATE_COST) {
                data.set(DATA_GRIND_STATUS, RemoteDisintegrator.STATUS_NO_POWER);
                break;
            }
            if (!RemoteDisintegrator.insertAll(network, produced, true)) {
                RemoteIndexerEnergy.receive(remote, RemoteIndexerEnergy.DISINTEGRATE_COST, false);
                lastFail = RemoteDisintegrator.STATUS_TANKS_FULL;
                continue;
            }
            for (var stack : produced) {
                dumped.add(stack.getMatterType());
            }
            // Only one item of the stack is consumed per cycle, e.g. a stack of 5 needs five
            // cycles.
            input.shrink(1);
            changed = true;
        }
        if (changed) {
            grind.setChanged();
            for (var type : dumped) {
                network.onTankValueChanged(type);
            }
        } else if (lastFail != RemoteDisintegrator.STATUS_READY) {
            data.set(DATA_GRIND_STATUS, lastFail);
        }
    }

    private boolean hasGrindable() {
        for (int slot = 0; slot < DISINT_SLOTS; slot++) {
            if (RemoteDisintegrator.canGrind(grind.getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one grindable slot's matter would fit; this serves as the space gate
     * before the counter advances.
     */
    private boolean anyCanInsert(MatterNetwork network) {
        for (int slot = 0; slot < DISINT_SLOTS; slot++) {
            var input = grind.getItem(slot);
            if (!RemoteDisintegrator.canGrind(input)) {
                continue;
            }
            if (RemoteDisintegrator.insertAll(network, RemoteDisintegrator.matterOf(input), false)) {
                return true;
            }
        }
        return false;
    }

    private void advance(IdentificationIndexerBlockEntity indexer, ItemStack identity, boolean importChip) {
        // Chips advance by IMPORT_PROGRESS_INCREASE per tick and plain scans by 1. With an
        // increase of 4 and a maximum of 20, a chip entry takes 5 ticks while a scan takes 20.
        int increase = importChip ? IdentificationIndexerBlockEntity.IMPORT_PROGRESS_INCREASE : 1;
        int next = data.get(DATA_PROGRESS) + increase;
        int max = data.get(DATA_PROGRESS_MAX);
        if (next < max) {
            data.set(DATA_PROGRESS, next);
            return;
        }
        data.set(DATA_PROGRESS, 0);
        // A chip entry is added at full progress, a scan at the chamber's per-cycle amount.
        float progress = importChip ? 1.0F : (float) ReplicationConfig.IdentificationChamber.IDENTIFICATION_PROGRESS;
        var result = indexer.addPattern(indexer.getLevel(), indexer, identity, progress);
        if (importChip) {
            importIndex++;
            return;
        }
        // The scanned item is consumed only when the returned pattern reports completion of at
        // least 1.0, so a scan can span several cycles before one item is used.
        if (result.getPattern() != null && result.getPattern().getCompletion() >= 1.0F) {
            scan.getItem(SCAN_SLOT).shrink(1);
            scan.setChanged();
        }
    }

    private void giveBack(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // If the inventory cannot take the stack, it is dropped at the player.
        if (!inventory.add(stack)) {
            inventory.player.drop(stack, false);
        }
    }

    private boolean canScan(ItemStack stack) {
        // Creative chips are refused here, and any other pattern holder is accepted without
        // checking its contents.
        if (stack.isEmpty() || isCreativeMemoryChip(stack)) {
            return false;
        }
        if (stack.getItem() instanceof IMatterPatternHolder) {
            return true;
        }
        var identity = scanIdentity(stack);
        boolean blueprint = stack.is(ReplicationRegistry.Items.MATTER_BLUEPRINT.get()) || stack.has(ReplicationAttachments.BLUEPRINT);
        return blueprint ? !RepindexConfig.blockedFromLibrary(identity) : RepindexConfig.canEnterLibrary(stack);
    }

    private ItemStack scanIdentity(ItemStack input) {
        if (input.has(ReplicationAttachments.BLUEPRINT)) {
            var level = inventory.player.level();
            if (level != null) {
                // A blueprint is scanned as the item stored under its Item compound, read with the
                // level's registry access.
                return ItemStack.parseOptional(level.registryAccess(),
                        input.get(ReplicationAttachments.BLUEPRINT).getCompound("Item"));
            }
        }
        // Other items are reduced to their item's default instance, so count and components do not
        // affect the identity.
        return input.getItem().getDefaultInstance();
    }

    private static boolean isCreativeMemoryChip(ItemStack stack) {
        return stack.is(ReplicationRegistry.Items.CREATIVE_MEMORY_CHIP.get());
    }

    @SuppressWarnings("unchecked")
    private static List<MatterPattern> importEntries(Level level, ItemStack stack) {
        List<MatterPattern> entries = new ArrayList<>();
        // Returns an empty list unless the level is present, the stack carries chip patterns and
        // its item is a pattern holder. Empty pattern stacks are left out of the list.
        if (level == null || !stack.has(ReplicationAttachments.CHIP_PATTERNS) || !(stack.getItem() instanceof IMatterPatternHolder)) {
            return entries;
        }
        IMatterPatternHolder<ItemStack> holder = (IMatterPatternHolder<ItemStack>) stack.getItem();
        for (MatterPattern pattern : holder.getPatterns(level, stack)) {
            if (!pattern.getStack().isEmpty()) {
                entries.add(pattern);
            }
        }
        return entries;
    }

    public void removed(Player player) {
        super.removed(player);
        // Only the server returns contents. Each slot is copied to the player and then cleared, so
        // an import's place is not kept across closing.
        if (!player.level().isClientSide) {
            giveBack(scan.getItem(SCAN_SLOT).copy());
            scan.setItem(SCAN_SLOT, ItemStack.EMPTY);
            for (int slot = 0; slot < DISINT_SLOTS; slot++) {
                giveBack(grind.getItem(slot).copy());
                grind.setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    public boolean stillValid(Player player) {
        // The menu stays open while the bound remote is in the opening hand or can be found on the
        // player; it does not check the indexer.
        return RemoteIndexerItem.isRemote(hand != null && RemoteIndexerItem.matches(player.getItemInHand(hand), bind)
                ? player.getItemInHand(hand)
                : RemoteIndexerItem.find(player, bind));
    }

    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return copy;
        }
        var stack = slot.getItem();
        copy = stack.copy();
        // Menu slots 0 to 9 move to the player slots, filling from the end. Player slots move only
        // into the active tab's slots, and nothing moves on the terminal tab.
        if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            if (tab == TAB_INDEXER) {
                if (!moveItemStackTo(stack, SCAN_SLOT, SCAN_SLOT + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (tab == TAB_DISINTEGRATOR) {
                if (!moveItemStackTo(stack, DISINT_START, DISINT_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // Returning EMPTY ends the shift-click without a move.
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    public Container scanContainer() {
        return scan;
    }

    /**
     * Pixel layout values. Within this class, only SCAN_X/Y and GRIND_X/Y, together with the
     * PLAYER_* values above, position slots.
     */
    public static final int GUI_WIDTH = 220;
    public static final int ENERGY_Y = 108;
    public static final int PANEL_HEIGHT = 122;
    public static final int GUI_HEIGHT = 206;

    public static final int SCAN_X = 80;
    public static final int SCAN_Y = 40;
    public static final int GRIND_X = 8;
    public static final int GRIND_Y = 36;

    public static final int PATTERN_X = 8;
    public static final int PATTERN_Y = 32;
    /**
     * A 9 by 4 grid gives 36 pattern cells starting at PATTERN_X, PATTERN_Y.
     */
    public static final int PATTERN_COLS = 9;
    public static final int PATTERN_ROWS = 4;
    public static final int SCROLL_X = 172;
    public static final int SCROLL_Y = 32;
    public static final int SCROLL_W = 11;
    public static final int SCROLL_H = 72;
}
