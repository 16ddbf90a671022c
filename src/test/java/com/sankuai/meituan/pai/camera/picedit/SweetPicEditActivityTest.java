/*
 * Tests the street photo edit screen, built from SweetStreet rows for a task id, with a local
 * ApiServer started before and stopped after every test. store() inserts two photos on one street.
 * open() stores them and builds the screen as if reached from the list, with user task id 0.
 * grid() lays out the RecyclerView inside RefreshRecyclerView so view holders exist, and await()
 * polls the main looper until a condition holds. The tests use distinct task ids, 8001 to 8004, so
 * each count concerns only the rows that test stored.
 */
package com.sankuai.meituan.pai.camera.picedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.camera.ShootingStatusActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The street photo edit screen: the photos a street task took, as a grid, and one photo's page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.camera.picedit.start")
public class SweetPicEditActivityTest {
    /**
     * Started in setUp and stopped in tearDown; its base URL is where the screen's requests go.
     */
    private ApiServer server;
    /**
     * Set by open() or directly by a test, and read by grid().
     */
    private SweetPicEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    /** Two photos of a street task, stored as the camera stores them. */
    private static void store(int taskId) {
        for (String name : new String[] {"Tea House", "Book Shop"}) {
            SweetStreet street = new SweetStreet();
            street.setTaskid(taskId);
            street.setStreetName("River Road");
            street.setPoiName(name);
            // The path only names a file in the cache directory; no file is written there.
            street.setPath(RuntimeEnvironment.getApplication().getCacheDir() + "/" + name + ".jpg");
            street.setNotFrontImage(-1);
            SweetStreetOperate.insertStreet(street);
        }
    }

    /** The task's photos and its edit screen opened from the list. */
    private void open(int taskId) {
        store(taskId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweetPicEditActivity.class);
        intent.putExtra(SweetPicEditActivity.comeFromKey, SweetPicEditActivity.comeFromList);
        intent.putExtra(SweetPicEditActivity.taskIdKey, taskId);
        // User task id 0, unlike the 41 used below for a task that can still be submitted.
        intent.putExtra(SweetPicEditActivity.userTaskIdKey, 0);
        activity = Robolectric.buildActivity(SweetPicEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 3000 checks about 10 ms apart, roughly 30 s, before failing with timed out. Each
        // check follows an idle, so a condition that is already met returns at once.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private RecyclerView grid() {
        RefreshRecyclerView list = activity.findViewById(R.id.sweet_recycler_view);
        RecyclerView grid = list.getRecyclerView();
        // Measure and layout at 1080x1920 make the RecyclerView bind its holders, so
        // findViewHolderForAdapterPosition does not return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void theTaskPhotosShowAndOneOpensOnItsPage() throws Exception {
        open(8001);
        assertEquals("River Road", ((TextView) activity.findViewById(R.id.sweet_name)).getText().toString());
        RecyclerView grid = grid();
        assertEquals(2, ((com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter<?>) grid.getAdapter()).getData().size());

        // Clicking position 1 opens that photo's page, whose counter then reads (2/2): position 1
        // plus one, out of two photos.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sweet_pic_iv).performClick();
        // The page's title view appears only after further looper work, hence the wait rather than
        // a single idle.
        await(() -> activity.findViewById(R.id.tv_title_num) != null);
        assertEquals("(2/2)", ((TextView) activity.findViewById(R.id.tv_title_num)).getText().toString());
    }

    @Test
    public void picturesPickedInEditModeAreDeletedAfterConfirming() throws Exception {
        open(8002);
        // Enters edit mode, where a photo click picks the photo instead of opening it.
        activity.findViewById(R.id.delete_edit_tv).performClick();
        RecyclerView grid = grid();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sweet_pic_iv).performClick();
        // The title counts the picked photos; one is picked here.
        assertEquals("已选择1张", ((TextView) activity.findViewById(R.id.title_word_tv)).getText().toString());

        activity.findViewById(R.id.sweet_submit_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming removes the picked row from storage: queryLove for the task drops from 2 to
        // 1, and a freshly laid-out grid shows the same.
        assertEquals(1, SweetStreetOperate.queryLove(8002).size());
        assertEquals(1, ((com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter<?>) grid().getAdapter()).getData().size());
    }

    @Test
    public void anOnlineTaskCanStillBeSubmittedAfterBatchDeleteIsCancelled() {
        store(8004);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweetPicEditActivity.class);
        intent.putExtra(SweetPicEditActivity.comeFromKey, SweetPicEditActivity.comeFromList);
        intent.putExtra(SweetPicEditActivity.taskIdKey, 8004);
        // A non-zero user task id, 41, in contrast to the 0 that open() passes.
        intent.putExtra(SweetPicEditActivity.userTaskIdKey, 41);
        activity = Robolectric.buildActivity(SweetPicEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.delete_edit_tv).performClick();
        // The first click enters batch delete and the second cancels it; the submit bar must then
        // be visible again.
        activity.findViewById(R.id.delete_edit_tv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sweet_submit_rl).getVisibility());
    }

    @Test
    public void theShootingDonePageOpensTheStreetsPhotosForEditing() throws Exception {
        store(8003);
        ShootingStatusActivity done = Robolectric.buildActivity(ShootingStatusActivity.class,
                new Intent().putExtra("taskId", "8003").putExtra("userTaskId", "41")).setup().get();
        // row1_url on the shooting done page starts an intent that must resolve, with
        // MATCH_DEFAULT_ONLY, to SweetPicEditActivity.
        done.findViewById(R.id.row1_url).performClick();
        Intent edit = shadowOf(done).getNextStartedActivity();
        assertEquals(SweetPicEditActivity.class.getName(),
                done.getPackageManager().resolveActivity(edit, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // The started intent is used as it is, so the edit screen must read task 8003 from it and
        // show both stored photos.
        activity = Robolectric.buildActivity(SweetPicEditActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("River Road", ((TextView) activity.findViewById(R.id.sweet_name)).getText().toString());
        assertEquals(2, ((com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter<?>) grid().getAdapter()).getData().size());
    }
}
