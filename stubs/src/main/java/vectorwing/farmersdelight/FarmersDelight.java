// Stand-in for Farmer's Delight's mod class (vectorwing.farmersdelight): registers the serializer that reads farmersdelight:cooking recipes.
package vectorwing.farmersdelight;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

public class FarmersDelight {
    public static final String MODID = "farmersdelight";
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CookingPotRecipe>> COOKING_SERIALIZER =
            RECIPE_SERIALIZERS.register("cooking", CookingPotRecipe.Serializer::new);

    public FarmersDelight(IEventBus modBus) {
        RECIPE_SERIALIZERS.register(modBus);
    }
}
