/*
 * Extends the replication terminal so that it shows a remote indexer's matter network instead of
 * one it joins itself. Saved string and int fields hold the bound indexer position, the owner and
 * three provider link positions; an empty dimension string means unset, and posOf or bind() parse
 * it back into a GlobalPos. getNetwork resolves the bind on the server through
 * RemoteIndexerMenu.peek and falls back to a cached empty network, which also feeds the sync
 * packets sent before the menu opens. The output buffer is exposed insert-only on top and
 * extract-only at the back. Inserts and crafting results are pushed into the block behind and
 * announced to the cookingforblockheads integration when that mod is loaded. Opening is limited to
 * the owner, to unowned terminals, or to players who may bypass the owner check.
 */
package velvelin.repindex.block;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.block.tile.NetworkBlockEntity;
import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.network.task.ReplicationTaskManager;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.block_network.element.NetworkElement;
import com.hrznstudio.titanium.network.locator.LocatorFactory;
import com.hrznstudio.titanium.network.locator.instance.TileEntityLocatorInstance;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.compat.bridge.FallbackBridges;
import velvelin.repindex.compat.cfb.CfbKitchenProviders;
import velvelin.repindex.compat.cfb.CfbKitchenRefresh;
import velvelin.repindex.item.RemoteIndexerItem;
import velvelin.repindex.item.RemoteTerminalItem;
import velvelin.repindex.menu.RemoteIndexerMenu;

public class RemoteTerminalBlockEntity extends ReplicationTerminalBlockEntity {

    /* ---------- bound indexer + owner ---------- */
    @Save private String bindDim = "";
    /**
     * The coordinates only mean something when bindDim holds a parseable dimension id.
     */
    @Save private int bindX, bindY, bindZ;
    /**
     * An empty string means unowned, which lets canOpen admit every player.
     */
    @Save private String ownerUuid = "";
    @Save private String ownerName = "";
    /* ---------- per-provider link positions ---------- */
    @Save private String ae2Dim = ""; @Save private int ae2X, ae2Y, ae2Z;
    @Save private String rsDim = ""; @Save private int rsX, rsY, rsZ;
    @Save private String tomsDim = ""; @Save private int tomsX, tomsY, tomsZ;

    public RemoteTerminalBlockEntity(BlockPos pos, BlockState state) {
        // Unchecked cast; it relies on the state's block being a BasicTileBlock, which
        // RemoteTerminalBlock is.
        this((BasicTileBlock<ReplicationTerminalBlockEntity>) state.getBlock(),
                RepindexRegistry.REMOTE_TERMINAL_BE.get(), pos, state);
    }

    public RemoteTerminalBlockEntity(BasicTileBlock<ReplicationTerminalBlockEntity> blockType, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(blockType, type, pos, state);
    }

    /* ---------- UI base-class plumbing ---------- */

    @NotNull
    @Override
    public RemoteTerminalBlockEntity getSelf() {
        // Narrows the return type so base-class UI code gets this concrete class.
        return this;
    }

    /** Runs the load logic of ActiveTile (or BlockEntity) directly, skipping the networked parents, then registers with the fallback bridges on the server. */
    @Override
    public void onLoad() {
        // findSpecial with this class as caller binds to ActiveTile's own onLoad implementation,
        // not to the virtual override chain. If that lookup throws, BlockEntity's version is
        // tried, and if that throws too, loading continues without either.
        try {
            MethodHandles.lookup().findSpecial(
                    ActiveTile.class, "onLoad",
                    MethodType.methodType(void.class), RemoteTerminalBlockEntity.class)
                    .invoke(this);
        } catch (Throwable ignored) {
            try {
                MethodHandles.lookup().findSpecial(
                        BlockEntity.class, "onLoad",
                        MethodType.methodType(void.class), RemoteTerminalBlockEntity.class)
                        .invoke(this);
            } catch (Throwable ignored2) { /* best-effort */ }
        }
        // Registration with the fallback bridges happens after the base load logic, and only on
        // the server.
        if (level != null && !level.isClientSide) FallbackBridges.watch(this);
    }

