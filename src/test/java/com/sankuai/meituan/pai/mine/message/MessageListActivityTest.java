/*
 * Checks MessageListActivity against a fresh ApiServer. A refresh started with startRefresh fills
 * the list. Tapping the first row then starts an intent that the package manager resolves to
 * MessageDetailActivity, carrying that row's "msg_id". The RecyclerView is found among the
 * SwipeRefreshRecyclerView's children by its type.
 */
package com.sankuai.meituan.pai.mine.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The user's messages from the API server stand-in; a tap opens the message's page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.message.list")
public class MessageListActivityTest {
    /**
     * A new server for each test, stopped in tearDown after the static base URL is cleared.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Polls for up to 3000 rounds: each round runs the looper's due work, checks the condition,
     * then sleeps 10 ms of real time.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aPullListsTheMessagesAndATapOpensOne() throws Exception {
        Activity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        SwipeRefreshRecyclerView layout = (SwipeRefreshRecyclerView) activity.findViewById(R.id.recycler_view_layout);
        RecyclerView found = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RecyclerView) {
                found = (RecyclerView) layout.getChildAt(i);
            }
        }
        final RecyclerView list = found;
        // Starting the refresh is what triggers the message request; the list then waits for at
        // least three rows.
        layout.startRefresh();
        await(() -> list.getChildCount() >= 3);
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        assertEquals("Task approved", ((TextView) first.findViewById(R.id.msg_title)).getText().toString());

        first.performClick();
        // Robolectric records the started intent instead of launching the activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Comparing the class that the intent resolves to works whether the intent names its
        // target directly or carries only a link.
        assertEquals(MessageDetailActivity.class.getName(),
                activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        // The default of 0 keeps a missing extra distinct from the expected id of 1.
        assertEquals(1L, opened.getLongExtra("msg_id", 0));
    }
}
