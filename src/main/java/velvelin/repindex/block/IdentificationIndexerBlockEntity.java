/*
 * Records the patterns of items, blueprints and pattern-holding chips placed in one scan slot into
 * a per-owner pattern library kept in server saved data, so that library, not inserted chips, is
 * what the attached matter network sees. A progress bar drives each scan: canIncrease lets it run
 * only while refreshScanStatus has chosen STATUS_READY, and onFinish adds one pattern, or one
 * import entry per cycle, through addPattern. refreshScanStatus recomputes status, library usage
 * and diagnostic text, and runs after changes to the slot, owner, network or library. An inventory
 * scan, started by the GUI button or a rising redstone edge, pulls candidates one at a time from
 * the inventory above. Finished chips move to three output slots, and newly completed patterns are
 * pushed to the network and to remote viewers.
 */
package velvelin.repindex.block;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.IMatterPatternModifier;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.block.MatterPipeBlock;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.util.InvUtil;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;
import com.hrznstudio.titanium.component.button.ButtonComponent;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velvelin.repindex.Repindex;
import velvelin.repindex.RepindexConfig;
import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.client.IndexerAssetProvider;
import velvelin.repindex.client.IndexerScreenAddon;
import velvelin.repindex.command.MaxDatabaseJob;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.menu.RemoteIndexerMenu;
import velvelin.repindex.network.RepindexNetwork;

/**
 * Builds on the chip storage base so the matter network treats this block as a pattern holder;
 * getPatterns, getPatternSlots, addPattern and removePattern are overridden to work on the owner's
 * library instead of chip items.
 */
public class IdentificationIndexerBlockEntity extends ChipStorageBlockEntity {
    /**
     * Codes held in scanStatus; refreshScanStatus chooses exactly one per pass, and canIncrease
     * lets the bar advance only under STATUS_READY.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_ALREADY_SCANNED = 1;
    public static final int STATUS_LIBRARY_FULL = 2;
    /**
     * Server-side instances, added in onLoad and removed in setRemoved, which the static relays
     * walk; as a concurrent key set its iteration does not throw if an indexer is added or removed
     * meanwhile.
     */
    private static final Set<IdentificationIndexerBlockEntity> LOADED_SERVER = ConcurrentHashMap.newKeySet();
    public static final int STATUS_NO_OWNER = 3;
    public static final int STATUS_IMPORT_DONE = 4;

    public static final int STATUS_NO_NETWORK = 5;
    public static final int STATUS_NO_POWER = 6;
    public static final int STATUS_FILLING = 7;
    public static final int STATUS_BUSY = 8;
    /**
     * Button id matched in handleButtonMessage to start an inventory scan.
     */
    public static final int BUTTON_INV_SCAN = 7101;

    /**
     * Screen coordinates and sizes passed to the inventory-scan button, the scan slot, the
     * progress bar and the processed row in the constructor.
     */
    public static final int INV_SCAN_X = 8;
    public static final int INV_SCAN_Y = 40;
    public static final int INV_SCAN_W = 64;
    public static final int INV_SCAN_H = 18;
    public static final int SCAN_SLOT_X = 78;
    public static final int SCAN_SLOT_Y = 40;
    public static final int PROGRESS_X = 100;
    public static final int PROGRESS_Y = 40;
    public static final int PROCESSED_X = 78;
    public static final int PROCESSED_Y = 80;
    public static final int DIAG_X = 132;
    public static final int DIAG_Y = 20;
    public static final int DIAG_W = 80;
    public static final int DIAG_H = 72;
    /**
     * Progress step per bar tick while an import chip sits in the slot, against a step of 1 for
     * anything else; with a bar maximum of 200, a single item needs 200 ticks and each import
     * entry 20.
     */
    public static final int IMPORT_PROGRESS_INCREASE = 10;
    /**
     * Ticks set by finishInvScan; serverTick lowers it by one per tick and checkRedstonePulse
     * ignores rising edges until it reaches zero.
     */
    public static final int REDSTONE_SCAN_COOLDOWN = 100;

    /**
     * Order formatMatter lists known matter names in; any other names follow alphabetically.
     */
    private static final String[] MATTER_ORDER = {"earth", "nether", "organic", "ender", "metallic", "precious", "living", "quantum"};

    @Save
    private SidedInventoryComponent<ChipStorageBlockEntity> input;
    /**
     * Three one-item output slots that finished import chips and creative memory chips are moved
     * into.
     */
    @Save
    private SidedInventoryComponent<ChipStorageBlockEntity> processed;
    @Save
    private ProgressBarComponent<ChipStorageBlockEntity> progressBarComponent;
    /**
     * Owner as a UUID string, empty meaning no owner; getOwner parses it on demand.
     */
    @Save
    private String ownerUuid = "";
    /**
     * Last library usage and capacity computed by refreshScanStatus, kept so the client can show
     * them.
     */
    @Save
    private int libraryUsed;
    @Save
    private int libraryMax;
    @Save
    private int scanStatus;
    /**
     * Position in the current import chip's pattern list of the next entry to import; reset to 0
     * whenever importFingerprint changes.
     */
    @Save
    private int importIndex;
    /**
     * Value of fingerprint for the stack last seen in the slot, compared by refreshScanStatus to
     * detect a different input.
     */
    @Save
    private String importFingerprint = "";
    /**
     * Text shown for the current item: hover name, "#" plus registry id, formatted matter lines,
     * and a note key such as gui.repindex.no_matter.
     */
    @Save
    private String diagnosticName = "";
    @Save
    private String diagnosticId = "";
    @Save
    private String diagnosticMatter = "";
    @Save
    private String diagnosticNote = "";
    /**
     * True while the inventory-above scan runs; invScanComplete is set once a scan ends and
     * cleared when a new one starts.
     */
    @Save
    private boolean invScanActive;
    @Save
    private boolean invScanComplete;
    /**
     * Redstone state seen on the previous check, used to detect rising edges.
     */
    @Save
    private boolean redstonePowered;
    @Save
    private int redstoneScanCooldown;
    /**
     * Set once a max-database job has been started or seen running for the owner with a creative
     * memory chip in the slot; the first tick after the job stops, the chip is moved out and this
     * is cleared.
     */
    @Save
    private boolean creativeFillArmed;

