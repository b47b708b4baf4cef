// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): levels, players, a task queue run on the server thread, and a tick counter.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public abstract class MinecraftServer implements Executor {
    private final Path serverDirectory;
    private final Path worldDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private GameProfileCache profileCache;
    private final Commands commands = new Commands(); // its construction fires RegisterCommandsEvent
    private final RecipeManager recipeManager = new RecipeManager();
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(
            BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE,
            BuiltInRegistries.MENU, BuiltInRegistries.RECIPE_SERIALIZER));
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread;
    private volatile boolean running = true;
    private int tickCount;

    protected MinecraftServer(Path serverDirectory, Path worldDirectory) {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
        this.serverThread = Thread.currentThread();
    }

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Path getServerDirectory() { return serverDirectory; }
    public Path getWorldPath(LevelResource resource) { return worldDirectory.resolve(resource.getId()).normalize(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, message -> System.out.println("[Server] " + message.getString())); }
    public GameProfileCache getProfileCache() { return profileCache != null ? profileCache : (profileCache = new GameProfileCache(serverDirectory.resolve("usercache.json"))); }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public int getProfilePermissions(GameProfile profile) { return playerList.opLevel(profile); }

    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    /**
     * waitForShutdown is ignored here; Minecraft's halt also joins the server thread when it is
     * true.
     */
    public void halt(boolean waitForShutdown) { running = false; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Queued tasks run inside the tick here; Minecraft runs them from its main loop between
        // ticks.
        runAllTasks();
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** What /reload runs: the datapacks (and configs) are read again. */
    public abstract void reloadResources();

    public void saveEverything() { for (ServerLevel level : getAllLevels()) level.save(); }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
    }

    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else pendingTasks.add(task);
    }

    /**
     * This always queues the task, even on the server thread; Minecraft passes it to execute,
     * which runs it at once there.
     */
    public CompletableFuture<Void> submitAsync(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        pendingTasks.add(() -> {
            try { task.run(); future.complete(null); } catch (Throwable t) { future.completeExceptionally(t); }
        });
        return future;
    }
}
