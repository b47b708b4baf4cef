/*
 * Both entry points, craft and finish, resolve the table recipe and send Farmer's Delight pot
 * recipes to CfbKitchenPotDrive. Otherwise they queue and arm the craft, or cook it. cook makes up
 * to n copies with ALLOW set and stops at the first copy that can't be made. It sends CRAFTING
 * results to the terminal and fills pot containers for the crafted count. It always clears ALLOW
 * and, for stack crafts, ends the stack cycle, even if a craft throws.
 */
package velvelin.repindex.compat.cfb;

import java.lang.reflect.Field;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.crafting.CraftingContext;
import net.blay09.mods.cookingforblockheads.crafting.CraftingOperation;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.fml.ModList;

// Drives Cooking for Blockheads crafts for a player, through the open kitchen menu or a
// standalone crafting context, and routes the results into the terminal.
public final class CfbKitchenCraft {

    // Set only while cook() drives real CFB crafts; allowRequest() reports it.
    private static final ThreadLocal<Boolean> ALLOW = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Reflective handle to the menu's lockedInputs field; looked up once, then shared by all later
     * calls.
     */
    private static Field lockedInputs;

    private CfbKitchenCraft() {}

    /**
     * True only on the thread that is inside a cook loop.
     */
    public static boolean allowRequest() {
        return Boolean.TRUE.equals(ALLOW.get());
    }