    private ButtonComponent invScanButton;
    /**
     * Memo of the last parse of ownerUuid: the key lets getOwner skip reparsing while the string
     * is unchanged, and a malformed string is cached as null.
     */
    private UUID cachedOwner;
    private String cachedOwnerKey = "";
    /**
     * Copy of the stack last read by importEntries and the non-empty patterns found on it; cleared
     * on every slot change.
     */
    private ItemStack importCacheSource = ItemStack.EMPTY;
    private List<MatterPattern> importCache = List.of();
    /**
     * Item capability of the block above, seen from its bottom face; created in onLoad on the
     * server only.
     */
    private BlockCapabilityCache<IItemHandler, Direction> aboveItems;
    /**
     * Next slot of the inventory above to examine, and the number of slots examined since the last
     * successful pull; both are reset by startInvScan.
     */
    private int pullCursor;
    private int pullVisited;
    /**
     * Whether notifyChipNetwork has run for the current attachment; cleared when no network is
     * found, so reattaching pushes the library again.
     */
    private boolean libraryPushedToCable;

    public IdentificationIndexerBlockEntity(BlockPos pos, BlockState state) {
        // Requires the block of the given state to be a BasicTileBlock, since it is cast before
        // the full constructor runs.
        this((BasicTileBlock<ChipStorageBlockEntity>) state.getBlock(), RepindexRegistry.IDENTIFICATION_INDEXER_BE.get(), pos, state);
    }

    public IdentificationIndexerBlockEntity(BasicTileBlock<ChipStorageBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        // Locks the inherited chip inventory before this block's own inventories are added.
        hideInheritedChipSlots();

        this.input = new SidedInventoryComponent<>("scan", SCAN_SLOT_X, SCAN_SLOT_Y, 1, 0);
        this.input.disableFacingAddon();
        // Accepts pattern holders, matter blueprints, items carrying a blueprint attachment, and
        // anything the config lets into the library.
        this.input.setInputFilter((stack, slot) -> stack.getItem() instanceof IMatterPatternHolder
                || stack.is(ReplicationRegistry.Items.MATTER_BLUEPRINT.get())
                || stack.has(ReplicationAttachments.BLUEPRINT)
                || RepindexConfig.canEnterLibrary(stack));
        // Nothing can be extracted from the scan slot; an item leaves it only by being consumed in
        // onFinish or moved to processed.
        this.input.setOutputFilter((stack, slot) -> false);
        this.input.setSlotLimit(1);
        // The cached import list is dropped before refreshScanStatus recomputes fingerprint and
        // status from the new stack.
        this.input.setOnSlotChanged((stack, slot) -> {
            clearImportCache();
            syncObject(this.input);
            refreshScanStatus();
        });
        this.input.setColorGuiEnabled(false);
        // Every side is set to NONE, so no face exposes the scan slot to automation.
        for (FacingUtil.Sideness side : FacingUtil.Sideness.values()) {
            this.input.getFacingModes().put(side, IFacingComponent.FaceMode.NONE);
        }
        addInventory(this.input);

        // Insertion is refused and extraction allowed; slots sit 18 pixels apart, so slot 2 is
        // drawn at x offset 36.
        this.processed = new SidedInventoryComponent<>("processed", PROCESSED_X, PROCESSED_Y, 3, 0);
        this.processed.disableFacingAddon();
        this.processed.setInputFilter((stack, slot) -> false);
        this.processed.setOutputFilter((stack, slot) -> true);
        this.processed.setSlotLimit(1);
        this.processed.setSlotPosition(slot -> Pair.of(18 * slot, 0));
        this.processed.setOnSlotChanged((stack, slot) -> syncObject(this.processed));
        this.processed.setColorGuiEnabled(false);
        // Opens the processed slots only on the bottom and back faces, worked out from the
        // horizontal facing the block has when this entity is built.
        InvUtil.disableAllSidesAndEnable(this.processed, state.getValue(RotatableBlock.FACING_HORIZONTAL),
                IFacingComponent.FaceMode.ENABLED,
                FacingUtil.Sideness.BOTTOM,
                FacingUtil.Sideness.BACK);
        addInventory(this.processed);

        // The bar runs to twice the identification chamber's configured maximum.
        this.progressBarComponent = new ProgressBarComponent<>(PROGRESS_X, PROGRESS_Y, ReplicationConfig.IdentificationChamber.MAX_PROGRESS * 2);
        // Each check also sets the step size: IMPORT_PROGRESS_INCREASE when work may proceed on an
        // import chip, otherwise 1.
        this.progressBarComponent.setCanIncrease(harness -> {
            boolean can = this.canIncrease();
            this.progressBarComponent.setProgressIncrease(can && isImportChip(this.input.getStackInSlot(0)) ? IMPORT_PROGRESS_INCREASE : 1);
            return can;
        });
        this.progressBarComponent.setOnTickWork(() -> {
            // Syncs the bar only when game time is a multiple of 4, for example at ticks 100 and
            // 104 but not 101.
            if (this.level != null && (this.level.getGameTime() & 3L) == 0) {
                syncObject(this.progressBarComponent);
            }
        });
        // onFinish runs before the bar is synced, so the client sees the state left by that step.
        this.progressBarComponent.setOnFinishWork(() -> {
            this.onFinish();
            syncObject(this.progressBarComponent);
        });
        this.progressBarComponent.setBarDirection(ProgressBarComponent.BarDirection.ARROW_RIGHT);
        addProgressBar(this.progressBarComponent);

        this.invScanButton = new ButtonComponent(INV_SCAN_X, INV_SCAN_Y, INV_SCAN_W, INV_SCAN_H).setId(BUTTON_INV_SCAN);
        addButton(this.invScanButton);
    }

