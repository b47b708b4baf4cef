// Stand-in for Cooking for Blockheads' KitchenMenu (net.blay09.mods.cookingforblockheads.menu): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.blay09.mods.cookingforblockheads.CookingForBlockheads;
import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.crafting.CraftingContext;
import net.blay09.mods.cookingforblockheads.crafting.CraftingOperation;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.slot.CraftMatrixFakeSlot;
import net.blay09.mods.cookingforblockheads.menu.slot.CraftableListingFakeSlot;
import net.blay09.mods.cookingforblockheads.registry.CookingForBlockheadsRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

public class KitchenMenu extends AbstractContainerMenu {
    private static final int LISTING_SLOTS = 12;

    private final Player player;
    private final KitchenImpl kitchen;
    private final List<ItemStack> lockedInputs = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
    private final List<CraftMatrixFakeSlot> matrixSlots = new ArrayList<>();
    private final List<CraftableListingFakeSlot> listingSlots = new ArrayList<>();
    private RecipeWithStatus selectedRecipe;

    public KitchenMenu(MenuType<?> menuType, int windowId, Player player, KitchenImpl kitchen) {
        super(menuType, windowId);
        this.player = player;
        this.kitchen = kitchen;
        SimpleContainer matrix = new SimpleContainer(9);
        for (int i = 0; i < 9; i++) {
            CraftMatrixFakeSlot slot = new CraftMatrixFakeSlot(matrix, i, 24 + (i % 3) * 18, 20 + (i / 3) * 18);
            matrixSlots.add(slot);
            addSlot(slot);
        }
        SimpleContainer listing = new SimpleContainer(LISTING_SLOTS);
        for (int i = 0; i < LISTING_SLOTS; i++) {
            CraftableListingFakeSlot slot = new CraftableListingFakeSlot(listing, i, 102 + (i % 4) * 18, 11 + (i / 4) * 18);
            listingSlots.add(slot);
            addSlot(slot);
        }
    }

    public Kitchen getKitchen() {
        return kitchen;
    }

    public RecipeWithStatus getSelectedRecipe() {
        return selectedRecipe;
    }

    public List<CraftMatrixFakeSlot> getMatrixSlots() {
        return matrixSlots;
    }

    public boolean isSelectedSlot(CraftableListingFakeSlot slot) {
        return selectedRecipe != null && slot.getCraftable() != null
                && slot.getCraftable().recipeId().equals(selectedRecipe.recipeId());
    }

    // Lists the recipes the kitchen shows, re-evaluates the selected one against the kitchen's current stock and sends both to the client.
    public void broadcastAvailableRecipes() {
        list(CookingForBlockheadsRegistry.getRecipes());
        if (selectedRecipe != null) select(selectedRecipe.recipeId());
        sync();
    }

    // Re-evaluates the selection, when it is one of the recipes that produce the given item, and sends it to the client; the listing stays.
    public void broadcastRecipesForResultItem(ItemStack resultItem) {
        if (selectedRecipe != null && CookingForBlockheadsRegistry.getRecipesFor(resultItem).stream()
                .anyMatch(holder -> holder.id().equals(selectedRecipe.recipeId()))) select(selectedRecipe.recipeId());
        sync();
    }

    // Server: the player selected a recipe of the listing.
    public void selectRecipe(ResourceLocation recipeId) {
        select(recipeId);
        sync();
    }

    // Client: the listing and selection the server sent.
    public void setRecipes(List<RecipeWithStatus> recipes, RecipeWithStatus selected) {
        setListing(recipes);
        selectedRecipe = selected;
        RecipeHolder<Recipe<?>> holder = selected == null ? null : holder(selected.recipeId());
        updateMatrixSlots(holder == null ? null : holder.value(), selected);
    }

    public void requestCraft(boolean craftFullStack, boolean addToInventory) {
        if (selectedRecipe != null) {
            craft(selectedRecipe.recipeId(), lockedInputs, craftFullStack, addToInventory);
        }
    }

