package velvelin.repindex.item;

import com.buuz135.replication.ReplicationAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import velvelin.repindex.block.BulkMatterTankBlock;

/**
 * Block item of the Bulk Matter Tank blocks. Its default stack is a filled tank of the block's matter type,
 * and its name follows that matter type.
 */
public class BulkMatterTankItem extends BlockItem {

    public BulkMatterTankItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        // Non-tank blocks keep the plain default. Tank blocks give a filled stack with tile data
        // and a custom name for the block's matter type.
        if (getBlock() instanceof BulkMatterTankBlock tank) return BulkMatterTanks.create(tank.matterType());
        return super.getDefaultInstance();
    }

    @Override
    public Component getName(ItemStack stack) {
        // The block's own matter type decides the name. The stored tile is read only when the
        // block is not a bulk tank block.
        if (getBlock() instanceof BulkMatterTankBlock tank) return BulkMatterTanks.displayName(tank.matterType());
        if (stack.has(ReplicationAttachments.TILE.get()))
            return BulkMatterTanks.displayName(BulkMatterTanks.typeFromTile(stack.get(ReplicationAttachments.TILE.get())));
        return super.getName(stack);
    }
}
