// Stand-in for Forge 47's FMLClientSetupEvent: client setup on the mod bus; enqueued work runs on
// the main thread right after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the loading thread, not as a parallel dispatch event like Forge's.
 */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        this.work.add(() -> {
            runnable.run();
            future.complete(null);
        });
        return future;
    }

    /** Host side: runs the enqueued work. */
    public void runEnqueuedWork() {
        this.work.forEach(Runnable::run);
        this.work.clear();
    }
}
