/*
 * Tests TakePhotoNeighborActivity opened with type 3: a store that is gone, shown together with
 * its neighbour. The class also offers helpers that other classes in this package reuse: poi()
 * parses a TaskPoi from JSON, shoot() plays a located camera shot, and await() polls a condition
 * while idling the main looper. Each test runs on the environment built by
 * TakePhotoPagesTest.prepare(): a local ApiServer, mounted storage and a signed-in user. tearDown
 * signs out, resets the URL and stops the server. A test opens the screen, takes a shot, and then
 * saves, deletes through the album, or presses back.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.Gson;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.taskinfo.AlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The page of a store that is gone, with the store next door (TakePhotoNeighbor in
 * TakePhotoNeighborActivity): a located shot, then its save through the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoNeighborTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TakePhotoPagesTest.prepare();
    }

    @After
    public void tearDown() {
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    static TaskPoi poi(String json) {
        // Gson fills only the fields named in the JSON, so each caller states just what its screen
        // reads.
        return new Gson().fromJson(json, TaskPoi.class);
    }

    /**
     * The store that is gone, 5001, carries a neighbour price of 300, which the tips show as 3.0.
     * The neighbour, 5002, carries a distance of 1234, which appears as "1.23km" before its
     * address.
     */
    static TakePhotoNeighborActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoNeighborActivity.class);
        intent.putExtra("PARAM_TYPE", 3);
        intent.putExtra("PARAM_POI", poi("{\"id\":5001,\"pointName\":\"Green Leaf Cafe\",\"latitude\":31230416,"
                + "\"longitude\":121473701,\"neighborPriceItem\":{\"price\":300}}"));
        intent.putExtra("PARAM_NEIGHBOR_POI", poi("{\"id\":5002,\"pointName\":\"Blue Door Books\",\"address\":\"14 Garden Road\","
                + "\"latitude\":31230500,\"longitude\":121473800,\"distance\":1234}"));
        TakePhotoNeighborActivity activity = Robolectric.buildActivity(TakePhotoNeighborActivity.class, intent).setup().get();
        // idleFor moves the main looper one second forward, so tasks posted with a delay during
        // start have run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    /** The camera button, the camera's shot written where the page asked, located here; the shot's file. */
    static File shoot(Activity activity, float accuracy) throws Exception {
        // The location is put into RealTimeLocation before the click, so it is in place when the
        // shot's result is handled. Accuracy is in metres as android.location.Location defines it:
        // tests pass 20 for a shot that is kept, and -1 or 150 for one that is refused.
        Location here = new Location("gps");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setAccuracy(accuracy);
        RealTimeLocation.getInstance(activity).setLocation(here);
        activity.findViewById(R.id.image_pai_iv).performClick();
        // The camera intent is taken from the started-for-result list so it can be answered below.
        // By then the page has stored the output path in the photo_util preferences under
        // file_name.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File shot = new File(activity.getSharedPreferences("photo_util", Context.MODE_PRIVATE).getString("file_name", ""));
        shot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        // Three bytes are written rather than an image. The tests in this class read counts,
        // buttons and dialogs, not the picture.
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Answering with RESULT_OK and no data stands for a camera that wrote to the given path.
        // The one-second idle lets the page finish handling the shot.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shot;
    }

    static TakePhotoView photos(Activity activity) {
        return (TakePhotoView) activity.findViewById(R.id.photo_not_found);
    }

    /**
     * Polls up to 3000 times with a 10 ms sleep, about 30 seconds, idling the main looper each
     * round so callbacks posted by background work run. The last call asserts, so a condition that
     * never holds fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void aLocatedShotOfTheSpotIsSaved() throws Exception {
        final TakePhotoNeighborActivity activity = open();
        assertEquals("附近门店: Blue Door Books", ((TextView) activity.findViewById(R.id.neighbor_poi_name)).getText().toString());
        assertEquals("1.23km    14 Garden Road", ((TextView) activity.findViewById(R.id.neighbor_poi_distance)).getText().toString());
        // The tips quote the neighbour price 300 as 3.0, and save stays disabled until a photo is
        // in the slot.
        assertTrue(((TextView) activity.findViewById(R.id.not_found_tips)).getText().toString().contains("3.0"));
        assertFalse(activity.findViewById(R.id.save).isEnabled());

        shoot(activity, 20);
        assertEquals(1, photos(activity).getmImgInfoList().size());
        assertTrue(activity.findViewById(R.id.save).isEnabled());

        activity.findViewById(R.id.save).performClick();
        // The save's answer arrives asynchronously, so the test polls until the screen finishes
        // before checking RESULT_OK and the toast.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShotWithoutAFixOrWithACoarseOneIsRefused() throws Exception {
        TakePhotoNeighborActivity activity = open();
        // A negative accuracy is refused with one message, and 150 metres with another that quotes
        // the value. Neither shot is added, and commit stays disabled.
        shoot(activity, -1);
        assertEquals("定位失败，建议清理手机内存后重新拍摄。如遇多次定位失败，请检查应用定位权限是否被拒绝",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        shoot(activity, 150);
        assertEquals("定位失败，当前精度150米，露天无遮挡处定位更优哦，换个角度拍照试试？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, photos(activity).getmImgInfoList().size());
        assertFalse(activity.findViewById(R.id.commit).isEnabled());
    }

    @Test
    public void thePhotoDeletedInTheAlbumLeavesThePage() throws Exception {
        TakePhotoNeighborActivity activity = open();
        shoot(activity, 20);
        // Tapping the thumbnail starts AlbumActivity for a result. The album is built from that
        // very intent, its delete is confirmed in its own dialog, and its result code and intent
        // are handed back to the page.
        photos(activity).findViewById(R.id.pai_iv).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, browse).setup().get();
        album.findViewById(R.id.textView_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        shadowOf(activity).receiveResult(browse, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, photos(activity).getmImgInfoList().size());
        assertFalse(activity.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void backLeavesAnEmptyPageAtOnceAndDropsTheShotsOnlyWhenConfirmed() throws Exception {
        // An empty page finishes at once on back. A page with a shot shows a dialog first, and
        // only the positive answer deletes the shot's file and finishes.
        TakePhotoNeighborActivity empty = open();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        TakePhotoNeighborActivity activity = open();
        File shot = shoot(activity, 20);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shot.exists());
        assertTrue(activity.isFinishing());
    }
}
