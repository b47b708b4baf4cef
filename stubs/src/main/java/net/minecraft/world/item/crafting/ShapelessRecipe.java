// Stand-in for Minecraft's ShapelessRecipe (net.minecraft.world.item.crafting): a crafting recipe matching ingredients in any slots.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
    public CraftingBookCategory category() { return category; }
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    public NonNullList<Ingredient> getIngredients() { return ingredients; }
    public boolean canCraftInDimensions(int width, int height) { return width * height >= ingredients.size(); }
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) stacks.add(stack);
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(stacks.get(index))) {
                used[i] = true;
                if (assign(stacks, index + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    // Data form: {"ingredients": [<ingredient>...], "result": {"id": "<item>", "count": n}}; group and category keep their defaults.
    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        /**
         * This stub reads only "id" and "count", so any data components in the result are dropped,
         * unlike Minecraft's item stack codec.
         */
        public static final Codec<ItemStack> RESULT = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount)).apply(i, ItemStack::new));
        /**
         * Minecraft rejects an empty ingredient list, and a list longer than the 3x3 grid. This
         * stub accepts both, and a recipe with no ingredients then matches only an empty grid.
         */
        private static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RESULT.fieldOf("result").forGetter(r -> r.result),
                Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").forGetter(r -> r.ingredients)).apply(i, Serializer::create));
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.of((buf, r) -> {
            ItemStack.STREAM_CODEC.encode(buf, r.result);
            buf.writeVarInt(r.ingredients.size());
            for (Ingredient ingredient : r.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
        }, buf -> {
            ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
            List<Ingredient> ingredients = new ArrayList<>();
            for (int n = buf.readVarInt(); n > 0; n--) ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            return create(result, ingredients);
        });

        private static ShapelessRecipe create(ItemStack result, List<Ingredient> ingredients) {
            return new ShapelessRecipe("", CraftingBookCategory.MISC, result, NonNullList.of(Ingredient.EMPTY, ingredients.toArray(Ingredient[]::new)));
        }

        public MapCodec<ShapelessRecipe> codec() { return CODEC; }
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
