// Stand-in for AppRep's replication connector (dev.lapis256.apprep.common.block.entity): a block on an AE2 grid and a matter network, offering the network's patterns to the grid.
package dev.lapis256.apprep.common.block.entity;

import appeng.api.networking.IGrid;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import dev.lapis256.apprep.AppRep;
import dev.lapis256.apprep.common.logic.ReplicationConnectorLogic;
import dev.lapis256.apprep.common.logic.ReplicationConnectorLogicHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ReplicationConnectorBlockEntity extends AENetworkedBlockEntity implements ReplicationConnectorLogicHost {
    private final ReplicationConnectorLogic logic = new ReplicationConnectorLogic(this, getMainNode());
    private IGrid providing;

    public ReplicationConnectorBlockEntity(BlockPos pos, BlockState state) { super(AppRep.REPLICATION_CONNECTOR_BE.get(), pos, state); }

    @Override
    public ReplicationConnectorLogic getLogic() { return logic; }

    @Override
    public MatterNetwork getMatterNetwork() {
        NetworkElement element = level == null ? null : NetworkManager.get(level).getElement(worldPosition);
        return element != null && element.getNetwork() instanceof MatterNetwork network ? network : null;
    }

    @Override
    public BlockEntity getBlockEntity() { return this; }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) NetworkManager.get(level).addElement(new NetworkElement(level, worldPosition));
    }

    @Override
    public void setRemoved() {
        provideTo(null);
        super.setRemoved();
        if (level != null && !level.isClientSide) NetworkManager.get(level).removeElement(worldPosition);
    }

    /** Keeps the crafting provider registered with the grid the connector is in. */
    @Override
    public void serverTick() { provideTo(getMainNode().getGrid()); }

    private void provideTo(IGrid grid) {
        if (grid == providing) return;
        if (providing != null) providing.getCraftingService().removeGlobalCraftingProvider(logic.getCraftingProvider());
        if (grid != null) grid.getCraftingService().addGlobalCraftingProvider(logic.getCraftingProvider());
        providing = grid;
    }
}
