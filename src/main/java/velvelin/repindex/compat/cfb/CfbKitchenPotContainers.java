/*
 * Handles the output containers that a Farmer's Delight Cooking Pot recipe needs, such as bowls,
 * when a Cooking for Blockheads kitchen crafts it. It derives the single container item from the
 * recipe. It counts the containers already in pot slot 7 plus what the kitchen's item providers
 * can supply, and moves containers from those providers into slot 7 of a chosen pot. A pot is
 * found by a flood fill from the kitchen table through connected kitchen blocks and pots, falling
 * back to a box around the player. Among the candidates, the pot with the most filled input slots
 * 0 to 5 wins. Availability is measured by consuming provider tokens and then restoring them in a
 * finally block.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.blay09.mods.cookingforblockheads.crafting.CraftingContext;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import velvelin.repindex.block.RemoteTerminalBlockEntity;

import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

/**
 * Cooking Pot output containers and main cooking inventory flow. This lets CfB crafts move output
 * containers such as bowls from the kitchen into the real Cooking Pot.
 */
final class CfbKitchenPotContainers {
    private CfbKitchenPotContainers() {}

    static boolean isPot(Recipe<?> recipe) {
        return recipe instanceof CookingPotRecipe;
    }

    static CookingPotBlockEntity pot(ServerPlayer player, Kitchen kitchen) {
        // Pots are only looked up on a server level; otherwise null is returned.
        if (player == null || kitchen == null || !(player.level() instanceof ServerLevel level)) return null;
        return findTargetPot(level, kitchen, player);
    }

    static ItemStack of(Recipe<?> recipe) {
        if (!(recipe instanceof CookingPotRecipe pot)) return ItemStack.EMPTY;
        @SuppressWarnings("null")
        ItemStack container = pot.getOutputContainer();
        // One container is expected per craft, so the count is forced to 1; an empty result means
        // the recipe needs no container.
        return container == null || container.isEmpty() ? ItemStack.EMPTY : container.copyWithCount(1);
    }

    static boolean present(ServerPlayer player, Kitchen kitchen, ItemStack vessel) {
        return available(player, kitchen, vessel, 1) > 0;
    }

    static int missing(ServerPlayer player, Kitchen kitchen, Recipe<?> recipe, int desired) {
        ItemStack vessel = of(recipe);
        if (vessel.isEmpty()) return 0;
        // Asks for at least one container even when desired is zero or negative. Example: desired
        // 3, pot holds 1, providers yield 1, so 3 - 2 = 1 is missing.
        int need = Math.max(1, desired);
        if (player == null || kitchen == null) return 0;
        int available = inPot(player, kitchen, vessel) + available(player, kitchen, vessel, need);
        return Math.max(0, need - available);
    }