    // The inherited chip inventory is unused: move its slots off-screen and lock it on every side.
    private void hideInheritedChipSlots() {
        SidedInventoryComponent<ChipStorageBlockEntity> chips = getChips();
        chips.setSlotPosition(slot -> Pair.of(-2000, -2000));
        chips.setInputFilter((stack, slot) -> false);
        chips.setOutputFilter((stack, slot) -> false);
        chips.disableFacingAddon();
        chips.setColorGuiEnabled(false);
        for (FacingUtil.Sideness side : FacingUtil.Sideness.values()) {
            chips.getFacingModes().put(side, IFacingComponent.FaceMode.NONE);
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void initClient() {
        super.initClient();
        addGuiAddonFactory(() -> new IndexerScreenAddon(0, 0, this));
    }

    /**
     * The uuid must not be null; after storing it, status is recomputed and the library is pushed
     * to any attached network.
     */
    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid.toString();
        syncObject(this.ownerUuid);
        refreshScanStatus();
        tryPushLibraryToNetwork();
    }

    /**
     * Returns null for an empty or unparsable owner string; otherwise returns the cached UUID
     * whenever the string matches the last one parsed.
     */
    @Nullable
    public UUID getOwner() {
        if (this.ownerUuid == null || this.ownerUuid.isEmpty()) {
            cachedOwner = null;
            cachedOwnerKey = "";
            return null;
        }
        if (this.ownerUuid.equals(cachedOwnerKey)) return cachedOwner;
        try {
            cachedOwner = UUID.fromString(this.ownerUuid);
        } catch (IllegalArgumentException exception) {
            cachedOwner = null;
        }
        cachedOwnerKey = this.ownerUuid;
        return cachedOwner;
    }

    public int getLibraryUsed() {
        return libraryUsed;
    }

    public int getLibraryMax() {
        return libraryMax;
    }

    public int getScanStatus() {
        return scanStatus;
    }

    public SidedInventoryComponent<ChipStorageBlockEntity> getInput() {
        return input;
    }

    public String getDiagnosticName() {
        return diagnosticName;
    }

    public String getDiagnosticId() {
        return diagnosticId;
    }

    public String getDiagnosticMatter() {
        return diagnosticMatter;
    }

    public String getDiagnosticNote() {
        return diagnosticNote;
    }

    public boolean isInvScanActive() {
        return invScanActive;
    }

    public boolean isInvScanComplete() {
        return invScanComplete;
    }

    public boolean isOnMatterNetwork() {
        return isNetworkReady();
    }

    /**
     * On the client there is no network lookup, so readiness is inferred from the synced status:
     * anything but STATUS_NO_NETWORK or STATUS_NO_POWER counts. On the server it needs an attached
     * network with stored energy.
     */
    public boolean isNetworkReady() {
        if (this.level == null || this.level.isClientSide) {
            return scanStatus != STATUS_NO_NETWORK && scanStatus != STATUS_NO_POWER;
        }
        return networkHasPower(findAttachedNetwork());
    }

    @Nullable
    public MatterNetwork getAttachedNetwork() {
        return findAttachedNetwork();
    }

    /**
     * Sends one player the attached network's full state: patterns of each chip supplier that is a
     * pattern holder, the amount of every registered matter type, and pending tasks, the last
     * scheduled through the server's submitAsync.
     */
    public void syncRemoteViewer(ServerPlayer player) {
        MatterNetwork network = findAttachedNetwork();
        if (network == null || this.level == null || this.level.getServer() == null) return;
        for (NetworkElement chipSupplier : network.getChipSuppliers()) {
            BlockEntity tile = chipSupplier.getLevel().getBlockEntity(chipSupplier.getPos());
            if (tile instanceof IMatterPatternHolder<?> holder) {
                network.sendPatternSyncPacket(player, holder, tile.getBlockPos());
            }
        }
        ReplicationRegistry.MATTER_TYPES_REGISTRY.forEach(type -> network.sendMatterSyncPacket(player, network.calculateMatterAmount(type), type));
        this.level.getServer().submitAsync(() -> network.getTaskManager().getPendingTasks().values().forEach(task -> network.sendTaskSyncPacket(player, task)));
    }

    /**
     * Finds loaded indexers whose attached network has the same id as the given network and relays
     * the new matter amount through each; a null or empty id relays nothing.
     */
    public static void relayMatterFromNetwork(MatterNetwork network, IMatterType type) {
        if (network == null || type == null) return;
        String id = network.getId();
        if (id == null || id.isEmpty()) return;
        for (IdentificationIndexerBlockEntity indexer : LOADED_SERVER) {
            MatterNetwork attached = indexer.getAttachedNetwork();
            if (attached != null && id.equals(attached.getId())) {
                indexer.relayMatterToRemotes(type, network);
            }
        }
    }

    /**
     * Computes the amount once, then sends it to each player whose open menu is a
     * RemoteIndexerMenu bound to this block, or a terminal container opened on a
     * RemoteTerminalBlockEntity bound here; GlobalPos comparison includes the dimension.
     */
    private void relayMatterToRemotes(IMatterType type, MatterNetwork network) {
        if (this.level == null || this.level.getServer() == null) return;
        GlobalPos self = GlobalPos.of(this.level.dimension(), this.worldPosition);
        long amount = network.calculateMatterAmount(type);
        for (ServerPlayer player : this.level.getServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof RemoteIndexerMenu menu && self.equals(menu.bind())) {
                network.sendMatterSyncPacket(player, amount, type);
            } else if (player.containerMenu instanceof ReplicationTerminalContainer container) {
                BlockEntity opened = player.level().getBlockEntity(container.getPosition());
                if (opened instanceof RemoteTerminalBlockEntity remote && self.equals(remote.bind())) {
                    network.sendMatterSyncPacket(player, amount, type);
                }
            }
        }
    }

    /**
     * Server only. Looks at faces IdentificationIndexerBlock.isBackOrBottom accepts and whose
     * neighbour is a matter pipe; the first in Direction.values() order (down, up, north, south,
     * west, east) with a matter network wins.
     */
    @Nullable
    private MatterNetwork findAttachedNetwork() {
        if (this.level == null || this.level.isClientSide) return null;
        BlockState state = this.getBlockState();
        NetworkManager manager = NetworkManager.get(this.level);
        if (manager == null) return null;
        for (Direction direction : Direction.values()) {
            if (!IdentificationIndexerBlock.isBackOrBottom(state, direction)) continue;
            BlockPos neighbor = this.worldPosition.relative(direction);
            if (!(this.level.getBlockState(neighbor).getBlock() instanceof MatterPipeBlock)) continue;
            NetworkElement pipe = manager.getElement(neighbor);
            if (pipe != null && pipe.getNetwork() instanceof MatterNetwork network) {
                return network;
            }
        }
        return null;
    }

    /**
     * Power means the network has an energy storage holding at least one unit.
     */
    private boolean networkHasPower(@Nullable MatterNetwork network) {
        return network != null && network.getEnergyStorage() != null && network.getEnergyStorage().getEnergyStored() > 0;
    }

