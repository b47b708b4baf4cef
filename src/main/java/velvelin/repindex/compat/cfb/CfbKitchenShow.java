/*
 * Decides, for a player at a kitchen reached through a remote terminal, whether a recipe or
 * ingredient counts as craftable and which stack to show for it. showIndexed and paintMatrix both
 * rest on the Ingredient overload of indexed. On the client it consults only the synced indexed
 * and craftable sets. On the server it asks the terminal's network first, then the pattern library
 * of the bound indexer's owner, or of the player when no owner is found. display picks each matrix
 * slot's stack with the same priority, and owner and library resolve whose library is used.
 */
package velvelin.repindex.compat.cfb;

import java.util.List;
import java.util.UUID;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.crafting.CraftingOperation;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.blay09.mods.cookingforblockheads.menu.slot.CraftMatrixFakeSlot;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.client.ClientIndexedItems;
import velvelin.repindex.client.ClientTomsCraftables;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.menu.RemoteIndexerMenu;
import velvelin.repindex.mixin.CraftingOperationAccess;

/**
 * What the kitchen UI calls "craftable". Server: a recipe counts if its result, or every missing
 * ingredient, has an indexed pattern in the Pattern Library or is directly craftable by AE2/RS/TMS.
 *
 * Client (HUD): checks only the synced indexed and TMS craftable sets.
 */
public final class CfbKitchenShow {

    private CfbKitchenShow() { }

    /**
     * True if this recipe can be shown as craftable.
     *
     * The result item is checked first, then every non-empty missing ingredient must be indexed.
     */
    public static boolean showIndexed(final Player player, final KitchenImpl kitchen, final CraftingOperation op) {
        if (player == null || kitchen == null || op == null) return false;
        if (!CfbKitchenQueue.hasRemote(player, kitchen)) return false;
        ItemStack result = resultOf(player, op);
        if (indexed(player, kitchen, result)) return true;
        // With nothing missing the kitchen already covers the recipe, so an unindexed result gives
        // false here rather than a vacuous true from the loop below.
        if (op.getMissingIngredients().isEmpty()) return false;
        for (Ingredient missing : op.getMissingIngredients()) {
            // Empty ingredients are skipped; for missing [flour, empty, egg] the recipe passes
            // when flour and egg are both indexed.
            if (missing.isEmpty()) continue;
            if (!indexed(player, kitchen, missing)) return false;
        }
        return true;
    }

    private static boolean indexed(final Player player, final KitchenImpl kitchen, final ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && indexed(player, kitchen, Ingredient.of(stack));
    }

    private static ItemStack resultOf(final Player player, final CraftingOperation op) {
        // Reads the recipe through the mixin accessor; any failure yields EMPTY, which the
        // ItemStack overload of indexed treats as not indexed.
        if (player == null || player.level() == null || !(op instanceof CraftingOperationAccess access)) return ItemStack.EMPTY;
        Recipe<?> recipe = access.repindex$recipe();
        return recipe == null ? ItemStack.EMPTY : recipe.getResultItem(player.level().registryAccess());
    }

