// Stand-in for Refined Storage 2's network blocks (com.refinedmods.refinedstorage): a facing block whose block entity is a network node ticked on the server.
package com.refinedmods.refinedstorage.common.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class NodeBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    private final BlockEntityType.BlockEntitySupplier<? extends NodeBlockEntity> factory;

    public NodeBlock(BlockEntityType.BlockEntitySupplier<? extends NodeBlockEntity> factory) {
        super(BlockBehaviour.Properties.of());
        this.factory = factory;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, node) -> ((NodeBlockEntity) node).tick();
    }
}
