// Stand-in for AppRep's ReplicationConnectorLogicHost (dev.lapis256.apprep.common.logic): the connector block holding the logic.
package dev.lapis256.apprep.common.logic;

import com.buuz135.replication.network.MatterNetwork;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface ReplicationConnectorLogicHost {
    ReplicationConnectorLogic getLogic();

    MatterNetwork getMatterNetwork();

    BlockEntity getBlockEntity();
}