    /**
     * An active scan stops if the network is lost, then status, library push and redstone edge are
     * all rechecked.
     */
    public void onCableChanged() {
        if (invScanActive && !isNetworkReady()) finishInvScan();
        refreshScanStatus();
        tryPushLibraryToNetwork();
        checkRedstonePulse();
    }

    /**
     * Starts a scan only on a transition from unpowered to powered. redstonePowered is updated
     * even when the start is refused, so a signal that rose during a scan or the cooldown must
     * fall and rise again before it counts.
     */
    private void checkRedstonePulse() {
        if (this.level == null || this.level.isClientSide) return;
        boolean powered = this.level.getBestNeighborSignal(this.worldPosition) > 0;
        boolean rising = powered && !redstonePowered;
        redstonePowered = powered;
        if (!rising || invScanActive || redstoneScanCooldown > 0) return;
        startInvScan();
    }

    /**
     * Pushes at most once per attachment; without an owner nothing changes, and losing the network
     * clears the flag.
     */
    private void tryPushLibraryToNetwork() {
        if (this.level == null || this.level.isClientSide || getOwner() == null) return;
        MatterNetwork network = findAttachedNetwork();
        if (network == null) {
            libraryPushedToCable = false;
            return;
        }
        if (libraryPushedToCable) return;
        notifyChipNetwork();
        libraryPushedToCable = true;
    }

    /**
     * Null on the client, without a server, or without an owner; callers check for it.
     */
    private PlayerPatternLibraryData library() {
        UUID owner = getOwner();
        if (this.level == null || this.level.isClientSide || this.level.getServer() == null || owner == null) return null;
        return PlayerPatternLibraryData.get(this.level.getServer(), owner);
    }

    private void clearImportCache() {
        this.importCacheSource = ItemStack.EMPTY;
        this.importCache = List.of();
    }

