// Stand-in for Replication's MatterTankBlock (com.buuz135.replication.block): the matter tank block.
package com.buuz135.replication.block;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.block.tile.MatterTankBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public class MatterTankBlock extends RotatableBlock<MatterTankBlockEntity> {
    private BlockEntityType<MatterTankBlockEntity> tileType;

    public MatterTankBlock() {
        super("matter_tank", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion(), MatterTankBlockEntity.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() {
        return this::createTile;
    }

    private MatterTankBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new MatterTankBlockEntity(this, tileType, pos, state);
    }

    /** A tank item carrying tile data (a dropped tank, a starter tank) loads it into the placed tank. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        CompoundTag tile = stack.get(ReplicationAttachments.TILE.get());
        if (tile != null && level.getBlockEntity(pos) instanceof MatterTankBlockEntity tank) tank.loadCustomOnly(tile, level.registryAccess());
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        return List.of(new ItemStack(this));
    }
}