    static int available(ServerPlayer player, Kitchen kitchen, ItemStack vessel, int desired) {
        if (player == null || kitchen == null || vessel == null || vessel.isEmpty() || desired <= 0) return 0;
        CraftingContext context = new CraftingContext(kitchen, player);
        List<IngredientToken> held = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        int total = 0;
        try {
            // Each consumed token is added to held, so the next find excludes it. One token may
            // yield several items, so total can exceed desired.
            while (total < desired) {
                IngredientToken token = find(context, vessel, held);
                if (token == null) break;
                ItemStack taken = token.consume();
                // A token that yields nothing ends the count, just as when no token is found.
                if (taken.isEmpty()) break;
                total += taken.getCount();
                held.add(token);
                stacks.add(taken);
            }
            // The total is computed before the finally block restores every consumed stack, so
            // counting leaves the items with their providers.
            return total;
        } finally {
            // held and stacks always grow together, so index i pairs each token with what it gave.
            // What a token cannot take back (the terminal's buffer is lent extract-only) goes back
            // into the terminal's buffer.
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack rest = held.get(i).restore(stacks.get(i));
                // The terminal is looked up only when a token could not take its whole stack back.
                RemoteTerminalBlockEntity terminal = rest.isEmpty() ? null : CfbKitchenQueue.findTerminal(player, kitchen);
                if (terminal != null) ItemHandlerHelper.insertItemStacked(terminal.getOutput(), rest, false);
            }
        }
    }

    static void fillPot(ServerPlayer player, Kitchen kitchen, Recipe<?> recipe, int desired) {
        ItemStack vessel = of(recipe);
        if (vessel.isEmpty() || desired <= 0) return;
        // Only the shortfall is moved. Example: desired 4 with 1 matching container in slot 7
        // moves 3. A different item in slot 7 counts as 0.
        int missing = Math.max(0, desired - inPot(player, kitchen, vessel));
        if (missing <= 0) return;
        moveToPot(player, kitchen, recipe, missing);
    }

    static boolean present(ServerPlayer player, KitchenMenu menu, ItemStack vessel) {
        return menu != null && present(player, menu.getKitchen(), vessel);
    }

    /**
     * Menu overloads just unwrap the kitchen and delegate; a null menu does nothing.
     */
    static void moveToPot(ServerPlayer player, KitchenMenu menu, Recipe<?> recipe, int amount) {
        if (menu == null) return;
        moveToPot(player, menu.getKitchen(), recipe, amount);
    }

    static void moveToPot(ServerPlayer player, Kitchen kitchen, Recipe<?> recipe, int amount) {
        ItemStack vessel = of(recipe);
        if (vessel.isEmpty() || amount <= 0 || kitchen == null || !(player.level() instanceof ServerLevel level)) return;

        CraftingContext context = new CraftingContext(kitchen, player);
        List<IngredientToken> held = new ArrayList<>();
        // amount counts iterations, and each iteration moves whatever a single token yields.
        for (int i = 0; i < amount; i++) {
            IngredientToken token = find(context, vessel, held);
            if (token == null) return;
            ItemStack original = token.consume();
            if (original.isEmpty()) return;
            // The pot is chosen again for every consumed stack, and only a pot whose slot 7 would
            // accept it qualifies.
            CookingPotBlockEntity pot = findPot(level, kitchen, player, original);
            if (pot == null) {
                // No pot can take the stack, so it is given back to its token and the move stops.
                token.restore(original);
                return;
            }
            // Slot 7 holds the pot's output containers.
            ItemStack leftover = pot.getInventory().insertItem(7, original, false);
            if (!leftover.isEmpty()) {
                // A partial insert returns only the refused part to the token and ends the loop.
                token.restore(leftover);
                return;
            }
            // Keeping successful tokens in held stops find from returning the same source again.
            held.add(token);
        }
    }

    /**
     * A pot counts as busy when it holds a meal or any of input slots 0 to 5 is filled.
     */
    static boolean occupied(ServerPlayer player, Kitchen kitchen) {
        CookingPotBlockEntity pot = pot(player, kitchen);
        if (pot == null) return false;
        if (!pot.getMeal().isEmpty()) return true;
        ItemStackHandler inventory = pot.getInventory();
        for (int i = 0; i < 6; i++) {
            if (!inventory.getStackInSlot(i).isEmpty()) return true;
        }
        return false;
    }

    static int inPot(ServerPlayer player, Kitchen kitchen, ItemStack vessel) {
        if (player == null || kitchen == null || vessel == null || vessel.isEmpty() || !(player.level() instanceof ServerLevel level)) return 0;
        CookingPotBlockEntity pot = findTargetPot(level, kitchen, player);
        if (pot == null) return 0;
        ItemStack inside = pot.getInventory().getStackInSlot(7);
        // Only slot 7 is counted, and only when it holds the same item with the same components as
        // the vessel.
        return !inside.isEmpty() && ItemStack.isSameItemSameComponents(inside, vessel) ? inside.getCount() : 0;
    }

    /**
     * Providers are searched in the context's order and the first matching token wins; held tokens
     * are passed as exclusions.
     */
    private static IngredientToken find(CraftingContext context, ItemStack vessel, List<IngredientToken> held) {
        Ingredient ingredient = Ingredient.of(vessel);
        List<IngredientToken> exclusions = held == null ? List.of() : held;
        for (KitchenItemProvider provider : context.getItemProviders()) {
            IngredientToken token = provider.findIngredient(ingredient, exclusions, CacheHint.NONE);
            if (token != null) return token;
        }
        return null;
    }

    private static CookingPotBlockEntity findPot(Level level, Kitchen kitchen, ServerPlayer player, ItemStack vessel) {
        return findPot(level, kitchen, player, vessel, true);
    }

    private static CookingPotBlockEntity findTargetPot(Level level, Kitchen kitchen, ServerPlayer player) {
        return findPot(level, kitchen, player, ItemStack.EMPTY, false);
    }

    private static CookingPotBlockEntity findPot(Level level, Kitchen kitchen, ServerPlayer player, ItemStack vessel, boolean requireFreeSlot) {
        // The flood fill starts at the table only for a KitchenImpl with a known position. The box
        // fallback is always centred on the player, not on the table.
        BlockPos start = kitchen instanceof KitchenImpl impl ? CfbKitchenQueue.tablePos(impl) : player.blockPosition();
        CookingPotBlockEntity fallback = null;
        if (start != null) fallback = bestPot(level, start, vessel, requireFreeSlot);
        if (fallback != null) return fallback;
        return nearbyPot(level, player.blockPosition(), vessel, requireFreeSlot);
    }

    /**
     * Same walk as the storage search, except pots also let it continue. Every visited pot is
     * compared and the best one is kept.
     */
    private static CookingPotBlockEntity bestPot(Level level, BlockPos center, ItemStack vessel, boolean requireFreeSlot) {
        Set<BlockPos> checked = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(center);
        checked.add(center);
        CookingPotBlockEntity fallback = null;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            CookingPotBlockEntity pot = potAt(level, pos, vessel, requireFreeSlot);
            fallback = better(fallback, pot);
            for (Direction direction : Direction.values()) {
                int range = direction == Direction.UP ? 2 : 1;
                for (int distance = 1; distance <= range; distance++) {
                    BlockPos next = pos.relative(direction, distance);
                    if (!checked.add(next)) continue;
                    if (!continues(level, next)) continue;
                    queue.add(next);
                }
            }
        }
        return fallback;
    }

    private static CookingPotBlockEntity nearbyPot(Level level, BlockPos center, ItemStack vessel, boolean requireFreeSlot) {
        CookingPotBlockEntity fallback = null;
        for (int x = -8; x <= 8; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -8; z <= 8; z++) {
                    fallback = better(fallback, potAt(level, center.offset(x, y, z), vessel, requireFreeSlot));
                }
            }
        }
        return fallback;
    }

    /**
     * Pots count as part of the kitchen, so the walk can pass through them to blocks beyond.
     */
    private static boolean continues(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CookingPotBlockEntity) return true;
        return CfbKitchenQueue.continues(level.getBlockState(pos), be);
    }

    private static CookingPotBlockEntity potAt(Level level, BlockPos pos, ItemStack vessel, boolean requireFreeSlot) {
        var be = level.getBlockEntity(pos);
        if (!(be instanceof CookingPotBlockEntity pot)) return null;
        // Without the free-slot requirement any pot qualifies, whatever slot 7 holds.
        if (!requireFreeSlot) return pot;
        // A simulated insert into slot 7; the pot qualifies when at least one item of the vessel
        // would be accepted.
        ItemStack leftover = pot.getInventory().insertItem(7, vessel, true);
        return leftover.getCount() < vessel.getCount() ? pot : null;
    }

    private static CookingPotBlockEntity better(CookingPotBlockEntity current, CookingPotBlockEntity next) {
        if (next == null) return current;
        if (current == null) return next;
        // Ties keep the current pot, so among equally filled pots the first one found wins.
        return filledInputs(next) > filledInputs(current) ? next : current;
    }

    private static int filledInputs(CookingPotBlockEntity pot) {
        int filled = 0;
        for (int i = 0; i < 6; i++) {
            if (!pot.getInventory().getStackInSlot(i).isEmpty()) filled++;
        }
        return filled;
    }
}
