// Stand-in for Replication's ReplicationTerminalBlockEntity (com.buuz135.replication.block.tile): the terminal that shows a network's patterns, matter and tasks.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ReplicationTerminalBlockEntity extends NetworkBlockEntity<ReplicationTerminalBlockEntity> {
    @Save private SidedInventoryComponent<ReplicationTerminalBlockEntity> output;
    @Save private int sortingTypeValue;
    @Save private int sortingDirection = 1;
    @Save private int matterOpediaSortingTypeValue;
    @Save private int matterOpediaSortingDirection = 1;

    public ReplicationTerminalBlockEntity(BasicTileBlock<ReplicationTerminalBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        this.output = new SidedInventoryComponent<>("output", 8, 88, 9, 0);
        addInventory(output);
    }

    @Override
    public ReplicationTerminalBlockEntity getSelf() { return this; }

    public SidedInventoryComponent<ReplicationTerminalBlockEntity> getOutput() { return output; }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new ReplicationTerminalContainer(this, inventory, id);
    }
}
