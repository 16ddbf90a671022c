/*
 * Covers opening a container for a route URL when the caller is not a Flutter page. One path goes
 * through the container manager with a result callback; the other goes through the app route
 * config for URLs that are not Flutter routes. The first test restarts the routes through
 * RouteManagerTest before using the manager. Started intents are read back from Robolectric's
 * shadows of the application or activity, and results reach callbacks through the result manager
 * by request code.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sankuai.mtflutter.mt_flutter_route.config.RouteConst;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainerManagerTest {

    /**
     * A Flutter route URL; tests append query flags such as mtf_ignore_result to it.
     */
    private static final String URL = "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=task";

    @Test
    public void aRouteOpenedOutsideFlutterGoesThroughTheProxyAndCanIgnoreItsResult() throws Exception {
        RouteManagerTest.startRoutes();
        ContainerManager manager = RouteManager.getInstance().getContainerManager();
        List<Integer> results = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();

        // With mtf_ignore_result=true the callback gets -1 at once, and the proxy starts with
        // request code -1 instead of 5, so no result is awaited.
        manager.openContainer(app, URL + "&mtf_ignore_result=true", "payload", 5,
                (code, data) -> results.add(code));
        assertEquals(1, results.size());
        assertEquals(-1, (int) results.get(0));
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteProxyActivity.class.getName(), proxy.getComponent().getClassName());
        assertEquals(-1, proxy.getIntExtra("requestCode", 0));
        assertEquals("payload", proxy.getSerializableExtra("data"));
        // Masking the flags checks that FLAG_ACTIVITY_NEW_TASK is set, which a start from the
        // application context needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, proxy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // A result is waited for under the request code, and a page's result reaches it once.
        manager.openContainer(app, URL, null, 6, (code, data) -> results.add(code));
        manager.getResultManager().signalResult(6, Activity.RESULT_OK, null);
        // The second signal for code 6 finds nobody waiting, so results grows by one only, from 1
        // to 2.
        manager.getResultManager().signalResult(6, Activity.RESULT_OK, null);
        assertEquals(2, results.size());
        assertEquals(Activity.RESULT_OK, (int) results.get(1));
    }

    @Test
    public void aUrlOutsideFlutterIsOpenedAsAViewWithItsData() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A non-Flutter URL opened from an activity becomes an ACTION_VIEW intent. The intent
        // carries the data under RouteConst.KEY_DATA and is started for result with code 3.
        new RouteManagerTest.AppRouteConfig().openContainer(from, "https://example.com/a", "d", 3);
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("d", view.getSerializableExtra(RouteConst.KEY_DATA));
        assertEquals(3, shadowOf(from).getNextStartedActivityForResult().requestCode);
        // The assertion requires that this open started nothing beyond the view intent.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void aUrlOpenedFromTheApplicationStartsInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        // Here the caller is the application with request code -1, and the view intent must still
        // carry FLAG_ACTIVITY_NEW_TASK.
        new RouteManagerTest.AppRouteConfig().openContainer(app, "https://example.com/a", null, -1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
