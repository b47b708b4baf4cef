// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): who runs a command (server, player or console, permission level); its replies are kept and sent on.
package net.minecraft.commands;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final Consumer<Component> output;
    /**
     * This stub keeps every message it sends here, which Minecraft's CommandSourceStack does not.
     */
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public String getTextName() { return entity == null ? "Server" : entity.getName().getString(); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public List<Component> getMessages() { return messages; }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        output.accept(message);
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        sendSystemMessage(text);
        // Unlike Minecraft, there is no logAdminCommands gamerule check before ops are told, and
        // nothing goes to the console.
        if (allowLogging && server != null) {
            Component admin = Component.translatable("chat.type.admin", getTextName(), text);
            for (ServerPlayer player : server.getPlayerList().getPlayers())
                if (player != entity && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(admin);
        }
    }

    /**
     * Minecraft styles failures red, but this stub passes the message on unchanged.
     */
    public void sendFailure(Component message) { sendSystemMessage(message); }
}
