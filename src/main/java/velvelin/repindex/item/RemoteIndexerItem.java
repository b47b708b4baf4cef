/*
 * Implements the handheld remote for an identification indexer. Its link target, owner UUID and
 * cached owner name live in data components on the stack. Sneak-using it on an indexer the player
 * owns (or as a level-4 operator) writes the link and owner. A plain use calls open, which checks
 * config and ownership, resolves the linked indexer, refreshes the owner name and opens
 * RemoteIndexerMenu with the hand, link and network id in the extra-data buffer. The find helpers
 * search Curios slots before the main inventory so other code can locate a carried remote.
 */
package velvelin.repindex.item;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.RepindexConfig;
import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.compat.curios.RemoteIndexerCurios;
import velvelin.repindex.compat.toms.TomsTerminals;
import velvelin.repindex.menu.RemoteIndexerMenu;

/**
 * Stack size is forced to 1 so each remote carries its own link, owner and energy state.
 */
public class RemoteIndexerItem extends Item {

    public RemoteIndexerItem() {
        super(new Properties().stacksTo(1));
    }

    /**
     * Returns null when the stack has never been linked; callers such as matches and
     * appendHoverText treat null as "unlinked".
     */
    public static GlobalPos bind(ItemStack stack) {
        return stack.get(RepindexRegistry.REMOTE_BIND.get());
    }

    public static void setBind(ItemStack stack, GlobalPos pos) {
        stack.set(RepindexRegistry.REMOTE_BIND.get(), pos);
    }

    public static UUID owner(ItemStack stack) {
        return stack.get(RepindexRegistry.REMOTE_OWNER.get());
    }

    public static void setOwner(ItemStack stack, UUID owner) {
        stack.set(RepindexRegistry.REMOTE_OWNER.get(), owner);
    }

    /**
     * A missing name component reads as "", so callers can test isEmpty instead of checking for
     * null.
     */
    public static String tiedName(ItemStack stack) {
        String name = stack.get(RepindexRegistry.REMOTE_OWNER_NAME.get());
        return name == null ? "" : name;
    }

    /**
     * Null or blank names remove the component rather than storing whitespace, so tiedName then
     * yields "" and the tooltip skips the owner line.
     */
    public static void setTiedName(ItemStack stack, String name) {
        if (name == null || name.isBlank()) {
            stack.remove(RepindexRegistry.REMOTE_OWNER_NAME.get());
        } else {
            stack.set(RepindexRegistry.REMOTE_OWNER_NAME.get(), name);
        }
    }

