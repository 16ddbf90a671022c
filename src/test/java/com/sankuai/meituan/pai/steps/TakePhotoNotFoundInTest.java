/*
 * Checks the not-found pages inside a PoiTypeActivity host. setUp starts a local ApiServer, signs
 * a user in, mounts external storage, clears the FileProvider cache, and commits a
 * TakePhotoNotFoundIn for poi 5001 into R.id.content. The helpers work on the shared controller,
 * activity and page fields. locate() puts a location into RealTimeLocation, shoot() plays the
 * camera round trip with the host stopped and restarted around the result, and await() polls until
 * a condition holds. The last test swaps in StepsHost to observe the step that TakePhotoNotFound
 * reports.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.Gson;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.NotFoundReason;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.util.PhotoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The not-found pages as their hosts show them. TakePhotoNotFoundIn (the task's poi under ARG_POI):
 * a building and a facade shot with a location, a reason from the list, then save through the API
 * server stand-in. TakePhotoNotFound on a capture host that moves between steps: the not-found
 * price, a shot of the place, and a save that hands the step on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps.notfoundin")
public class TakePhotoNotFoundInTest {

    /** The type step's screen as a step host (StepsActivity, still out, is the program's). */
    public static class StepsHost extends PoiTypeActivity implements StepListener {
        /**
         * state and index keep the last values passed to onStepChanged. state starts at 0, so a
         * nonzero value shows that a call has come.
         */
        int state;
        int index;

        @Override
        public void onStepChanged(int stateId, int idx) {
            state = stateId;
            index = idx;
        }
    }


    private ApiServer server;
    /**
     * The wildcard type lets the last test put the StepsHost controller here, so shoot() pauses
     * and resumes that host.
     */
    private ActivityController<? extends PoiTypeActivity> controller;
    private PoiTypeActivity activity;
    private TakePhotoNotFoundIn page;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        // Reports external storage as mounted, as the camera's file path needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file provider keeps the storage roots of the first test's sandbox folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened by reflection and read with a null target
        // before its map is cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        TaskPoi poi = new Gson().fromJson("{\"id\":5001,\"pointName\":\"Green Leaf Cafe\"}", TaskPoi.class);
        controller = Robolectric.buildActivity(PoiTypeActivity.class, new Intent().putExtra("extra_poi", poi)).setup();
        activity = controller.get();
        page = new TakePhotoNotFoundIn();
        Bundle args = new Bundle();
        args.putParcelable("ARG_POI", poi);
        page.setArguments(args);
        // commitNow places the page in the host's R.id.content synchronously, so its views exist
        // when setUp returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitNow();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Sets the location the page reads when a shot arrives. Accuracy is in metres: the tests pass
     * 20 for a kept shot and 500 for a refused one.
     */
    private static void locate(double lat, double lng, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).setLocation(location);
    }

    /** Taps the slot's camera button, writes the shot and comes back to the page. */
    private void shoot(int slot) throws IOException {
        // The slot is a TakePhotoView whose image_pai_iv button starts the camera. The path the
        // page gave the camera is read back from PhotoUtil's preferences, and an 8 by 8 PNG is
        // written there.
        activity.findViewById(slot).findViewById(R.id.image_pai_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File shot = new File(activity.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, ""));
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The host is paused and stopped before the result and restarted and resumed after it, as
        // when the camera covers the screen. The 600 ms idle lets the page's delayed work run.
        controller.pause().stop();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Runs up to 3000 rounds of idle plus a 10 ms sleep, about 30 seconds. It returns as soon as
     * the condition holds and throws "timed out" otherwise.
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
    public void shotsAndAReasonSaveTheNotFoundReport() throws Exception {
        // Both shots use a 20 m location at the same point, so after them save still waits only on
        // the reason.
        locate(31.230416, 121.473701, 20f);
        shoot(R.id.photo_building);
        shoot(R.id.photo_facade);
        assertFalse(activity.findViewById(R.id.save).isEnabled());

        // The reason field opens the reason list; its pick fills the field.
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN at 0,0 is enough for the field to start NotFoundReasonListActivity
        // for a result, as the next lines check.
        activity.findViewById(R.id.not_found_reason).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NotFoundReasonListActivity.class.getName(), list.intent.getComponent().getClassName());
        NotFoundReason reason = new Gson().fromJson("{\"reason\":\"Shop closed\"}", NotFoundReason.class);
        // The reason comes back under the extra "reasonInfo", with the same stop and restart as a
        // camera shot.
        controller.pause().stop();
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("reasonInfo", reason));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Shop closed", ((TextView) activity.findViewById(R.id.not_found_reason)).getText().toString());
        assertTrue(activity.findViewById(R.id.save).isEnabled());

        // A save that does not reach the server gives the buttons back and keeps the page.
        MApiServiceConfig.setBaseUrl("http://127.0.0.1:1");
        // Clicking save disables commit while the request runs. Once the connection to port 1 on
        // the local host fails, commit is enabled again and the page stays open.
        activity.findViewById(R.id.save).performClick();
        assertFalse(activity.findViewById(R.id.commit).isEnabled());
        await(() -> activity.findViewById(R.id.commit).isEnabled());
        assertFalse(activity.isFinishing());

        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // With the base URL back on the server, the same save finishes the host with RESULT_OK.
        activity.findViewById(R.id.save).performClick();
        await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aShotWithoutAUsableLocationIsRefusedWithARetake() throws Exception {
        // A 500 m accuracy is refused: the dialog quotes the value, no image enters the building
        // slot, and the dialog's positive button starts a new ACTION_IMAGE_CAPTURE.
        locate(31.230416, 121.473701, 500f);
        shoot(R.id.photo_building);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("500"));
        assertEquals(0, ((TakePhotoView) activity.findViewById(R.id.photo_building)).getmImgInfoList().size());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void buildingShotsFarApartAskForTheMapPointAndBlockSaving() throws Exception {
        locate(31.230416, 121.473701, 20f);
        shoot(R.id.photo_building);
        TextView manual = (TextView) activity.findViewById(R.id.text_manualLocation);
        assertEquals(View.GONE, manual.getVisibility());

        // The second location is 0.02 degrees of latitude north of the first, about 2.2 km. The
        // page answers by showing the manual-location text.
        locate(31.250416, 121.473701, 20f);
        shoot(R.id.photo_building);
        assertEquals(View.VISIBLE, manual.getVisibility());
        assertEquals(activity.getString(R.string.manual_location_need), manual.getText().toString());

        // Removing the far shot through the album brings the page back to the shots' location.
        Intent delete = new Intent().putExtra("result_key_action", 3).putExtra("result_key_checked_id", 1)
                .putExtra("result_key_image_type", 1);
        // The album's result goes straight to the page with request code 6 and the extras it
        // reads, instead of opening AlbumActivity.
        page.onActivityResult(6, Activity.RESULT_OK, delete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, manual.getVisibility());
    }

    @Test
    public void aShotOfThePlaceIsSavedAndTheStepGoesOn() throws Exception {
        // A not-found price of 250 appears as 2.5 in the coins text.
        TaskPoi poi = new Gson().fromJson("{\"id\":5001,\"pointName\":\"Green Leaf Cafe\",\"notFoundPriceItem\":{\"price\":250}}",
                TaskPoi.class);
        ActivityController<StepsHost> host =
                Robolectric.buildActivity(StepsHost.class, new Intent().putExtra("extra_poi", poi)).setup();
        // controller and activity are swapped for the StepsHost ones, so shoot() drives this host
        // and its views.
        controller = host;
        activity = host.get();
        // TakePhotoNotFound gets no arguments, so the price it shows comes from the poi the host
        // was started with.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, new TakePhotoNotFound()).commitNow();
        assertEquals("拍到门店原址可得2.5元", ((TextView) activity.findViewById(R.id.coins)).getText().toString());
        assertFalse(activity.findViewById(R.id.save_btn).isEnabled());

        shoot(R.id.middle);
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());

        activity.findViewById(R.id.save_btn).performClick();
        StepsHost steps = host.get();
        // The save reports its step to the host through StepListener. The test waits for state to
        // change, expects state 3 and index 12, and expects save to be enabled again.
        await(() -> steps.state != 0);
        assertEquals(3, steps.state);
        assertEquals(12, steps.index);
        assertTrue(activity.findViewById(R.id.save_btn).isEnabled());
    }
}
