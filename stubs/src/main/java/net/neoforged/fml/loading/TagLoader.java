// Stand-in for the server's tag loading (Minecraft's TagLoader/TagManager): at server start every registry's tags are bound from
// data/<ns>/tags/<registry>/<path>.json on the class path (the mods) and in <world>/datapacks/*/ (later files add to a tag unless "replace").
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TagLoader {
    private TagLoader() {
    }

    static void load(Path world) {
        try {
            List<Path> roots = roots(world);
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (registry instanceof MappedRegistry<?> mapped) bind(mapped, roots);
        } catch (IOException e) {
            throw new IllegalStateException("Loading tags failed", e);
        }
    }

    /** The server's data folders in load order: data/ of each class path root (the mods), then data/ of each <world>/datapacks/<pack>. */
    public static List<Path> roots(Path world) {
        try {
            List<Path> roots = new ArrayList<>();
            for (URL url : Collections.list(TagLoader.class.getClassLoader().getResources("data"))) {
                String jar = url.toString();
                roots.add(url.getProtocol().equals("jar")
                        ? FileSystems.newFileSystem(Path.of(new URL(jar.substring(4, jar.indexOf("!/"))).toURI())).getPath("/data")
                        : Path.of(url.toURI()));
            }
            if (Files.isDirectory(world.resolve("datapacks")))
                try (Stream<Path> packs = Files.list(world.resolve("datapacks"))) { packs.sorted().map(pack -> pack.resolve("data")).forEach(roots::add); }
            return roots;
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Reading the data folders failed", e);
        }
    }

    private static <T> void bind(MappedRegistry<T> registry, List<Path> roots) throws IOException {
        String folder = "tags/" + registry.key().location().getPath();
        Map<ResourceLocation, List<String>> entries = new LinkedHashMap<>();
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            for (Path namespace : list(root)) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), path.substring(0, path.length() - 5));
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        List<String> values = json.has("replace") && json.get("replace").getAsBoolean() ? new ArrayList<>() : entries.getOrDefault(id, new ArrayList<>());
                        // Only each entry's id is read here: "required": false and NeoForge's
                        // "remove" list are ignored.
                        for (JsonElement value : json.getAsJsonArray("values")) values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        entries.put(id, values);
                    }
                }
            }
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        for (ResourceLocation id : entries.keySet()) tags.put(TagKey.create(registry.key(), id), resolve(registry, entries, id, new HashSet<>()));
        registry.bindTags(tags);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<String>> entries, ResourceLocation id, Set<ResourceLocation> seen) {
        List<Holder<T>> out = new ArrayList<>();
        if (!seen.add(id)) return out;
        for (String value : entries.getOrDefault(id, List.of())) {
            List<Holder<T>> found = value.startsWith("#") ? resolve(registry, entries, ResourceLocation.parse(value.substring(1)), seen)
                    : registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(value))).<List<Holder<T>>>map(List::of).orElse(List.of());
            for (Holder<T> holder : found) if (!out.contains(holder)) out.add(holder);
        }
        return out;
    }

    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> children = Files.list(dir)) { return children.filter(Files::isDirectory).toList(); }
    }
}
