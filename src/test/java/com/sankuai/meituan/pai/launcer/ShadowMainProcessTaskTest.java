/*
 * Checks that the risk SDK task starts RemoteService with the app's id. The test first drains
 * every service start already recorded during application startup, then runs the task and scans
 * the new starts for the one aimed at RemoteService. That start must carry raptor_appId 124.
 */
package com.sankuai.meituan.pai.launcer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meituan.mtshadow.remote.RemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The risk SDK's start in the main process: its remote service is started for the app's id. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class ShadowMainProcessTaskTest {

    @Test
    public void theRiskSdksRemoteServiceStartsForTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Emptying the queue first leaves only the starts made by the task itself.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // the program's own start
        }

        new ShadowMainProcessTask().execute(app);

        Intent remote = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (RemoteService.class.getName().equals(started.getComponent().getClassName())) {
                remote = started;
            }
        }
        // The default of 0 is returned when the extra is absent, so a missing id cannot match 124.
        assertEquals(124, remote.getIntExtra("raptor_appId", 0));
    }
}
