/*
 * Keeps a server-side index of shaped and shapeless crafting recipes, keyed by result item, and
 * mirrors it to a JSON file in the world folder. Static event handlers drive it. Server start arms
 * a watcher. Each post-tick compares the live recipe count and rebuilds once that count has held
 * steady long enough or a tick ceiling is passed. Server stop disarms the watcher and empties
 * everything. all() and forOutput() read the shared static map and list, which stay empty until
 * the first rebuild, and ready() reports whether a rebuild has happened since start.
 */
package velvelin.repindex.compat.toms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import velvelin.repindex.Repindex;
import velvelin.repindex.RepindexDebug;

@EventBusSubscriber(modid = "repindex")
public final class CraftingTableCache {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Filled together by rebuild and holding the same holders. Each per-item list keeps the recipe
     * manager's iteration order, which later decides which recipe is tried first.
     */
    private static final Map<Item, List<RecipeHolder<CraftingRecipe>>> BY_OUTPUT = new HashMap<>();
    private static final List<RecipeHolder<CraftingRecipe>> ALL = new ArrayList<>();

    /**
     * Watching begins only at server tick 200. A rebuild then needs 100 consecutive ticks with an
     * unchanged count, or any unchanged tick at or after tick 600. Example: the count last changes
     * at tick 250, so stableFor reaches 100 at tick 350 and the index is rebuilt. If the count
     * last changes at tick 595, the unchanged tick 600 rebuilds with stableFor at 5.
     */
    private static final int MIN_TICKS = 200;
    private static final int STABLE_TICKS = 100;
    private static final int MAX_TICKS = 600;

    private static boolean watching;
    private static boolean ready;
    /**
     * -1 means no count has been seen yet, so the first observed count always opens a fresh
     * window. dumpedLive is the count at the last rebuild.
     */
    private static int lastCount = -1;
    private static int stableFor;
    private static int dumpedLive = -1;

