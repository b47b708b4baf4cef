/*
 * Lets a remote terminal plan and perform crafts through a linked crafting terminal reached via
 * TomsTerminals. Planning works on a snapshot of storage as Pile counts and tests recipes from
 * CraftingTableCache by consuming one item per ingredient. Real crafting reflects into the
 * terminal tile. It clears the grid, pulls ingredients from storage into grid slots, crafts
 * repeatedly as a fake player, and pushes results and the fake player's inventory back into
 * storage. Reflective lookups are cached per class, including misses. Any terminal with open
 * crafting screens reports nothing craftable.
 */
package velvelin.repindex.compat.toms;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.block.RemoteTerminalBlockEntity;

public final class TomsCrafts {
    /**
     * METHODS is keyed by class name plus method name; both caches store null for a failed lookup
     * so it is not retried.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();
    private static final Map<Class<?>, Field> LISTENERS = new HashMap<>();

    private TomsCrafts() {
    }

    public static boolean canCraft(RemoteTerminalBlockEntity remote, Ingredient ingredient) {
        return !pick(remote, ingredient).isEmpty();
    }

    public static boolean canCraft(RemoteTerminalBlockEntity remote, ItemStack wanted) {
        return craftableCount(remote, wanted) > 0L;
    }

    /**
     * Tries the ingredient's own alternatives in listed order, then any stored stack the
     * ingredient accepts. Both passes require at least one craft to be possible, so an item that
     * is only stored, but not craftable, is never picked. The result is a one-count copy, or
     * EMPTY.
     */
    public static ItemStack pick(RemoteTerminalBlockEntity remote, Ingredient ingredient) {
        if (!ready(remote) || ingredient == null || ingredient.isEmpty()) {
            return ItemStack.EMPTY;
        }
        for (ItemStack stack : ingredient.getItems()) {
            if (!stack.isEmpty() && craftableCount(remote, stack) > 0L) {
                return stack.copyWithCount(1);
            }
        }
        for (Pile pile : stock(remote)) {
            if (ingredient.test(pile.stack) && craftableCount(remote, pile.stack) > 0L) {
                return pile.stack.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }

    public static long available(RemoteTerminalBlockEntity remote, ItemStack wanted) {
        if (wanted == null || wanted.isEmpty()) {
            return 0L;
        }
        // The craftable part is capped at 64 crafts, each making the recipe's result count, so
        // this can be lower than what could really be made.
        RecipeHolder<CraftingRecipe> recipe = recipeFor(remote, wanted);
        // Result count per craft. Example: 10 stored, a recipe making 4, and stock for 3 crafts
        // gives 10 + 3 × 4 = 22.
        long each = recipe == null ? 0L
                : recipe.value().getResultItem(craftingTile(remote).getLevel().registryAccess()).getCount();
        return TomsTerminals.count(remote, wanted) + craftableCount(remote, wanted) * each;
    }

    /**
     * Collects, in ingredient order, alternatives that are stored or craftable, then adds the
     * pick. The LinkedHashSet drops repeats while keeping first-seen order.
     */
    public static List<String> availableIds(RemoteTerminalBlockEntity remote, Ingredient ingredient) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (ingredient == null || ingredient.isEmpty()) {
            return new ArrayList<>();
        }
        for (ItemStack stack : ingredient.getItems()) {
            if (!stack.isEmpty() && (TomsTerminals.count(remote, stack) > 0L || canCraft(remote, stack))) {
                ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (key != null) {
                    ids.add(key.toString());
                }
            }
        }
        ItemStack pick = pick(remote, ingredient);
        if (!pick.isEmpty()) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(pick.getItem());
            if (key != null) {
                ids.add(key.toString());
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Each cached recipe is tested once against its own copy of the snapshot, so one recipe's
     * consumption never affects the next. An output therefore means at least one craft is
     * possible.
     */
    public static Set<Item> craftableOutputs(RemoteTerminalBlockEntity remote) {
        Set<Item> outs = new HashSet<>();
        BlockEntity tile = craftingTile(remote);
        if (tile == null || tile.getLevel() == null || busy(tile)) {
            return outs;
        }
        List<Pile> piles = stock(remote);
        for (RecipeHolder<CraftingRecipe> holder : CraftingTableCache.all()) {
            if (!take(copy(piles), holder.value())) {
                continue;
            }
            ItemStack out = holder.value().getResultItem(tile.getLevel().registryAccess());
            if (!out.isEmpty()) {
                outs.add(out.getItem());
            }
        }
        return outs;
    }

    /**
     * Repeats simulated crafts on a single snapshot until an ingredient runs out or 64 crafts are
     * reached. Example: a recipe needing 4 planks with 10 planks stored gives 2. Results are never
     * added back as inputs.
     */
    public static long craftableCount(RemoteTerminalBlockEntity remote, ItemStack wanted) {
        BlockEntity tile = craftingTile(remote);
        if (tile == null || busy(tile)) {
            return 0L;
        }
        RecipeHolder<CraftingRecipe> recipe = recipeFor(remote, wanted);
        if (recipe == null) {
            return 0L;
        }
        List<Pile> piles = stock(remote);
        long made = 0L;
        while (made < 64L && take(piles, recipe.value())) {
            made++;
        }
        return made;
    }

    /**
     * amount is compared with items made, not crafts, so the last craft can overshoot. Example:
     * amount 5 with a recipe making 4 crafts twice and returns 8.
     */
    public static int craftIntoStorage(RemoteTerminalBlockEntity remote, ItemStack wanted, int amount) {
        BlockEntity tile = craftingTile(remote);
        if (tile == null || wanted == null || wanted.isEmpty() || amount <= 0 || busy(tile)) {
            return 0;
        }
        RecipeHolder<CraftingRecipe> recipe = recipeFor(remote, wanted);
        if (recipe == null || !(tile.getLevel() instanceof ServerLevel level)) {
            return 0;
        }

        Player actor = FakePlayerFactory.getMinecraft(level);
        // Clears whatever was in the grid and drains it back to storage before filling. invoke
        // does nothing if the tile lacks the method.
        invoke(tile, "clear", new Class<?>[]{Player.class}, actor);
        drain(actor, remote);
        // On a failed fill, the ingredients already placed are cleared and returned to storage.
        if (!fill(tile, remote, recipe.value())) {
            invoke(tile, "clear", new Class<?>[]{Player.class}, actor);
            drain(actor, remote);
            return 0;
        }

        int made = 0;
        while (made < amount) {
            // The loop goes on only while the tile still shows a result matching wanted after the
            // previous craft.
            ItemStack result = resultOf(tile);
            if (result.isEmpty() || !matches(wanted, result)) {
                break;
            }
            // Copied before crafting because the craft call can change or empty the result slot.
            ItemStack take = result.copy();
            invoke(tile, "craft", new Class<?>[]{Player.class}, actor);
            drain(actor, remote);
            ItemStack leftover = TomsTerminals.push(remote, take);
            // If storage cannot take everything, one more push is tried. What storage took is
            // counted, what is still left goes to the actor, whose inventory is drained into
            // storage below and on later crafts, and the loop stops.
            if (!leftover.isEmpty()) {
                leftover = TomsTerminals.push(remote, leftover);
                made += take.getCount() - leftover.getCount();
                actor.getInventory().placeItemBackInInventory(leftover);
                break;
            }
            made += take.getCount();
        }

        // Whatever remains in the grid, and anything the fake player still holds, goes back to
        // storage.
        invoke(tile, "clear", new Class<?>[]{Player.class}, actor);
        drain(actor, remote);
        return made;
    }

    public static ItemStack craftAndPull(RemoteTerminalBlockEntity remote, ItemStack wanted, int amount) {
        if (craftIntoStorage(remote, wanted, amount) <= 0) {
            return ItemStack.EMPTY;
        }
        // Pulls up to amount of wanted, which can include items already stored before this craft.
        return TomsTerminals.pull(remote, wanted, amount);
    }

    private static boolean ready(RemoteTerminalBlockEntity remote) {
        return TomsTerminals.loaded() && TomsTerminals.isCraftingTerminal(remote);
    }

    @Nullable
    private static BlockEntity craftingTile(RemoteTerminalBlockEntity remote) {
        if (!ready(remote)) {
            return null;
        }
        return TomsTerminals.tile(remote);
    }

    // A terminal with open crafting screens is treated as in use.
    private static boolean busy(BlockEntity tile) {
        // A tile class without a craftingListeners field is cached as null and never counts as
        // busy.
        Field field = LISTENERS.get(tile.getClass());
        if (field == null && !LISTENERS.containsKey(tile.getClass())) {
            try {
                field = tile.getClass().getDeclaredField("craftingListeners");
                field.setAccessible(true);
            } catch (ReflectiveOperationException ignored) {
                field = null;
            }
            LISTENERS.put(tile.getClass(), field);
        }
        if (field == null) {
            return false;
        }
        try {
            Object listeners = field.get(tile);
            return listeners instanceof Collection<?> set && !set.isEmpty();
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    @Nullable
    private static RecipeHolder<CraftingRecipe> recipeFor(RemoteTerminalBlockEntity remote, ItemStack wanted) {
        BlockEntity tile = craftingTile(remote);
        if (tile == null || tile.getLevel() == null || wanted == null || wanted.isEmpty()) {
            return null;
        }
        List<Pile> piles = stock(remote);
        for (RecipeHolder<CraftingRecipe> holder : CraftingTableCache.forOutput(wanted)) {
            ItemStack out = holder.value().getResultItem(tile.getLevel().registryAccess());
            if (!matches(wanted, out)) {
                continue;
            }
            if (take(copy(piles), holder.value())) {
                return holder;
            }
        }
        return null;
    }

    private static boolean fill(BlockEntity tile, RemoteTerminalBlockEntity remote, CraftingRecipe recipe) {
        // Slot index i maps to column i % width and row i / width. Example: width 3 and i = 5 give
        // (2, 1). A false return can leave pulled items in the grid, which the caller clears.
        // Success also requires the tile to show a result.
        int width = width(recipe);
        List<Ingredient> ingredients = recipe.getIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (ingredient.isEmpty()) {
                continue;
            }
            ItemStack pulled = pullMatch(remote, ingredient);
            if (pulled.isEmpty()) {
                return false;
            }
            invoke(tile, "setCraftSlot", new Class<?>[]{int.class, int.class, ItemStack.class}, i % width, i / width, pulled);
        }
        return !resultOf(tile).isEmpty();
    }

    /**
     * Pulls one item from the first stored stack the ingredient accepts; if that pull comes back
     * empty, the next stack is tried.
     */
    private static ItemStack pullMatch(RemoteTerminalBlockEntity remote, Ingredient ingredient) {
        for (Pile pile : stock(remote)) {
            if (pile.count <= 0L || !ingredient.test(pile.stack)) {
                continue;
            }
            ItemStack pulled = TomsTerminals.pull(remote, pile.stack, 1);
            if (!pulled.isEmpty()) {
                return pulled;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Reads slot 0 of the tile's craft-result container through reflection; any lookup failure
     * yields EMPTY.
     */
    private static ItemStack resultOf(BlockEntity tile) {
        Object result = invoke(tile, "getCraftResult", new Class<?>[0]);
        if (result == null) {
            return ItemStack.EMPTY;
        }
        try {
            Method get = result.getClass().getMethod("getItem", int.class);
            Object stack = get.invoke(result, 0);
            return stack instanceof ItemStack item ? item : ItemStack.EMPTY;
        } catch (ReflectiveOperationException ignored) {
            return ItemStack.EMPTY;
        }
    }

    // Consumes one matching item per non-empty ingredient; false if any ingredient is missing.
    private static boolean take(List<Pile> piles, CraftingRecipe recipe) {
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (Pile pile : piles) {
                if (pile.count > 0L && ingredient.test(pile.stack)) {
                    pile.count--;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shapeless recipes are laid out 1, 2 or 3 wide by ingredient count. Example: 5 ingredients
     * use width 3, filling slots (0,0) to (2,0), then (0,1) and (1,1).
     */
    private static int width(CraftingRecipe recipe) {
        if (recipe instanceof ShapedRecipe shaped) {
            return shaped.getWidth();
        }
        int count = recipe.getIngredients().size();
        if (count <= 1) {
            return 1;
        }
        return count <= 4 ? 2 : 3;
    }

    /**
     * Snapshots storage as one-count templates with their stored totals, skipping empty or
     * non-positive entries. It uses the terminal tile without the crafting-terminal check.
     */
    private static List<Pile> stock(RemoteTerminalBlockEntity remote) {
        List<Pile> piles = new ArrayList<>();
        Map<?, ?> stacks = TomsTerminals.stacks(TomsTerminals.tile(remote));
        if (stacks == null) {
            return piles;
        }
        for (Object entry : stacks.values()) {
            ItemStack stack = TomsTerminals.stackOf(entry);
            long count = TomsTerminals.quantity(entry);
            if (!stack.isEmpty() && count > 0L) {
                piles.add(new Pile(stack.copyWithCount(1), count));
            }
        }
        return piles;
    }

    /**
     * Copies only the counts; the templates are shared because take never changes a stack.
     */
    private static List<Pile> copy(List<Pile> piles) {
        List<Pile> copy = new ArrayList<>(piles.size());
        for (Pile pile : piles) {
            copy.add(new Pile(pile.stack, pile.count));
        }
        return copy;
    }

    /**
     * Pushes every non-empty slot into storage and keeps in the slot whatever storage returned.
     */
    private static void drain(Player player, RemoteTerminalBlockEntity remote) {
        if (player == null) {
            return;
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                player.getInventory().setItem(slot, TomsTerminals.push(remote, stack));
            }
        }
    }

    /**
     * Components are compared only when wanted carries a component patch; otherwise any stack of
     * the same item matches.
     */
    private static boolean matches(ItemStack wanted, ItemStack have) {
        if (wanted == null || have == null || wanted.isEmpty() || have.isEmpty()) {
            return false;
        }
        if (wanted.getComponentsPatch().isEmpty()) {
            return ItemStack.isSameItem(wanted, have);
        }
        return ItemStack.isSameItemSameComponents(wanted, have);
    }

    @Nullable
    private static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        String key = target.getClass().getName() + "#" + name;
        Method method = METHODS.get(key);
        if (method == null && !METHODS.containsKey(key)) {
            try {
                method = target.getClass().getMethod(name, types);
            } catch (ReflectiveOperationException ignored) {
                method = null;
            }
            METHODS.put(key, method);
        }
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * A stored item template with a mutable remaining count; simulated crafts decrement count and
     * never touch stack.
     */
    private static final class Pile {
        private final ItemStack stack;
        private long count;

        private Pile(ItemStack stack, long count) {
            this.stack = stack;
            this.count = count;
        }
    }
}
