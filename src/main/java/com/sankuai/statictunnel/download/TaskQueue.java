/*
 * A priority-ordered queue built on LinkedBlockingQueue: offer appends and wakes waiters, while
 * take and poll wait on the queue's own monitor and then remove the highest-priority entry, found
 * by scanning the whole queue.
 */
package com.sankuai.statictunnel.download;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The waiting downloads when merged tasks may raise a queued download's priority: the highest
 * priority is picked when a thread takes one (not when it was queued), equal ones in order.
 */
class TaskQueue extends LinkedBlockingQueue<Runnable> {
    private final TaskComparator comparator = new TaskComparator();

    @Override
    public Runnable take() throws InterruptedException {
        synchronized (this) {
            while (isEmpty()) {
                wait();
            }
            return removeFirstBest();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (isEmpty()) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    return null;
                }
                // timedWait may return early or spuriously, so the loop recomputes what is left
                // before the deadline.
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
            return removeFirstBest();
        }
    }

    @Override
    public boolean offer(Runnable runnable) {
        synchronized (this) {
            boolean added = super.offer(runnable);
            notifyAll();
            return added;
        }
    }

    private Runnable removeFirstBest() {
        Runnable best = null;
        for (Iterator<Runnable> it = iterator(); it.hasNext(); ) {
            Runnable r = it.next();
            // Strictly less keeps the earlier of equal entries; with priorities 1, 5, 5 queued in
            // that order, the first 5 is returned. A runnable that is not a DownloadRunnable
            // counts as priority 0.
            if (best == null || comparator.compare(r, best) < 0) {
                best = r;
            }
        }
        remove(best);
        return best;
    }
}
