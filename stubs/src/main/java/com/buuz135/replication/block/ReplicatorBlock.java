// Stand-in for Replication's ReplicatorBlock (com.buuz135.replication.block): the replicator, whose state shows if it has an enclosure and a motor.
package com.buuz135.replication.block;

import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ReplicatorBlock extends RotatableBlock<ReplicatorBlockEntity> {
    public static final BooleanProperty HAS_ENCLOSURE = BooleanProperty.create("has_enclosure");
    public static final BooleanProperty HAS_MOTOR = BooleanProperty.create("has_motor");

    private BlockEntityType<ReplicatorBlockEntity> tileType;

    public ReplicatorBlock() {
        super("replicator", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion(), ReplicatorBlockEntity.class);
        registerDefaultState(defaultBlockState().setValue(HAS_ENCLOSURE, false).setValue(HAS_MOTOR, false));
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() {
        return this::createTile;
    }

    private ReplicatorBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new ReplicatorBlockEntity(this, tileType, pos, state);
    }
}
