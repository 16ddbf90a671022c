/*
 * Checks TimerJob's two ways to end: a repeat count of 3 stops the job after three runs, and a
 * task that calls stop on its own job stops it after the first run. Both jobs run on the main
 * looper, which is advanced through 10 seconds of virtual time so the 1000 ms intervals pass
 * without real waiting.
 */
package com.meituan.mars.android.libmain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimerJobTest {

    @Test
    public void aJobWithARepeatCountEndsAfterThatManyRunsAndAJobItsTaskStopsEndsAtOnce() {
        // The run counters sit in an array so the anonymous tasks can change them.
        final int[] runs = new int[2];
        TimerJob counted = new TimerJob().setInterval(1000).setRepeatCount(3).setTask(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        // A one-element holder lets the task reach its own job, which does not exist yet when the
        // task is created.
        final TimerJob[] self = new TimerJob[1];
        self[0] = new TimerJob().setInterval(1000).setTask(new Runnable() {
            @Override
            public void run() {
                runs[1]++;
                self[0].stop();
            }
        });
        counted.start();
        self[0].start();
        // Ten seconds spans far more 1000 ms intervals than either job may use, so extra runs
        // would show in the counts.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        assertEquals(3, runs[0]);
        assertFalse(counted.isRunning());
        assertEquals(1, runs[1]);
        assertFalse(self[0].isRunning());
    }
}
