// Stand-in for Replication's IMatterPatternHolder (com.buuz135.replication.api.pattern): something (chip item or storage tile) that holds matter patterns.
package com.buuz135.replication.api.pattern;

import java.util.List;

import net.minecraft.world.level.Level;

public interface IMatterPatternHolder<T> {
    int getPatternSlots(T element);

    List<MatterPattern> getPatterns(Level level, T element);
}
