// Stand-in for Farmer's Delight's CookingPotBlockEntity (vectorwing.farmersdelight.common.block.entity): the pot's inventory (inputs 0-5, meal 6,
// container 7, output 8) and its cooking tick.
package vectorwing.farmersdelight.common.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import vectorwing.farmersdelight.FarmersDelight;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class CookingPotBlockEntity extends BlockEntity {
    private static final int MEAL_DISPLAY_SLOT = 6;
    private static final int CONTAINER_SLOT = 7;
    private static final int OUTPUT_SLOT = 8;
    private static final TagKey<Block> HEAT_SOURCES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(FarmersDelight.MODID, "heat_sources"));

    private final ItemStackHandler inventory = new ItemStackHandler(9);
    private ItemStack mealContainer = ItemStack.EMPTY;
    private int cookTime;

    public CookingPotBlockEntity(BlockPos pos, BlockState state) {
        super(FarmersDelight.COOKING_POT_BE.get(), pos, state);
    }

    // On a heat source, cooks the recipe the inputs match once its cooking time has passed; then serves the meal into the output slot, each serving
    // in a container from slot 7 when the recipe names one.
    public static void cookingTick(Level level, BlockPos pos, BlockState state, CookingPotBlockEntity cookingPot) {
        RecipeWrapper input = new RecipeWrapper(cookingPot.inventory);
        // Only the block right below counts as heat. Farmer's Delight also accepts a heat source
        // under a heat conductor, and treats an unlit lit-able source as cold.
        CookingPotRecipe recipe = level.getBlockState(pos.below()).is(HEAT_SOURCES)
                ? level.getRecipeManager().getRecipeFor(ModRecipeTypes.COOKING.get(), input, level).map(RecipeHolder::value).orElse(null) : null;
        ItemStack meal = cookingPot.getMeal(), result = recipe == null ? ItemStack.EMPTY : recipe.assemble(input, level.registryAccess());
        boolean fits = meal.isEmpty() || ItemStack.isSameItemSameComponents(meal, result) && meal.getCount() + result.getCount() <= meal.getMaxStackSize();
        if (recipe == null || !fits) {
            // Losing the recipe or the heat drops progress straight to zero here; Farmer's Delight
            // lets it fall back by two per tick instead.
            cookingPot.cookTime = 0;
        } else if (++cookingPot.cookTime >= recipe.getCookTime()) {
            cookingPot.cookTime = 0;
            cookingPot.inventory.setStackInSlot(MEAL_DISPLAY_SLOT, result.copyWithCount(meal.getCount() + result.getCount()));
            cookingPot.mealContainer = recipe.getOutputContainer().copy();
            for (int slot = 0; slot < MEAL_DISPLAY_SLOT; slot++) {
                ItemStack remainder = cookingPot.inventory.getStackInSlot(slot).getCraftingRemainingItem();
                if (!remainder.isEmpty()) cookingPot.ejectIngredientRemainder(remainder);
                cookingPot.inventory.extractItem(slot, 1, false);
            }
            cookingPot.setChanged();
        }
        cookingPot.serve();
    }

    private void serve() {
        ItemStack containers = inventory.getStackInSlot(CONTAINER_SLOT);
        int servings = mealContainer.isEmpty() ? getMeal().getCount()
                : ItemStack.isSameItemSameComponents(containers, mealContainer) ? Math.min(getMeal().getCount(), containers.getCount()) : 0;
        if (servings <= 0) return;
        int served = servings - inventory.insertItem(OUTPUT_SLOT, getMeal().copyWithCount(servings), false).getCount();
        inventory.extractItem(MEAL_DISPLAY_SLOT, served, false);
        if (!mealContainer.isEmpty()) inventory.extractItem(CONTAINER_SLOT, served, false);
        setChanged();
    }

    // Drops an ingredient's remainder, such as the bucket of a milk bucket, into the world above the pot.
    protected void ejectIngredientRemainder(ItemStack remainderStack) {
        // Pops the remainder out above the pot; Farmer's Delight throws it out of the pot's side,
        // based on the way it faces.
        Block.popResource(level, worldPosition.above(), remainderStack);
    }

    public ItemStack getMeal() {
        return inventory.getStackInSlot(MEAL_DISPLAY_SLOT);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }
}
