// Stand-in for Tom's Simple Storage's CraftingTerminalBlockEntity (com.tom.storagemod.block.entity): only the members repindex reaches by reflection.
package com.tom.storagemod.block.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingTerminalBlockEntity extends StorageTerminalBlockEntity {
    private final Set<AbstractContainerMenu> craftingListeners = new HashSet<>();
    private final SimpleContainer craftMatrix = new SimpleContainer(9);
    private final SimpleContainer craftResult = new SimpleContainer(1);

    public CraftingTerminalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SimpleContainer getCraftResult() {
        return craftResult;
    }

    public void setCraftSlot(int x, int y, ItemStack stack) {
        craftMatrix.setItem(x + y * 3, stack);
        onCraftingMatrixChanged();
    }

    // Hands the grid contents to the player.
    public void clear(Player player) {
        for (int i = 0; i < 9; i++) {
            ItemStack stack = craftMatrix.getItem(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
            craftMatrix.setItem(i, ItemStack.EMPTY);
        }
        onCraftingMatrixChanged();
    }

    // Uses one item from each grid slot and gives the result to the player.
    public void craft(Player player) {
        ItemStack result = craftResult.getItem(0).copy();
        if (result.isEmpty()) return;
        for (int i = 0; i < 9; i++) {
            ItemStack stack = craftMatrix.getItem(i);
            if (!stack.isEmpty()) craftMatrix.setItem(i, stack.copyWithCount(stack.getCount() - 1));
        }
        player.getInventory().placeItemBackInInventory(result);
        onCraftingMatrixChanged();
    }

    private void onCraftingMatrixChanged() {
        ItemStack result = ItemStack.EMPTY;
        if (getLevel() != null) {
            for (RecipeHolder<CraftingRecipe> holder : getLevel().getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
                if (gridMatches(holder.value())) {
                    result = holder.value().getResultItem(getLevel().registryAccess()).copy();
                    break;
                }
            }
        }
        craftResult.setItem(0, result);
    }

    // Every non-empty ingredient needs its own grid item, and every grid item must be used.
    private boolean gridMatches(CraftingRecipe recipe) {
        List<ItemStack> left = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            if (!craftMatrix.getItem(i).isEmpty()) left.add(craftMatrix.getItem(i));
        }
        int needed = 0;
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            needed++;
            int match = -1;
            for (int i = 0; i < left.size() && match < 0; i++) {
                if (ingredient.test(left.get(i))) match = i;
            }
            if (match < 0) return false;
            left.remove(match);
        }
        return needed > 0 && left.isEmpty();
    }
}
