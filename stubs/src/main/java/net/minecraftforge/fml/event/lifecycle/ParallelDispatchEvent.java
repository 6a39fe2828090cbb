// Stand-in host: plays the part of Forge's ParallelDispatchEvent for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

/** A setup event whose listeners may queue work to run after every mod has seen it. */
public class ParallelDispatchEvent extends Event {

    /** Queued work and the mod that queued it. */
    private record Work(Runnable task, ModContainer owner, CompletableFuture<Void> done) {
    }

    private final List<Work> queue = new ArrayList<>();

    /** Queues work to run on the loading thread once the event has been posted to every mod. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        synchronized (queue) {
            queue.add(new Work(work, ModLoadingContext.get().getActiveContainer(), done));
        }
        return done;
    }

    /**
     * Runs the queued work in order, each with its mod active (the loader calls this).
     * Throws after running everything if any piece failed.
     */
    public void runQueuedWork() {
        List<Work> work;
        synchronized (queue) {
            work = new ArrayList<>(queue);
            queue.clear();
        }
        RuntimeException failure = null;
        ModLoadingContext context = ModLoadingContext.get();
        ModContainer previous = context.getActiveContainer();
        for (Work w : work) {
            context.setActiveContainer(w.owner());
            try {
                w.task().run();
                w.done().complete(null);
            } catch (RuntimeException | Error e) {
                w.done().completeExceptionally(e);
                if (failure == null) {
                    failure = new IllegalStateException("Work queued during " + getClass().getSimpleName()
                            + " by " + w.owner() + " failed", e);
                } else {
                    failure.addSuppressed(e);
                }
            } finally {
                context.setActiveContainer(previous);
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
