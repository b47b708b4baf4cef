// Stand-in for Replication's IMatterType (com.buuz135.replication.api): a kind of matter with a name and a colour.
package com.buuz135.replication.api;

import java.util.function.Supplier;

public interface IMatterType {
    String getName();

    Supplier<float[]> getColor();
}
