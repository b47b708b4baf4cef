// Stand-in for Farmer's Delight's CookingPotBlockEntity (vectorwing.farmersdelight.common.block.entity): only the members repindex uses.
package vectorwing.farmersdelight.common.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CookingPotBlockEntity extends BlockEntity {
    private static final int MEAL_DISPLAY_SLOT = 6;
    private static final int OUTPUT_SLOT = 8;

    private final ItemStackHandler inventory = new ItemStackHandler(9);

    public CookingPotBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // Serves the finished meal from the display slot into the output slot.
    public static void cookingTick(Level level, BlockPos pos, BlockState state, CookingPotBlockEntity cookingPot) {
        ItemStack meal = cookingPot.inventory.getStackInSlot(MEAL_DISPLAY_SLOT);
        if (meal.isEmpty()) return;
        ItemStack rest = cookingPot.inventory.insertItem(OUTPUT_SLOT, meal.copy(), false);
        if (rest.getCount() != meal.getCount()) {
            cookingPot.inventory.setStackInSlot(MEAL_DISPLAY_SLOT, rest);
            cookingPot.setChanged();
        }
    }

    protected void ejectIngredientRemainder(ItemStack remainderStack) {
        inventory.insertItem(OUTPUT_SLOT, remainderStack, false);
    }

    public ItemStack getMeal() {
        return inventory.getStackInSlot(MEAL_DISPLAY_SLOT);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }
}