    private static boolean isCreativeMemoryChip(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ReplicationRegistry.Items.CREATIVE_MEMORY_CHIP.get());
    }

    private boolean isImportChip(ItemStack stack) {
        return !importEntries(stack).isEmpty();
    }

    /**
     * Two stacks of the same item with the same components share one cached result. Patterns are
     * read only from items that are pattern holders carrying chip patterns, and empty patterns are
     * dropped; a plain item yields an empty list, which is cached too.
     */
    private List<MatterPattern> importEntries(ItemStack stack) {
        if (stack.isEmpty()) return List.of();
        if (!this.importCacheSource.isEmpty() && ItemStack.isSameItemSameComponents(stack, this.importCacheSource)) {
            return this.importCache;
        }
        List<MatterPattern> entries = new ArrayList<>();
        if (this.level != null && stack.has(ReplicationAttachments.CHIP_PATTERNS) && stack.getItem() instanceof IMatterPatternHolder) {
            @SuppressWarnings("unchecked")
            IMatterPatternHolder<ItemStack> holder = (IMatterPatternHolder<ItemStack>) stack.getItem();
            for (MatterPattern pattern : holder.getPatterns(this.level, stack)) {
                if (!pattern.getStack().isEmpty()) entries.add(pattern);
            }
        }
        this.importCacheSource = stack.copy();
        this.importCache = entries;
        return entries;
    }

    /**
     * A chip with 5 importable patterns gives "import:5:" plus its item id; anything else gives
     * "item:" plus its item id, and an empty slot gives "".
     */
    private String fingerprint(ItemStack stack) {
        if (stack.isEmpty()) return "";
        List<MatterPattern> entries = importEntries(stack);
        if (!entries.isEmpty()) return "import:" + entries.size() + ":" + BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "item:" + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * Blueprints stand for the item stored under their "Item" compound; other stacks stand for
     * their item's default instance, dropping their components.
     */
    private ItemStack identityFor(ItemStack input) {
        if (this.level != null && input.has(ReplicationAttachments.BLUEPRINT)) {
            return ItemStack.parseOptional(this.level.registryAccess(), input.get(ReplicationAttachments.BLUEPRINT).getCompound("Item"));
        }
        return input.getItem().getDefaultInstance();
    }

    /**
     * Empty or null stacks clear name, id and matter; a null note becomes "". Each field is synced
     * only when its value changes.
     */
    private void setDiagnostic(ItemStack stack, String note) {
        String nextName = "";
        String nextId = "";
        String nextMatter = "";
        if (stack != null && !stack.isEmpty()) {
            nextName = stack.getHoverName().getString();
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            nextId = "#" + id;
            nextMatter = formatMatter(stack);
        }
        String nextNote = note == null ? "" : note;
        if (!Objects.equals(this.diagnosticName, nextName)) {
            this.diagnosticName = nextName;
            syncObject(this.diagnosticName);
        }
        if (!Objects.equals(this.diagnosticId, nextId)) {
            this.diagnosticId = nextId;
            syncObject(this.diagnosticId);
        }
        if (!Objects.equals(this.diagnosticMatter, nextMatter)) {
            this.diagnosticMatter = nextMatter;
            syncObject(this.diagnosticMatter);
        }
        if (!Objects.equals(this.diagnosticNote, nextNote)) {
            this.diagnosticNote = nextNote;
            syncObject(this.diagnosticNote);
        }
    }

    /**
     * Sums amounts per lowercase matter name, skipping types with no name or named "empty". Earth
     * 2.0 and metallic 0.5 give "Earth=2" and "Metallic=0.50" on two lines; no usable values give
     * "".
     */
    private String formatMatter(ItemStack stack) {
        MatterCompound compound = ReplicationCalculation.getMatterCompound(stack);
        if (compound == null || compound.getValues().isEmpty()) return "";
        Map<String, Double> byName = new HashMap<>();
        for (MatterValue value : compound.getValues().values()) {
            IMatterType type = value.getMatter();
            if (type == null || type.getName() == null || type.getName().isEmpty() || "empty".equalsIgnoreCase(type.getName())) continue;
            byName.merge(type.getName().toLowerCase(Locale.ROOT), value.getAmount(), Double::sum);
        }
        if (byName.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        // Known names are removed as they are written, so whatever is left in the map is an extra
        // name.
        for (String key : MATTER_ORDER) {
            appendMatterLine(builder, key, byName.remove(key));
        }
        List<String> extra = new ArrayList<>(byName.keySet());
        extra.sort(String::compareTo);
        for (String key : extra) {
            appendMatterLine(builder, key, byName.get(key));
        }
        return builder.toString();
    }

    private void appendMatterLine(StringBuilder builder, String key, Double amount) {
        // Null or zero amounts add nothing. Keys are non-empty because formatMatter filters them.
        // Values within 0.001 of a whole number print as integers, so 3.0004 gives "3", while 2.5
        // gives "2.50".
        if (amount == null || amount == 0.0D) return;
        if (!builder.isEmpty()) builder.append('\n');
        String label = key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1);
        builder.append(label).append('=');
        builder.append(Math.abs(amount - Math.rint(amount)) < 0.001D
                ? String.valueOf((int) Math.rint(amount))
                : String.format(Locale.ROOT, "%.2f", amount));
    }

    /**
     * Server only. Checks, in order: owner, attached network, power, empty slot or missing
     * library, creative chip, import chip, then single item or blueprint. The fingerprint reset
     * comes first so the import branch sees a fresh index.
     */
    private void refreshScanStatus() {
        if (this.level == null || this.level.isClientSide) return;
        int nextMax = RepindexConfig.libraryCapacity();
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        int nextUsed = owner == null || data == null ? 0 : data.used(owner);
        ItemStack inputStack = this.input.getStackInSlot(0);
        String nextFingerprint = fingerprint(inputStack);
        // A different input restarts imports at entry 0 and disarms creative fill.
        if (!nextFingerprint.equals(this.importFingerprint)) {
            this.importIndex = 0;
            this.importFingerprint = nextFingerprint;
            this.creativeFillArmed = false;
            syncObject(this.importIndex);
            syncObject(this.importFingerprint);
        }
        int nextStatus;
        if (owner == null) {
            nextStatus = STATUS_NO_OWNER;
            setDiagnostic(ItemStack.EMPTY, "");
        } else {
            MatterNetwork attached = findAttachedNetwork();
            if (attached == null) {
                nextStatus = STATUS_NO_NETWORK;
                setDiagnostic(ItemStack.EMPTY, "");
            } else if (!networkHasPower(attached)) {
                nextStatus = STATUS_NO_POWER;
                setDiagnostic(ItemStack.EMPTY, "");
            } else if (inputStack.isEmpty() || data == null) {
                nextStatus = STATUS_READY;
                setDiagnostic(ItemStack.EMPTY, "");
            } else if (isCreativeMemoryChip(inputStack)) {
                if (MaxDatabaseJob.isRunningFor(owner)) {
                    nextStatus = STATUS_FILLING;
                    setDiagnostic(ItemStack.EMPTY, "gui.repindex.maxdatabase_filling");
                } else if (creativeFillArmed) {
                    nextStatus = STATUS_IMPORT_DONE;
                    setDiagnostic(ItemStack.EMPTY, "gui.repindex.import_complete");
                } else if (MaxDatabaseJob.isRunning()) {
                    nextStatus = STATUS_BUSY;
                    setDiagnostic(ItemStack.EMPTY, "gui.repindex.maxdatabase_busy");
                } else {
                    nextStatus = STATUS_READY;
                    setDiagnostic(ItemStack.EMPTY, "gui.repindex.maxdatabase_ready");
                }
            } else {
                List<MatterPattern> entries = importEntries(inputStack);
                if (!entries.isEmpty()) {
                    // Once every entry is done the chip is moved out: STATUS_READY if the slot
                    // emptied, STATUS_IMPORT_DONE if the processed slots were full and the chip
                    // stayed.
                    skipCompleteImportEntries(owner, data, entries);
                    if (importIndex >= entries.size()) {
                        moveProcessedCard();
                        if (this.input.getStackInSlot(0).isEmpty()) {
                            nextStatus = STATUS_READY;
                            setDiagnostic(ItemStack.EMPTY, "");
                        } else {
                            nextStatus = STATUS_IMPORT_DONE;
                            setDiagnostic(ItemStack.EMPTY, "gui.repindex.import_complete");
                        }
                    } else {
                        MatterPattern current = entries.get(importIndex);
                        setDiagnostic(current.getStack(), "");
                        // A full library blocks only entries it does not already hold; a partly
                        // indexed entry can still take progress.
                        if (data.find(owner, current.getStack()) == null && nextUsed >= nextMax) {
                            nextStatus = STATUS_LIBRARY_FULL;
                        } else {
                            nextStatus = STATUS_READY;
                        }
                    }
                } else {
                    // For an item that has no matter and is not a blueprint, status stays ready
                    // with a no_matter note, but canIncrease refuses it, so the bar does not move.
                    ItemStack identity = identityFor(inputStack);
                    boolean blueprint = inputStack.is(ReplicationRegistry.Items.MATTER_BLUEPRINT.get()) || inputStack.has(ReplicationAttachments.BLUEPRINT);
                    boolean hasMatter = canStore(identity);
                    setDiagnostic(identity, !hasMatter && !blueprint ? "gui.repindex.no_matter" : "");
                    if (data.isComplete(owner, identity)) {
                        nextStatus = STATUS_ALREADY_SCANNED;
                    } else if (!hasMatter && !blueprint) {
                        nextStatus = STATUS_READY;
                    } else if (data.find(owner, identity) == null && nextUsed >= nextMax) {
                        nextStatus = STATUS_LIBRARY_FULL;
                    } else {
                        nextStatus = STATUS_READY;
                    }
                }
            }
        }
        // Only changed values are synced.
        if (this.libraryUsed != nextUsed) {
            this.libraryUsed = nextUsed;
            syncObject(this.libraryUsed);
        }
        if (this.libraryMax != nextMax) {
            this.libraryMax = nextMax;
            syncObject(this.libraryMax);
        }
        if (this.scanStatus != nextStatus) {
            this.scanStatus = nextStatus;
            syncObject(this.scanStatus);
        }
    }

    /**
     * Checked before each bar step. Creative chips never advance the bar. An import entry must be
     * storable and not yet complete; a blueprint only needs its item not blocked; a plain item
     * must be allowed into the library.
     */
    private boolean canIncrease() {
        ItemStack inputStack = this.input.getStackInSlot(0);
        if (inputStack.isEmpty()) return false;
        if (isCreativeMemoryChip(inputStack)) return false;
        if (this.scanStatus != STATUS_READY || getOwner() == null || !isOnMatterNetwork()) return false;
        if (isImportChip(inputStack)) {
            UUID owner = getOwner();
            PlayerPatternLibraryData data = library();
            List<MatterPattern> entries = importEntries(inputStack);
            return data != null && owner != null && importIndex < entries.size()
                    && canStore(entries.get(importIndex).getStack())
                    && !data.isComplete(owner, entries.get(importIndex).getStack());
        }
        ItemStack identity = identityFor(inputStack);
        if (inputStack.is(ReplicationRegistry.Items.MATTER_BLUEPRINT.get()) || inputStack.has(ReplicationAttachments.BLUEPRINT)) {
            return !RepindexConfig.blockedFromLibrary(identity);
        }
        return RepindexConfig.canEnterLibrary(identity);
    }

    /**
     * Import chips import one entry per cycle. A blueprint adds its stored progress and is always
     * consumed. A plain item adds the configured identification progress per cycle and stays until
     * its pattern is complete.
     */
    private void onFinish() {
        ItemStack inputStack = this.input.getStackInSlot(0);
        if (inputStack.isEmpty() || getOwner() == null || !isOnMatterNetwork()) return;
        if (isImportChip(inputStack)) {
            importNext(inputStack);
            return;
        }
        IMatterPatternModifier.ModifierAction result;
        if (inputStack.has(ReplicationAttachments.BLUEPRINT)) {
            ItemStack identity = identityFor(inputStack);
            // The blueprint's progress is read as a double from its "Progress" key and narrowed to
            // float for addPattern.
            double progress = inputStack.get(ReplicationAttachments.BLUEPRINT).getDouble("Progress");
            // Completion is read before adding, so publishIfIndexed reacts only to the step that
            // crosses into complete.
            float before = indexedCompletion(identity);
            result = addPattern(this.level, this, identity, (float) progress);
            this.input.getStackInSlot(0).shrink(1);
            syncObject(this.input);
            publishIfIndexed(before, result);
        } else {
            ItemStack identity = inputStack.getItem().getDefaultInstance();
            float before = indexedCompletion(identity);
            result = addPattern(this.level, this, identity,
                    (float) ReplicationConfig.IdentificationChamber.IDENTIFICATION_PROGRESS);
            publishIfIndexed(before, result);
        }
        // Consumes the input once its pattern reaches full completion, provided the slot no longer
        // holds an import chip.
        if (result.getPattern() != null && result.getPattern().getCompletion() >= 1F && importEntries(this.input.getStackInSlot(0)).isEmpty()) {
            this.input.getStackInSlot(0).shrink(1);
            syncObject(this.input);
        }
        refreshScanStatus();
    }

    /**
     * Advances past entries that are not storable or already complete; [complete, blocked, new]
     * starting at 0 ends at 2. Syncs only if the index moved.
     */
    private void skipCompleteImportEntries(UUID owner, PlayerPatternLibraryData data, List<MatterPattern> entries) {
        int before = importIndex;
        while (importIndex < entries.size()) {
            ItemStack entry = entries.get(importIndex).getStack();
            if (canStore(entry) && !data.isComplete(owner, entry)) break;
            importIndex++;
        }
        if (importIndex != before) syncObject(importIndex);
    }

    /**
     * Imports the entry at importIndex. A recorded completion of 0 or less is treated as full (1).
     * Entries that are complete or not storable get an import_exists note instead.
     */
    private void importNext(ItemStack card) {
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        List<MatterPattern> entries = importEntries(card);
        if (owner == null || data == null || importIndex >= entries.size()) {
            refreshScanStatus();
            return;
        }
        int index = importIndex;
        MatterPattern entry = entries.get(index);
        if (canStore(entry.getStack()) && !data.isComplete(owner, entry.getStack())) {
            float progress = entry.getCompletion() <= 0F ? 1F : entry.getCompletion();
            float before = indexedCompletion(entry.getStack());
            IMatterPatternModifier.ModifierAction result = addPattern(this.level, this, entry.getStack(), progress);
            publishIfIndexed(before, result);
        } else {
            setDiagnostic(entry.getStack(), "gui.repindex.import_exists");
        }
        // addPattern refreshes status, which may skip past the just-imported entry or reset the
        // index; advancing only when the index is unchanged avoids skipping a second entry, and an
        // emptied slot is not advanced.
        if (!this.input.getStackInSlot(0).isEmpty() && importIndex == index) {
            importIndex++;
            syncObject(importIndex);
        }
        refreshScanStatus();
        if (importIndex >= entries.size()) {
            moveProcessedCard();
        }
    }

    /**
     * Moves only import chips and creative memory chips, into the first empty processed slot; with
     * all three full the card stays in the scan slot.
     */
    private void moveProcessedCard() {
        ItemStack card = this.input.getStackInSlot(0);
        if (card.isEmpty() || (!isImportChip(card) && !isCreativeMemoryChip(card))) return;
        for (int i = 0; i < processed.getSlots(); i++) {
            if (processed.getStackInSlot(i).isEmpty()) {
                processed.setStackInSlot(i, card.copy());
                this.input.setStackInSlot(0, ItemStack.EMPTY);
                syncObject(processed);
                syncObject(this.input);
                return;
            }
        }
    }

    // Scans a window of slots in the inventory above, resuming from the last cursor; returns false once every slot has been visited.
    private boolean pullFromAbove() {
        // An occupied scan slot pulls nothing and reports true, so the scan goes on until the slot
        // empties.
        if (this.level == null || this.level.isClientSide || !this.input.getStackInSlot(0).isEmpty()) {
            return !this.input.getStackInSlot(0).isEmpty();
        }
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        if (owner == null || data == null) return false;
        // Uses the cached capability when present, otherwise queries the block above directly from
        // its bottom face.
        IItemHandler handler = this.aboveItems != null ? this.aboveItems.getCapability()
                : this.level.getCapability(Capabilities.ItemHandler.BLOCK, this.worldPosition.above(), Direction.DOWN);
        if (handler == null) return false;
        int slots = handler.getSlots();
        if (slots <= 0) return false;
        // Examines at most 64 slots per call, wrapping with floorMod. A 27-slot chest empty of
        // candidates is seen in one call: the cursor returns to 0, 27 visits are not fewer than 27
        // slots, so the call returns false.
        int limit = Math.min(64, slots);
        for (int i = 0; i < limit; i++) {
            int slot = Math.floorMod(pullCursor + i, slots);
            pullVisited++;
            ItemStack stacked = handler.getStackInSlot(slot);
            if (stacked.isEmpty() || !shouldPullFromStorage(stacked, owner, data)) continue;
            // A simulated extract runs first, and the real one only if the scan slot would accept
            // the item.
            ItemStack simulated = handler.extractItem(slot, 1, true);
            if (simulated.isEmpty() || !this.input.isItemValid(0, simulated)) continue;
            ItemStack extracted = handler.extractItem(slot, 1, false);
            if (extracted.isEmpty()) continue;
            // A creative memory chip that was extracted is put back into the same slot and
            // skipped.
            if (isCreativeMemoryChip(extracted)) {
                handler.insertItem(slot, extracted, false);
                continue;
            }
            // After a pull, the next call starts just past this slot and the visit count restarts,
            // so a full lap is needed before the scan ends.
            pullCursor = slot + 1;
            pullVisited = 0;
            this.input.setStackInSlot(0, extracted);
            syncObject(this.input);
            refreshScanStatus();
            return true;
        }
        pullCursor = Math.floorMod(pullCursor + limit, slots);
        return pullVisited < slots;
    }

    /**
     * Syncs only on change.
     */
    private void setInvScanActive(boolean active) {
        if (this.invScanActive == active) return;
        this.invScanActive = active;
        syncObject(this.invScanActive);
    }

    /**
     * Also starts the redstone cooldown, so a pulse just after a scan ends is ignored for
     * REDSTONE_SCAN_COOLDOWN ticks.
     */
    private void finishInvScan() {
        setInvScanActive(false);
        if (!this.invScanComplete) {
            this.invScanComplete = true;
            syncObject(this.invScanComplete);
        }
        redstoneScanCooldown = REDSTONE_SCAN_COOLDOWN;
    }

    /**
     * Creative chips are never pulled and import chips always are. Other stacks are pulled only if
     * their pattern is incomplete, allowed in, and either already in the library or there is room.
     */
    private boolean shouldPullFromStorage(ItemStack stack, UUID owner, PlayerPatternLibraryData data) {
        if (isCreativeMemoryChip(stack)) return false;
        if (isImportChip(stack)) return true;
        ItemStack identity = identityFor(stack);
        // A full library only takes items whose pattern it already holds, so nothing is pulled
        // that would stay in the slot as library full.
        boolean fits = data.find(owner, identity) != null || data.used(owner) < RepindexConfig.libraryCapacity();
        if (stack.is(ReplicationRegistry.Items.MATTER_BLUEPRINT.get()) || stack.has(ReplicationAttachments.BLUEPRINT)) {
            return fits && !RepindexConfig.blockedFromLibrary(identity) && !data.isComplete(owner, identity);
        }
        return fits && canStore(identity) && !data.isComplete(owner, identity);
    }

    private boolean canStore(ItemStack stack) {
        return RepindexConfig.canEnterLibrary(stack);
    }

    /**
     * Completion the owner's library already holds for the stack, or 0 when it is not indexed or
     * no library is available.
     */
    private float indexedCompletion(ItemStack stack) {
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        if (owner == null || data == null || stack.isEmpty()) return 0F;
        MatterPattern existing = data.find(owner, stack);
        return existing == null ? 0F : existing.getCompletion();
    }

    /**
     * Publishes only on the step that crosses from below 1 to 1 or more, so repeated additions to
     * a complete pattern stay quiet.
     */
    private void publishIfIndexed(float before, IMatterPatternModifier.ModifierAction result) {
        if (result.getPattern() != null && before < 1F && result.getPattern().getCompletion() >= 1F) {
            notifyChipNetwork();
            syncOwnerIndexAdd(result.getPattern().getStack());
        }
    }

    /**
     * When no pipe network is attached, falls back to the network element at this block's own
     * position. After onChipValuesChanged, pattern data goes to the owner and to every player with
     * a terminal container open.
     */
    private void notifyChipNetwork() {
        if (this.level == null || this.level.isClientSide || this.level.getServer() == null) return;
        MatterNetwork network = findAttachedNetwork();
        if (network == null) {
            NetworkManager manager = NetworkManager.get(this.level);
            NetworkElement element = manager == null ? null : manager.getElement(this.worldPosition);
            if (element != null && element.getNetwork() instanceof MatterNetwork own) {
                network = own;
            }
        }
        if (network == null) return;
        network.onChipValuesChanged(this, this.worldPosition);
        for (ServerPlayer player : this.level.getServer().getPlayerList().getPlayers()) {
            if (player.getUUID().equals(getOwner()) || player.containerMenu instanceof ReplicationTerminalContainer) {
                network.sendPatternSyncPacket(player, this, this.worldPosition);
            }
        }
    }

    /**
     * Refreshes the network of every loaded indexer owned by the given player; a null owner does
     * nothing.
     */
    public static void notifyOwnerNetworks(UUID owner) {
        if (owner == null) return;
        for (IdentificationIndexerBlockEntity indexer : LOADED_SERVER) {
            if (owner.equals(indexer.getOwner())) {
                indexer.notifyChipNetwork();
            }
        }
    }

    /**
     * Registers only server-side instances and builds the capability cache for the block above.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level != null && !this.level.isClientSide) LOADED_SERVER.add(this);
        if (this.level instanceof ServerLevel serverLevel) {
            this.aboveItems = BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, serverLevel,
                    this.worldPosition.above(), Direction.DOWN);
        }
    }

    /**
     * Unregisters before the parent teardown; a NullPointerException from that teardown is caught
     * and logged at debug level.
     */
    @Override
    public void setRemoved() {
        LOADED_SERVER.remove(this);
        try {
            super.setRemoved();
        } catch (NullPointerException exception) {
            Repindex.LOGGER.debug("Indexer removed without a matter-network element at {}", this.worldPosition);
        }
    }

    @Override
    public void handleButtonMessage(int id, Player playerEntity, CompoundTag compound) {
        super.handleButtonMessage(id, playerEntity, compound);
        if (id == BUTTON_INV_SCAN) startInvScan();
    }

    /**
     * Runs only while a creative memory chip sits in the slot; any other input disarms. Sequence:
     * a job starts and arms, stays armed while running, and on the first tick after it ends the
     * chip moves out and the flag clears. No job starts while any job is running.
     */
    private void tickCreativeFill() {
        if (this.level == null || this.level.isClientSide) return;
        ItemStack inputStack = this.input.getStackInSlot(0);
        if (!isCreativeMemoryChip(inputStack)) {
            creativeFillArmed = false;
            return;
        }
        UUID owner = getOwner();
        if (owner == null || !isOnMatterNetwork()) return;
        if (MaxDatabaseJob.isRunningFor(owner)) {
            creativeFillArmed = true;
            return;
        }
        if (creativeFillArmed) {
            moveProcessedCard();
            creativeFillArmed = false;
            refreshScanStatus();
            return;
        }
        if (MaxDatabaseJob.isRunning()) return;
        if (this.level.getServer() != null && MaxDatabaseJob.startFor(this.level.getServer(), owner)) {
            creativeFillArmed = true;
            refreshScanStatus();
        }
    }

    /**
     * Needs no active scan and a ready network. Resets the slot cursor, prunes invalid library
     * entries, moves out a finished card, then pulls at once; if nothing can be pulled the scan
     * finishes in the same call.
     */
    private void startInvScan() {
        if (this.invScanActive || !isOnMatterNetwork()) return;
        this.invScanComplete = false;
        syncObject(this.invScanComplete);
        this.pullCursor = 0;
        this.pullVisited = 0;
        pruneInvalidLibrary();
        setInvScanActive(true);
        refreshScanStatus();
        if (scanStatus == STATUS_IMPORT_DONE) {
            moveProcessedCard();
        }
        if (!pullFromAbove()) {
            finishInvScan();
        }
    }

    /**
     * Every tick: cooldown, redstone edge and creative fill. During a scan it stops on network
     * loss, moves finished cards and pulls when the slot is empty, refreshing every 20 ticks.
     * Idle, every 20 ticks it refreshes, pushes the library and moves finished cards.
     */
    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, ChipStorageBlockEntity blockEntity) {
        super.serverTick(level, pos, state, blockEntity);
        if (this.redstoneScanCooldown > 0) this.redstoneScanCooldown--;
        checkRedstonePulse();
        tickCreativeFill();
        if (this.invScanActive) {
            if (!isOnMatterNetwork()) {
                finishInvScan();
                refreshScanStatus();
                return;
            }
            if (scanStatus == STATUS_IMPORT_DONE) {
                moveProcessedCard();
            }
            // pullFromAbove runs only when the slot is empty; a false return ends the scan.
            if (this.input.getStackInSlot(0).isEmpty() && !pullFromAbove()) {
                finishInvScan();
            }
            if (level.getGameTime() % 20L == 0L) {
                refreshScanStatus();
            }
        } else if (level.getGameTime() % 20L == 0L) {
            refreshScanStatus();
            tryPushLibraryToNetwork();
            if (scanStatus == STATUS_IMPORT_DONE) {
                moveProcessedCard();
            }
        }
    }

    @Override
    @NotNull
    public IdentificationIndexerBlockEntity getSelf() {
        return this;
    }

    /**
     * Patterns are not cached here; getPatterns reads the library on each call.
     */
    public void cachePatterns() {
    }

    /**
     * Slot count reported to the network is the configured library capacity.
     */
    @Override
    public int getPatternSlots(ChipStorageBlockEntity element) {
        return RepindexConfig.libraryCapacity();
    }

    /**
     * Only complete patterns reach the network; without an owner or library the list is empty.
     */
    @Override
    public List<MatterPattern> getPatterns(Level level, ChipStorageBlockEntity element) {
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        return owner == null || data == null ? List.of() : data.getCompleteForNetwork(owner);
    }

    /**
     * Without an owner, library or stack, returns a full action with no pattern, which callers
     * handle through their getPattern() null checks.
     */
    @Override
    @Nullable
    public IMatterPatternModifier.ModifierAction addPattern(Level level, ChipStorageBlockEntity element, ItemStack stack, float progress) {
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        if (owner == null || data == null || stack.isEmpty()) {
            return IMatterPatternModifier.ModifierAction.isFull(null);
        }
        IMatterPatternModifier.ModifierAction action = data.addPattern(level.registryAccess(), owner, stack, progress);
        refreshScanStatus();
        return action;
    }

    /**
     * After removal, status, the attached network and the owner's indexed items are all updated.
     */
    @Override
    public void removePattern(Level level, ChipStorageBlockEntity element, ItemStack stack) {
        UUID owner = getOwner();
        PlayerPatternLibraryData data = library();
        if (owner == null || data == null) return;
        data.removePattern(owner, stack);
        refreshScanStatus();
        notifyChipNetwork();
        syncOwnerIndexRemove(stack);
    }

    /**
     * Removes entries the library reports as invalid; if any were removed, the network is notified
     * and they are dropped from the owner's indexed items.
     */
    private void pruneInvalidLibrary() {
        PlayerPatternLibraryData data = library();
        if (data == null) return;
        List<ItemStack> removed = data.pruneInvalid();
        if (removed.isEmpty()) return;
        notifyChipNetwork();
        if (this.level != null && this.level.getServer() != null) {
            RepindexNetwork.removeIndexedItems(this.level.getServer(), getOwner(), removed);
        }
    }

    /**
     * Adds or removes one item in the owner's indexed list through RepindexNetwork; skipped when
     * no server is available.
     */
    private void syncOwnerIndexAdd(ItemStack stack) {
        if (this.level == null || this.level.getServer() == null) return;
        RepindexNetwork.addIndexedItem(this.level.getServer(), getOwner(), stack);
    }

    private void syncOwnerIndexRemove(ItemStack stack) {
        if (this.level == null || this.level.getServer() == null) return;
        RepindexNetwork.removeIndexedItem(this.level.getServer(), getOwner(), stack);
    }

    public IAssetProvider getAssetProvider() {
        return IndexerAssetProvider.INSTANCE;
    }

    public int getTitleColor() {
        return 0x72E567;
    }

    /**
     * Places the title 16 units higher than the parent would.
     */
    @Override
    public float getTitleYPos(float titleWidth, float screenWidth, float screenHeight, float guiWidth, float guiHeight) {
        return super.getTitleYPos(titleWidth, screenWidth, screenHeight, guiWidth, guiHeight) - 16F;
    }
}