    public static void craft(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        // Only a player with an open kitchen menu can start a craft; any other case is silently
        // ignored.
        if (player == null || recipeId == null || !(player.containerMenu instanceof KitchenMenu menu)) {
            return;
        }
        // The id is mapped through tableRecipe before lookup, and an unknown id does nothing.
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            return;
        }
        // Pot recipes are handed off before any queueing or menu checks run.
        if (ModList.get().isLoaded("farmersdelight") && CfbKitchenPotDrive.handles(holder.value())) {
            CfbKitchenPotDrive.run(player, recipeId, stack, menu.getKitchen());
            return;
        }
        // n is how many copies to make, chosen from the stack flag and the recipe's result item.
        int n = CfbKitchenStackCycle.copies(stack,
                holder.value().getResultItem(player.level().registryAccess()));
        // When the menu can craft and a vessel is queued, the craft is armed to finish later
        // instead of cooking now.
        if (canKitchenCraft(menu, holder) && CfbKitchenQueue.tryQueueVessel(player, recipeId, stack)) {
            CfbKitchenFinish.arm(player, recipeId, stack);
            return;
        }
        if (!canKitchenCraft(menu, holder)) {
            // The menu can't craft it: queue it, or deliver it directly when it isn't a placeable feast.
            if (CfbKitchenQueue.tryQueue(player, recipeId, stack)
                    || CfbKitchenQueue.ingredientsCovered(player, recipeId, stack)) {
                // Armed when the craft was queued or its ingredients are already covered.
                CfbKitchenFinish.arm(player, recipeId, stack);
            } else if (!CfbKitchenFeasts.placeable(holder, player.level())
                    && CfbKitchenQueue.tryDeliver(player, recipeId, stack)) {
                // Delivered directly - nothing to arm.
            } else {
                player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
            }
            return;
        }
        // The menu crafts it directly; a stack craft first has to claim the stack cycle.
        if (stack && !CfbKitchenStackCycle.owned(player)
                && !CfbKitchenStackCycle.claim(player, CfbKitchenQueue.attachedNetwork(player))) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.stack.busy"), true);
            return;
        }
        // Reached only when the menu's selected recipe is this one and is craftable.
        cook(player, menu, holder, stack, n);
    }

    // Completes an armed craft against the given kitchen: queues a vessel if one is needed, else cooks.
    static void finish(ServerPlayer player, ResourceLocation recipeId, boolean stack, KitchenImpl kitchen) {
        // Unlike craft(), no open menu is needed, because the kitchen is passed in.
        if (player == null || recipeId == null || kitchen == null) {
            return;
        }
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            return;
        }
        if (ModList.get().isLoaded("farmersdelight") && CfbKitchenPotDrive.handles(holder.value())) {
            CfbKitchenPotDrive.run(player, recipeId, stack, kitchen);
            return;
        }
        int n = CfbKitchenStackCycle.copies(stack,
                holder.value().getResultItem(player.level().registryAccess()));
        // Uses the kitchen-aware vessel queue and cooks through the kitchen overload below.
        if (CfbKitchenQueue.tryQueueVessel(player, recipeId, stack, kitchen)) {
            CfbKitchenFinish.arm(player, recipeId, stack, kitchen);
            return;
        }
        cook(player, kitchen, holder, stack, n);
    }

    // Whether the craft could run right now.
    static boolean ready(ServerPlayer player, KitchenImpl kitchen, RecipeHolder<?> holder) {
        // With a kitchen menu open, only the menu's selected recipe is checked; otherwise a fresh
        // operation is prepared against the given kitchen.
        return player != null && player.containerMenu instanceof KitchenMenu menu
                ? canKitchenCraft(menu, holder)
                : canKitchenCraft(player, kitchen, holder);
    }

    private static void cook(ServerPlayer player, KitchenMenu menu, RecipeHolder<?> holder, boolean stack, int n) {
        @SuppressWarnings("unchecked")
        RecipeHolder<Recipe<?>> rh = (RecipeHolder<Recipe<?>>) holder;
        int crafted = 0;
        // Set just before the loop and cleared in finally, so an exception cannot leave requests
        // allowed.
        ALLOW.set(Boolean.TRUE);
        try {
            for (int i = 0; i < n; i++) {
                // The menu crafts nothing once the kitchen runs short, so the loop stops at the
                // first copy that can't be made and counts only the copies crafted.
                if (!new CraftingContext(menu.getKitchen(), player).createOperation(rh).prepare().canCraft()) {
                    break;
                }
                menu.craft(holder.id(), lockedInputs(menu), false, false);
                // Only CRAFTING results are moved off the cursor into the terminal here.
                if (holder.value().getType() == RecipeType.CRAFTING) {
                    giveCraft(player, menu.getKitchen(), menu);
                }
                crafted++;
            }
            // Farmer's Delight: fill the pot containers for the crafted copies.
            if (ModList.get().isLoaded("farmersdelight")) {
                CfbKitchenPotContainers.fillPot(player, menu.getKitchen(), holder.value(), crafted);
            }
        } finally {
            ALLOW.set(Boolean.FALSE);
            // Ends the stack cycle whether or not any copy was crafted.
            if (stack) {
                CfbKitchenStackCycle.finishCraft(player);
            }
        }
    }

    // Crafts through the open menu when it shows this kitchen, else through a standalone
    // CraftingContext, routing results the same way as the menu path.
    private static void cook(ServerPlayer player, KitchenImpl kitchen, RecipeHolder<?> holder, boolean stack,
                             int n) {
        // The menu path is used only when the open menu shows this same kitchen instance.
        if (player.containerMenu instanceof KitchenMenu menu
                && menu.getKitchen() instanceof KitchenImpl open && open == kitchen) {
            cook(player, menu, holder, stack, n);
            return;
        }
        // This path claims the stack cycle itself, because it can be reached without craft()
        // having claimed it.
        if (stack && !CfbKitchenStackCycle.owned(player)
                && !CfbKitchenStackCycle.claim(player, CfbKitchenQueue.attachedNetwork(player))) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.stack.busy"), true);
            return;
        }
        @SuppressWarnings("unchecked")
        RecipeHolder<Recipe<?>> rh = (RecipeHolder<Recipe<?>>) holder;
        CraftingContext ctx = new CraftingContext(kitchen, player);
        int crafted = 0;
        ALLOW.set(Boolean.TRUE);
        try {
            for (int i = 0; i < n; i++) {
                // A new operation is prepared for each copy, so each check sees what earlier
                // copies used up.
                CraftingOperation operation = ctx.createOperation(rh).prepare();
                if (!operation.canCraft()) {
                    break;
                }
                // Only results of CRAFTING recipes are banked here.
                ItemStack result = operation.craft(null, player.level().registryAccess());
                if (holder.value().getType() == RecipeType.CRAFTING) {
                    // An empty result stops the loop without counting that copy.
                    if (result.isEmpty()) {
                        break;
                    }
                    giveCraft(player, kitchen, result);
                }
                crafted++;
            }
            // Pots are filled only when at least one copy was made.
            if (ModList.get().isLoaded("farmersdelight") && crafted > 0) {
                CfbKitchenPotContainers.fillPot(player, kitchen, holder.value(), crafted);
            }
        } finally {
            ALLOW.set(Boolean.FALSE);
            if (stack) {
                CfbKitchenStackCycle.finishCraft(player);
            }
        }
    }

    /**
     * Moves the stack the menu left on the cursor, then clears the cursor so the result is not
     * also left with the player.
     */
    private static void giveCraft(ServerPlayer player, Kitchen kitchen, KitchenMenu menu) {
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) {
            return;
        }
        giveCraft(player, kitchen, carried);
        menu.setCarried(ItemStack.EMPTY);
    }

    // Routes a crafted result into the terminal; whatever doesn't fit goes back to the player's inventory.
    private static void giveCraft(ServerPlayer player, Kitchen kitchen, ItemStack result) {
        // intoTerminal returns what the terminal didn't take, and only that remainder goes to the
        // player.
        ItemStack spill = CfbKitchenInsert.intoTerminal(player, kitchen, result);
        if (!spill.isEmpty()) {
            player.getInventory().placeItemBackInInventory(spill);
        }
    }

    /**
     * A kitchen that can't process the recipe's type fails before any operation is prepared.
     */
    private static boolean canKitchenCraft(ServerPlayer player, KitchenImpl kitchen, RecipeHolder<?> holder) {
        if (player == null || kitchen == null || holder == null
                || !kitchen.canProcess(holder.value().getType())) {
            return false;
        }
        @SuppressWarnings("unchecked")
        RecipeHolder<Recipe<?>> rh = (RecipeHolder<Recipe<?>>) holder;
        return new CraftingContext(kitchen, player).createOperation(rh).prepare().canCraft();
    }

    /**
     * Trusts the menu's own craftability status, but only for the selected recipe, and only if its
     * id equals the holder's id.
     */
    private static boolean canKitchenCraft(KitchenMenu menu, RecipeHolder<?> holder) {
        RecipeWithStatus selected = menu.getSelectedRecipe();
        if (selected == null || !selected.canCraft() || holder == null) {
            return false;
        }
        if (!selected.recipeId().equals(holder.id())) {
            return false;
        }
        return menu.getKitchen() != null && menu.getKitchen().canProcess(holder.value().getType());
    }

    /**
     * Any reflective failure or non-list value gives an empty list, so the menu crafts with no
     * locked inputs.
     */
    private static List<ItemStack> lockedInputs(KitchenMenu menu) {
        try {
            if (lockedInputs == null) {
                lockedInputs = KitchenMenu.class.getDeclaredField("lockedInputs");
                lockedInputs.setAccessible(true);
            }
            Object value = lockedInputs.get(menu);
            return value instanceof List<?> list ? (List<ItemStack>) list : List.of();
        } catch (ReflectiveOperationException ignored) {
            return List.of();
        }
    }
}
