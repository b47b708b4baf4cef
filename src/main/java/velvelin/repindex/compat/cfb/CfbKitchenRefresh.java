/*
 * Keeps open kitchen screens in step with the stock of a linked remote terminal. Once a second,
 * tick hashes each kitchen user's terminal stock and calls afterNetworkStock when the hash
 * changes. afterNetworkStock pulls delivered items, raises a per-terminal revision and pings every
 * player whose open kitchen resolves to that terminal's position. A ping prunes the player's stack
 * craft cycle, resends craftables, rebroadcasts recipe lists and tries to finish a pending craft,
 * while a thread-local flag stops those steps from starting a nested ping.
 */
package velvelin.repindex.compat.cfb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandler;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.toms.TomsTerminals;
import velvelin.repindex.network.RepindexNetwork;

/**
 * Server-side poll that wakes an open CfB kitchen when craftable stock changes.
 */
public final class CfbKitchenRefresh {

    /**
     * Set only while ping runs on this thread; a re-entrant afterNetworkStock still pulls
     * deliveries but returns before bumping the revision or pinging again.
     */
    private static final ThreadLocal<Boolean> PINGING = ThreadLocal.withInitial(() -> false);
    /**
     * Revision per terminal, raised once per ping; weak keys let discarded terminals fall out
     * without an explicit remove.
     */
    private static final Map<RemoteTerminalBlockEntity, Integer> REVS = new WeakHashMap<>();
    /**
     * Last stock signature per player whose kitchen is open; tick drops the entry once that
     * kitchen is closed.
     */
    private static final Map<UUID, Long> LAST_SIG = new HashMap<>();

    private CfbKitchenRefresh() { }

    /**
     * Null or never-pinged terminals read as 0, and the first ping makes it 1.
     */
    public static int revision(final RemoteTerminalBlockEntity terminal) {
        return terminal == null ? 0 : REVS.getOrDefault(terminal, 0);
    }

    public static void afterTerminalOutput(final RemoteTerminalBlockEntity terminal) {
        afterNetworkStock(terminal);
    }

    /**
     * Pulls delivered items into the kitchen and refreshes open kitchens bound to this terminal.
     */
    public static void afterNetworkStock(final RemoteTerminalBlockEntity terminal) {
        if (terminal == null || !(terminal.getLevel() instanceof ServerLevel level)) return;
        // pull delivered items into the kitchen.
        CfbKitchenDeliver.pull(terminal);
        if (Boolean.TRUE.equals(PINGING.get())) return;
        if (CfbKitchenCraft.allowRequest()) return;
        // merge starts an unseen terminal at 1 and adds 1 otherwise; it runs before ping, so
        // anything reading revision during the ping sees the new value.
        REVS.merge(terminal, 1, Integer::sum);
        PINGING.set(true);
        try {
            ping(level, terminal);
        } finally {
            PINGING.set(false);
        }
    }

    /** Once per second, ping any open kitchen when linked AE2/RS/TMS stock changes. */
    public static void tick(final MinecraftServer server) {
        if (server == null || !ModList.get().isLoaded("cookingforblockheads")) return;
        // Runs on every twentieth server tick, once a second at the normal 20 ticks per second.
        if (server.getTickCount() % 20 != 0) return;
        Set<UUID> open = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!(player.containerMenu instanceof KitchenMenu menu)) continue;
            open.add(player.getUUID());
            RemoteTerminalBlockEntity terminal = CfbKitchenQueue.findTerminal(player, menu.getKitchen());
            if (terminal == null) continue;
            if (terminal.ae2Link() == null && terminal.rsLink() == null && terminal.tomsLink() == null) continue;
            long sig = stockSig(terminal);
            // The first sighting after a kitchen opens only stores a baseline; a ping needs a
            // previous value that differs, and prev is unboxed, so equal numbers never count as a
            // change.
            Long prev = LAST_SIG.put(player.getUUID(), sig);
            if (prev != null && prev != sig) afterNetworkStock(terminal);
        }
        // Forgetting closed kitchens makes a reopened one start from a fresh baseline instead of
        // pinging against stale stock.
        LAST_SIG.keySet().removeIf(id -> !open.contains(id));
    }

    public static void clear() {
        REVS.clear();
        LAST_SIG.clear();
    }

    /**
     * Order-sensitive hash with multiplier 31 over each slot's item registry id and count, folded
     * with the network signature; one slot with id 5 and count 2 gives 5*31+2 = 157, then 157*31
     * plus the network part. Overflow simply wraps.
     */
    private static long stockSig(final RemoteTerminalBlockEntity terminal) {
        long sig = 0L;
        IItemHandler out = terminal.itemHandler(null);
        if (out != null) {
            for (int i = 0; i < out.getSlots(); i++) {
                ItemStack s = out.getStackInSlot(i);
                sig = sig * 31L + BuiltInRegistries.ITEM.getId(s.getItem());
                sig = sig * 31L + s.getCount();
            }
        }
        return sig * 31L + CfbNetworkCraft.stockSig(terminal);
    }

    private static void ping(final ServerLevel level, final RemoteTerminalBlockEntity terminal) {
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (!(player.containerMenu instanceof KitchenMenu menu)) continue;
            if (!CfbKitchenQueue.hasRemote(player, menu.getKitchen())) continue;
            RemoteTerminalBlockEntity found = CfbKitchenQueue.findTerminal(player, menu.getKitchen());
            // Matched by block position, so any terminal object at the same position counts.
            if (found == null || !found.getBlockPos().equals(terminal.getBlockPos())) continue;
            CfbKitchenStackCycle.prune(player, CfbKitchenQueue.attachedNetwork(player));
            syncTomsCraftables(player, terminal);
            menu.broadcastAvailableRecipes();
            RecipeWithStatus selected = menu.getSelectedRecipe();
            if (selected != null) {
                menu.broadcastRecipesForResultItem(selected.resultItem());
            }
            // finish a pending kitchen craft if its stock has arrived.
            CfbKitchenFinish.tryFinish(player);
        }
    }

    private static void syncTomsCraftables(final ServerPlayer player, final RemoteTerminalBlockEntity terminal) {
        if (player == null || !ModList.get().isLoaded("toms_storage")) return;
        RepindexNetwork.sendTomsCraftables(player, TomsTerminals.stockIds(terminal));
    }
}
