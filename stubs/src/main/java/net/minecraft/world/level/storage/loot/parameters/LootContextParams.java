// Stand-in for Minecraft's LootContextParams (net.minecraft.world.level.storage.loot.parameters): the loot parameter keys repindex reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = create("this_entity");
    public static final LootContextParam<BlockState> BLOCK_STATE = create("block_state");
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = create("block_entity");
    /**
     * This stub declares four keys; the game's class has more, such as ORIGIN and DAMAGE_SOURCE.
     */
    public static final LootContextParam<ItemStack> TOOL = create("tool");

    private static <T> LootContextParam<T> create(String id) { return new LootContextParam<>(ResourceLocation.fromNamespaceAndPath("minecraft", id)); }
}
