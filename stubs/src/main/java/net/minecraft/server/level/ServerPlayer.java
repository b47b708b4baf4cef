// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): a player on the server, with its server, connection and op level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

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

    /** What the client would show: chat and action-bar messages, in order. */
    public List<Component> receivedMessages() { return messages; }
    @Override public void sendSystemMessage(Component message) { messages.add(message); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    /** Opens the menu here and, on this JVM's client, its copy built from the extra data's bytes, with its screen; then keeps that copy in sync. */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        OptionalInt id = openMenu(provider);
        ClientPacketListener client = localClient();
        if (id.isEmpty() || client == null) return id;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(data);
        client.handleOpenScreen(containerMenu.containerId, containerMenu.getType(), provider.getDisplayName(), ByteBufUtil.getBytes(data));
        containerMenu.setSynchronizer(synchronizer);
        return id;
    }

    /** A server tick of the player: its open menu sends what changed, and closes once it is no longer valid for the player. */
    public void tick() {
        if (containerMenu != null) containerMenu.broadcastChanges();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            ClientPacketListener client = localClient();
            if (client != null) client.handleContainerSetSlot(menu.containerId, slot, stack);
        }

        // Data values travel as shorts, as in the vanilla packet.
        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            ClientPacketListener client = localClient();
            if (client != null) client.handleContainerSetData(menu.containerId, id, (short) value);
        }
    };

    /** This JVM's client when it is this player's (the other players' clients are elsewhere). */
    public ClientPacketListener localClient() {
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        return connection != null && client != null && client.getConnection() == connection.getConnection() ? client : null;
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, getPermissionLevel(), this::sendSystemMessage); }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
}
