/*
 * Tests WaitSubmittedStreetTaskFragment in a BaseActivity against a local ApiServer.
 * markStreetShot first sends a TaskdoneBin for street task 8001 through MApiUtils' service and
 * waits for it to finish. After that, the server lists the task, and showTab attaches a fresh
 * fragment and loads it. One test deletes the row through a long press and a confirm dialog. The
 * other taps submit and checks that UpTaskUitls has no progress entry for the row's userTaskId.
 */
package com.sankuai.meituan.pai.mine;

import static com.sankuai.meituan.pai.mine.WaitSubmittedTaskFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.TaskdoneBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.mine.adapter.WaitSubmittedStreetAdapter;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.UpTaskUitls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The street tasks waiting for submission (the older street list), against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.waitstreet.start")
public class WaitSubmittedStreetTaskFragmentTest {
    private ApiServer server;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Each call attaches a new fragment. setRefreshing(false) comes before refreshData(), and the
     * list then fills asynchronously.
     */
    private WaitSubmittedStreetTaskFragment showTab() {
        WaitSubmittedStreetTaskFragment fragment = new WaitSubmittedStreetTaskFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setRefreshing(false);
        fragment.refreshData();
        return fragment;
    }

    /** Reports street task 8001 as shot, so the server lists it as waiting. */
    private void markStreetShot() throws Exception {
        // The request runs through the same MApiUtils service the screen uses. The array flag lets
        // the callback report completion to await.
        TaskdoneBin done = new TaskdoneBin();
        done.taskid = 8001;
        final boolean[] finished = {false};
        MApiUtils.getInstance(host).mApiService.exec(done.getRequest(), new ModelRequestHandler<Object>() {
            @Override
            public void onRequestFinish(MApiRequest<Object> req, Object result) {
                finished[0] = true;
            }

            @Override
            public void onRequestFailed(MApiRequest<Object> req, SimpleMsg error) {
                // A failed report fails the test with the server's message, in place of waiting
                // until timeout.
                throw new AssertionError(error.getContent());
            }
        });
        await(() -> finished[0]);
    }

    @Test
    public void aShotStreetWaitsAndCanBeDeleted() throws Exception {
        // The report must finish before showTab, or the first load would find no waiting street.
        markStreetShot();

        final View view = showTab().getView();
        final RecyclerView list = view.findViewById(R.id.wait_commit_recyclerview);
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("River Road, north side", ((TextView) row.findViewById(R.id.item_wait_name_tv)).getText().toString());

        // A long press asks first; confirming deletes the task on the server and shows the empty list.
        row.findViewById(R.id.item_wait_main_rl).performLongClick();
        // The dialog is taken as the latest one shown, and its own word_tv and confirm_tv are
        // read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除任务？", ((TextView) dialog.findViewById(R.id.word_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_tv).performClick();
        // Deletion goes through the server, so the wait ends only when the emptied list shows the
        // no-data panel.
        await(() -> view.findViewById(R.id.no_sub_data_rl).getVisibility() == View.VISIBLE);
    }

    /** A street shot on another phone has no photos here: submitting it says so and queues nothing. */
    @Test
    public void aStreetWithoutItsPhotosOnThisPhoneIsNotQueued() throws Exception {
        markStreetShot();

        final RecyclerView list = showTab().getView().findViewById(R.id.wait_commit_recyclerview);
        // The row can appear before its submit button is made visible, so both are awaited.
        await(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.wait_commit_tv).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.wait_commit_tv).performClick();
        assertEquals("图片缺失，请确认使用拍摄任务的手机进行提交", ShadowToast.getTextOfLatestToast());
        // The id is taken from the adapter's bound street, and it must be absent from the progress
        // map after the failed submit.
        int userTaskId = ((WaitSubmittedStreetAdapter) list.getAdapter()).streetList.get(0).userTaskId;
        assertFalse(UpTaskUitls.getInstance(host).getmProgressMap().containsKey(userTaskId));
    }
}
