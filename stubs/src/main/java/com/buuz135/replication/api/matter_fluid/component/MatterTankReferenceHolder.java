// Stand-in for Replication's MatterTankReferenceHolder (com.buuz135.replication.api.matter_fluid.component): exposes a tank's type id and amount as int properties for menu syncing.
package com.buuz135.replication.api.matter_fluid.component;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.matter_fluid.MatterStack;

public class MatterTankReferenceHolder {
    private final MatterTankComponent<?> matterTankComponent;

    public MatterTankReferenceHolder(MatterTankComponent<?> matterTankComponent) {
        this.matterTankComponent = matterTankComponent;
    }

    public int get(int property) {
        MatterStack stack = matterTankComponent.getMatter();
        if (stack.isEmpty()) return -1;
        return property == 0 ? ReplicationRegistry.MATTER_TYPES_REGISTRY.getId(stack.getMatterType()) : (int) stack.getAmount();
    }
}
