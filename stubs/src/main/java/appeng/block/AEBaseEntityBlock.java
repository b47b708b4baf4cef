// Stand-in for AE2's block with a block entity (appeng.block): placing it creates its networked block entity, ticked on the server.
package appeng.block;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AEBaseEntityBlock extends Block implements EntityBlock {
    private final BlockEntityType.BlockEntitySupplier<? extends AENetworkedBlockEntity> factory;

    /**
     * Here the block-entity factory is passed in and the block properties are fixed defaults;
     * AE2's constructor takes block properties, and the entity type comes later from
     * setBlockEntity.
     */
    public AEBaseEntityBlock(BlockEntityType.BlockEntitySupplier<? extends AENetworkedBlockEntity> factory) {
        super(BlockBehaviour.Properties.of());
        this.factory = factory;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, entity) -> ((AENetworkedBlockEntity) entity).serverTick();
    }
}
