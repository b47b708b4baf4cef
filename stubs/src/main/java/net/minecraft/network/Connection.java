// Stand-in for Minecraft's Connection (net.minecraft.network): one player's link from the server to a client in this JVM, through the
// configuration phase (the registered ConfigurationTasks) into play; every payload crosses as bytes through its registered STREAM_CODEC.
package net.minecraft.network;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Phase;

public class Connection {
    private final MinecraftServer server;
    private final ServerPlayer player;
    /** The client is this JVM's Minecraft.getInstance(); the other players' clients are machines elsewhere, whose play payloads are only kept. */
    private final boolean local;
    private final Set<ResourceLocation> channels = new HashSet<>();
    private final Deque<ConfigurationTask> tasks = new ArrayDeque<>();
    private final List<CustomPacketPayload> received = new ArrayList<>(); // play payloads that reached the client, as it decoded them
    private ConfigurationTask.Type currentTask;
    private Phase phase = Phase.CONFIGURATION;
    private Component disconnectedReason;

    private Connection(MinecraftServer server, ServerPlayer player, boolean local) {
        this.server = server;
        this.player = player;
        this.local = local;
    }

    /** A client connects for the player: it names its channels, the configuration tasks run in turn (each until finishCurrentTask), then play starts. */
    public static Connection join(MinecraftServer server, ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        Connection previous = mc.getConnection() == null ? null : mc.getConnection().getConnection();
        if (previous != null && previous.server != server) previous.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
        Connection connection = new Connection(server, player, mc.getConnection() == null);
        for (PayloadRegistrar registrar : ModLoader.event(RegisterPayloadHandlersEvent.class).getRegistrars())
            for (PayloadRegistrar.Registration registration : registrar.registrations()) connection.channels.add(registration.type().id());
        connection.tasks.addAll(ModLoader.event(RegisterConfigurationTasksEvent.class).getTasks());
        connection.nextTask();
        // Tasks run synchronously inside join here, so a task that has not called
        // finishCurrentTask by this point ends the connection at once. A real server instead keeps
        // waiting for the client's reply.
        if (connection.isConnected() && connection.phase == Phase.CONFIGURATION)
            connection.disconnect(Component.literal("Configuration task " + connection.currentTask.id() + " did not finish"));
        return connection;
    }

    public boolean isConnected() { return disconnectedReason == null; }
    public ServerPlayer getPlayer() { return player; }
    public boolean hasChannel(ResourceLocation id) { return channels.contains(id); }
    public List<CustomPacketPayload> received() { return received; }

    public void send(CustomPacketPayload payload, boolean toClient) {
        if (!isConnected()) return;
        PayloadRegistrar.Registration sent = registration(payload.type().id(), toClient);
        FriendlyByteBuf out = buffer(Unpooled.buffer());
        out.writeResourceLocation(payload.type().id());
        codec(sent).encode(out, payload);
        byte[] bytes = ByteBufUtil.getBytes(out);

        FriendlyByteBuf in = buffer(Unpooled.wrappedBuffer(bytes));
        PayloadRegistrar.Registration target = registration(in.readResourceLocation(), toClient);
        CustomPacketPayload decoded = codec(target).decode(in);
        if (in.isReadable()) throw new DecoderException(in.readableBytes() + " bytes left after reading " + target.type().id());
        if (toClient && phase == Phase.PLAY) {
            received.add(decoded);
            if (!local) return;
        }
        @SuppressWarnings("unchecked") IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) target.handler();
        Context context = new Context(toClient);
        onSide(toClient, () -> handler.handle(decoded, context));
    }

    /** Ends the connection: in play the player leaves the server; this JVM's client logs out and shows the reason. */
    public void disconnect(Component reason) {
        if (!isConnected()) return;
        disconnectedReason = reason;
        if (phase == Phase.PLAY) server.getPlayerList().remove(player);
        Minecraft mc = Minecraft.getInstance();
        if (!local || mc.getConnection() != null && mc.getConnection().getConnection() != this) return;
        if (mc.player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.player = null;
        mc.level = null;
        mc.setConnection(null);
        mc.setScreen(new DisconnectedScreen(reason));
    }

    private void nextTask() {
        while (isConnected() && currentTask == null && phase == Phase.CONFIGURATION) {
            ConfigurationTask task = tasks.poll();
            if (task == null) {
                startPlay();
                return;
            }
            currentTask = task.type();
            // Only NeoForge custom tasks can run in this stub. A vanilla ConfigurationTask throws
            // here, where Minecraft's server would start it.
            if (task instanceof ICustomConfigurationTask custom) custom.run(payload -> send(payload, true));
            else throw new UnsupportedOperationException("Vanilla configuration task " + task.type().id());
        }
    }

    private void startPlay() {
        phase = Phase.PLAY;
        new ServerGamePacketListenerImpl(this, player);
        if (!local) return;
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(player.level().dimension(), server.registryAccess());
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        mc.setConnection(new ClientPacketListener(this));
        mc.setScreen(null);
    }

    private PayloadRegistrar.Registration registration(ResourceLocation id, boolean toClient) {
        for (PayloadRegistrar registrar : ModLoader.event(RegisterPayloadHandlersEvent.class).getRegistrars())
            for (PayloadRegistrar.Registration registration : registrar.registrations())
                if (registration.type().id().equals(id) && registration.phase() == phase && registration.toClient() == toClient) return registration;
        throw new IllegalStateException("No " + phase + (toClient ? " to-client" : " to-server") + " payload registered as " + id);
    }

    private FriendlyByteBuf buffer(io.netty.buffer.ByteBuf bytes) {
        return phase == Phase.PLAY ? new RegistryFriendlyByteBuf(bytes, server.registryAccess()) : new FriendlyByteBuf(bytes);
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec(PayloadRegistrar.Registration registration) {
        return (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) registration.codec();
    }

    /**
     * Both sides share this JVM, so handlers run as their side's install: for a mod whose version the client set
     * (Minecraft.setModVersion), the copy of its version that the mod's object kept from its ModContainer reads that side's version.
     */
    private static void onSide(boolean client, Runnable action) {
        Map<Field, Object> kept = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, String> installed : Minecraft.getInstance().modVersions().entrySet()) {
                ModContainer mod = ModList.get().getModContainerById(installed.getKey()).orElse(null);
                if (mod == null || mod.getMod() == null) continue;
                String own = mod.getModInfo().getVersion().toString();
                for (Field field : mod.getMod().getClass().getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != String.class) continue;
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (!own.equals(value) && !installed.getValue().equals(value)) continue;
                    kept.put(field, value);
                    field.set(null, client ? installed.getValue() : own);
                }
            }
            action.run();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            kept.forEach((field, value) -> {
                try { field.set(null, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            });
        }
    }

    private final class Context implements IPayloadContext {
        private final boolean clientSide;

        private Context(boolean clientSide) { this.clientSide = clientSide; }

        @Override public Player player() { return !clientSide ? player : local ? Minecraft.getInstance().player : null; }
        @Override public void reply(CustomPacketPayload payload) { send(payload, !clientSide); }
        @Override public void disconnect(Component reason) { Connection.this.disconnect(reason); }

        /** Both sides handle payloads on their main thread here, so the work runs at once. */
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        }

        @Override
        public void finishCurrentTask(ConfigurationTask.Type type) {
            if (clientSide || phase != Phase.CONFIGURATION || !type.equals(currentTask))
                throw new IllegalStateException("Cannot finish " + type.id() + ": the current task is " + (currentTask == null ? "none" : currentTask.id()));
            currentTask = null;
            nextTask();
        }
    }
}