    private static boolean indexed(final Player player, final KitchenImpl kitchen, final Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) return false;
        // Client side: true if any option of the ingredient is in either synced set, with no
        // terminal or library lookup.
        if (player.level().isClientSide) {
            for (ItemStack stack : ingredient.getItems()) {
                if (ClientIndexedItems.contains(stack) || ClientTomsCraftables.contains(stack)) return true;
            }
            return false;
        }
        if (!(player instanceof ServerPlayer sp)) return false;
        // Starts as the player's own library and is replaced by the bound indexer's owner when the
        // terminal resolves to an indexer that has one.
        UUID library = sp.getUUID();
        RemoteTerminalBlockEntity owned = CfbKitchenQueue.findTerminal(sp, kitchen);
        if (owned != null) {
            IdentificationIndexerBlockEntity indexer =
                    RemoteIndexerMenu.peek(sp.server, owned.bind());
            if (indexer != null && indexer.getOwner() != null) library = indexer.getOwner();
            // Native craftability on the linked network wins before any library lookup; without a
            // terminal only the player's own library is checked.
            if (CfbNetworkCraft.nativeCraftable(owned, ingredient)) return true;
        }
        PlayerPatternLibraryData libraryData =
                PlayerPatternLibraryData.get(sp.server, library);
        return libraryData != null && CfbKitchenQueue.pickIndexed(ingredient, libraryData, library) != null;
    }

    /** Ghost the relevant ingredients: shown as available when craftable, missing otherwise. */
    public static void paintMatrix(final Player player, final Kitchen kitchen, final KitchenMenu menu, final RecipeWithStatus recipeStatus) {
        if (player == null || kitchen == null || menu == null || !CfbKitchenQueue.hasRemote(player, kitchen)) return;
        RecipeWithStatus selected = recipeStatus != null ? recipeStatus : menu.getSelectedRecipe();
        if (selected == null) return;
        RecipeHolder<?> recipe = selected.recipe(player);
        if (recipe == null) return;
        NonNullList<Ingredient> ingredients = recipe.value().getIngredients();
        // Bit i set means ingredient i is absent from the kitchen; ingredient 3 with mask 0b1000
        // gives inKitchen false.
        int missingMask = selected.missingIngredientsMask();
        for (CraftMatrixFakeSlot slot : menu.getMatrixSlots()) {
            int ing = slot.getIngredientIndex();
            // Slot indices outside this recipe's ingredient list leave that slot as it is.
            if (ing < 0 || ing >= ingredients.size()) continue;
            Ingredient ingredient = ingredients.get(ing);
            ItemStack show = display(player, kitchen, ingredient);
            if (show.isEmpty()) continue;
            boolean inKitchen = (missingMask & (1 << ing)) == 0; // CfB: bit clear = in kitchen
            // not missing when indexed or in kitchen
            boolean indexed = indexed(player, kitchen instanceof KitchenImpl impl ? impl : null, ingredient);
            // Replaces the slot's option list with the single chosen stack at position 0, so the
            // slot shows just that stack.
            slot.setIngredient(ing, List.of(show), 0);
            slot.setMissing(!inKitchen && !indexed);
        }
    }

    private static ItemStack display(final Player player, final Kitchen kitchen, final Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) return ItemStack.EMPTY;
        // The first non-empty option at count 1 serves as the fallback when nothing better is
        // found.
        ItemStack fallback = ItemStack.EMPTY;
        for (ItemStack option : ingredient.getItems()) {
            if (option.isEmpty()) continue;
            if (fallback.isEmpty()) fallback = option.copyWithCount(1);
            // On the client, the first option found in a synced set wins at once.
            if (player.level().isClientSide && (ClientIndexedItems.contains(option) || ClientTomsCraftables.contains(option))) {
                return option.copyWithCount(1);
            }
        }
        // On the server, the network's native pick comes before the indexed pick from the owner's
        // library, and both come before the fallback.
        if (!player.level().isClientSide && player instanceof ServerPlayer sp && kitchen instanceof KitchenImpl impl) {
            RemoteTerminalBlockEntity terminal = CfbKitchenQueue.findTerminal(sp, impl);
            ItemStack network = CfbNetworkCraft.pickNative(terminal, ingredient);
            if (!network.isEmpty()) return network;
            ItemStack picked = CfbKitchenQueue.pickIndexed(ingredient,
                    library(sp, impl), owner(sp, impl));
            if (picked != null) return picked;
        }
        return fallback;
    }

    /**
     * Same owner resolution as in indexed: the bound indexer's owner if it has one, otherwise the
     * player.
     */
    private static UUID owner(final ServerPlayer player, final KitchenImpl kitchen) {
        RemoteTerminalBlockEntity terminal = CfbKitchenQueue.findTerminal(player, kitchen);
        if (terminal != null) {
            IdentificationIndexerBlockEntity indexer =
                    RemoteIndexerMenu.peek(player.server, terminal.bind());
            if (indexer != null && indexer.getOwner() != null) return indexer.getOwner();
        }
        return player.getUUID();
    }

    private static PlayerPatternLibraryData library(final ServerPlayer player, final KitchenImpl kitchen) {
        return PlayerPatternLibraryData.get(player.server, owner(player, kitchen));
    }
}
