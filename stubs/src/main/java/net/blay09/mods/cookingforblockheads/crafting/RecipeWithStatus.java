// Stand-in for Cooking for Blockheads' RecipeWithStatus (net.blay09.mods.cookingforblockheads.crafting): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public record RecipeWithStatus(ResourceLocation recipeId, ItemStack resultItem, List<Ingredient> missingIngredients,
                               int missingIngredientsMask) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeWithStatus> STREAM_CODEC = StreamCodec.of((buf, status) -> {
        buf.writeResourceLocation(status.recipeId());
        ItemStack.STREAM_CODEC.encode(buf, status.resultItem());
        buf.writeVarInt(status.missingIngredients().size());
        status.missingIngredients().forEach(ingredient -> Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient));
        buf.writeVarInt(status.missingIngredientsMask());
    }, buf -> {
        ResourceLocation recipeId = buf.readResourceLocation();
        ItemStack resultItem = ItemStack.STREAM_CODEC.decode(buf);
        List<Ingredient> missing = new ArrayList<>();
        for (int i = buf.readVarInt(); i > 0; i--) missing.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
        return new RecipeWithStatus(recipeId, resultItem, missing, buf.readVarInt());
    });

    public RecipeHolder<?> recipe(Player player) {
        return player.level().getRecipeManager().byKey(recipeId).orElse(null);
    }

    public boolean canCraft() {
        return missingIngredients.isEmpty();
    }
}
