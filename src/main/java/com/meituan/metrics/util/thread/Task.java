/*
 * Subclasses implement execute. The final run catches any Throwable and hands it to
 * Metrics.reportException, so it never reaches the executing thread.
 */
package com.meituan.metrics.util.thread;

import com.meituan.metrics.Metrics;

public abstract class Task implements Runnable {

    public abstract void execute ();

    @Override
    public final void run () {
        try {
            execute ();
        } catch (Throwable e) {
            Metrics.reportException (e, 1, "safeRun", false);
        }
    }
}
