// Stand-in for Replication's ReplicationTerminalContainer (com.buuz135.replication.container): the terminal menu, tied to a terminal position and its network id.
package com.buuz135.replication.container;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.network.locator.LocatorFactory;
import com.hrznstudio.titanium.network.locator.instance.TileEntityLocatorInstance;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ReplicationTerminalContainer extends AbstractContainerMenu {
    private final ReplicationTerminalBlockEntity blockEntity;
    private final BlockPos position;
    private final String network;

    public ReplicationTerminalContainer(ReplicationTerminalBlockEntity blockEntity, Inventory inventory, int id) {
        super(ReplicationRegistry.TERMINAL_MENU.get(), id);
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

    /** The client's copy, read from what the server wrote on opening: the terminal's locator, its network id, then four sorting values. */
    public ReplicationTerminalContainer(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        super(ReplicationRegistry.TERMINAL_MENU.get(), id);
        this.position = ((TileEntityLocatorInstance) LocatorFactory.readPacketBuffer(buffer)).getBlockPos();
        this.blockEntity = inventory.player.level().getBlockEntity(position) instanceof ReplicationTerminalBlockEntity tile ? tile : null;
        this.network = buffer.readUtf();
        for (int i = 0; i < 4; i++) buffer.readInt(); // sorting type and direction of the pattern list and of the matteropedia
    }

    public String getNetwork() { return network; }

    public BlockPos getPosition() { return position; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return blockEntity != null && blockEntity.getLevel() != null && blockEntity.getLevel().getBlockEntity(position) == blockEntity; }
}
