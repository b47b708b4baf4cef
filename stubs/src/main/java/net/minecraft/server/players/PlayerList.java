// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): the players online on a server and its operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> ops = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        server.getProfileCache().add(player.getGameProfile());
    }

    /**
     * This only drops the player from both lookups; the real method also saves the player's data
     * and tells the other clients that the player left.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public void op(GameProfile profile, int level) { ops.put(profile.getId(), level); }
    public int opLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }
    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }
}
