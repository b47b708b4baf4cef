// Stand-in for FML's FMLCommonSetupEvent (net.neoforged.fml.event.lifecycle): the common setup phase on the mod bus.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /** Queued work runs on the main thread after the event, when the loader calls runEnqueuedWork. */
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try { task.run(); future.complete(null); } catch (Throwable t) { future.completeExceptionally(t); throw t; }
        });
        return future;
    }

    public void runEnqueuedWork() { work.forEach(Runnable::run); work.clear(); }
}
