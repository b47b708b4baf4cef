package velvelin.repindex.block;

import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.block_network.INetworkDirectionalConnection;
import com.hrznstudio.titanium.util.FacingUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The identification indexer. Matter pipes attach only at its back or bottom, the placer becomes
 * its owner, and a neighbour change lets the block entity look for its network again.
 */
public class IdentificationIndexerBlock extends RotatableBlock<ChipStorageBlockEntity> implements INetworkDirectionalConnection {

    public IdentificationIndexerBlock() {
        super("identification_indexer",
                BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK),
                IdentificationIndexerBlockEntity.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() {
        return IdentificationIndexerBlockEntity::new;
    }

    @NotNull
    @Override
    public RotationType getRotationType() {
        // The block entity reads FACING_HORIZONTAL, which only four-way rotation sets.
        return RotationType.FOUR_WAY;
    }

    /**
     * Whether the given side is the bottom face or the face behind the indexer.
     */
    public static boolean isBackOrBottom(BlockState state, Direction side) {
        return side == Direction.DOWN || FacingUtil.getFacingRelative(side,
                state.getValue(FACING_HORIZONTAL)) == FacingUtil.Sideness.BACK;
    }

    @Override
    public boolean canConnect(Level level, BlockPos pos, BlockState state, Direction direction) {
        return isBackOrBottom(state, direction);
    }

    /** The placer becomes the owner of the library the indexer writes to. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && placer != null && level.getBlockEntity(pos) instanceof IdentificationIndexerBlockEntity indexer) {
            indexer.setOwner(placer.getUUID());
        }
    }

    /** A pipe placed or removed next to the indexer changes the network it reaches. */
    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof IdentificationIndexerBlockEntity indexer) {
            indexer.onCableChanged();
        }
    }
}
