// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level): read access to block states and block entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
}
