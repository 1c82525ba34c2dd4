/*
 * Queues each runnable wrapped in a TaskRunnable that receives this executor, and passes them one
 * by one to the underlying executor.
 */
package tasks;

import app.rummy.support.TaskRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs its tasks one at a time, in order, on a background executor
public final class ReleasableRunnable implements Executor {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public ReleasableRunnable(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        tasks.add(new TaskRunnable(3, this, runnable));
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        // Runs under the same lock as execute, so active and the queue change together; an empty
        // queue leaves active null, letting the next execute start work at once.
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
