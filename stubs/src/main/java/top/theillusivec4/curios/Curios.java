// Stand-in for the Curios mod's runtime (top.theillusivec4.curios): slot types from data/*/curios/slots, the slots players get from
// data/*/curios/entities, a curios inventory kept with each player (slots accept items by the curios:<slot> tag) and synced to its client,
// and the drop rules on death.
package top.theillusivec4.curios;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.TagLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class Curios {
    public static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    private static final Map<String, Integer> SLOTS = new LinkedHashMap<>(); // slot type -> size
    private static final Set<String> PLAYER_SLOTS = new LinkedHashSet<>(); // the host's living entities are players
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    public Curios() {
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) -> load(event.getServer().getWorldPath(LevelResource.ROOT)));
        NeoForge.EVENT_BUS.addListener(Curios::onDrops);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> sync(event.getServer()));
    }

    /** Reads the slot types and the players' slots from the server's data folders. */
    public static void load(Path world) {
        SLOTS.clear();
        PLAYER_SLOTS.clear();
        for (Path root : TagLoader.roots(world)) {
            files(root, "curios/slots").forEach((id, json) -> SLOTS.put(id.getPath(), json.has("size") ? json.get("size").getAsInt() : 1));
            for (JsonObject json : files(root, "curios/entities").values()) {
                boolean players = false;
                for (JsonElement entity : json.getAsJsonArray("entities")) players |= ResourceLocation.parse(entity.getAsString()).toString().equals("minecraft:player");
                if (players) json.getAsJsonArray("slots").forEach(slot -> PLAYER_SLOTS.add(slot.getAsString()));
            }
        }
    }

    /** The entity's curios inventory, made when first asked for; none for an entity without slots. */
    public static Optional<ICuriosItemHandler> inventory(LivingEntity entity) {
        if (!(entity instanceof Player) || PLAYER_SLOTS.stream().noneMatch(SLOTS::containsKey)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, Inventory::new));
    }

    /** Each curio follows its drop rule: kept, destroyed, or dropped (by default unless keepInventory). */
    private static void onDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        Inventory inventory = INVENTORIES.get(entity);
        if (inventory == null) return;
        boolean keepInventory = entity.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        inventory.stacks.forEach((type, stacks) -> {
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                ItemStack stack = stacks.getStackInSlot(slot);
                ICurioItem curio = CURIOS.get(stack.getItem());
                ICurio.DropRule rule = curio == null ? ICurio.DropRule.DEFAULT : curio.getDropRule(new SlotContext(type, entity, slot), null, false, stack);
                if (stack.isEmpty() || rule == ICurio.DropRule.ALWAYS_KEEP || rule == ICurio.DropRule.DEFAULT && keepInventory) continue;
                stacks.setStackInSlot(slot, ItemStack.EMPTY);
                if (rule != ICurio.DropRule.DESTROY) event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack));
            }
        });
    }

    /** The curios of this JVM's client's player reach its copy of the player when they changed, as the game's own slots do. */
    private static void sync(MinecraftServer server) {
        Player local = Minecraft.getInstance().player;
        Inventory from = local == null ? null : INVENTORIES.get(server.getPlayerList().getPlayer(local.getUUID()));
        if (from == null) return;
        Inventory to = (Inventory) inventory(local).orElseThrow();
        from.stacks.forEach((type, stacks) -> {
            for (int slot = 0; slot < stacks.getSlots(); slot++)
                if (!ItemStack.matches(stacks.getStackInSlot(slot), to.stacks(type).getStackInSlot(slot))) to.stacks(type).setStackInSlot(slot, stacks.getStackInSlot(slot).copy());
        });
    }

    /** The json files under data/<namespace>/<folder> of one data folder, by id (namespace:path; a slot type is named by the path). */
    private static Map<ResourceLocation, JsonObject> files(Path root, String folder) {
        Map<ResourceLocation, JsonObject> files = new LinkedHashMap<>();
        try (Stream<Path> namespaces = Files.isDirectory(root) ? Files.list(root) : Stream.empty()) {
            for (Path namespace : namespaces.toList()) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    for (Path file : walk.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        files.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), path.substring(0, path.length() - 5)),
                                JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    /** A curios inventory: the slots of each type the entity has, each slot holding one item of the type's tag. */
    public static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ItemStackHandler> stacks = new LinkedHashMap<>();
        private final LivingEntity entity;

        private Inventory(LivingEntity entity) {
            this.entity = entity;
            for (String type : PLAYER_SLOTS) {
                if (!SLOTS.containsKey(type)) continue;
                TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", type));
                stacks.put(type, new ItemStackHandler(SLOTS.get(type)) {
                    @Override public boolean isItemValid(int slot, ItemStack stack) { return stack.is(tag); }
                    @Override public int getSlotLimit(int slot) { return 1; }
                });
            }
        }

        /** The slots of that type, as the Curios screen fills and empties them. */
        public ItemStackHandler stacks(String type) { return stacks.get(type); }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (Map.Entry<String, ItemStackHandler> type : stacks.entrySet()) {
                for (int slot = 0; slot < type.getValue().getSlots(); slot++) {
                    ItemStack stack = type.getValue().getStackInSlot(slot);
                    if (!stack.isEmpty() && filter.test(stack)) return Optional.of(new SlotResult(new SlotContext(type.getKey(), entity, slot), stack));
                }
            }
            return Optional.empty();
        }
    }
}
