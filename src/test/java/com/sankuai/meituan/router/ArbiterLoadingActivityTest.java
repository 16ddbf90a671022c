/*
 * Starts ArbiterLoadingActivity with different request intents and checks what it starts, what it
 * reports and that it finishes. Before each test a listener is added to RouterEventDispatcher, and
 * it is removed afterwards. The listener collects every event into a list in dispatch order, which
 * the assertions index into. The cases cover a link whose PageRouter is registered, a
 * changed-component relaunch inside and outside the app's package, and a link with no router.
 */
package com.sankuai.meituan.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.meituan.router.event.LogEvent;
import com.sankuai.meituan.router.event.RouterEventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The routing screen: it hands the request to the page's router, or relaunches a changed
 * component, and closes; requests it must not follow are reported and dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class ArbiterLoadingActivityTest {

    /**
     * JUnit builds a new test instance for each test, so this list starts empty and index 0 is the
     * first event of the current test.
     */
    private final List<LogEvent> events = new ArrayList<>();
    private final RouterEventDispatcher.Listener listener = new RouterEventDispatcher.Listener() {
        @Override
        public void onEvent(LogEvent event) {
            events.add(event);
        }
    };

    @Before
    public void listen() {
        RouterEventDispatcher.getInstance().addListener(listener);
    }

    @After
    public void stopListening() {
        // Removing the listener keeps events from later tests out of this instance's list.
        RouterEventDispatcher.getInstance().removeListener(listener);
    }

    /**
     * setClass makes the request explicit for this activity while keeping its action, data and
     * extras as the test gave them.
     */
    private ArbiterLoadingActivity start(Intent request) {
        request.setClass(RuntimeEnvironment.getApplication(), ArbiterLoadingActivity.class);
        return Robolectric.buildActivity(ArbiterLoadingActivity.class, request).setup().get();
    }

    @Test
    public void aLinkGoesToItsPagesRouterWhichGetsThePagesResults() {
        final List<Intent> started = new ArrayList<>();
        final List<Integer> results = new ArrayList<>();
        // The router is registered without a query; the request adds ?id=7, still reaches it, and
        // the router must receive the full data string including that query.
        PageRouterRegistry.register("paidian://web/task", new PageRouter() {
            @Override
            public void startPage(Activity activity, Intent pageIntent) {
                started.add(pageIntent);
            }

            @Override
            public void onActivityResult(Activity activity, Intent pageIntent, int requestCode, int resultCode, Intent data) {
                results.add(resultCode);
            }
        });
        Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://web/task?id=7"));
        ArbiterLoadingActivity activity = start(request);

        assertEquals("paidian://web/task?id=7", started.get(0).getDataString());
        assertEquals(LogEvent.RESULT_SUCCESS, events.get(0).routeResult);
        // The result is passed in directly with request code 1, and it must reach the router's
        // onActivityResult with its result code unchanged.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(Integer.valueOf(Activity.RESULT_OK), results.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChangedComponentIsRelaunchedOnlyInsideTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The component sits in the app's own package; its class need not exist, because only the
        // started intent is recorded.
        Intent own = new Intent().setComponent(new ComponentName(app.getPackageName(), "com.x.OwnActivity"));
        Intent request = new Intent().putExtra("componentChanged", true).putExtra("originIntent", own);
        ArbiterLoadingActivity activity = start(request);
        assertEquals(own.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // A component in another package must not be started; the activity still finishes and
        // reports a security error.
        Intent foreign = new Intent().setComponent(new ComponentName("com.other.app", "com.other.Secret"));
        activity = start(new Intent().putExtra("componentChanged", true).putExtra("originIntent", foreign));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        // The last event is used because the first half of this test has already produced events.
        assertEquals(LogEvent.ERROR_SECURITY, events.get(events.size() - 1).errorCode);
    }

    @Test
    public void aPageWithoutRouterIsReportedAsNotFound() {
        ArbiterLoadingActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://nowhere")));
        LogEvent event = events.get(0);
        assertEquals(LogEvent.RESULT_FAIL, event.routeResult);
        assertEquals(LogEvent.ERROR_NOT_FOUND, event.errorCode);
        assertTrue(activity.isFinishing());
        // assertSame with null is the same check as assertNull: nothing may be started for an
        // unknown page.
        assertSame(null, shadowOf(activity).getNextStartedActivity());
    }
}
