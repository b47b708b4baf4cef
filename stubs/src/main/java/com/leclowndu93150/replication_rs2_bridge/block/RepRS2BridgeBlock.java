// Stand-in for the RS2-Replication bridge's block (com.leclowndu93150.replication_rs2_bridge.block): the bridge on a matter network.
package com.leclowndu93150.replication_rs2_bridge.block;

import com.hrznstudio.titanium.block.BasicTileBlock;
import com.leclowndu93150.replication_rs2_bridge.block.entity.RepRS2BridgeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class RepRS2BridgeBlock extends BasicTileBlock<RepRS2BridgeBlockEntity> {
    private BlockEntityType<RepRS2BridgeBlockEntity> tileType;

    public RepRS2BridgeBlock() { super("rep_rs2_bridge", BlockBehaviour.Properties.of(), RepRS2BridgeBlockEntity.class); }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() { return this::createTile; }

    private RepRS2BridgeBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new RepRS2BridgeBlockEntity(this, tileType, pos, state);
    }
}
