/*
 * Connects Repindex items and remote terminal blocks to terminals of the toms_storage mod,
 * reaching that mod only through reflection and only while it is loaded. Sneak-using a terminal
 * stores its GlobalPos on the held stack; open, canReach and the remote-terminal helpers turn that
 * position back into the terminal's block entity. Inventory queries call getStacks, pullStack and
 * pushStack found on the terminal class, and read each stored entry through StoredItemStack
 * accessors. All of these reflected members are looked up once and kept in static fields.
 * Reflection failures become empty, zero or null results rather than exceptions.
 */
package velvelin.repindex.compat.toms;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.menu.RemoteIndexerMenu;

/** Compat module: optional Tom's Simple Storage Mod terminal integration. */
public final class TomsTerminals {
    /**
     * Serves both the ModList check and the namespace test on block and item ids.
     */
    public static final String MOD_ID = "toms_storage";
    /**
     * Id of the other mod's own binding component on its wireless items, resolved from the
     * registry on each lookup.
     */
    private static final ResourceLocation BOUND_POS = ResourceLocation.fromNamespaceAndPath(MOD_ID, "bound_pos");
    /**
     * Reflected terminal methods per block-entity class; a method that is absent stays null in the
     * entry, so it is never looked up again.
     */
    private static final Map<Class<?>, TileAccess> TILES = new HashMap<>();
    private static Class<?> storedType;
    private static Constructor<?> storedCtor;
    private static Method storedStack;
    private static Method storedQty;
    private static Method boundDim;
    private static Method boundPos;
    /**
     * Set before the lookup in resolveStored, so a failed lookup is attempted once and never
     * retried.
     */
    private static boolean storedResolved;
    /**
     * One-entry cache for tile(): the last remote asked about, the game time of that request, and
     * the block entity resolved then (possibly null).
     */
    private static RemoteTerminalBlockEntity tileRemote;
    private static long tileTick = Long.MIN_VALUE;
    private static net.minecraft.world.level.block.entity.BlockEntity tileCached;
    private TomsTerminals() {}
    public static boolean loaded() { return ModList.get().isLoaded(MOD_ID); }
    /**
     * Matches any block in the mod's namespace whose path ends in "_terminal", e.g.
     * "toms_storage:crafting_terminal".
     */
    public static boolean isTerminal(Level level, net.minecraft.core.BlockPos pos) {
        if (level == null || pos == null) return false;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return id != null && MOD_ID.equals(id.getNamespace()) && id.getPath().endsWith("_terminal");
    }
    /**
     * Unlike isTerminal, this needs the exact path "crafting_terminal" and not just the suffix.
     */
    public static boolean isCraftingTerminal(Level level, net.minecraft.core.BlockPos pos) {
        if (!isTerminal(level, pos)) return false;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return id != null && "crafting_terminal".equals(id.getPath());
    }
    public static boolean isCraftingTerminal(RemoteTerminalBlockEntity remote) {
        var tile = tile(remote); if (tile == null) return false;
        return isCraftingTerminal(tile.getLevel(), tile.getBlockPos());
    }
    @Nullable public static GlobalPos link(ItemStack stack) { return stack == null ? null : stack.get(RepindexRegistry.TOMS_LINK.get()); }
    public static void setLink(ItemStack stack, @Nullable GlobalPos pos) {
        // A null position removes the component, which unlinks the stack.
        if (stack == null) return; if (pos == null) stack.remove(RepindexRegistry.TOMS_LINK.get()); else stack.set(RepindexRegistry.TOMS_LINK.get(), pos);
    }
    /**
     * Binding needs a sneaking player and a terminal block; otherwise PASS lets normal item use
     * run. Only the server writes the link. The client returns success so the swing plays without
     * changing the stack itself.
     */
    public static InteractionResult bind(UseOnContext context) {
        if (!loaded() || context.getPlayer() == null || !context.getPlayer().isShiftKeyDown()) return InteractionResult.PASS;
        if (!isTerminal(context.getLevel(), context.getClickedPos())) return InteractionResult.PASS;
        if (!context.getLevel().isClientSide) {
            // immutable() keeps the stored position from changing along with a reusable clicked
            // position.
            setLink(context.getItemInHand(), GlobalPos.of(context.getLevel().dimension(), context.getClickedPos().immutable()));
            context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.translatable("item.repindex.toms.linked"), true);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
    /**
     * Returns false only when the mod is absent, there is no player or the stack has no link, so
     * the caller can fall back to other behaviour. Once a link exists it returns true even when
     * the terminal cannot be reached, after showing the missing message.
     */
    public static boolean open(ServerPlayer player, ItemStack stack) {
        if (!loaded() || player == null) return false;
        GlobalPos bind = link(stack); if (bind == null) return false;
        ServerLevel level = RemoteIndexerMenu.levelOf(player.server, bind);
        if (level == null || !level.isLoaded(bind.pos())) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("item.repindex.toms.missing"), true);
            return true;
        }
        var tile = level.getBlockEntity(bind.pos());
        // The block must still be a terminal as well as a MenuProvider, so a different block
        // placed at the linked spot does not open.
        if (tile instanceof net.minecraft.world.MenuProvider provider && isTerminal(level, bind.pos())) player.openMenu(provider);
        else player.displayClientMessage(net.minecraft.network.chat.Component.translatable("item.repindex.toms.missing"), true);
        return true;
    }
    /**
     * True when the player carries any stack bound to this terminal's dimension and position,
     * through either Repindex's link or the mod's own wireless binding.
     */
    public static boolean canReach(Player player, net.minecraft.world.level.block.entity.BlockEntity terminal) {
        if (!loaded() || player == null || terminal == null || terminal.getLevel() == null) return false;
        GlobalPos where = GlobalPos.of(terminal.getLevel().dimension(), terminal.getBlockPos());
        return hasLink(player, where);
    }
    private static boolean hasLink(Player player, GlobalPos where) {
        // Every inventory slot is scanned first; the two hand checks follow the scan.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) if (matches(player.getInventory().getItem(i), where)) return true;
        return matches(player.getMainHandItem(), where) || matches(player.getOffhandItem(), where);
    }
    private static boolean matches(ItemStack stack, GlobalPos where) {
        if (stack == null || stack.isEmpty() || where == null) return false;
        if (where.equals(link(stack))) return true;
        return where.equals(tomsBound(stack));
    }
    /**
     * Only items in the mod's namespace whose path contains "wireless" are read. Their binding
     * value is taken apart through its dim() and pos() methods.
     */
    @Nullable private static GlobalPos tomsBound(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !MOD_ID.equals(id.getNamespace()) || !id.getPath().contains("wireless")) return null;
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(BOUND_POS);
        if (type == null) return null;
        Object bound = stack.get(type); if (bound == null) return null;
        try {
            // The accessors are taken from the class of the first binding value seen and reused
            // for every later value.
            if (boundDim == null || boundPos == null) {
                Class<?> boundType = bound.getClass(); boundDim = boundType.getMethod("dim"); boundPos = boundType.getMethod("pos");
            }
            Object dim = boundDim.invoke(bound); Object pos = boundPos.invoke(bound);
            // Values of any unexpected type count as unbound rather than throwing.
            if (!(dim instanceof ResourceKey<?> key) || !(pos instanceof net.minecraft.core.BlockPos at)) return null;
            @SuppressWarnings("unchecked") ResourceKey<Level> level = (ResourceKey<Level>) key;
            return GlobalPos.of(level, at);
        } catch (ReflectiveOperationException ignored) { return null; }
    }
    /**
     * Repeated calls for the same remote within one game tick reuse one lookup; e.g. count and
     * stockSig run in the same tick resolve the terminal once. A null result is cached too, until
     * the tick or the remote changes.
     */
    @Nullable public static net.minecraft.world.level.block.entity.BlockEntity tile(RemoteTerminalBlockEntity remote) {
        if (!loaded() || remote == null) return null;
        long tick = remote.getLevel() == null ? Long.MIN_VALUE : remote.getLevel().getGameTime();
        if (remote == tileRemote && tick == tileTick) return tileCached;
        tileRemote = remote;
        tileTick = tick;
        return tileCached = resolveTile(remote);
    }
    @Nullable private static net.minecraft.world.level.block.entity.BlockEntity resolveTile(RemoteTerminalBlockEntity remote) {
        GlobalPos bind = remote.tomsLink();
        // A null server means a client-side level, so nothing is resolved there.
        if (bind == null || remote.getLevel() == null || remote.getLevel().getServer() == null) return null;
        ServerLevel level = RemoteIndexerMenu.levelOf(remote.getLevel().getServer(), bind);
        // The chunk must be loaded and the block must still be a terminal before its block entity
        // is returned.
        if (level == null || !level.isLoaded(bind.pos()) || !isTerminal(level, bind.pos())) return null;
        return level.getBlockEntity(bind.pos());
    }
    /**
     * Adds up the quantities of every entry with the same item and components as the given stack;
     * the stack's own count is ignored. E.g. matching entries of 100 and 5 give 105.
     */
    public static long count(RemoteTerminalBlockEntity remote, ItemStack stack) {
        Map<?, ?> stacks = stacks(tile(remote)); if (stacks == null || stack == null || stack.isEmpty()) return 0L;
        long total = 0L;
        for (Object stored : stacks.values()) { ItemStack stock = stackOf(stored); if (!stock.isEmpty() && ItemStack.isSameItemSameComponents(stock, stack)) total += quantity(stored); }
        return total;
    }
    /**
     * The key is a StoredItemStack built from the template, and the amount is widened to long for
     * pullStack. Its result is unwrapped through getStack. Any missing piece gives
     * ItemStack.EMPTY.
     */
    public static ItemStack pull(RemoteTerminalBlockEntity remote, ItemStack stack, int amount) {
        net.minecraft.world.level.block.entity.BlockEntity terminal = tile(remote);
        TileAccess methods = access(terminal);
        if (methods == null || methods.pullStack == null || stack == null || stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        Object key = storedKey(stack); if (key == null) return ItemStack.EMPTY;
        try { Object out = methods.pullStack.invoke(terminal, key, (long) amount); return out == null ? ItemStack.EMPTY : stackOf(out); }
        catch (ReflectiveOperationException ignored) { return ItemStack.EMPTY; }
    }
    /**
     * Returns what did not fit. When the terminal or its method cannot be used, or the call fails,
     * the original stack comes back unchanged, so the caller still holds every item.
     */
    public static ItemStack push(RemoteTerminalBlockEntity remote, ItemStack stack) {
        net.minecraft.world.level.block.entity.BlockEntity terminal = tile(remote);
        TileAccess methods = access(terminal);
        if (methods == null || methods.pushStack == null || stack == null || stack.isEmpty()) return stack == null ? ItemStack.EMPTY : stack;
        try { Object out = methods.pushStack.invoke(terminal, stack); return out instanceof ItemStack leftover ? leftover : stack; }
        catch (ReflectiveOperationException ignored) { return stack; }
    }
    /**
     * One id string per non-empty entry; an item stored as several entries with different
     * components appears several times.
     */
    public static java.util.List<String> stockIds(RemoteTerminalBlockEntity remote) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        Map<?, ?> stacks = stacks(tile(remote)); if (stacks == null) return out;
        for (Object stored : stacks.values()) {
            ItemStack stack = stackOf(stored); if (stack.isEmpty()) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem()); if (id != null) out.add(id.toString());
        }
        return out;
    }
    /**
     * Rolling hash over each entry's item id and quantity, in the map's iteration order, used to
     * spot stock changes. E.g. a single entry with id 5 and quantity 3 gives (0*31+5)*31+3 = 158.
     * Zero means there is no stock map.
     */
    public static long stockSig(RemoteTerminalBlockEntity remote) {
        Map<?, ?> stacks = stacks(tile(remote)); if (stacks == null) return 0L;
        long sig = 0L;
        // Entries with an empty stack still count, through the registry id of the empty stack's
        // item.
        for (Object stored : stacks.values()) { ItemStack stack = stackOf(stored); sig = sig * 31L + BuiltInRegistries.ITEM.getId(stack.getItem()); sig = sig * 31L + quantity(stored); }
        return sig;
    }
    /**
     * Yields null when the terminal has no getStacks or returns something other than a Map.
     */
    @Nullable static Map<?, ?> stacks(net.minecraft.world.level.block.entity.BlockEntity tile) {
        TileAccess methods = access(tile); if (methods == null || methods.getStacks == null) return null;
        try { Object out = methods.getStacks.invoke(tile); return out instanceof Map<?, ?> map ? map : null; }
        catch (ReflectiveOperationException ignored) { return null; }
    }
    /**
     * Unwraps a stored entry's stack, giving EMPTY for null entries or when the accessor is
     * unavailable.
     */
    static ItemStack stackOf(Object stored) {
        resolveStored();
        if (stored == null || storedStack == null) return ItemStack.EMPTY;
        try { Object out = storedStack.invoke(stored); return out instanceof ItemStack stack ? stack : ItemStack.EMPTY; }
        catch (ReflectiveOperationException ignored) { return ItemStack.EMPTY; }
    }
    /**
     * Any Number return is widened to long; other values count as 0.
     */
    static long quantity(Object stored) {
        resolveStored();
        if (stored == null || storedQty == null) return 0L;
        try { Object out = storedQty.invoke(stored); return out instanceof Number number ? number.longValue() : 0L; }
        catch (ReflectiveOperationException ignored) { return 0L; }
    }
    /**
     * Resets only the per-tick terminal cache; the reflected members stay cached.
     */
    public static void clear() { tileRemote = null; tileCached = null; tileTick = Long.MIN_VALUE; }
    @Nullable private static Object storedKey(ItemStack stack) {
        resolveStored();
        if (storedCtor == null || stack == null) return null;
        // The key is built from a one-item copy, so it names the item and components without
        // carrying the caller's count.
        try { return storedCtor.newInstance(stack.copyWithCount(1)); }
        catch (ReflectiveOperationException ignored) { return null; }
    }
    @Nullable private static TileAccess access(net.minecraft.world.level.block.entity.BlockEntity tile) {
        if (tile == null) return null;
        resolveStored();
        return TILES.computeIfAbsent(tile.getClass(), type -> {
            Method getStacks = method(type, "getStacks");
            // pullStack's signature takes StoredItemStack, so it cannot be found if that class
            // failed to resolve.
            Method pull = storedType == null ? null : method(type, "pullStack", storedType, long.class);
            Method push = method(type, "pushStack", ItemStack.class);
            return new TileAccess(getStacks, pull, push);
        });
    }
    /**
     * On any failure all four members are reset together, so callers see them all present or all
     * null.
     */
    private static void resolveStored() {
        if (storedResolved) return; storedResolved = true;
        try {
            storedType = Class.forName("com.tom.storagemod.inventory.StoredItemStack");
            storedCtor = storedType.getConstructor(ItemStack.class);
            storedStack = storedType.getMethod("getStack");
            storedQty = storedType.getMethod("getQuantity");
        } catch (ReflectiveOperationException ignored) { storedType = null; storedCtor = null; storedStack = null; storedQty = null; }
    }
    @Nullable private static Method method(Class<?> type, String name, Class<?>... args) {
        // getMethod finds public methods only, including inherited ones.
        try { return type.getMethod(name, args); } catch (ReflectiveOperationException ignored) { return null; }
    }
    private record TileAccess(Method getStacks, Method pullStack, Method pushStack) {}
    public static void addTooltip(ItemStack stack, java.util.List<net.minecraft.network.chat.Component> tooltip) {
        if (!loaded()) return;
        GlobalPos bind = link(stack);
        // Linked stacks show only the coordinates; the dimension is not displayed.
        if (bind == null) { tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.repindex.toms.unlinked")); return; }
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.repindex.toms.linked", bind.pos().getX(), bind.pos().getY(), bind.pos().getZ()));
    }
}