    @Override
    public void setRemoved() {
        // Flag the network parent as unloaded before removal.
        try {
            Field unloaded = NetworkBlockEntity.class.getDeclaredField("unloaded");
            unloaded.setAccessible(true);
            unloaded.setBoolean(this, true);
        } catch (ReflectiveOperationException ignored) {
            // field missing -> removal proceeds normally
        }
        super.setRemoved();
        // Unregisters from the bridges and the kitchen providers after the parent removal; the
        // kitchen call is guarded by the same mod check used everywhere else in this class.
        FallbackBridges.drop(this);
        if (ModList.get().isLoaded("cookingforblockheads")) {
            CfbKitchenProviders.drop(this);
        }
    }

    @Override
    public MatterNetwork getNetwork() {
        // Never null: either the bound indexer's live network or the cached empty view.
        MatterNetwork resolved = boundNetwork();
        return resolved != null ? resolved : unlinkedView();
    }

    /* ---------- network resolution ---------- */

    /** The served indexer's live network, resolved read-only. Null if unbound/unloaded. */
    @Nullable
    public MatterNetwork boundNetwork() {
        // On the client this returns null, so there getNetwork always yields the unlinked view.
        if (!(level instanceof ServerLevel serverLevel)) return null;
        GlobalPos bind = bind();
        if (bind == null) return null;
        // A null from peek, or from the indexer's attached network, makes the terminal treat
        // itself as unbound.
        IdentificationIndexerBlockEntity remote =
                RemoteIndexerMenu.peek(serverLevel.getServer(), bind);
        return remote == null ? null : remote.getAttachedNetwork();
    }

    /* ---------- device bind (the one served indexer) ---------- */

