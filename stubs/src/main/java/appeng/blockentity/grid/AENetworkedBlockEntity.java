// Stand-in for AE2's networked block entity (appeng.blockentity.grid): a block entity whose node joins the grid of adjacent ones.
package appeng.blockentity.grid;

import appeng.me.Grid;
import appeng.me.GridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AENetworkedBlockEntity extends BlockEntity {
    private final GridNode mainNode;

    protected AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.mainNode = new GridNode(this);
    }

    public GridNode getMainNode() { return mainNode; }

    @Override
    public void onLoad() {
        if (level != null && !level.isClientSide) Grid.update(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
        if (level != null && !level.isClientSide) Grid.update(level, worldPosition);
    }

    /** Runs once per server tick. */
    public void serverTick() {}
}
