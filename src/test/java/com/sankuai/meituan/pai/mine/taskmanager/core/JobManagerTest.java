/*
 * Runs the shared job manager end to end under Robolectric. Each test builds an UpperJob, gives it
 * input and a Recorder listener, and enqueues it. It then waits on the job's latch and pumps the
 * main looper until the listener has two calls. The assertions require start first and then either
 * finish or cancel, require that a null result and a thrown exception are both reported as cancel,
 * and require that cancelAll swaps in a new executor on which later jobs still complete.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JobManagerTest {

    /** Upper-cases "in" into "out", or finishes without a result / throws, as told. */
    static class UpperJob extends Job {
        /**
         * Counted down in the finally block so run() stops waiting even when execute throws; it
         * only shows that execute returned, not that the listener has been called.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final String mode;

        UpperJob(String mode) {
            this.mode = mode;
        }

        @Override
        protected void execute() {
            try {
                if ("throw".equals(mode))
                    throw new IllegalStateException("boom");
                // Mode "none" finishes with null output; "ok", like any mode other than "none" and
                // "throw", upper-cases the "in" value, so "shop" gives out "SHOP".
                finish("none".equals(mode) ? null
                        : new Data.Builder().put("out", inputData.getString("in").toUpperCase()).build());
            } finally {
                done.countDown();
            }
        }
    }

    static class Recorder implements JobListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onFinish(Data inputData, Data outputData) {
            // Reads "out" from the output, so this is only reached with a non-null result; for
            // input shop it records "finish shop->SHOP".
            calls.add("finish " + inputData.getString("in") + "->" + outputData.getString("out"));
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }

    /**
     * Uses the singleton manager, so every run shares its pool with the other tests. The loop
     * allows up to 3000 rounds of idle plus a 10 ms sleep, about 30 seconds, before the caller's
     * assertion sees a short call list.
     */
    private Recorder run(UpperJob job) throws InterruptedException {
        Recorder recorder = new Recorder();
        job.setInputData(new Data.Builder().put("in", "shop").build());
        job.setListener(recorder);
        JobManager.getInstance().enqueue(job);
        assertTrue(job.done.await(30, TimeUnit.SECONDS));
        // the worker posts the outcome to the main thread after the job itself is done
        for (int i = 0; i < 3000 && recorder.calls.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void enqueuedJobRunsOnThePoolAndReportsOnTheMainThread() throws Exception {
        Recorder recorder = run(new UpperJob("ok"));
        assertEquals("[start, finish shop->SHOP]", recorder.calls.toString());
    }

    @Test
    public void jobWithoutResultOrThatThrowsIsReportedCancelled() throws Exception {
        assertEquals("[start, cancel]", run(new UpperJob("none")).calls.toString());
        // Both failure kinds must produce the same two calls, so a failing job still gets onStart
        // before onCancel.
        assertEquals("[start, cancel]", run(new UpperJob("throw")).calls.toString());
    }

    @Test
    public void cancelAllReplacesThePoolAndLaterJobsStillRun() throws Exception {
        // The executor is read before cancelAll so the identity check proves the configuration now
        // holds a different one; the run that follows shows the new pool accepts work.
        JobManagerImpl manager = JobManagerImpl.getSharedInstance();
        Executor before = manager.getConfiguration().getExecutor();
        manager.cancelAll();
        assertNotSame(before, manager.getConfiguration().getExecutor());
        assertEquals("[start, finish shop->SHOP]", run(new UpperJob("ok")).calls.toString());
    }
}
