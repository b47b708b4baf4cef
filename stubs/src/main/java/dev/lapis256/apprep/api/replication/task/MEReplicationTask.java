// Stand-in for AppRep's MEReplicationTask (dev.lapis256.apprep.api.replication.task): matter attached to a replication task.
package dev.lapis256.apprep.api.replication.task;

import com.buuz135.replication.api.IMatterType;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

public interface MEReplicationTask {
    void apprep$setInternalMatterStacks(Object2LongMap<IMatterType> stacks);
}
