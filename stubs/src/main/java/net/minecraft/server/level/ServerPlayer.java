// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): a player on the server, with its server, connection and op level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private ClientInformation clientInformation;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ClientInformation clientInformation() { return clientInformation; }
    public void updateOptions(ClientInformation clientInformation) { this.clientInformation = clientInformation; }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
}
