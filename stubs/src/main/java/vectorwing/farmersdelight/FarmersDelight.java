// Stand-in for Farmer's Delight's mod class (vectorwing.farmersdelight): registers the cooking pot (its block entity cooks on the server), the stove
// that heats it, and the serializer that reads farmersdelight:cooking recipes.
package vectorwing.farmersdelight;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

public class FarmersDelight {
    public static final String MODID = "farmersdelight";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CookingPotRecipe>> COOKING_SERIALIZER =
            RECIPE_SERIALIZERS.register("cooking", CookingPotRecipe.Serializer::new);
    public static final DeferredHolder<Block, Block> COOKING_POT = BLOCKS.register("cooking_pot", CookingPotBlock::new);
    /** A heat source (block tag farmersdelight:heat_sources) for a pot on top of it. */
    public static final DeferredHolder<Block, Block> STOVE = BLOCKS.register("stove", () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CookingPotBlockEntity>> COOKING_POT_BE =
            BLOCK_ENTITIES.register("cooking_pot", () -> BlockEntityType.Builder.of(CookingPotBlockEntity::new, COOKING_POT.get()).build(null));

    public FarmersDelight(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
    }

    private static class CookingPotBlock extends Block implements EntityBlock {
        CookingPotBlock() { super(BlockBehaviour.Properties.of()); }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CookingPotBlockEntity(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // The client gets no ticker here, while Farmer's Delight runs the pot's animation tick
            // there. The cast also assumes the type is the pot's, where Farmer's Delight's ticker
            // helper returns null for any other type.
            return level.isClientSide ? null
                    : (tickLevel, pos, tickState, pot) -> CookingPotBlockEntity.cookingTick(tickLevel, pos, tickState, (CookingPotBlockEntity) pot);
        }
    }
}
