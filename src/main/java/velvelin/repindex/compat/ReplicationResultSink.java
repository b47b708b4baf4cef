package velvelin.repindex.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Result-side storage for replicated items. */
public interface ReplicationResultSink {
    /** True if this sink owns the output-item decision for level/pos. */
    boolean isSource(@Nullable Level level, @Nullable BlockPos pos);

    /** Inserts the stack and returns how many items were accepted. */
    long insert(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack);

    /** True only when all items were accepted. */
    default boolean tryInsert(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack) {
        // A null or empty stack never counts as accepted.
        if (stack == null || stack.isEmpty()) return false;
        long accepted = insert(level, pos, stack);
        // insert reports the accepted count, so success means all were taken: 64 accepted of 64 is
        // true, 63 of 64 is false.
        return accepted >= stack.getCount();
    }


    /**
     * Requires a positive count and that this sink owns the position. Free space is not checked
     * here.
     */
    default boolean canAccept(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack, int count) {
        return count > 0 && stack != null && !stack.isEmpty() && isSource(level, pos);
    }
}
