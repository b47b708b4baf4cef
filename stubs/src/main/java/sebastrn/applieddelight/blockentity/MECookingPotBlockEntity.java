// Stand-in for Applied Delight's MECookingPotBlockEntity (sebastrn.applieddelight.blockentity): only the members repindex uses.
package sebastrn.applieddelight.blockentity;

import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

public class MECookingPotBlockEntity extends BlockEntity {
    private static final int INPUT_SLOTS = 6;
    private static final int MEAL_DISPLAY_SLOT = 6;
    private static final int CONTAINER_SLOT = 7;

    private final ItemStackHandler inventory = new ItemStackHandler(9);
    private IGrid grid;
    private MEStorage meStorage;
    private IWirelessAccessPoint accessPoint;
    private ItemStack mealContainerStack = ItemStack.EMPTY;
    private Player craftingPlayer;
    private ResourceLocation selectedRecipe;
    private int selectedBatches;

    public MECookingPotBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isConnected() {
        return grid != null && meStorage != null;
    }

    public ItemStack getMeal() {
        return inventory.getStackInSlot(MEAL_DISPLAY_SLOT);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public void selectRecipe(ResourceLocation recipeId, int batches) {
        this.selectedRecipe = recipeId;
        this.selectedBatches = batches;
        setChanged();
    }

    // Batches the ME storage can supply, each ingredient from its best-stocked matching key.
    public int computeMaxCraftable(CookingPotRecipe recipe) {
        if (meStorage == null) return 0;
        KeyCounter stock = meStorage.getAvailableStacks();
        long max = Long.MAX_VALUE;
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            AEItemKey key = bestKey(stock, ingredient);
            max = Math.min(max, key == null ? 0 : stock.get(key));
        }
        return max == Long.MAX_VALUE ? 0 : (int) Math.min(max, Integer.MAX_VALUE);
    }

    // Pulls the ingredients for up to the given batches out of ME storage into the input slots.
    public int loadBatch(CookingPotRecipe recipe, int batches) {
        if (!isConnected() || batches <= 0) return 0;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) return 0;
        }
        KeyCounter stock = meStorage.getAvailableStacks();
        List<Ingredient> ingredients = recipe.getIngredients();
        AEItemKey[] keys = new AEItemKey[INPUT_SLOTS];
        long possible = batches;
        int slot = 0;
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty() || slot >= INPUT_SLOTS) continue;
            keys[slot] = bestKey(stock, ingredient);
            possible = Math.min(possible, keys[slot] == null ? 0 : stock.get(keys[slot]));
            slot++;
        }
        if (possible <= 0) return 0;
        IActionSource source = actionSource();
        for (int i = 0; i < slot; i++) {
            long got = meStorage.extract(keys[i], possible, Actionable.MODULATE, source);
            inventory.setStackInSlot(i, got > 0 ? keys[i].toStack((int) got) : ItemStack.EMPTY);
        }
        mealContainerStack = recipe.getOutputContainer().copy();
        setChanged();
        return (int) possible;
    }

    // Pulls serving containers for the finished meal out of ME storage into the container slot.
    public boolean requestContainers() {
        ItemStack meal = getMeal();
        if (meal.isEmpty() || mealContainerStack.isEmpty()) return true;
        ItemStack held = inventory.getStackInSlot(CONTAINER_SLOT);
        int have = ItemStack.isSameItemSameComponents(held, mealContainerStack) ? held.getCount() : 0;
        int wanted = meal.getCount() - have;
        if (wanted <= 0) return true;
        AEItemKey key = AEItemKey.of(mealContainerStack);
        if (meStorage == null || key == null) return false;
        IActionSource source = actionSource();
        long got = meStorage.extract(key, wanted, Actionable.MODULATE, source);
        if (got > 0) {
            ItemStack rest = inventory.insertItem(CONTAINER_SLOT, key.toStack((int) got), false);
            if (!rest.isEmpty()) meStorage.insert(key, rest.getCount(), Actionable.MODULATE, source);
            setChanged();
        }
        return got >= wanted;
    }

    private IActionSource actionSource() {
        return craftingPlayer != null ? IActionSource.ofPlayer(craftingPlayer) : IActionSource.empty();
    }

    private static AEItemKey bestKey(KeyCounter stock, Ingredient ingredient) {
        AEItemKey best = null;
        long bestAmount = 0;
        for (Object2LongMap.Entry<AEKey> entry : stock) {
            if (entry.getKey() instanceof AEItemKey key && entry.getLongValue() > bestAmount && ingredient.test(key.toStack())) {
                best = key;
                bestAmount = entry.getLongValue();
            }
        }
        return best;
    }
}
