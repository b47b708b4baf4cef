// Stand-in for Refined Delight's mod class (sebastrn.refineddelight): registers the wireless cooking pot, whose block entity ticks on the server.
package sebastrn.refineddelight;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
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

import sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity;

public class RefinedDelight {
    public static final String MOD_ID = "refineddelight";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<Block, Block> WIRELESS_COOKING_POT = BLOCKS.register("wireless_cooking_pot", PotBlock::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessCookingPotBlockEntity>> WIRELESS_COOKING_POT_BE =
            BLOCK_ENTITIES.register("wireless_cooking_pot", () -> BlockEntityType.Builder.of(WirelessCookingPotBlockEntity::new, WIRELESS_COOKING_POT.get()).build(null));

    public RefinedDelight(IEventBus modBus) {
        ITEMS.register("wireless_cooking_pot", () -> new BlockItem(WIRELESS_COOKING_POT.get(), new Item.Properties()));
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    private static class PotBlock extends Block implements EntityBlock {
        PotBlock() { super(BlockBehaviour.Properties.of()); }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new WirelessCookingPotBlockEntity(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            return level.isClientSide ? null : (tickLevel, pos, tickState, pot) -> ((WirelessCookingPotBlockEntity) pot).serverTick();
        }
    }
}
