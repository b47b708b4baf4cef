/*
 * Keeps a static, ordered list of result sinks and routes replicated item output through it; setup
 * delegates to AppRepConnector.register.
 */
package velvelin.repindex.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.compat.apprep.AppRepConnector;

/** Registry of replication output sinks. */
public final class ReplicationResultSinks {
    private static final List<ReplicationResultSink> SINKS = new ArrayList<>();

    private ReplicationResultSinks() {}

    public static void setup() {
        AppRepConnector.register();
    }

    /**
     * Null and duplicates are ignored, so adding a sink twice keeps its first position.
     */
    public static void add(ReplicationResultSink sink) {
        if (sink != null && !SINKS.contains(sink)) SINKS.add(sink);
    }

    /**
     * True if any sink accepts; this asks every sink's canAccept, not only the first source.
     */
    public static boolean canAccept(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack, int count) {
        for (ReplicationResultSink sink : SINKS) if (sink.canAccept(level, pos, stack, count)) return true;
        return false;
    }

    /**
     * Deterministic first-hit iteration: the first registered sink that is the source for
     * level/pos receives the insertion.
     */
    public static long insert(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0L;
        for (ReplicationResultSink sink : SINKS) {
            // Only the first source sink is tried even if it accepts fewer items; a negative count
            // is clamped to 0.
            if (sink.isSource(level, pos)) return Math.max(0L, sink.insert(level, pos, stack));
        }
        return 0L;
    }

    /**
     * Succeeds only when the whole count was accepted: 64 requested and 40 accepted returns false.
     */
    public static boolean tryInsert(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return insert(level, pos, stack) >= stack.getCount();
    }
}
