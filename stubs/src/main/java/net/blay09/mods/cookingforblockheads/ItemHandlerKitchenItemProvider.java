// Stand-in for Cooking for Blockheads' ItemHandlerKitchenItemProvider (net.blay09.mods.cookingforblockheads): only the members repindex uses.
package net.blay09.mods.cookingforblockheads;

import java.util.Collection;
import java.util.function.Predicate;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class ItemHandlerKitchenItemProvider implements KitchenItemProvider {
    private final IItemHandler itemHandler;

    public ItemHandlerKitchenItemProvider(IItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    @Override
    public IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> ingredientTokens, CacheHint cacheHint) {
        return find(ingredient::test, ingredientTokens, cacheHint);
    }

    @Override
    public IngredientToken findIngredient(ItemStack itemStack, Collection<IngredientToken> ingredientTokens, CacheHint cacheHint) {
        return find(stack -> ItemStack.isSameItemSameComponents(stack, itemStack), ingredientTokens, cacheHint);
    }

    @Override
    public CacheHint getCacheHint(IngredientToken ingredientToken) {
        return ingredientToken instanceof SlotToken token && token.owner() == this ? new SlotHint(token.slot) : CacheHint.NONE;
    }

    private IngredientToken find(Predicate<ItemStack> test, Collection<IngredientToken> tokens, CacheHint cacheHint) {
        if (cacheHint instanceof SlotHint hint && hint.slot() < itemHandler.getSlots() && usable(hint.slot(), test, tokens)) {
            return new SlotToken(hint.slot());
        }
        for (int slot = 0; slot < itemHandler.getSlots(); slot++) {
            if (usable(slot, test, tokens)) return new SlotToken(slot);
        }
        return null;
    }

    // A slot is usable while it holds more matching items than tokens already reserve from it.
    private boolean usable(int slot, Predicate<ItemStack> test, Collection<IngredientToken> tokens) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (stack.isEmpty() || !test.test(stack)) return false;
        int reserved = 0;
        for (IngredientToken token : tokens) {
            if (token instanceof SlotToken other && other.owner() == this && other.slot == slot) reserved++;
        }
        return stack.getCount() > reserved;
    }

    private record SlotHint(int slot) implements CacheHint {
    }

    private final class SlotToken implements IngredientToken {
        private final int slot;

        private SlotToken(int slot) {
            this.slot = slot;
        }

        private ItemHandlerKitchenItemProvider owner() {
            return ItemHandlerKitchenItemProvider.this;
        }

        @Override
        public ItemStack peek() {
            return itemHandler.getStackInSlot(slot);
        }

        @Override
        public ItemStack consume() {
            return itemHandler.extractItem(slot, 1, false);
        }

        @Override
        public ItemStack restore(ItemStack itemStack) {
            ItemStack rest = itemHandler.insertItem(slot, itemStack, false);
            return rest.isEmpty() ? rest : ItemHandlerHelper.insertItemStacked(itemHandler, rest, false);
        }
    }
}
