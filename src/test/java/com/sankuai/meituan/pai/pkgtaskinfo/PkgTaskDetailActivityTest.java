/*
 * Robolectric tests of PkgTaskDetailActivity, opened through its paidian link against a local
 * ApiServer. open() starts the page from the link and waits for the task list's adapter, which is
 * set once the package has loaded. row() builds and binds a holder for any position, so rows can
 * be read without layout. Booking and giving up go through the server. Filters and mini-program
 * results arrive as EventBus events, and upload progress reaches the page through ApiUploadTasks'
 * listener.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiUploadTasks;
import com.sankuai.meituan.pai.pkgtaskinfo.event.TaskIdEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The package task page, opened by its link: it loads the package from the API server stand-in, books it, gives it up, filters its tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.pkgtaskinfo.detail")
public class PkgTaskDetailActivityTest {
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
     * Polls up to 3000 times, running the main-looper tasks already due and sleeping 10 ms each
     * round, so it fails after about 30 s of real time.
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

    private static PkgTaskDetailActivity open() throws Exception {
        // The page takes the package id 9001 from the link's taskId query parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://pkgdetail?taskId=9001"));
        final PkgTaskDetailActivity activity = Robolectric.buildActivity(PkgTaskDetailActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.pkg_task_container);
        await(() -> list.getAdapter() != null);
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of the row's own view type and binds it directly, so any position can
        // be read even if the RecyclerView never laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void theLinkOpensThePackageWhichIsBookedAndGivenUp() throws Exception {
        final PkgTaskDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.pkg_task_container);
        assertEquals(5, list.getAdapter().getItemCount()); // package, upload bar, filters, one task, footer
        assertEquals("Mill Street package", ((TextView) row(list, 0).findViewById(R.id.pkg_detail_title)).getText().toString());
        assertEquals("Blue Door Bakery", ((TextView) row(list, 3).findViewById(R.id.task_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pkg_get).getVisibility());

        activity.findViewById(R.id.pkg_get).performClick();
        // Booking is a round trip to the server. The got container turning visible marks its
        // answer, after which the book button is hidden and a remaining-time text is shown.
        await(() -> activity.findViewById(R.id.pkg_got_container).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pkg_get).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.remain_time)).getText().toString().startsWith("剩余"));

        // not enough tasks done: the package can't be submitted yet
        activity.findViewById(R.id.pkg_submit).performClick();
        assertEquals("已完成0个，共1个，未达到提交要求", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.task_give_up).performClick();
        // The give-up confirmation is the activity's alertDialog field. Confirming it sends the
        // give-up, and its answer shows the book button again.
        activity.alertDialog.findViewById(R.id.confirm_tv).performClick();
        await(() -> activity.findViewById(R.id.pkg_get).getVisibility() == View.VISIBLE);

        // booking again right after giving up is refused for five seconds
        activity.findViewById(R.id.pkg_get).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作太频繁"));
    }

    @Test
    public void aFilterKeepsOnlyItsTasks() throws Exception {
        PkgTaskDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.pkg_task_container);

        // The counts are read with no wait after each post, so the test relies on the page
        // rebuilding its list while the post is handled.
        EventBus.getDefault().post(TaskIdEvent.filter(TaskFilter.FILTER_APPROVED.getValue()));
        assertEquals(4, list.getAdapter().getItemCount()); // no approved task: only the three rows and the footer

        EventBus.getDefault().post(TaskIdEvent.filter(TaskFilter.FILTER_UNDO.getValue()));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Blue Door Bakery", ((TextView) row(list, 3).findViewById(R.id.task_title)).getText().toString());
    }

    @Test
    public void aTaskTheMiniProgramUploadedIsDone() throws Exception {
        PkgTaskDetailActivity activity = open();
        // An unfinished TaskIdEvent tells the page that task 5003 now has userTaskId 77, which is
        // the id that findByUserTaskId then looks up.
        TaskIdEvent booked = new TaskIdEvent(0);
        booked.isFinish = false;
        booked.userTaskId = "77";
        booked.taskId = "5003";
        booked.fields = "{}";
        EventBus.getDefault().post(booked);
        assertEquals(2, activity.findByUserTaskId(77).status);

        // A report of one image out of one uploaded, with state 7, reaches the page by userTaskId
        // and moves the task from status 2 to 3.
        TaskProgressEntity entity = new TaskProgressEntity();
        entity.totalImageUploadJobs = 1;
        entity.successImageUploadJob = 1;
        entity.taskState = 7;
        ApiUploadTasks.Companion.getProgressListener().onEntityProgress(77, entity); // publishes taskUploadFinish with userTaskId
        assertEquals(3, activity.findByUserTaskId(77).status);
    }
}
