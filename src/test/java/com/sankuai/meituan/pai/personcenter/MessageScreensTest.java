/*
 * Opens the message center and one message type's list against a local ApiServer that is wired
 * into MApiServiceConfig per test, polling the main looper through await because answers arrive
 * off the main thread. The first test follows one path end to end. The center lists types with an
 * unread mark, and tapping a type starts MessageImpActivity with that type's id. That screen loads
 * its rows and shows the no-more footer. A fresh center then shows the mark cleared, which relies
 * on the server keeping read state within one test. The second test opens type 9 directly and
 * expects the empty state.
 */
package com.sankuai.meituan.pai.personcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The message center and a message type's list in the started program, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.personcenter.start")
public class MessageScreensTest {
    /**
     * One server per test, so read state set by opening a type does not leak into the other test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Resetting the global base URL first keeps later tests from calling a stopped server.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds of idle and a 10 ms sleep (about 30 s). The condition is checked after
        // each idle, and the loop ends with AssertionError on timeout.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static RecyclerView list(Activity activity) {
        // Both screens use the same view id, so this helper serves the center and the type list
        // alike.
        return ((RefreshRecyclerView) activity.findViewById(R.id.message_recycler_view)).getRecyclerView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCenterListsTheMessageTypesAndOpensOne() throws Exception {
        final Activity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final RecyclerView types = list(center);
        // At least two rows are awaited rather than an exact count, so extra types do not break
        // the test.
        await(() -> types.getChildCount() >= 2);
        View first = types.getChildAt(0);
        assertEquals("Task notices", text(first, R.id.message_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_red_point).getVisibility());

        first.performClick();
        // getNextStartedActivity pops the intent the tap recorded; the activity is not launched by
        // it.
        Intent opened = shadowOf(center).getNextStartedActivity();
        assertEquals(MessageImpActivity.class.getName(), opened.getComponent().getClassName());
        // The default of 0 would show if the extra were missing, so reading 1 proves the type id
        // was passed.
        assertEquals(1, opened.getIntExtra(MessageImpActivity.MSG_TYPE_ID_EXTRA, 0));

        // The recorded intent is reused to build the message list, so it receives exactly what the
        // center sent.
        final Activity messages = Robolectric.buildActivity(MessageImpActivity.class, opened).setup().get();
        assertEquals("Task notices", ((TextView) messages.findViewById(R.id.title_tv)).getText().toString());
        final RecyclerView rows = list(messages);
        await(() -> rows.getChildCount() >= 2);
        assertEquals("Task approved", text(rows.getChildAt(0), R.id.message_title));
        assertEquals("Payment sent", text(rows.getChildAt(1), R.id.message_title));
        // A page shorter than the page size is the last one.
        await(() -> ((RefreshRecyclerView) messages.findViewById(R.id.message_recycler_view)).getNoMoreView().getVisibility() == View.VISIBLE);

        // Opening the type marked its messages read: the center shows no unread mark for it now.
        final Activity again = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // A new center instance makes a new request, so the cleared mark must come from the
        // server's answer.
        final RecyclerView typesAgain = list(again);
        await(() -> typesAgain.getChildCount() >= 2
                && typesAgain.getChildAt(0).findViewById(R.id.message_red_point).getVisibility() == View.GONE);
    }

    @Test
    public void aTypeWithoutMessagesShowsTheEmptyState() throws Exception {
        // The type id and title are set by hand, as the center would put them, for a type that is
        // expected to load no messages.
        Intent intent = new Intent().putExtra(MessageImpActivity.MSG_TYPE_ID_EXTRA, 9)
                .putExtra(MessageImpActivity.MSG_TITLE_TAG_EXTRA, "Other");
        final Activity messages = Robolectric.buildActivity(MessageImpActivity.class, intent).setup().get();
        await(() -> messages.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);
        // In the empty state the list itself is hidden, not just left without rows.
        assertEquals(View.GONE, messages.findViewById(R.id.message_recycler_view).getVisibility());
    }
}
