// Stand-in for Replication's IMatterTanksConsumer (com.buuz135.replication.api.network): a network element whose tanks accept matter.
package com.buuz135.replication.api.network;

import com.buuz135.replication.api.matter_fluid.IMatterTank;

import java.util.List;

public interface IMatterTanksConsumer {
    List<? extends IMatterTank> getTanks();

    int getPriority();
}