    public void craft(ResourceLocation recipeId, List<ItemStack> lockedInputs, boolean craftFullStack, boolean addToInventory) {
        RecipeHolder<Recipe<?>> holder = holder(recipeId);
        if (holder == null || !kitchen.canProcess(holder.value().getType())) return;
        ItemStack preview = holder.value().getResultItem(player.level().registryAccess());
        int repeats = craftFullStack && preview.getCount() > 0 ? Math.max(1, preview.getMaxStackSize() / preview.getCount()) : 1;
        for (int i = 0; i < repeats; i++) {
            CraftingOperation operation = prepare(holder);
            if (!operation.canCraft()) break;
            ItemStack crafted = operation.craft(this, player.level().registryAccess());
            if (crafted.isEmpty()) break;
            ItemStack carried = getCarried();
            if (!addToInventory && carried.isEmpty()) {
                setCarried(crafted);
            } else if (!addToInventory && ItemStack.isSameItemSameComponents(carried, crafted)
                    && carried.getCount() + crafted.getCount() <= carried.getMaxStackSize()) {
                carried.grow(crafted.getCount());
            } else {
                player.getInventory().placeItemBackInInventory(crafted);
            }
        }
        broadcastAvailableRecipes();
    }

    private boolean shouldShowRecipe(CraftingOperation operation) {
        return operation.canCraft();
    }

    private void list(List<RecipeHolder<Recipe<?>>> recipes) {
        List<RecipeWithStatus> shown = new ArrayList<>();
        for (RecipeHolder<Recipe<?>> holder : recipes) {
            if (!kitchen.canProcess(holder.value().getType())) continue;
            CraftingOperation operation = prepare(holder);
            if (shouldShowRecipe(operation)) shown.add(statusOf(holder, operation));
        }
        setListing(shown);
    }

    private void setListing(List<RecipeWithStatus> recipes) {
        for (int i = 0; i < listingSlots.size(); i++) {
            listingSlots.get(i).setCraftable(i < recipes.size() ? recipes.get(i) : null);
        }
    }

    private void select(ResourceLocation recipeId) {
        RecipeHolder<Recipe<?>> holder = holder(recipeId);
        selectedRecipe = holder == null ? null : statusOf(holder, prepare(holder));
        updateMatrixSlots(holder == null ? null : holder.value(), selectedRecipe);
    }

    private void sync() {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        List<RecipeWithStatus> listed = listingSlots.stream().map(CraftableListingFakeSlot::getCraftable).filter(Objects::nonNull).toList();
        PacketDistributor.sendToPlayer(serverPlayer, new CookingForBlockheads.KitchenRecipes(listed, Optional.ofNullable(selectedRecipe)));
    }

    private void updateMatrixSlots(Recipe<?> recipe, RecipeWithStatus recipeStatus) {
        List<Ingredient> ingredients = recipe == null ? List.of() : recipe.getIngredients();
        for (CraftMatrixFakeSlot slot : matrixSlots) {
            int index = slot.getIngredientIndex();
            if (index < ingredients.size()) {
                slot.setIngredient(index, Arrays.asList(ingredients.get(index).getItems()), 0);
                slot.setMissing(recipeStatus != null && (recipeStatus.missingIngredientsMask() & (1 << index)) != 0);
            } else {
                slot.setIngredient(index, List.of(), 0);
                slot.setMissing(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private RecipeHolder<Recipe<?>> holder(ResourceLocation recipeId) {
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        return (RecipeHolder<Recipe<?>>) holder;
    }

    private CraftingOperation prepare(RecipeHolder<Recipe<?>> holder) {
        return new CraftingContext(kitchen, player).createOperation(holder).prepare();
    }

    private RecipeWithStatus statusOf(RecipeHolder<Recipe<?>> holder, CraftingOperation operation) {
        return new RecipeWithStatus(holder.id(), holder.value().getResultItem(player.level().registryAccess()),
                List.copyOf(operation.getMissingIngredients()), operation.getMissingIngredientsMask());
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
