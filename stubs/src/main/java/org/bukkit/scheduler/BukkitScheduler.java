// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

/** Runs tasks by server ticks, with no wall clock: each tick runs what is due. */
public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.due = currentTick + Math.max(1, delay);
            this.period = period;
        }

        @Override public void cancel() { tasks.remove(this); }
    }

    /** A period of 0 runs the task once. A delay under one tick runs it on the next tick. */
    BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }

    public List<BukkitTask> getPendingTasks() { return new ArrayList<>(tasks); }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            // A task cancelled by one that ran before it in this tick is skipped.
            if (task.due > currentTick || !tasks.contains(task)) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            task.runnable.run();
        }
    }
}
