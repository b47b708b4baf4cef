// Stand-in for Jade's BlockAccessor (snownee.jade.api): only the members repindex uses.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockAccessor {
    CompoundTag getServerData();

    BlockEntity getBlockEntity();
}
