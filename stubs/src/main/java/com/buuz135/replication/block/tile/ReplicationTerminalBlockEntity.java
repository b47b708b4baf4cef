// Stand-in for Replication's ReplicationTerminalBlockEntity (com.buuz135.replication.block.tile): the terminal that shows a network's patterns, matter and tasks.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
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

    /** Sends the network's patterns (asking each pattern holder), matter and tasks to the player, then opens the terminal. */
    @Override
    public ItemInteractionResult onActivated(Player player, InteractionHand hand, Direction facing, double hitX, double hitY, double hitZ) {
        MatterNetwork network = getNetwork();
        if (player instanceof ServerPlayer viewer && network != null) {
            for (NetworkElement element : network.getChipSuppliers()) {
                if (element.getLevel().getBlockEntity(element.getPos()) instanceof IMatterPatternHolder<?> holder) network.sendPatternSyncPacket(viewer, holder, element.getPos());
            }
            ReplicationRegistry.MATTER_TYPES_REGISTRY.forEach(type -> network.sendMatterSyncPacket(viewer, network.calculateMatterAmount(type), type));
            network.getTaskManager().getPendingTasks().values().forEach(task -> network.sendTaskSyncPacket(viewer, task));
        }
        if (player instanceof ServerPlayer) player.openMenu(this);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new ReplicationTerminalContainer(this, inventory, id);
    }
}
