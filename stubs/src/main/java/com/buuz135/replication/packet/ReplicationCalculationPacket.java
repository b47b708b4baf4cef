// Stand-in for Replication's ReplicationCalculationPacket (com.buuz135.replication.packet): sends the calculated matter values of all items to a client.
package com.buuz135.replication.packet;

import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.client.ClientReplicationCalculation;
import com.hrznstudio.titanium.network.Message;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ReplicationCalculationPacket extends Message {
    private final CompoundTag values;

    public ReplicationCalculationPacket(CompoundTag values) {
        this.values = values;
    }

    @Override
    protected void handleMessage(IPayloadContext context) { handle(context); }

    public void handle(IPayloadContext context) {
        ClientReplicationCalculation.DEFAULT_MATTER_COMPOUND.clear();
        for (String name : values.getAllKeys()) {
            ClientReplicationCalculation.DEFAULT_MATTER_COMPOUND.put(name, MatterCompound.fromNBT(values.getCompound(name)));
        }
    }
}
