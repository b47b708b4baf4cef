// Stand-in for Replication's IMatterTanksSupplier (com.buuz135.replication.api.network): a network element whose tanks matter can be taken from.
package com.buuz135.replication.api.network;

import com.buuz135.replication.api.matter_fluid.IMatterTank;

import java.util.List;

public interface IMatterTanksSupplier {
    List<? extends IMatterTank> getTanks();

    int getPriority();
}
