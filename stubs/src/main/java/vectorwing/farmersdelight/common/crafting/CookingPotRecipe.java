// Stand-in for Farmer's Delight's CookingPotRecipe (vectorwing.farmersdelight.common.crafting): only the members repindex and the cooking pot use.
package vectorwing.farmersdelight.common.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.RecipeMatcher;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import vectorwing.farmersdelight.FarmersDelight;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class CookingPotRecipe implements Recipe<RecipeWrapper> {
    private static final int INPUT_SLOTS = 6;

    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ItemStack container;
    private final int cookTime;

    public CookingPotRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ItemStack container, int cookTime) {
        this.inputItems = inputItems;
        this.output = output;
        this.container = container;
        this.cookTime = cookTime;
    }

    public ItemStack getOutputContainer() {
        return container;
    }

    public int getCookTime() {
        return cookTime;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return inputItems;
    }

    // Shapeless: the non-empty input slots must pair up one to one with the ingredients.
    @Override
    public boolean matches(RecipeWrapper input, Level level) {
        List<ItemStack> inputs = new ArrayList<>();
        for (int slot = 0; slot < INPUT_SLOTS && slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (!stack.isEmpty()) inputs.add(stack);
        }
        return inputs.size() == inputItems.size() && RecipeMatcher.findMatches(inputs, inputItems) != null;
    }

    @Override
    public ItemStack assemble(RecipeWrapper input, HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= inputItems.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return FarmersDelight.COOKING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.COOKING.get();
    }

    // Data form: {"ingredients": [<ingredient>...], "result": {"id": "<item>", "count": n}, "container": {"id": "<item>"}, "cookingtime": ticks},
    // the container and the cooking time (200 ticks) optional.
    public static class Serializer implements RecipeSerializer<CookingPotRecipe> {
        /**
         * Farmer's Delight rejects an ingredient list that is empty or longer than six, but this
         * stub takes any count, so a recipe with more than six ingredients decodes yet never
         * matches, since matches gathers at most six stacks.
         */
        private static final MapCodec<List<Ingredient>> INGREDIENTS = Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients");
        private static final MapCodec<ItemStack> RESULT = ShapelessRecipe.Serializer.RESULT.fieldOf("result");
        private static final MapCodec<ItemStack> CONTAINER = ShapelessRecipe.Serializer.RESULT.optionalFieldOf("container", ItemStack.EMPTY);
        private static final MapCodec<Integer> COOK_TIME = Codec.INT.optionalFieldOf("cookingtime", 200);
        private static final MapCodec<CookingPotRecipe> CODEC = new MapCodec<>() {
            public <T> void encode(CookingPotRecipe recipe, DynamicOps<T> ops, Map<String, T> out) {
                INGREDIENTS.encode(recipe.inputItems, ops, out);
                RESULT.encode(recipe.output, ops, out);
                CONTAINER.encode(recipe.container, ops, out);
                COOK_TIME.encode(recipe.cookTime, ops, out);
            }

            // The real codec also reads experience, a group and a recipe book tab, while this stub
            // ignores those fields.
            public <T> DataResult<CookingPotRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
                return INGREDIENTS.decode(ops, input).flatMap(inputs -> RESULT.decode(ops, input).flatMap(output -> CONTAINER.decode(ops, input).flatMap(container ->
                        COOK_TIME.decode(ops, input).map(cookTime -> new CookingPotRecipe(NonNullList.of(Ingredient.EMPTY, inputs.toArray(Ingredient[]::new)), output, container, cookTime)))));
            }
        };

        public MapCodec<CookingPotRecipe> codec() { return CODEC; }

        // Recipes are not sent to clients in the stand-in host.
        public StreamCodec<RegistryFriendlyByteBuf, CookingPotRecipe> streamCodec() { return null; }
    }
}
