// Stand-in for Replication's MatterCalculationStatus (com.buuz135.replication.api): progress of the matter value calculation.
package com.buuz135.replication.api;

public enum MatterCalculationStatus {
    NOT_CALCULATED,
    CALCULATING,
    CALCULATED
}
