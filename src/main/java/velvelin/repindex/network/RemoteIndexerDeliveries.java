/*
 * Keeps an in-memory map from replication task UUID to the ordering player's UUID, held in a
 * ConcurrentHashMap. track records a pair when a remote order is made. tryGive looks up the player
 * for a finished item, gives the stack directly and drops the entry with the task's last item.
 * clear and onServerStopped empty the map.
 */
package velvelin.repindex.network;

import com.buuz135.replication.api.task.IReplicationTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks remote kiosk orders so that each finished item is given straight to the ordering player.
 */
public final class RemoteIndexerDeliveries {
    /**
     * The map is static, so entries persist across levels until their task finishes or the map is
     * cleared.
     */
    private static final Map<UUID, UUID> TASK_TO_PLAYER = new ConcurrentHashMap<>();

    private RemoteIndexerDeliveries() {
    }

    public static void track(UUID taskId, UUID playerId) {
        // Null ids are skipped, because ConcurrentHashMap throws on null keys or values.
        if (taskId == null || playerId == null) {
            return;
        }
        TASK_TO_PLAYER.put(taskId, playerId);
    }

    /**
     * @return {@code true} if the stack was delivered to the player.
     */
    public static boolean tryGive(Level level, IReplicationTask task, ItemStack stack) {
        if (task == null || stack == null || stack.isEmpty()) {
            return false;
        }
        if (level == null || level.getServer() == null) {
            return false;
        }
        // An untracked task yields false, and the stack is left for the caller to handle.
        UUID playerId = TASK_TO_PLAYER.get(task.getUuid());
        if (playerId == null) {
            return false;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
        // An offline player yields false, but the entry is kept, so later items can still reach
        // that player once they are online.
        if (player == null) {
            return false;
        }
        // giveItemToPlayer drops any part that does not fit into the inventory near the player, so
        // delivery counts as done either way.
        ItemHandlerHelper.giveItemToPlayer(player, stack);
        // The +1 counts the item being handed over. With a total of 3 and a current amount of 2, 2
        // + 1 >= 3, so the entry is removed after the third item.
        if (task.getCurrentAmount() + 1 >= task.getTotalAmount()) {
            TASK_TO_PLAYER.remove(task.getUuid());
        }
        return true;
    }

    public static void clear() {
        TASK_TO_PLAYER.clear();
    }

    /**
     * The server argument is ignored; stopping the server only empties the map.
     */
    public static void onServerStopped(@Nullable MinecraftServer ignored) {
        clear();
    }
}
