/*
 * Checks that LifecycleHelper gives the same ActivityLifecycle for repeated lookups on one
 * activity, and null for a context that is not an activity or for null. A full listener added
 * before the activity starts hears create, resume, pause, stop and destroy in that order.
 */
package com.dianping.imagemanager.utils.lifecycle;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleHelperTest {

    /** A listener on an activity's lifecycle hears its steps until it is destroyed; a full listener also pause and stop. */
    @Test
    public void listenersFollowTheActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // get() returns the activity before any lifecycle step has run, so the listener is in
        // place before onCreate.
        Activity activity = controller.get();
        ActivityLifecycle lifecycle = LifecycleHelper.getActivityLifecycle(activity);
        assertSame(lifecycle, LifecycleHelper.getActivityLifecycle(activity));
        final List<String> steps = new ArrayList<>();
        lifecycle.addListener(new FullLifecycleListener() {
            public void onCreate() { steps.add("create"); }
            public void onResume() { steps.add("resume"); }
            public void onDestroy() { steps.add("destroy"); }
            public void onStop() { steps.add("stop"); }
            public void onPause() { steps.add("pause"); }
        });
        // No start callback is overridden here, so the start steps in setup() add nothing to the
        // list.
        controller.setup().pause().stop().destroy();
        assertEquals("[create, resume, pause, stop, destroy]", steps.toString());
    }

    @Test
    public void aContextThatIsNoActivityHasNoLifecycle() {
        assertNull(LifecycleHelper.getActivityLifecycle(RuntimeEnvironment.getApplication()));
        // null is accepted and gives null instead of throwing.
        assertNull(LifecycleHelper.getActivityLifecycle(null));
    }
}
