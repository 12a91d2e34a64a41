// Stand-in for Forge's ParallelDispatchEvent (not served here): setup events whose enqueued work the loader runs afterwards on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * This future never completes; Forge's completes once the work has run.
     */
    public CompletableFuture<Void> enqueueWork(Runnable r) { work.add(r); return new CompletableFuture<>(); }
    /** The loader's part: runs the enqueued work in order. */
    public void runEnqueuedWork() { work.forEach(Runnable::run); work.clear(); }
}
