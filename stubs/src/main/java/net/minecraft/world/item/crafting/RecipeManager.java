// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting): the loaded recipes by id and by type.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.mojang.serialization.JavaOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("unchecked")
public class RecipeManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        for (RecipeHolder<?> holder : recipes) byName.put(holder.id(), holder);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }
    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableCollection(byName.values()); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) if (holder.value().getType() == type) out.add((RecipeHolder<T>) holder);
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // An empty input is still matched against every recipe of the type, while Minecraft
        // returns no recipe for an empty input without trying any.
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) if (holder.value().matches(input, level)) return Optional.of(holder);
        return Optional.empty();
    }

    /** Reads data/<ns>/recipe/<path>.json from each class path root, then from each <world>/datapacks/<pack>/ (a later file replaces
     *  an earlier one of the same id): a recipe whose "neoforge:conditions" (read through the registered condition codecs) all pass
     *  is read by the codec of its "type" serializer; a recipe that fails to read is skipped. */
    public static List<RecipeHolder<?>> load(Path world) {
        RecipeSerializer.SHAPELESS_RECIPE.codec(); // the vanilla serializers and items join their registries
        Items.AIR.getClass();
        List<RecipeHolder<?>> out = new ArrayList<>();
        try {
            List<Path> roots = new ArrayList<>();
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                roots.add("jar".equals(uri.getScheme()) ? jarRoot(uri) : Path.of(uri));
            }
            if (Files.isDirectory(world.resolve("datapacks")))
                try (Stream<Path> packs = Files.list(world.resolve("datapacks"))) { packs.sorted().map(pack -> pack.resolve("data")).filter(Files::isDirectory).forEach(roots::add); }
            for (Path root : roots) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        Path rel = root.relativize(file);
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("recipe")) continue;
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(0, path.length() - 5));
                        try {
                            RecipeHolder<?> holder = read(id, (Map<String, Object>) new Gson().fromJson(Files.readString(file), Map.class));
                            if (holder != null) out.add(holder);
                        } catch (RuntimeException e) {
                            LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static RecipeHolder<?> read(ResourceLocation id, Map<String, Object> json) {
        for (Object entry : (List<Object>) json.getOrDefault("neoforge:conditions", List.of())) {
            Map<String, Object> condition = (Map<String, Object>) entry;
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_CODECS.get(ResourceLocation.parse((String) condition.get("type")));
            if (codec == null) throw new IllegalArgumentException("unknown condition " + condition.get("type"));
            // Conditions are tested against ICondition.IContext.EMPTY, so they do not get the
            // loaded tags that NeoForge passes them during a real data reload.
            if (!codec.decode(JavaOps.INSTANCE, condition).getOrThrow().test(ICondition.IContext.EMPTY)) return null;
        }
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse((String) json.get("type")));
        if (serializer == null) throw new IllegalArgumentException("unknown recipe type " + json.get("type"));
        return new RecipeHolder<>(id, serializer.codec().decode(JavaOps.INSTANCE, json).getOrThrow());
    }

    private static Path jarRoot(URI uri) throws IOException {
        try {
            return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri).provider().getPath(uri);
        }
    }
}
