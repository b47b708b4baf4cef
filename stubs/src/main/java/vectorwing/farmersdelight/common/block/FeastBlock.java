// Stand-in for Farmer's Delight's FeastBlock (vectorwing.farmersdelight.common.block): only the members repindex uses.
package vectorwing.farmersdelight.common.block;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FeastBlock extends Block {
    private final Supplier<Item> servingItem;

    public FeastBlock(BlockBehaviour.Properties properties, Supplier<Item> servingItem) {
        super(properties);
        this.servingItem = servingItem;
    }

    public ItemStack getServingItem(BlockState state) {
        return new ItemStack(servingItem.get());
    }
}
