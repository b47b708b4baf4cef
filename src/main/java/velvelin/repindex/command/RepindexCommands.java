/*
 * Registers the /repindex command tree, in which every subcommand requires gamemaster permission:
 * a debug toggle, a cooldown-limited count of items with matter, start and stop of MaxDatabaseJob,
 * and clearing a named player's pattern library. Names for cleardatabase are resolved from online
 * players, then the server profile cache, then a direct read of usercache.json in the server
 * directory. Suggestions combine online players with that file. The mattercount cooldown is kept
 * per UUID in LAST_RUN and wiped when the server stops, and the count itself runs on a daemon
 * thread that reports back through server.execute.
 */
package velvelin.repindex.command;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import velvelin.repindex.HasMatterTag;
import velvelin.repindex.RepindexDebug;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.network.RepindexNetwork;

@EventBusSubscriber(modid = "repindex")
public final class RepindexCommands {

    /**
     * Cooldown key shared by every source whose entity is not a ServerPlayer, so all such sources
     * share one mattercount cooldown.
     */
    private static final UUID CONSOLE = new UUID(0L, 0L);
    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long COOLDOWN_MS = 30L * 60L * 1000L;
    /**
     * Maps a player or shared key to the wall-clock millisecond time its last accepted mattercount
     * started.
     */
    private static final Map<UUID, Long> LAST_RUN = new ConcurrentHashMap<>();

