// Stand-in for Cooking for Blockheads' KitchenImpl (net.blay09.mods.cookingforblockheads.crafting): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.crafting;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.blay09.mods.cookingforblockheads.CookingForBlockheads;
import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class KitchenImpl implements Kitchen {
    private static final List<TagKey<Block>> KITCHEN_BLOCKS = List.of(tag("kitchen_item_providers"), tag("kitchen_connectors"), tag("cooking_tables"));
    private static final int MAX_BLOCKS = 256;

    private final Level level;
    private final BlockPos pos;
    private final BlockEntity activatingBlockEntity;

    public KitchenImpl(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
        this.activatingBlockEntity = level.getBlockEntity(pos);
    }

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(CookingForBlockheads.MOD_ID, path));
    }

    // Walks the kitchen from the activating block through the blocks in the kitchen tags and collects their kitchen item providers.
    @Override
    public List<KitchenItemProvider> getItemProviders(Player player) {
        List<KitchenItemProvider> providers = new ArrayList<>();
        walk(providers);
        return providers;
    }

    // The walk behind getItemProviders; returns the kitchen's blocks and the blocks beside them.
    private Set<BlockPos> walk(List<KitchenItemProvider> providers) {
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(pos);
        visited.add(pos);
        while (!queue.isEmpty() && visited.size() <= MAX_BLOCKS) {
            BlockPos current = queue.poll();
            KitchenItemProvider provider = level.getCapability(CookingForBlockheads.KITCHEN_ITEM_PROVIDER, current, null);
            if (provider != null) providers.add(provider);
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction, 1);
                BlockState state = level.getBlockState(next);
                if (visited.add(next) && KITCHEN_BLOCKS.stream().anyMatch(state::is)) queue.add(next);
            }
        }
        return visited;
    }

    // Crafting always; Farmer's Delight's cooking when one of its cooking pots stands beside the kitchen.
    @Override
    public boolean canProcess(RecipeType<?> recipeType) {
        return recipeType == RecipeType.CRAFTING || recipeType == ModRecipeTypes.COOKING.get()
                && walk(new ArrayList<>()).stream().anyMatch(at -> level.getBlockEntity(at) instanceof CookingPotBlockEntity);
    }
}
