// Stand-in for Applied Delight's MECookingPotBlockEntity (sebastrn.applieddelight.blockentity): a cooking pot on an AE2 grid, working through the grid's
// storage and access point; its screen loads recipes from ME storage, and it cooks the selected recipe.
package sebastrn.applieddelight.blockentity;

import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import sebastrn.applieddelight.AppliedDelight;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

public class MECookingPotBlockEntity extends AENetworkedBlockEntity {
    private static final int INPUT_SLOTS = 6;
    private static final int MEAL_DISPLAY_SLOT = 6;
    private static final int CONTAINER_SLOT = 7;

    private final ItemStackHandler inventory = new ItemStackHandler(9);
    private IGrid grid;
    private MEStorage meStorage;
    private IWirelessAccessPoint accessPoint;
    private ItemStack mealContainerStack = ItemStack.EMPTY;
    private Player craftingPlayer;
    private ResourceLocation selectedRecipe;

    public MECookingPotBlockEntity(BlockPos pos, BlockState state) {
        super(AppliedDelight.ME_COOKING_POT_BE.get(), pos, state);
    }

    /** The screen's cook button: loads up to that many batches of the recipe, as many as the grid can supply, and selects it. */
    public int cook(Player player, ResourceLocation recipeId, int batches) {
        craftingPlayer = player;
        CookingPotRecipe recipe = recipe(recipeId);
        int loaded = recipe == null ? 0 : loadBatch(recipe, Math.min(batches, computeMaxCraftable(recipe)));
        if (loaded > 0) selectRecipe(recipeId, loaded);
        return loaded;
    }

    /** Links to the grid the pot is on, then cooks one meal of the selected recipe from the inputs and asks for its serving containers. */
    @Override
    public void serverTick() {
        grid = getMainNode().getGrid();
        meStorage = grid == null ? null : grid.getStorageService().getInventory();
        accessPoint = grid == null ? null : grid.getMachines(IWirelessAccessPoint.class).stream().findFirst().orElse(null);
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
        return grid != null && meStorage != null;
    }

    public ItemStack getMeal() {
        return inventory.getStackInSlot(MEAL_DISPLAY_SLOT);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public void selectRecipe(ResourceLocation recipeId, int batches) {
        this.selectedRecipe = recipeId;
        setChanged();
    }

    // Batches the ME storage can supply, each ingredient from its best-stocked matching key.
    public int computeMaxCraftable(CookingPotRecipe recipe) {
        if (meStorage == null) return 0;
        KeyCounter stock = meStorage.getAvailableStacks();
        long max = Long.MAX_VALUE;
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            AEItemKey key = bestKey(stock, ingredient);
            max = Math.min(max, key == null ? 0 : stock.get(key));
        }
        return max == Long.MAX_VALUE ? 0 : (int) Math.min(max, Integer.MAX_VALUE);
    }

    // Pulls the ingredients for up to the given batches out of ME storage into the input slots.
    public int loadBatch(CookingPotRecipe recipe, int batches) {
        if (!isConnected() || batches <= 0) return 0;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) return 0;
        }
        KeyCounter stock = meStorage.getAvailableStacks();
        List<Ingredient> ingredients = recipe.getIngredients();
        AEItemKey[] keys = new AEItemKey[INPUT_SLOTS];
        long possible = batches;
        int slot = 0;
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty() || slot >= INPUT_SLOTS) continue;
            keys[slot] = bestKey(stock, ingredient);
            possible = Math.min(possible, keys[slot] == null ? 0 : stock.get(keys[slot]));
            slot++;
        }
        if (possible <= 0) return 0;
        IActionSource source = actionSource();
        for (int i = 0; i < slot; i++) {
            long got = meStorage.extract(keys[i], possible, Actionable.MODULATE, source);
            inventory.setStackInSlot(i, got > 0 ? keys[i].toStack((int) got) : ItemStack.EMPTY);
        }
        mealContainerStack = recipe.getOutputContainer().copy();
        setChanged();
        return (int) possible;
    }

    // Pulls serving containers for the finished meal out of ME storage into the container slot.
    public boolean requestContainers() {
        ItemStack meal = getMeal();
        if (meal.isEmpty() || mealContainerStack.isEmpty()) return true;
        ItemStack held = inventory.getStackInSlot(CONTAINER_SLOT);
        int have = ItemStack.isSameItemSameComponents(held, mealContainerStack) ? held.getCount() : 0;
        int wanted = meal.getCount() - have;
        if (wanted <= 0) return true;
        AEItemKey key = AEItemKey.of(mealContainerStack);
        if (meStorage == null || key == null) return false;
        IActionSource source = actionSource();
        long got = meStorage.extract(key, wanted, Actionable.MODULATE, source);
        if (got > 0) {
            ItemStack rest = inventory.insertItem(CONTAINER_SLOT, key.toStack((int) got), false);
            if (!rest.isEmpty()) meStorage.insert(key, rest.getCount(), Actionable.MODULATE, source);
            setChanged();
        }
        return got >= wanted;
    }

    private IActionSource actionSource() {
        return craftingPlayer != null ? IActionSource.ofPlayer(craftingPlayer) : IActionSource.empty();
    }

    private static AEItemKey bestKey(KeyCounter stock, Ingredient ingredient) {
        AEItemKey best = null;
        long bestAmount = 0;
        for (Object2LongMap.Entry<AEKey> entry : stock) {
            if (entry.getKey() instanceof AEItemKey key && entry.getLongValue() > bestAmount && ingredient.test(key.toStack())) {
                best = key;
                bestAmount = entry.getLongValue();
            }
        }
        return best;
    }
}
