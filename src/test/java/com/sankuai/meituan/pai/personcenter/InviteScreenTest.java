/*
 * Runs the invite activity against a local ApiServer whose base URL is set into MApiServiceConfig
 * before each test and cleared after. Answers arrive off the main thread, so every check waits
 * through await, which keeps idling the main looper. The tests cover a first load showing totals,
 * ranking rows and encouraging an invitee, plus a failed first load. Two refresh cases, one that
 * fails and one that returns no invitees, fire RefreshRecyclerView's private refresh action by
 * reflection instead of a swipe.
 */
package com.sankuai.meituan.pai.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The invite screen in the started program, loading and sending through the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.personcenter.invite.start")
public class InviteScreenTest {
    /**
     * A new server is started for each test, so stopping or altering it affects only that test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // The base URL is a global setting, so it is reset before the server stops and is not left
        // pointing at a closed port.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds (the answers come on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, so one that already holds returns without
        // sleeping. Otherwise there are up to 3000 rounds of 10 ms (about 30 s) before
        // AssertionError.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theRankingListsTheInviteesAndEncouragesOne() throws Exception {
        final Activity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The rewards come in fen.
        await(() -> "10元".equals(text(activity.getWindow().getDecorView(), R.id.invite_total_money_tv)));
        assertEquals("5元", text(activity.getWindow().getDecorView(), R.id.invite_first_money_tv));

        // RefreshRecyclerView wraps the RecyclerView; child counts and rows are read from the
        // inner view.
        final RecyclerView list = ((RefreshRecyclerView) activity.findViewById(R.id.invite_recycler_view)).getRecyclerView();
        // The header row, then one row per invitee.
        await(() -> list.getChildCount() == 3);
        // "2位好友" is matched with contains, so only the invitee count inside the header text is
        // checked.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.invited_num).contains("2位好友"));
        // Child 0 is the header row, so the invitees sit at 1 and 2.
        View done = list.getChildAt(1);
        View waiting = list.getChildAt(2);
        assertEquals("Zhao", text(done, R.id.invite_name_tv));
        // The invitee in the first row has its encourage button disabled, while the second row's
        // button stays clickable below.
        assertFalse(done.findViewById(R.id.encourag_btn).isEnabled());
        assertEquals("Qian", text(waiting, R.id.invite_name_tv));
        assertEquals("2", text(waiting, R.id.number_tv));

        waiting.findViewById(R.id.encourag_btn).performClick();
        // Waits for the "操作成功！" toast ("operation succeeded"), showing the encourage call's answer
        // was handled on the main thread.
        await(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRankingThatFailsToLoadKeepsTheInviteHeaderOutsideTheList() throws Exception {
        // Stopping the server before the activity is built makes the very first load fail.
        server.stop();
        final Activity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        final View list = activity.findViewById(R.id.invite_recycler_view);
        await(() -> list.getVisibility() == View.GONE);
        LinearLayout outside = (LinearLayout) activity.findViewById(R.id.invited_lin_lt);
        // After the failed load the list is gone and the container holds exactly one child, whose
        // invite button is visible.
        assertEquals(1, outside.getChildCount());
        assertEquals(View.VISIBLE, outside.findViewById(R.id.invited_btn).getVisibility());
    }

    @Test
    public void aRefreshThatFailsKeepsTheRankingShown() throws Exception {
        final Activity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        final RefreshRecyclerView list = (RefreshRecyclerView) activity.findViewById(R.id.invite_recycler_view);
        // The first load must finish first, so the later failure hits a refresh, not the initial
        // load.
        await(() -> list.getRecyclerView().getChildCount() == 3);
        server.stop();
        // The refresh indicator is a private field; setting it on mimics a swipe, so the test can
        // wait for the screen to turn it off.
        final SwipeRefreshLayout swipe = ReflectionHelpers.getField(list, "swipeRefreshLayout");
        swipe.setRefreshing(true);
        ((Action) ReflectionHelpers.getField(list, "refreshAction")).onAction();
        await(() -> !swipe.isRefreshing());
        // A failed refresh clears the indicator but leaves the already loaded ranking visible.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aRefreshThatFindsNoInviteesMovesTheHeaderOutOfTheList() throws Exception {
        final Activity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        final RefreshRecyclerView list = (RefreshRecyclerView) activity.findViewById(R.id.invite_recycler_view);
        // The first load must finish before the server's invitee table is emptied, so the empty
        // result arrives on the refresh.
        await(() -> list.getRecyclerView().getChildCount() == 3);
        ((JsonObject) ReflectionHelpers.getField(server, "tables")).add("invitees", new JsonArray());
        ((Action) ReflectionHelpers.getField(list, "refreshAction")).onAction();
        await(() -> list.getVisibility() == View.GONE);
        LinearLayout outside = (LinearLayout) activity.findViewById(R.id.invited_lin_lt);
        assertEquals(1, outside.getChildCount());
        // With no invitees the list is hidden and the container's single child shows the no-data
        // text.
        assertEquals(View.VISIBLE, outside.findViewById(R.id.no_data_tv).getVisibility());
    }
}
