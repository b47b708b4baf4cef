// Stand-in for Refined Delight's WirelessCookingPotBlockEntity (sebastrn.refineddelight.blockentity): a cooking pot linked to the Refined Storage network
// of a block beside it; its screen loads recipes from the network's storage, and it cooks the selected recipe.
package sebastrn.refineddelight.blockentity;

import java.util.Collection;
import java.util.List;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.network.NodeBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import sebastrn.refineddelight.RefinedDelight;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

public class WirelessCookingPotBlockEntity extends BlockEntity {
    private static final int INPUT_SLOTS = 6;
    private static final int MEAL_DISPLAY_SLOT = 6;
    private static final int CONTAINER_SLOT = 7;

    private final ItemStackHandler inventory = new ItemStackHandler(9);
    private Network network;
    private RootStorage rootStorage;
    private ItemStack mealContainerStack = ItemStack.EMPTY;
    private ResourceLocation selectedRecipe;

    public WirelessCookingPotBlockEntity(BlockPos pos, BlockState state) {
        super(RefinedDelight.WIRELESS_COOKING_POT_BE.get(), pos, state);
    }

    /** The screen's cook button: loads up to that many batches of the recipe, as many as the network can supply, and selects it. */
    public int cook(ResourceLocation recipeId, int batches) {
        CookingPotRecipe recipe = recipe(recipeId);
        int loaded = recipe == null ? 0 : loadBatch(recipe, Math.min(batches, computeMaxCraftable(recipe)));
        if (loaded > 0) selectRecipe(recipeId, loaded);
        return loaded;
    }

    /** Links to the network of a Refined Storage block beside the pot, then cooks one meal of the selected recipe and asks for its serving containers. */
    public void serverTick() {
        network = null;
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof NodeBlockEntity node && node.network() != null) network = node.network();
        }
        rootStorage = network == null ? null : network.getComponent(StorageNetworkComponent.class);
        RecipeWrapper input = new RecipeWrapper(inventory);
        CookingPotRecipe recipe = recipe(selectedRecipe);
        if (recipe == null || !recipe.matches(input, level)) return;
        ItemStack meal = recipe.assemble(input, level.registryAccess());
        if (!getMeal().isEmpty() && !ItemStack.isSameItemSameComponents(getMeal(), meal)) return;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) inventory.extractItem(slot, 1, false);
        inventory.setStackInSlot(MEAL_DISPLAY_SLOT, meal.copyWithCount(getMeal().getCount() + meal.getCount()));
        setChanged();
        requestContainers();
    }

    private CookingPotRecipe recipe(ResourceLocation id) {
        return id == null ? null : level.getRecipeManager().byKey(id).map(RecipeHolder::value).orElse(null) instanceof CookingPotRecipe recipe ? recipe : null;
    }

    public boolean isConnected() {
        return network != null && rootStorage != null;
    }

    public ItemStack getMeal() {
        return inventory.getStackInSlot(MEAL_DISPLAY_SLOT);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public boolean canAcceptBatch() {
        if (!getMeal().isEmpty()) return false;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) return false;
        }
        return true;
    }

    public void selectRecipe(ResourceLocation recipeId, int batches) {
        this.selectedRecipe = recipeId;
        setChanged();
    }

    // Batches the network storage can supply, each ingredient from its best-stocked matching resource.
    public int computeMaxCraftable(CookingPotRecipe recipe) {
        if (rootStorage == null) return 0;
        Collection<ResourceAmount> stock = rootStorage.getAll();
        long max = Long.MAX_VALUE;
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            ResourceAmount best = best(stock, ingredient);
            max = Math.min(max, best == null ? 0 : best.amount());
        }
        return max == Long.MAX_VALUE ? 0 : (int) Math.min(max, Integer.MAX_VALUE);
    }

    // Pulls the ingredients for up to the given batches out of network storage into the input slots.
    public int loadBatch(CookingPotRecipe recipe, int batches) {
        if (!isConnected() || batches <= 0 || !canAcceptBatch()) return 0;
        Collection<ResourceAmount> stock = rootStorage.getAll();
        List<Ingredient> ingredients = recipe.getIngredients();
        ItemResource[] keys = new ItemResource[INPUT_SLOTS];
        long possible = batches;
        int slot = 0;
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty() || slot >= INPUT_SLOTS) continue;
            ResourceAmount best = best(stock, ingredient);
            keys[slot] = best == null ? null : (ItemResource) best.resource();
            possible = Math.min(possible, best == null ? 0 : best.amount());
            slot++;
        }
        if (possible <= 0) return 0;
        for (int i = 0; i < slot; i++) {
            long got = rootStorage.extract(keys[i], possible, Action.EXECUTE, Actor.EMPTY);
            inventory.setStackInSlot(i, got > 0 ? keys[i].toItemStack(got) : ItemStack.EMPTY);
        }
        mealContainerStack = recipe.getOutputContainer().copy();
        setChanged();
        return (int) possible;
    }

    // Pulls serving containers for the finished meal out of network storage into the container slot.
    public boolean requestContainers() {
        ItemStack meal = getMeal();
        if (meal.isEmpty() || mealContainerStack.isEmpty()) return true;
        ItemStack held = inventory.getStackInSlot(CONTAINER_SLOT);
        int have = ItemStack.isSameItemSameComponents(held, mealContainerStack) ? held.getCount() : 0;
        int wanted = meal.getCount() - have;
        if (wanted <= 0) return true;
        if (rootStorage == null) return false;
        ItemResource key = ItemResource.ofItemStack(mealContainerStack);
        long got = rootStorage.extract(key, wanted, Action.EXECUTE, Actor.EMPTY);
        if (got > 0) {
            ItemStack rest = inventory.insertItem(CONTAINER_SLOT, key.toItemStack(got), false);
            if (!rest.isEmpty()) rootStorage.insert(key, rest.getCount(), Action.EXECUTE, Actor.EMPTY);
            setChanged();
        }
        return got >= wanted;
    }

    private static ResourceAmount best(Collection<ResourceAmount> stock, Ingredient ingredient) {
        ResourceAmount best = null;
        for (ResourceAmount amount : stock) {
            if (amount.resource() instanceof ItemResource item && (best == null || amount.amount() > best.amount())
                    && amount.amount() > 0 && ingredient.test(item.toItemStack(1))) {
                best = amount;
            }
        }
        return best;
    }
}
