// Stand-in for Replication's ClientReplicationCalculation (com.buuz135.replication.calculation.client): the matter values the client received from the server.
package com.buuz135.replication.calculation.client;

import com.buuz135.replication.calculation.MatterCompound;

import java.util.HashMap;

public class ClientReplicationCalculation {
    public static final HashMap<String, MatterCompound> DEFAULT_MATTER_COMPOUND = new HashMap<>();
}
