// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): a player on the server, with its server, connection and op level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private ClientInformation clientInformation;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ClientInformation clientInformation() { return clientInformation; }
    public void updateOptions(ClientInformation clientInformation) { this.clientInformation = clientInformation; }

    /** What the client would show: chat and action-bar messages, in order. */
    public List<Component> receivedMessages() { return messages; }
    @Override public void sendSystemMessage(Component message) { messages.add(message); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, getPermissionLevel(), this::sendSystemMessage); }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
}