    @Nullable
    public GlobalPos bind() {
        // A null or blank dimension means unbound, and a malformed id that tryParse rejects is
        // treated the same way.
        if (bindDim == null || bindDim.isBlank()) return null;
        ResourceLocation id = ResourceLocation.tryParse(bindDim);
        if (id == null) return null;
        return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, id), new BlockPos(bindX, bindY, bindZ));
    }

    public void setBind(@Nullable GlobalPos bind) {
        // Clearing also zeroes the coordinates, restoring the field defaults exactly.
        if (bind == null) {
            bindDim = "";
            bindX = bindY = bindZ = 0;
            setChanged();
            return;
        }
        // The dimension is stored as its resource location string (for example
        // minecraft:overworld), which bind() parses back.
        bindDim = bind.dimension().location().toString();
        bindX = bind.pos().getX();
        bindY = bind.pos().getY();
        bindZ = bind.pos().getZ();
        setChanged();
    }

    /**
     * Null-safe read; an empty string means no owner.
     */
    public String ownerUuid() { return ownerUuid == null ? "" : ownerUuid; }

    public void setOwner(UUID owner, String name) {
        // A null owner is stored as an empty string, which leaves the terminal open to every
        // player.
        this.ownerUuid = owner == null ? "" : owner.toString();
        this.ownerName = name == null ? "" : name;
        setChanged();
    }

    /* ---------- per-provider links ---------- */

    @Nullable
    public GlobalPos ae2Link() { return posOf(ae2Dim, ae2X, ae2Y, ae2Z); }
    /**
     * The lambda is the sink that writes the ae2 field group; applyPos supplies the converted
     * values.
     */
    public void setAe2Link(@Nullable GlobalPos p) { applyPos(p, (d, x, y, z) -> { ae2Dim = d; ae2X = x; ae2Y = y; ae2Z = z; }); }

    @Nullable
    public GlobalPos rsLink() { return posOf(rsDim, rsX, rsY, rsZ); }
    public void setRsLink(@Nullable GlobalPos p) { applyPos(p, (d, x, y, z) -> { rsDim = d; rsX = x; rsY = y; rsZ = z; }); }

    @Nullable
    public GlobalPos tomsLink() { return posOf(tomsDim, tomsX, tomsY, tomsZ); }

    /** Whether any provider link is set. */
    public boolean stationLinked() { return ae2Link() != null || rsLink() != null || tomsLink() != null; }

    /** Whether this terminal has an indexer bind or any provider link. */
    public boolean kitchenLinked() { return bind() != null || stationLinked(); }
    /**
     * Same pattern as the ae2 and rs setters, writing the toms field group.
     */
    public void setTomsLink(@Nullable GlobalPos p) { applyPos(p, (d, x, y, z) -> { tomsDim = d; tomsX = x; tomsY = y; tomsZ = z; }); }

    @Nullable
    private static GlobalPos posOf(String dim, int x, int y, int z) {
        // Same parsing rules as bind(): blank or unparseable dimension gives null.
        if (dim == null || dim.isBlank()) return null;
        ResourceLocation id = ResourceLocation.tryParse(dim);
        if (id == null) return null;
        return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, id), new BlockPos(x, y, z));
    }

    private void applyPos(@Nullable GlobalPos p, PosSink sink) {
        // A null position clears the link to an empty dimension with zero coordinates.
        if (p == null) sink.accept("", 0, 0, 0);
        else sink.accept(p.dimension().location().toString(), p.pos().getX(), p.pos().getY(), p.pos().getZ());
        setChanged();
        // A link change invalidates the kitchen registration.
        if (ModList.get().isLoaded("cookingforblockheads")) {
            CfbKitchenProviders.drop(this);
        }
    }

    /**
     * Lets applyPos write any one of the three link field groups without repeating the conversion.
     */
    private interface PosSink { void accept(String dim, int x, int y, int z); }

    /* ---------- item <-> block transfer (place / break / clone) ---------- */

    public void readFromItem(ItemStack stack) {
        // Each setter takes whatever the item reports, so a null from the item clears the existing
        // bind or link. Every link setter also marks the entity changed and drops the kitchen
        // registration.
        setBind(RemoteIndexerItem.bind(stack));
        setAe2Link(RemoteTerminalItem.ae2Link(stack));
        setRsLink(RemoteTerminalItem.rsLink(stack));
        setTomsLink(RemoteTerminalItem.tomsLink(stack));
        UUID owner = RemoteIndexerItem.owner(stack);
        // The owner is replaced only when the item carries one, together with the item's tied
        // name.
        if (owner != null) setOwner(owner, RemoteIndexerItem.tiedName(stack));
    }

    public void writeToItem(ItemStack stack) {
        GlobalPos bind = bind();
        // The bind is written only when set, whereas the link setters receive null values as they
        // are.
        if (bind != null) RemoteIndexerItem.setBind(stack, bind);
        RemoteTerminalItem.setAe2Link(stack, ae2Link());
        RemoteTerminalItem.setRsLink(stack, rsLink());
        RemoteTerminalItem.setTomsLink(stack, tomsLink());
        if (!ownerUuid().isEmpty()) {
            // A stored owner string that is not a valid UUID is skipped, leaving the item without
            // an owner.
            try { RemoteIndexerItem.setOwner(stack, UUID.fromString(ownerUuid)); } catch (IllegalArgumentException ignored) {}
        }
        // The tied name is copied on its own, even when the owner UUID could not be written.
        if (ownerName != null && !ownerName.isBlank()) RemoteIndexerItem.setTiedName(stack, ownerName);
    }

    /* ---------- item-handler seams + crafting intercept ---------- */

    public IItemHandler itemHandler(@Nullable Direction side) {
        // Returns null when there is no output buffer, so callers get no handler on any side.
        IItemHandler out = getOutput();
        if (out == null) return null;
        // UP is insert-only; null/back is extract-only; other sides shut.
        if (side == Direction.UP) return insertOnly != null ? insertOnly : (insertOnly = new InsertOnly(this, out));
        // A null side counts alongside the back face and gets extraction; the back is computed
        // from the current block state's facing.
        boolean kitchenOrBack = side == null
                || (level != null && RemoteTerminalBlock.isBack(level.getBlockState(worldPosition), side));
        if (!kitchenOrBack) return null;
        return extractOnly != null ? extractOnly : (extractOnly = new ExtractOnly(out));
    }

    /**
     * Cached handler wrappers returned by itemHandler.
     */
    private IItemHandler extractOnly, insertOnly;
    /**
     * Set while flushToBack runs, so inserts triggered by the push itself do not start another
     * flush.
     */
    private boolean ejecting;

    /** Sync the bound network's patterns, matter and tasks to the player (server), then open the terminal menu. */
    @Override
    public ItemInteractionResult onActivated(Player playerIn, InteractionHand handIn, Direction direction, double hitX, double hitY, double hitZ) {
        // A refused player only sees the message on the server side, but the click is consumed
        // either way.
        if (!canOpen(playerIn)) {
            if (playerIn instanceof ServerPlayer) {
                playerIn.displayClientMessage(Component.translatable("item.repindex.remote_terminal.unauthorized"), true);
            }
            return ItemInteractionResult.SUCCESS;
        }
        MatterNetwork match = boundNetwork();
        if (playerIn instanceof ServerPlayer serverPlayer) {
            if (match != null) {
                // Every chip supplier that is currently a pattern holder gets its patterns sent to
                // the player.
                for (NetworkElement chipSupplier : match.getChipSuppliers()) {
                    BlockEntity tile = chipSupplier.getLevel().getBlockEntity(chipSupplier.getPos());
                    if (tile instanceof IMatterPatternHolder<?> chip) {
                        match.sendPatternSyncPacket(serverPlayer, chip, tile.getBlockPos());
                    }
                }
                // Sends one matter amount per registered matter type.
                ReplicationRegistry.MATTER_TYPES_REGISTRY.forEach(matterType ->
                        match.sendMatterSyncPacket(serverPlayer, match.calculateMatterAmount(matterType), matterType));
                if (getLevel() != null && getLevel().getServer() != null) {
                    // Task sync is submitted to the server executor instead of being sent inline.
                    getLevel().getServer().submitAsync(() -> {
                        match.getTaskManager().getPendingTasks().values()
                                .forEach(task -> match.sendTaskSyncPacket(serverPlayer, task));
                    });
                }
            } else {
                // Unbound/unloaded: define the matter map at 0 so a fresh client isn't waiting on getTypes().
                MatterNetwork view = unlinkedView();
                ReplicationRegistry.MATTER_TYPES_REGISTRY.forEach(matterType ->
                        view.sendMatterSyncPacket(serverPlayer, 0L, matterType));
            }
            // The network id, or an empty string when unbound, is written after the locator. The
            // reading side must consume locator, id and the four ints in exactly this order.
            String freq = match == null ? "" : match.getId();
            serverPlayer.openMenu(this, buffer -> {
                LocatorFactory.writePacketBuffer(buffer, new TileEntityLocatorInstance(worldPosition));
                buffer.writeUtf(freq);
                // Always write the four sort ints, read by name with a 0/1 fallback.
                buffer.writeInt(sortInt("sortingTypeValue", 0));
                buffer.writeInt(sortInt("sortingDirection", 1));
                buffer.writeInt(sortInt("matterOpediaSortingTypeValue", 0));
                buffer.writeInt(sortInt("matterOpediaSortingDirection", 1));
            });
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** Server menu for the screen opened in onActivated. */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int i, Inventory inventoryPlayer, Player entityPlayer) {
        // Repeats the owner check so that any other path that opens this menu is also gated.
        if (!canOpen(entityPlayer)) return null;
        return new ReplicationTerminalContainer(this, inventoryPlayer, i);
    }

    /** Empty network the screen renders from when no bound network is available. */
    private MatterNetwork unlinkedView;
    private MatterNetwork unlinkedView() {
        if (unlinkedView == null) {
            // Built once per block entity, with an empty id and a fresh task manager at this
            // terminal's position.
            unlinkedView = new MatterNetwork(worldPosition, "", 0, new ReplicationTaskManager());
        }
        return unlinkedView;
    }

    /** Read a by-name sort int off the block entity, falling back to the given value. */
    private int sortInt(String field, int fallback) {
        try {
            // Only ReplicationTerminalBlockEntity's own declared fields are searched; a missing
            // field yields the fallback, for example 1 for sortingDirection.
            Field f = ReplicationTerminalBlockEntity.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getInt(this);
        } catch (ReflectiveOperationException ignored) {
            return fallback;
        }
    }

    /** Insert into the output buffer and return what didn't fit. */
    public ItemStack accept(ItemStack inserted) {
        IItemHandler out = getOutput();
        // A null input returns EMPTY; an empty input, or no output buffer, returns the input
        // unchanged with nothing inserted.
        if (out == null || inserted == null || inserted.isEmpty()) return inserted == null ? ItemStack.EMPTY : inserted;
        // Not simulated, so items are really moved, merging into matching stacks first. The
        // kitchen is pinged even when nothing fit.
        ItemStack rem = ItemHandlerHelper.insertItemStacked(out, inserted, false);
        pingKitchen();
        return rem;
    }

    /** Crafting drop: stage the result, then eject it as items straight into the block behind. */
    public ItemStack acceptAndDump(ItemStack inserted) {
        // Whatever did not fit is returned to the caller after the staged part is pushed out.
        ItemStack rem = accept(inserted);
        flushToBack();
        return rem;
    }

    /** Push the staged output directly into the block behind the terminal, guarded against re-entry. */
    private void flushToBack() {
        // Skipped on the client, without a level, or while a push is already running.
        if (ejecting || level == null || level.isClientSide) return;
        ejecting = true;
        try {
            // The kitchen first takes what it needs from the staged output; what its crafts stage
            // meanwhile is pushed with the rest.
            pingKitchen();
            // The push takes the current block state so it can find the face behind the terminal.
            RemoteTerminalPush.intoBack(level, worldPosition, getBlockState(), getOutput());
        } finally {
            // Clearing the flag in finally means an exception during the push cannot block later
            // flushes.
            ejecting = false;
        }
        // The second ping runs after the flag is cleared, so the kitchen sees the buffer as the
        // push left it.
        pingKitchen();
    }

    /** Notify the cookingforblockheads integration that the terminal output changed. */
    private void pingKitchen() {
        if (level == null || level.isClientSide || !ModList.get().isLoaded("cookingforblockheads")) return;
        CfbKitchenRefresh.afterTerminalOutput(this);
    }

    private boolean canOpen(Player player) {
        if (player == null) return false;
        // A player who may bypass the owner check, or any player at an unowned terminal, is
        // allowed; otherwise the player's UUID string must equal the stored one.
        if (RemoteIndexerItem.canBypassOwner(player) || ownerUuid().isEmpty()) return true;
        return player.getUUID().toString().equals(ownerUuid);
    }

    private static final class ExtractOnly implements IItemHandler {
        private final IItemHandler inner;
        private ExtractOnly(IItemHandler inner) { this.inner = inner; }
        @Override public int getSlots() { return inner.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return inner.getStackInSlot(slot); }
        /**
         * Insertion is refused by returning the whole stack as the remainder, and isItemValid
         * reports false for every slot.
         */
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return inner.extractItem(slot, amount, simulate); }
        @Override public int getSlotLimit(int slot) { return inner.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
    }

    /** Insert-only top face: a piped-in item lands in the output buffer and is then flushed to the block behind. */
    private static final class InsertOnly implements IItemHandler {
        private final RemoteTerminalBlockEntity terminal;
        private final IItemHandler inner;
        private InsertOnly(RemoteTerminalBlockEntity terminal, IItemHandler inner) { this.terminal = terminal; this.inner = inner; }
        @Override public int getSlots() { return inner.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return inner.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ItemStack rem = inner.insertItem(slot, stack, simulate);
            // A flush runs only after a real insert that moved at least one item; for example,
            // inserting 16 with 4 returned triggers it, while a simulated insert never does.
            if (!simulate && rem.getCount() < stack.getCount()) terminal.flushToBack();
            return rem;
        }
        /**
         * Extraction through the top face always yields nothing.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return inner.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return inner.isItemValid(slot, stack); }
    }
}
