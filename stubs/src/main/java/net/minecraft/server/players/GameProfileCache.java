// Stand-in for Minecraft's GameProfileCache (net.minecraft.server.players): known player profiles by name and UUID, loaded from and saved to usercache.json.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();
    private final Path file;

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.isRegularFile(file)) for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                remember(new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private void remember(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byId.put(profile.getId(), profile);
    }

    public void add(GameProfile profile) {
        remember(profile);
        save();
    }

    public void save() {
        JsonArray array = new JsonArray();
        for (GameProfile profile : byId.values()) {
            // Each entry here holds only a name and a uuid; the real cache also writes an
            // expiresOn date for each entry and treats expired entries as missing.
            JsonObject o = new JsonObject();
            o.addProperty("name", profile.getName());
            o.addProperty("uuid", profile.getId().toString());
            array.add(o);
        }
        try {
            Files.writeString(file, array.toString());
        } catch (IOException ignored) {
        }
    }

    /**
     * A name missing from the map gives an empty Optional here, whereas the real cache looks the
     * name up through its profile repository and caches the answer.
     */
    public Optional<GameProfile> get(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }
    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
