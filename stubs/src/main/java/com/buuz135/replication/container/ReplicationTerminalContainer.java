// Stand-in for Replication's ReplicationTerminalContainer (com.buuz135.replication.container): the terminal menu, tied to a terminal position and its network id.
package com.buuz135.replication.container;

import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.buuz135.replication.network.MatterNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ReplicationTerminalContainer extends AbstractContainerMenu {
    private final ReplicationTerminalBlockEntity blockEntity;
    private final BlockPos position;
    private final String network;

    public ReplicationTerminalContainer(ReplicationTerminalBlockEntity blockEntity, Inventory inventory, int id) {
        super(null, id);
        this.blockEntity = blockEntity;
        this.position = blockEntity.getBlockPos();
        MatterNetwork matterNetwork;
        try {
            matterNetwork = blockEntity.getNetwork();
        } catch (RuntimeException noNetwork) {
            matterNetwork = null;
        }
        this.network = matterNetwork == null ? "" : matterNetwork.getId();
    }

    public String getNetwork() { return network; }

    public BlockPos getPosition() { return position; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return blockEntity.getLevel() != null && blockEntity.getLevel().getBlockEntity(position) == blockEntity; }
}
