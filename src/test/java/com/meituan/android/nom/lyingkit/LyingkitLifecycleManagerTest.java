/*
 * Checks that after register on the application, LyingkitLifecycleManager.getCurrentActivity
 * follows resumed activities. A newer resumed activity replaces the older one, destroying the
 * older one does not clear the newer one, and destroying the last one leaves null.
 */
package com.meituan.android.nom.lyingkit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyingkitLifecycleManagerTest {

    /** Outside the host package the manager keeps the resumed activity until it is destroyed. */
    @Test
    public void keepsTheResumedActivity() {
        LyingkitLifecycleManager.register((Application) RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), LyingkitLifecycleManager.getCurrentActivity());
        // setup resumes the second activity while the first is still alive, so the second becomes
        // current.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Destroying an activity that is no longer current must leave the current one in place.
        first.pause().stop().destroy();
        assertSame(second.get(), LyingkitLifecycleManager.getCurrentActivity());
        second.pause().stop().destroy();
        // Once the kept activity is destroyed, nothing is current.
        assertNull(LyingkitLifecycleManager.getCurrentActivity());
    }
}
