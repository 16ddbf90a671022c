/*
 * Checks that a destroyed activity that is still held is reported as an activity leak. The leak
 * handler is set, and the leak watcher turned on in the config, before the monitor is started.
 * Then an activity is taken through destroy while the test keeps a strong reference to it. The
 * test polls until a leak arrives, sleeping and idling the main looper each round. It then checks
 * that exactly one activity leak, naming that class, was reported.
 */
package com.meituan.android.memoryleakmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The leak watcher: once the monitor is started with it, an activity that is destroyed but still
 * held after the forced GCs comes to the host's leak handler as an activity leak.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.android.memoryleakmonitor.leaktest")
public class MemoryLeakMonitorTest {

    /**
     * A class of its own, so the reported class name points only to the activity this test
     * destroys.
     */
    static class LeakyActivity extends Activity {
    }

    @Test
    public void destroyedActivityStillHeldIsReportedAsLeak() throws Exception {
        // A thread-safe list, so that the polling loop sees additions from whichever thread runs
        // the handler.
        final List<LeakInfo> leaks = new CopyOnWriteArrayList<>();
        MemoryLeakMonitorConfig config = new MemoryLeakMonitorConfig();
        config.enableLeakWatcher = true;
        // The handler is set before init, so it is in place before the watcher starts.
        MemoryLeakMonitor.getInstance().setLeakHandler(new LeakHandler() {
            @Override
            public void handleLeak(LeakInfo leakInfo) {
                leaks.add(leakInfo);
            }
        });
        MemoryLeakMonitor.getInstance().init(RuntimeEnvironment.getApplication(), config);

        ActivityController<LeakyActivity> controller = Robolectric.buildActivity(LeakyActivity.class).setup();
        // This strong reference outlives destroy, and that is what makes the activity a leak.
        Activity held = controller.get();
        controller.pause().stop().destroy();

        // At most 300 rounds of 100 ms, about 30 seconds; sleeping gives real time to background
        // work, idling runs what it posts to the main looper, and the loop stops at the first
        // leak.
        for (int i = 0; i < 300 && leaks.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one leak, so the activity is reported once and not again for each later check.
        assertEquals(1, leaks.size());
        assertEquals(LeakInfo.TYPE_ACTIVITY, leaks.get(0).getLeakType());
        assertEquals(LeakyActivity.class.getName(), leaks.get(0).getLeakObj());
        // Confirms that the held object really went through destroy, which is what made it a leak
        // and not a live activity.
        assertTrue(held.isDestroyed());
    }
}