    private RepindexCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(root("repindex"));
    }

    /**
     * stop is nested under maxdatabase, so it inherits that branch's permission check without its
     * own requires.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String name) {
        return Commands.literal(name)
                .then(Commands.literal("debug")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> debugStatus(context.getSource()))
                        .then(Commands.literal("on").executes(context -> debugSet(context.getSource(), true)))
                        .then(Commands.literal("off").executes(context -> debugSet(context.getSource(), false))))
                .then(Commands.literal("mattercount")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> matterCount(context.getSource())))
                .then(Commands.literal("maxdatabase")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> MaxDatabaseJob.start(context.getSource()))
                        .then(Commands.literal("stop").executes(context -> MaxDatabaseJob.stop(context.getSource()))))
                .then(Commands.literal("cleardatabase")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(RepindexCommands::suggestCachedPlayers)
                                .executes(context -> clearDatabase(context.getSource(),
                                        StringArgumentType.getString(context, "player")))));
    }

    /**
     * Cleared so cooldowns don't carry over into a later server started in the same JVM.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LAST_RUN.clear();
    }

    /**
     * Reports the current state together with the absolute debug file path; debugSet reuses it to
     * confirm a change.
     */
    private static int debugStatus(CommandSourceStack source) {
        boolean on = RepindexDebug.enabled();
        source.sendSuccess(() -> Component.translatable(
                on ? "command.repindex.debug.on" : "command.repindex.debug.off",
                RepindexDebug.file().toAbsolutePath().toString()), false);
        return 1;
    }

    private static int debugSet(CommandSourceStack source, boolean on) {
        RepindexDebug.setEnabled(on);
        return debugStatus(source);
    }

    private static int matterCount(CommandSourceStack source) {
        UUID key = source.getEntity() instanceof ServerPlayer player ? player.getUUID() : CONSOLE;
        long now = System.currentTimeMillis();
        Long last = LAST_RUN.get(key);
        if (last != null) {
            // Example: 1,234,567 ms remaining gives 1,234,567 / 60,000 = 20 minutes and 34,567 /
            // 1000 = 34 seconds.
            long remaining = last + COOLDOWN_MS - now;
            if (remaining > 0L) {
                long minutes = remaining / 60_000L;
                long seconds = (remaining % 60_000L) / 1000L;
                source.sendFailure(Component.translatable("command.repindex.mattercount.cooldown", minutes, seconds));
                return 0;
            }
        }
        // Checked after the cooldown but before recording it, so a not-ready failure does not
        // start a new cooldown.
        if (ReplicationCalculation.STATUS != MatterCalculationStatus.CALCULATED) {
            source.sendFailure(Component.translatable("command.repindex.mattercount.not_ready"));
            return 0;
        }

        // The cooldown starts when counting is launched, not when the result arrives.
        LAST_RUN.put(key, now);
        source.sendSuccess(() -> Component.translatable("command.repindex.mattercount.working"), false);
        MinecraftServer server = source.getServer();
        // Count off-thread, report back on the server thread.
        Thread thread = new Thread(() -> {
            int count = countItemsWithMatter();
            // The count is reported on the server thread through the original command source.
            server.execute(() -> source.sendSuccess(
                    () -> Component.translatable("command.repindex.mattercount", count), false));
        }, "repindex-mattercount");
        thread.setDaemon(true);
        thread.start();
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestCachedPlayers(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(
                cachedPlayerNames(context.getSource().getServer()),
                builder);
    }

    /**
     * LinkedHashSet keeps online names first and drops exact-case duplicates from the file; a null
     * server yields no suggestions.
     */
    private static Set<String> cachedPlayerNames(MinecraftServer server) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        if (server == null) {
            return names;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            names.add(player.getGameProfile().getName());
        }
        for (GameProfile profile : readUserCache(server)) {
            if (profile.getName() != null && !profile.getName().isBlank()) {
                names.add(profile.getName());
            }
        }
        return names;
    }

    /**
     * Reads the JSON file directly; entries that are not objects, lack name or uuid, or carry an
     * invalid UUID are skipped. Any other read or parse error ends the scan and returns the
     * profiles gathered so far, which is empty when the file can't be parsed.
     */
    private static List<GameProfile> readUserCache(MinecraftServer server) {
        ArrayList<GameProfile> profiles = new ArrayList<>();
        Path file = server.getServerDirectory().resolve("usercache.json");
        if (!Files.isRegularFile(file)) {
            return profiles;
        }
        try {
            JsonArray array = GsonHelper.parseArray(Files.readString(file));
            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject object = element.getAsJsonObject();
                if (!object.has("name") || !object.has("uuid")) {
                    continue;
                }
                try {
                    profiles.add(new GameProfile(
                            UUID.fromString(object.get("uuid").getAsString()),
                            object.get("name").getAsString()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return profiles;
    }

    private static int clearDatabase(CommandSourceStack source, String name) {
        Optional<GameProfile> profile = resolveCachedProfile(source.getServer(), name);
        if (profile.isEmpty()) {
            source.sendFailure(Component.translatable("command.repindex.cleardatabase.unknown"));
            return 0;
        }
        return clearOne(source, profile.get()) ? 1 : 0;
    }

    /**
     * Lookup order is online players, then the server's profile cache, then a case-insensitive
     * scan of usercache.json; a null or blank name resolves to empty.
     */
    private static Optional<GameProfile> resolveCachedProfile(MinecraftServer server, String name) {
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return Optional.of(online.getGameProfile());
        }
        GameProfileCache cache = server.getProfileCache();
        if (cache != null) {
            Optional<GameProfile> cached = cache.get(name);
            if (cached.isPresent()) {
                return cached;
            }
        }
        for (GameProfile profile : readUserCache(server)) {
            if (name.equalsIgnoreCase(profile.getName())) {
                return Optional.of(profile);
            }
        }
        return Optional.empty();
    }

    /**
     * The owner's MaxDatabaseJob is cancelled first so it cannot refill the library after
     * clearing. Clearing is followed by a network notification and, for an online owner, a client
     * sync. The display name falls back to the UUID string, and success messages are also
     * broadcast to admins.
     */
    private static boolean clearOne(CommandSourceStack source, GameProfile profile) {
        UUID owner = profile.getId();
        String name = profile.getName() != null && !profile.getName().isBlank()
                ? profile.getName() : owner.toString();
        MaxDatabaseJob.cancelFor(owner);
        PlayerPatternLibraryData data = PlayerPatternLibraryData.get(source.getServer(), owner);
        if (data == null) {
            source.sendFailure(Component.translatable("command.repindex.cleardatabase.failed", name));
            return false;
        }
        int removed = data.clearAll();
        IdentificationIndexerBlockEntity.notifyOwnerNetworks(owner);
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(owner);
        if (online != null) {
            RepindexNetwork.syncIndexedItems(online);
        }
        if (removed == 0) {
            source.sendSuccess(() -> Component.translatable("command.repindex.cleardatabase.empty", name), true);
        } else {
            source.sendSuccess(
                    () -> Component.translatable("command.repindex.cleardatabase.done", name, removed),
                    true);
        }
        return true;
    }

    /**
     * Runs on the mattercount daemon thread; items whose default instance is empty are skipped,
     * and the rest count only if HasMatterTag reports live matter.
     */
    private static int countItemsWithMatter() {
        int count = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) {
                continue;
            }
            if (HasMatterTag.hasLiveMatter(stack)) {
                count++;
            }
        }
        return count;
    }
}