    private CraftingTableCache() {
    }

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) {
        // Resets every piece of watch state so that each server start waits for recipes from
        // scratch instead of reusing a previous world's result.
        watching = true;
        ready = false;
        lastCount = -1;
        stableFor = 0;
        dumpedLive = -1;
        Repindex.LOGGER.info("Crafting table cache waiting for recipes to finish generating");
        RepindexDebug.log("crafting-table-cache waiting");
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (!watching) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null || !server.isRunning()) {
            return;
        }

        int tick = server.getTickCount();
        if (tick < MIN_TICKS) {
            return;
        }

        // Any change in the live recipe count restarts the stability window.
        int count = liveCount(server);
        if (count != lastCount) {
            lastCount = count;
            stableFor = 0;
            return;
        }

        stableFor++;
        boolean stable = stableFor >= STABLE_TICKS || tick >= MAX_TICKS;
        if (!stable) {
            return;
        }

        // After a rebuild, the count settling again at the same value does nothing. Only a
        // different count that later settles triggers another rebuild.
        if (ready && count == dumpedLive) {
            return;
        }

        rebuild(server);
        dumpedLive = count;
        ready = true;
        lastCount = count;
        stableFor = 0;
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Stops the tick handler and empties the index, so all() and forOutput() return nothing
        // until the next start's rebuild.
        watching = false;
        ready = false;
        lastCount = -1;
        stableFor = 0;
        dumpedLive = -1;
        BY_OUTPUT.clear();
        ALL.clear();
    }

    /**
     * Hands out the internal list itself, which rebuild and server stop clear in place.
     */
    public static List<RecipeHolder<CraftingRecipe>> all() {
        return ALL;
    }

    public static List<RecipeHolder<CraftingRecipe>> forOutput(ItemStack wanted) {
        if (wanted == null || wanted.isEmpty()) {
            return List.of();
        }
        // The lookup goes by item alone, so stacks differing only in components share one list;
        // callers must compare components themselves.
        return BY_OUTPUT.getOrDefault(wanted.getItem(), List.of());
    }

    public static boolean ready() {
        return ready;
    }

    /**
     * Normally counts recipes of every type; if that call throws, only crafting recipes are
     * counted. The count is used only to detect change between ticks.
     */
    private static int liveCount(MinecraftServer server) {
        try {
            return server.getRecipeManager().getRecipes().size();
        } catch (Throwable ignored) {
            return server.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING).size();
        }
    }

    private static void rebuild(MinecraftServer server) {
        BY_OUTPUT.clear();
        ALL.clear();
        if (server == null) {
            return;
        }

        // Resolves to data/repindex/crafting_table_cache.json under the world root.
        Path file = server.getWorldPath(LevelResource.ROOT)
                .resolve("data")
                .resolve("repindex")
                .resolve("crafting_table_cache.json");
        // Read before the file is overwritten so the old count can be logged and stored as
        // "previous"; it is -1 when there was no readable count.
        int previous = readCount(file);

        JsonArray dump = new JsonArray();
        for (RecipeHolder<CraftingRecipe> holder : server.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            CraftingRecipe recipe = holder.value();
            // Other crafting recipe kinds are left out of both the index and the file.
            if (!(recipe instanceof ShapedRecipe) && !(recipe instanceof ShapelessRecipe)) {
                continue;
            }
            ItemStack out = recipe.getResultItem(server.registryAccess());
            if (out.isEmpty() || out.getItem() == Items.AIR) {
                continue;
            }
            ALL.add(holder);
            BY_OUTPUT.computeIfAbsent(out.getItem(), ignored -> new ArrayList<>()).add(holder);
            dump.add(row(holder.id(), recipe, out));
        }
        write(file, previous, dump);
        Repindex.LOGGER.info("Crafting table cache {} recipes (was {}) -> {}", ALL.size(), previous < 0 ? "none" : previous, file);
        RepindexDebug.log("crafting-table-cache count=%s previous=%s file=%s", ALL.size(), previous, file);
    }

    /**
     * One file entry: recipe id, result item id (empty if unregistered), result count, shaped
     * flag, grid width and height for shaped recipes only, and one label per ingredient slot.
     */
    private static JsonObject row(ResourceLocation id, CraftingRecipe recipe, ItemStack out) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(out.getItem());
        json.addProperty("out", item == null ? "" : item.toString());
        json.addProperty("count", out.getCount());
        json.addProperty("shaped", recipe instanceof ShapedRecipe);
        if (recipe instanceof ShapedRecipe shaped) {
            json.addProperty("w", shaped.getWidth());
            json.addProperty("h", shaped.getHeight());
        }
        JsonArray inputs = new JsonArray();
        for (Ingredient ingredient : recipe.getIngredients()) {
            inputs.add(ingredientLabel(ingredient));
        }
        json.add("in", inputs);
        return json;
    }

    /**
     * An empty slot gives "", a single-item ingredient gives that item's id, and a multi-item
     * ingredient gives the first id plus the number of other alternatives. For example, three
     * alternatives starting with minecraft:oak_planks give "minecraft:oak_planks+2".
     */
    private static String ingredientLabel(Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) {
            return "";
        }
        ItemStack[] items = ingredient.getItems();
        if (items.length == 0) {
            return "";
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(items[0].getItem());
        if (key == null) {
            return "";
        }
        return items.length == 1 ? key.toString() : key + "+" + (items.length - 1);
    }

    /**
     * Returns -1 when the file is missing, unreadable, not a JSON object or lacks "count".
     */
    private static int readCount(Path file) {
        if (!Files.isRegularFile(file)) {
            return -1;
        }
        try {
            JsonObject json = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            return json == null || !json.has("count") ? -1 : json.get("count").getAsInt();
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * A failed write is only logged; the in-memory index built before it stays in use.
     */
    private static void write(Path file, int previous, JsonArray recipes) {
        try {
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("updated", Instant.now().toString());
            root.addProperty("previous", previous);
            root.addProperty("count", recipes.size());
            root.add("recipes", recipes);
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            Repindex.LOGGER.warn("Could not write crafting table cache {}", file, exception);
        }
    }
}
