/*
 * Checks that a task claimed through the app's MApi service appears on the waiting-to-submit list
 * and that it can be deleted from there. Each test starts a fresh ApiServer and points
 * MApiServiceConfig at its base URL before building a BaseActivity to host the fragment. tearDown
 * clears the URL and stops the server. The static helpers are shared with
 * WaitSubmittedTaskTabFragmentTest. claim sends the claim request and blocks in await until the
 * handler reports success. await alternates advancing the main looper's clock with real sleeps, so
 * that both network threads and delayed UI work can finish.
 */
package com.sankuai.meituan.pai.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.ClaimtaskBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** My claimed tasks waiting for submission, as the waiting tab shows them, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.wait.start")
public class WaitSubmittedTaskFragmentTest {
    /**
     * A new server is started for each test and stopped in tearDown, so tests never share claimed
     * tasks.
     */
    private ApiServer server;
    /**
     * Hosts the fragment, and also serves as the Context that claim uses to reach the MApi
     * service.
     */
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // The base URL is set before the activity is built, so every request made from then on,
        // including any made during its creation, reaches this test's server.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The override lives in static configuration, so it is cleared before the server goes
        // away; otherwise it would carry this test's address into later tests.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Polls a condition for up to 3000 rounds. Each round moves the main looper's virtual clock
     * forward by 10 ms and then sleeps 10 ms of real time, so a test fails after roughly 30 s of
     * either. A 600 ms delayed removal is reached after about 60 rounds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            // The row is dropped 600 ms after the delete, on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition runs on the test thread after the looper has drained, so it sees the
            // state that the posted work left.
            if (condition.call()) {
                return;
            }
            // Responses arrive on network threads that the looper clock cannot fast-forward, so
            // real time has to pass as well.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Claims the task of a place, as the task map does. */
    static void claim(Context host, long poiId) throws Exception {
        ClaimtaskBin claim = new ClaimtaskBin();
        // The place id is cast to int for the request; 5001 fits. The signature is derived from
        // it, so 5001 gives "sig-5001".
        claim.poiid = (int) poiId;
        claim.usertasksig = "sig-" + poiId;
        // A one-element array lets the anonymous handler set a flag that the lambda in await can
        // read, since captured locals must be effectively final.
        final boolean[] done = {false};
        MApiUtils.getInstance(host).mApiService.exec(claim.getRequest(), new ModelRequestHandler<Object>() {
            @Override
            public void onRequestFinish(MApiRequest<Object> req, Object result) {
                done[0] = true;
            }

            @Override
            public void onRequestFailed(MApiRequest<Object> req, SimpleMsg error) {
                // A failed claim raises an AssertionError that carries the server's message text.
                throw new AssertionError(error.getContent());
            }
        });
        await(() -> done[0]);
    }

    /** The waiting tab selects the fragment: setRefreshing(false), then refreshData(). */
    private WaitSubmittedTaskFragment showTab() {
        WaitSubmittedTaskFragment fragment = new WaitSubmittedTaskFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null as soon as showTab
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setRefreshing(false);
        fragment.refreshData();
        return fragment;
    }

    @Test
    public void aClaimedTaskWaitsAndCanBeDeleted() throws Exception {
        // The claim time is bracketed because the expiry is stamped when the server handles the
        // request. If the claim straddles midnight, before and after give different month-day
        // strings, and either one is accepted.
        long before = System.currentTimeMillis();
        claim(host, 5001);
        long after = System.currentTimeMillis();
        final WaitSubmittedTaskFragment fragment = showTab();
        final View view = fragment.getView();
        final RecyclerView list = view.findViewById(R.id.wait_commit_recyclerview);
        // The list is filled asynchronously, so the test waits until exactly one row is bound.
        await(() -> list.getChildCount() == 1);
        assertEquals("共 1 个任务", ((TextView) view.findViewById(R.id.count_tv)).getText().toString());
        View row = list.getChildAt(0);
        // The row shows the place name that the local server returns for place 5001.
        assertEquals("Green Leaf Cafe", ((TextView) row.findViewById(R.id.item_wait_name_tv)).getText().toString());
        assertEquals("提交", ((TextView) row.findViewById(R.id.wait_commit_tv)).getText().toString());
        // the claim expires a day after it was made
        String expiry = ((TextView) row.findViewById(R.id.timeout_tv)).getText().toString();
        assertTrue(expiry, expiry.equals("过期时间：" + TimeUtils.getMonthAndDay(before + 86400000L))
                || expiry.equals("过期时间：" + TimeUtils.getMonthAndDay(after + 86400000L)));
        // While a task is waiting, the submit-all control is enabled.
        assertTrue(view.findViewById(R.id.all_commit_tv).isEnabled());

        // A long press asks first; confirming deletes the task on the server and drops the row.
        row.findViewById(R.id.item_wait_main_rl).performLongClick();
        // The latest dialog is the confirmation opened by the long press.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除任务？", ((TextView) dialog.findViewById(R.id.word_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_tv).performClick();
        // The empty-state layout becomes visible only after both the server delete and the delayed
        // row removal have run.
        await(() -> view.findViewById(R.id.no_sub_data_rl).getVisibility() == View.VISIBLE);
        assertEquals("共 0 个任务", ((TextView) view.findViewById(R.id.count_tv)).getText().toString());
    }
}
