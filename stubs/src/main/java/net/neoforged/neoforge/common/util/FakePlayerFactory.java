// Stand-in for NeoForge's FakePlayerFactory (net.neoforged.neoforge.common.util): one cached fake player per level and profile.
package net.neoforged.neoforge.common.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final String MINECRAFT_NAME = "[Minecraft]";
    private static final GameProfile MINECRAFT =
            new GameProfile(UUID.nameUUIDFromBytes(MINECRAFT_NAME.getBytes(StandardCharsets.UTF_8)), MINECRAFT_NAME);
    /**
     * Entries here go only once a level is garbage-collected; NeoForge removes a level's fake
     * players when that level unloads.
     */
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> PLAYERS = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer getMinecraft(ServerLevel level) { return get(level, MINECRAFT); }

    public static synchronized FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(profile, p -> new FakePlayer(level, p));
    }
}