    /**
     * Tries the online player list first, then the server's profile cache; an offline player
     * missing from the cache gives "", which open treats as "keep the name already on the stack".
     */
    public static String profileName(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return "";
        }
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        return server.getProfileCache().get(uuid).map(GameProfile::getName).orElse("");
    }

    /**
     * A blank name falls back to the plain item name; otherwise the name fills the single argument
     * of the remote title key.
     */
    public static Component titleFor(String name) {
        if (name == null || name.isBlank()) {
            return Component.translatable("item.repindex.remote_indexer");
        }
        return Component.translatable("gui.repindex.remote.title", name);
    }

    /**
     * An unowned stack (null owner) is never owned by anyone here, including a null player.
     */
    public static boolean isOwner(ItemStack stack, UUID player) {
        UUID owner = RemoteIndexerItem.owner(stack);
        return player != null && owner != null && player.equals(owner);
    }

    /**
     * Permission level 4 is the top operator level; such players may use or relink remotes they do
     * not own.
     */
    public static boolean canBypassOwner(Player player) {
        return player != null && player.hasPermissions(4);
    }

    public static boolean isRemote(ItemStack stack) {
        return !stack.isEmpty() && stack.is(RepindexRegistry.REMOTE_INDEXER.get());
    }

    /**
     * Unlike isOwner this also requires the stack to be a remote item, and an unowned remote fails
     * because getUUID().equals(null) is false.
     */
    public static boolean isOwnedBy(ItemStack stack, Player player) {
        return isRemote(stack) && player != null && player.getUUID().equals(owner(stack));
    }

    /**
     * Objects.equals lets a null bind match only unlinked remotes, so find(player, null) returns
     * the first remote without a link.
     */
    public static boolean matches(ItemStack stack, @Nullable GlobalPos bind) {
        return isRemote(stack) && Objects.equals(bind(stack), bind);
    }

    /**
     * Curios slots are checked first when that mod is loaded; the first matching main-inventory
     * slot is the fallback, and EMPTY means nothing matched.
     */
    public static ItemStack find(Player player, @Nullable GlobalPos bind) {
        if (player == null) {
            return ItemStack.EMPTY;
        }
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = RemoteIndexerCurios.find(player, bind);
            if (!curios.isEmpty()) {
                return curios;
            }
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (matches(stack, bind)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Prefers a remote owned by the player, so someone carrying a borrowed remote and their own
     * gets their own; any remote is the second choice.
     */
    public static ItemStack findForKeybind(Player player) {
        if (player == null) {
            return ItemStack.EMPTY;
        }
        ItemStack mine = findOwned(player);
        return mine.isEmpty() ? findAnyRemote(player) : mine;
    }

    private static ItemStack findOwned(Player player) {
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = RemoteIndexerCurios.findOwned(player);
            if (!curios.isEmpty()) {
                return curios;
            }
        }
        return findInInventory(player, stack -> isOwnedBy(stack, player));
    }

    private static ItemStack findAnyRemote(Player player) {
        if (ModList.get().isLoaded("curios")) {
            ItemStack curios = RemoteIndexerCurios.findAny(player);
            if (!curios.isEmpty()) {
                return curios;
            }
        }
        return findInInventory(player, RemoteIndexerItem::isRemote);
    }

    /**
     * Scans slots in container order and returns the live stack, not a copy, so callers that
     * change it change the inventory.
     */
    private static ItemStack findInInventory(Player player, Predicate<ItemStack> test) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (test.test(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The steps run in a fixed order: config gate, owner check against the stored owner, indexer
     * resolution, first-use claim, name refresh, then menu open; the owner check uses the owner
     * read before any claim, so an unowned remote is open to anyone.
     */
    public static void open(ServerPlayer player, ItemStack stack, @Nullable InteractionHand hand) {
        if (!RepindexConfig.remoteEnabled()) {
            player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.disabled"), true);
            return;
        }
        GlobalPos bind = bind(stack);
        UUID storedOwner = owner(stack);
        boolean bypass = canBypassOwner(player);
        // Only a stored owner blocks; a stack with no owner passes, and operators pass regardless.
        if (storedOwner != null && !player.getUUID().equals(storedOwner) && !bypass) {
            player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.unauthorized"), true);
            return;
        }

        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.resolve(player.server, bind, player);
        // First use of an unowned stack claims it: a normal player takes it for themselves, while
        // an operator copies the indexer's owner, or leaves it unowned when the indexer has none,
        // so opening someone else's remote never makes it the operator's.
        if (storedOwner == null && indexer != null) {
            if (bypass && indexer.getOwner() != null) {
                setOwner(stack, indexer.getOwner());
            } else if (!bypass) {
                setOwner(stack, player.getUUID());
            }
        }
        // An empty network id is sent when the indexer is unresolved or has no attached network,
        // because writeUtf cannot encode null.
        String networkId = indexer != null && indexer.getAttachedNetwork() != null
                ? indexer.getAttachedNetwork().getId() : "";
        // The indexer's owner wins over the stack's pre-claim owner; e.g. a stack owned by A
        // linked to an indexer owned by B shows B's name in the title.
        UUID tied = indexer != null && indexer.getOwner() != null ? indexer.getOwner() : storedOwner;
        String name = profileName(player.server, tied);
        if (!name.isEmpty()) {
            setTiedName(stack, name);
        } else {
            name = tiedName(stack);
        }

        // Captured by both the menu factory and the buffer writer so the server menu and the
        // client buffer see the same link.
        GlobalPos openBind = bind;
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, ignored) -> new RemoteIndexerMenu(id, inventory, hand, openBind, networkId),
                titleFor(name)), buffer -> {
            // Whatever reads this buffer must take fields in this order: hand flag, optional hand,
            // bind flag, optional GlobalPos, then the network id string.
            buffer.writeBoolean(hand != null);
            if (hand != null) {
                buffer.writeEnum(hand);
            }
            buffer.writeBoolean(openBind != null);
            if (openBind != null) {
                GlobalPos.STREAM_CODEC.encode(buffer, openBind);
            }
            buffer.writeUtf(networkId);
        });
    }

    /**
     * Only sneaking players act; a normal right-click on a block passes so the item's use or the
     * block's own interaction handles it.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        if (!RepindexConfig.remoteEnabled()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.disabled"), true);
            }
            return InteractionResult.FAIL;
        }
        // Tom's Storage terminals get the first chance to bind; only a result that consumes the
        // action stops the indexer path.
        if (ModList.get().isLoaded("toms_storage")) {
            InteractionResult toms = TomsTerminals.bind(context);
            if (toms.consumesAction()) {
                return toms;
            }
        }
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof IdentificationIndexerBlockEntity indexer)) {
            return InteractionResult.PASS;
        }
        // Owner checks and data writes happen only on the server; the client just returns the
        // matching sidedSuccess so the hand swings.
        if (!level.isClientSide) {
            boolean bypass = canBypassOwner(player);
            // An indexer with no owner refuses everyone, operators included; otherwise only its
            // owner or an operator may link.
            if (indexer.getOwner() == null
                    || (!player.getUUID().equals(indexer.getOwner()) && !bypass)) {
                player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.not_owner"), true);
                return InteractionResult.FAIL;
            }
            ItemStack stack = context.getItemInHand();
            // immutable() is needed because the clicked position may be a mutable BlockPos reused
            // by the caller.
            setBind(stack, GlobalPos.of(level.dimension(), context.getClickedPos().immutable()));
            // An operator keeps the stack's current owner and only fills a missing one from the
            // indexer; a normal player always becomes the owner, overwriting any previous one.
            if (bypass) {
                if (owner(stack) == null && indexer.getOwner() != null) {
                    setOwner(stack, indexer.getOwner());
                }
            } else {
                setOwner(stack, player.getUUID());
            }
            // By this point the indexer has an owner, so the cached name is the indexer owner's.
            UUID tied = indexer.getOwner() != null ? indexer.getOwner() : player.getUUID();
            if (level instanceof ServerLevel serverLevel) {
                setTiedName(stack, profileName(serverLevel.getServer(), tied));
            }
            player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.linked"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Sneak-use is reserved for opening a linked Tom's Storage terminal; on the client, or when
     * that fails, it passes without touching the indexer menu.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            if (player instanceof ServerPlayer serverPlayer
                    && (ModList.get().isLoaded("toms_storage")
                    && TomsTerminals.open(serverPlayer, stack))) {
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
            }
            return InteractionResultHolder.pass(stack);
        }
        if (!RepindexConfig.remoteEnabled()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.disabled"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // The menu opens on the server only; the client gets it through openMenu's sync.
        if (player instanceof ServerPlayer serverPlayer) {
            open(serverPlayer, stack, hand);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Lines run in a fixed order: disabled notice, owner title, energy, link target with
     * coordinates and dimension id, then any Tom's Storage lines.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (!RepindexConfig.remoteEnabled()) {
            tooltip.add(Component.translatable("item.repindex.remote_indexer.disabled"));
        }
        String name = tiedName(stack);
        if (!name.isEmpty()) {
            tooltip.add(titleFor(name));
        }
        tooltip.add(Component.translatable("tooltip.repindex.remote_indexer.energy",
                RemoteIndexerEnergy.get(stack), RemoteIndexerEnergy.CAPACITY));
        GlobalPos bind = bind(stack);
        if (bind == null) {
            tooltip.add(Component.translatable("tooltip.repindex.remote_indexer.unlinked"));
        } else {
            tooltip.add(Component.translatable("tooltip.repindex.remote_indexer.linked",
                    bind.pos().getX(), bind.pos().getY(), bind.pos().getZ(), bind.dimension().location().toString()));
        }
        TomsTerminals.addTooltip(stack, tooltip);
    }

    /**
     * The bar is always drawn because it shows stored energy, not durability, so it stays visible
     * even when full.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 is the full bar width in pixels; e.g. a remote at 40% of CAPACITY gives round(5.2) =
        // 5.
        return Math.round(13f * RemoteIndexerEnergy.get(stack) / RemoteIndexerEnergy.CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Hue runs from 0 (red) when empty to 1/3 (green) when full, so half charge gives hue 1/6,
        // yellow.
        float fill = RemoteIndexerEnergy.get(stack) / (float) RemoteIndexerEnergy.CAPACITY;
        return Mth.hsvToRgb(fill / 3f, 1f, 1f);
    }
}
