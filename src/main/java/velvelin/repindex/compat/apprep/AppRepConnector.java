/*
 * Delivers replicated items to an apprep connector block when the replication side asks a result
 * sink to deliver at a position. The connector's host class and its getLogic and
 * insertReplicatorResult methods are looked up by name on first use and cached. register adds the
 * single shared instance to ReplicationResultSinks only when apprep is loaded. isSource tests the
 * block entity at a position, and insert forwards the stack to the connector logic and returns the
 * count it reports.
 */
package velvelin.repindex.compat.apprep;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.compat.ReplicationResultSink;
import velvelin.repindex.compat.ReplicationResultSinks;

public final class AppRepConnector implements ReplicationResultSink {
    public static final String MOD_ID = "apprep";

    public static final AppRepConnector INSTANCE = new AppRepConnector();

    private static final String HOST = "dev.lapis256.apprep.common.logic.ReplicationConnectorLogicHost";

    private Class<?> hostClass;
    private Method getLogic;
    private Method insertResult;
    /**
     * Set before the lookup runs, so a failed lookup is never retried and the null handles keep
     * the sink inactive.
     */
    private boolean resolved;

    private AppRepConnector() {}

    public static void register() {
        if (ModList.get().isLoaded(MOD_ID)) {
            ReplicationResultSinks.add(INSTANCE);
        }
    }

    public static boolean loaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    @Override
    public boolean isSource(@Nullable Level level, @Nullable BlockPos pos) {
        return level != null && pos != null && isHost(level.getBlockEntity(pos));
    }

    public boolean isHost(@Nullable BlockEntity entity) {
        Class<?> type = host();

        return type != null && entity != null && type.isInstance(entity);
    }

    @Override
    public long insert(@Nullable Level level, @Nullable BlockPos pos, ItemStack stack) {
        // A null or empty stack, or a position that is not a connector, inserts nothing.
        if (stack == null || stack.isEmpty() || !isSource(level, pos)) return 0L;

        resolve();
        if (getLogic == null || insertResult == null) return 0L;

        try {
            Object logic = getLogic.invoke(level.getBlockEntity(pos));
            if (logic == null) return 0L;

            Object inserted = insertResult.invoke(logic, stack);
            // A non-numeric result or any thrown error reports 0 inserted.
            return inserted instanceof Number number ? number.longValue() : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private Class<?> host() {
        resolve();
        return hostClass;
    }

    private void resolve() {
        if (resolved) return;
        resolved = true;

        if (!loaded()) return;

        try {
            hostClass = Class.forName(HOST);
            getLogic = hostClass.getMethod("getLogic");

            // The insert method is looked up on getLogic's declared return type, not on the class
            // of the logic object returned at runtime.
            insertResult = getLogic.getReturnType().getMethod("insertReplicatorResult", ItemStack.class);
        } catch (ReflectiveOperationException ignored) {
            hostClass = null;
            getLogic = null;
            insertResult = null;
        }
    }
}
