// Stand-in for Farmer's Delight's ModRecipeTypes (vectorwing.farmersdelight.common.registry): only the members repindex uses.
package vectorwing.farmersdelight.common.registry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

public class ModRecipeTypes {
    /**
     * Unlike the mod's deferred registry entry, this type is never registered.
     */
    private static final RecipeType<CookingPotRecipe> COOKING_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("farmersdelight", "cooking"));

    public static final Supplier<RecipeType<CookingPotRecipe>> COOKING = () -> COOKING_TYPE;
}
