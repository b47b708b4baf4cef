// Stand-in for Replication's MatterPipeBlock (com.buuz135.replication.block): the matter pipe, which links to pipes, Replication blocks and blocks other mods allow.
package com.buuz135.replication.block;

import com.buuz135.replication.block.tile.MatterPipeBlockEntity;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block_network.INetworkDirectionalConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MatterPipeBlock extends BasicTileBlock<MatterPipeBlockEntity> {
    public static List<Predicate<Block>> ALLOWED_CONNECTION_BLOCKS = new ArrayList<>();
    private BlockEntityType<MatterPipeBlockEntity> tileType;

    public MatterPipeBlock(BlockBehaviour.Properties properties) {
        super("matter_pipe", properties, MatterPipeBlockEntity.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() { return this::createTile; }

    private MatterPipeBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new MatterPipeBlockEntity(this, tileType, pos, state);
    }

    public static boolean canConnectTo(Block block) {
        if (block instanceof MatterPipeBlock) return true;
        for (Predicate<Block> allowed : ALLOWED_CONNECTION_BLOCKS) {
            if (allowed.test(block)) return true;
        }
        return false;
    }

    /** Whether the network block at pos links towards side: pipes to any block a pipe connects to, other blocks only to pipes (on the sides they allow). */
    public static boolean links(Level level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        Block other = level.getBlockState(pos.relative(side)).getBlock();
        if (state.getBlock() instanceof MatterPipeBlock) return canConnectTo(other);
        if (state.getBlock() instanceof INetworkDirectionalConnection directional && !directional.canConnect(level, pos, state, side)) return false;
        return other instanceof MatterPipeBlock && canConnectTo(state.getBlock());
    }
}
