// Stand-in for Replication's MatterValue (com.buuz135.replication.calculation): an amount of one matter type in an item's matter value.
package com.buuz135.replication.calculation;

import com.buuz135.replication.api.IMatterType;

public class MatterValue {
    private final IMatterType matter;
    private final double amount;

    public MatterValue(IMatterType matter, double amount) {
        this.matter = matter;
        this.amount = amount;
    }

    public IMatterType getMatter() { return matter; }

    public double getAmount() { return amount; }
}
