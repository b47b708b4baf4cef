/*
 * Keeps remote indexers through player death: a highest-priority drops listener takes every remote
 * out of the death drops, stores copies under the player's UUID, and the respawn listener hands
 * them back. Nothing is taken when keepInventory is on, and the End-exit respawn is skipped,
 * leaving the entry for a later respawn. The map is cleared when the server stops, discarding
 * anything not yet returned.
 */
package velvelin.repindex.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "repindex")
public final class RemoteIndexerKeep {

    /**
     * Keyed by player UUID; a list accumulates if the player dies more than once before
     * respawning. The entry is removed once its stacks are handed back.
     */
    private static final Map<UUID, List<ItemStack>> KEPT = new ConcurrentHashMap<>();

    private RemoteIndexerKeep() {
    }

    public static void clear() {
        KEPT.clear();
    }

    /**
     * HIGHEST priority removes remotes before lower-priority listeners see the drop list, so those
     * listeners never get the remote.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) {
            return;
        }
        // With keepInventory the remote is never dropped, so there is nothing to intercept.
        if (player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }
        List<ItemStack> kept = new ArrayList<>();
        event.getDrops().removeIf(entity -> takeRemote(entity, kept));
        if (!kept.isEmpty()) {
            KEPT.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).addAll(kept);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End counts as a respawn with the inventory already kept, so returning stacks
        // there would duplicate nothing useful; the entry stays in KEPT.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) {
            return;
        }
        List<ItemStack> kept = KEPT.remove(player.getUUID());
        if (kept == null) {
            return;
        }
        for (ItemStack stack : kept) {
            if (!stack.isEmpty()) {
                // The helper inserts where there is room and drops the rest at the player, so a
                // full inventory does not lose the remote.
                ItemHandlerHelper.giveItemToPlayer(player, stack);
            }
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        clear();
    }

    /**
     * Returning true removes the entity from the drops; a copy is kept so the stored stack is
     * independent of the discarded entity.
     */
    private static boolean takeRemote(ItemEntity entity, List<ItemStack> kept) {
        ItemStack stack = entity.getItem();
        if (!RemoteIndexerItem.isRemote(stack)) {
            return false;
        }
        kept.add(stack.copy());
        return true;
    }
}
