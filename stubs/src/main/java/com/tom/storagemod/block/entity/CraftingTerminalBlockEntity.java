// Stand-in for Tom's Simple Storage's CraftingTerminalBlockEntity (com.tom.storagemod.block.entity): a terminal with a crafting grid refilled from storage, busy while its menu is open.
package com.tom.storagemod.block.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.tom.storagemod.inventory.StoredItemStack;
import com.tom.storagemod.menu.StorageTerminalMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingTerminalBlockEntity extends StorageTerminalBlockEntity {
    public static final BlockEntityType<CraftingTerminalBlockEntity> TYPE = BlockEntityType.Builder.of(CraftingTerminalBlockEntity::new).build(null);
    private final Set<AbstractContainerMenu> craftingListeners = new HashSet<>();
    private final SimpleContainer craftMatrix = new SimpleContainer(9);
    private final SimpleContainer craftResult = new SimpleContainer(1);

    public CraftingTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    // An open menu listens to the crafting grid until it is closed.
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // This stub opens the plain storage terminal menu, which has no crafting slots, unlike
        // Tom's Simple Storage, which opens its own crafting terminal menu here.
        AbstractContainerMenu menu = new StorageTerminalMenu(id, this) {
            @Override
            public void removed(Player closing) {
                super.removed(closing);
                craftingListeners.remove(this);
            }
        };
        craftingListeners.add(menu);
        return menu;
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

    // Uses one item from each grid slot, refilling a used-up slot with the same item from storage; the result is the caller's to take.
    public void craft(Player player) {
        if (craftResult.getItem(0).isEmpty()) return;
        for (int i = 0; i < 9; i++) {
            ItemStack stack = craftMatrix.getItem(i);
            if (stack.getCount() > 1) craftMatrix.setItem(i, stack.copyWithCount(stack.getCount() - 1));
            else if (!stack.isEmpty()) {
                StoredItemStack refill = pullStack(new StoredItemStack(stack), 1);
                craftMatrix.setItem(i, refill == null ? ItemStack.EMPTY : refill.getStack());
            }
        }
        onCraftingMatrixChanged();
    }

    private void onCraftingMatrixChanged() {
        ItemStack result = ItemStack.EMPTY;
        if (getLevel() != null) {
            List<ItemStack> grid = new ArrayList<>();
            for (int i = 0; i < 9; i++) grid.add(craftMatrix.getItem(i));
            CraftingInput input = CraftingInput.of(3, 3, grid);
            result = getLevel().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, getLevel())
                    .map(holder -> holder.value().assemble(input, getLevel().registryAccess())).orElse(ItemStack.EMPTY);
        }
        craftResult.setItem(0, result);
    }
}
