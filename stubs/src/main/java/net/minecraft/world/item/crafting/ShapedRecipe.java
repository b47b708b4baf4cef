// Stand-in for Minecraft's ShapedRecipe (net.minecraft.world.item.crafting): a crafting recipe with a fixed pattern.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final ShapedRecipePattern pattern;
    final ItemStack result;
    final String group;
    final CraftingBookCategory category;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
        this.group = group;
        this.category = category;
        this.pattern = pattern;
        this.result = result;
    }

    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
    public CraftingBookCategory category() { return category; }
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    public NonNullList<Ingredient> getIngredients() { return pattern.ingredients(); }
    public boolean canCraftInDimensions(int width, int height) { return width >= pattern.width() && height >= pattern.height(); }
    public boolean matches(CraftingInput input, Level level) { return pattern.matches(input); }
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return getResultItem(registries).copy(); }
    public int getWidth() { return pattern.width(); }
    public int getHeight() { return pattern.height(); }

    // Data form: {"pattern": ["# #", " # "], "key": {"#": <ingredient>}, "result": {"id": "<item>", "count": n}}, a space being an empty
    // slot; group and category keep their defaults. Written back with one key letter per filled slot.
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        private static final MapCodec<List<String>> PATTERN = Codec.STRING.listOf().fieldOf("pattern");
        private static final MapCodec<ItemStack> RESULT = ShapelessRecipe.Serializer.RESULT.fieldOf("result");
        private static final MapCodec<ShapedRecipe> CODEC = new MapCodec<>() {
            public <T> void encode(ShapedRecipe recipe, DynamicOps<T> ops, Map<String, T> out) {
                List<String> rows = new ArrayList<>();
                Map<String, T> key = new LinkedHashMap<>();
                for (int y = 0; y < recipe.getHeight(); y++) {
                    StringBuilder row = new StringBuilder();
                    for (int x = 0; x < recipe.getWidth(); x++) {
                        Ingredient ingredient = recipe.getIngredients().get(x + y * recipe.getWidth());
                        char symbol = ingredient.isEmpty() ? ' ' : (char) ('A' + x + y * recipe.getWidth());
                        if (!ingredient.isEmpty()) key.put(String.valueOf(symbol), Ingredient.CODEC_NONEMPTY.encodeStart(ops, ingredient).getOrThrow());
                        row.append(symbol);
                    }
                    rows.add(row.toString());
                }
                PATTERN.encode(rows, ops, out);
                out.put("key", ops.createMap(key));
                RESULT.encode(recipe.result, ops, out);
            }

            public <T> DataResult<ShapedRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
                try {
                    Map<Character, Ingredient> key = new HashMap<>();
                    ops.getMapValues(input.get("key")).getOrThrow().forEach((symbol, value) -> key.put(symbol.charAt(0), Ingredient.CODEC_NONEMPTY.parse(ops, value).getOrThrow()));
                    ShapedRecipePattern pattern = ShapedRecipePattern.of(key, PATTERN.decode(ops, input).getOrThrow().toArray(String[]::new));
                    // Minecraft reads optional "group", "category" and "show_notification" fields
                    // here, but this stub ignores any such fields, so every decoded recipe gets
                    // the group "" and the category MISC.
                    return DataResult.success(new ShapedRecipe("", CraftingBookCategory.MISC, pattern, RESULT.decode(ops, input).getOrThrow()));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }
        };
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of((buf, r) -> {
            buf.writeVarInt(r.getWidth());
            buf.writeVarInt(r.getHeight());
            for (Ingredient ingredient : r.getIngredients()) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            ItemStack.STREAM_CODEC.encode(buf, r.result);
        }, buf -> {
            int width = buf.readVarInt(), height = buf.readVarInt();
            NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int i = 0; i < ingredients.size(); i++) ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            // Minecraft's network form also carries the group, the category and the notification
            // flag. This stub sends only the size, the ingredients and the result, so a received
            // recipe always has the group "" and the category MISC.
            return new ShapedRecipe("", CraftingBookCategory.MISC, new ShapedRecipePattern(width, height, ingredients), ItemStack.STREAM_CODEC.decode(buf));
        });

        public MapCodec<ShapedRecipe> codec() { return CODEC; }
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
