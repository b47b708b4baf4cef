/*
 * Makes JEI treat bulk matter tank items with different tile data as separate subtypes, then, once
 * the runtime is available, swaps the plain default stacks in the ingredient list for the typed
 * stacks.
 */
package velvelin.repindex.compat;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.item.BulkMatterTanks;

@JeiPlugin
public class RepindexJeiPlugin implements IModPlugin {
    @Override public ResourceLocation getPluginUid() { return ResourceLocation.fromNamespaceAndPath("repindex", "jei"); }

    @Override public void registerItemSubtypes(ISubtypeRegistration registration) {
        ISubtypeInterpreter<ItemStack> interpreter = new ISubtypeInterpreter<>() {
            // Subtype identity is the tileOrEmpty value wrapped in a list, so stacks resolving to
            // equal values share one subtype.
            @Override @Nullable public Object getSubtypeData(ItemStack ingredient, UidContext context) {
                return List.of(BulkMatterTanks.tileOrEmpty(ingredient));
            }
            // String form of the same value, used as the legacy subtype key.
            @Override public String getLegacyStringSubtypeInfo(ItemStack ingredient, UidContext context) {
                return BulkMatterTanks.tileOrEmpty(ingredient).toString();
            }
        };
        for (Item item : BulkMatterTanks.items())
            registration.registerSubtypeInterpreter(item, interpreter);
    }

    /**
     * Builds one default stack per tank item and removes those from the ingredient list before
     * adding the typed stacks, so the list ends up holding typed variants.
     */
    @Override public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        List<ItemStack> untyped = new ArrayList<>();
        for (Item item : BulkMatterTanks.items()) untyped.add(new ItemStack(item));
        jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, untyped);
        jeiRuntime.getIngredientManager().addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, BulkMatterTanks.typedStacks());
    }
}
