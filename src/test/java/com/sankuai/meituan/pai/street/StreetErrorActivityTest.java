/*
 * Drives StreetErrorActivity for task 7 against a local ApiServer, with external storage mounted
 * so the camera's target file can be written. takePhoto clicks the photo button and reads the path
 * the activity saved in PhotoUtil's shared preferences. It writes a 64x48 blue JPEG to that path
 * and returns RESULT_OK to the camera request. The first test checks that compressImage writes the
 * location's altitude into the image. The second takes the form from no photos through a failed
 * upload, a deleted photo and a successful submit, whose record is read back from
 * "abnormalreports".
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.JsonObject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.mmp.MMPApisTest;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The street problem report: its form, the photos taken for it, a failed photo upload, and the report sent. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.start")
public class StreetErrorActivityTest {
    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // a phone with its storage mounted, where the camera writes the shot
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Clears venus.upload.url as well, because the second test sets it to this server.
        MApiServiceConfig.setBaseUrl(null);
        System.clearProperty("venus.upload.url");
        server.stop();
    }

    /**
     * Each round idles the main looper and then checks, for up to 3000 rounds with a 10 ms sleep,
     * about 30 seconds. It throws "timed out" if the condition never holds.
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

    /** Takes a photo through the camera intent the page starts and hands the shot back. */
    private static void takePhoto(StreetErrorActivity activity) throws Exception {
        activity.findViewById(R.id.iv_street_error_take_photo).performClick();
        // The page must start an ACTION_IMAGE_CAPTURE request for a result. Its intent is reused
        // below to send the result back.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String path = activity.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, "");
        File photo = new File(path);
        // Creates the parent directory, which need not exist on the test filesystem, before the
        // JPEG is written.
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The returned Intent carries no data, so the page has to find the shot at the path it
        // saved.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** A photo readied for the report carries the altitude of the phone's location, not its accuracy. */
    @Test
    public void aReportPhotoCarriesTheAltitudeOfTheLocation() throws Exception {
        StreetErrorActivity activity = Robolectric.buildActivity(StreetErrorActivity.class,
                new Intent().putExtra("task_id", 7)).setup().get();
        // Altitude 12 and accuracy 30 differ, so the check on location[2] tells which one was
        // written.
        Location here = new Location("gps");
        here.setAltitude(12);
        here.setAccuracy(30);
        RealTimeLocation.getInstance(activity).setLocation(here);
        File photo = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // readLocation fills three floats; index 2 must equal 12 with zero tolerance.
        float[] location = new float[3];
        assertTrue(ImageUtils.readLocation(activity.compressImage(photo.getPath()).getPath(), location));
        assertEquals(12, location[2], 0);
    }

    /** One test: the support library's FileProvider keeps the first storage root it sees for the JVM. */
    @Test
    public void photosGateTheSubmitAndAFailedUploadKeepsTheForm() throws Exception {
        StreetErrorActivity activity = Robolectric.buildActivity(StreetErrorActivity.class,
                new Intent().putExtra("task_id", 7)).setup().get();
        // The form starts with its title, the first reason checked, and submit disabled while it
        // has no photos.
        assertEquals("街道问题反馈", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.cb_street_error_checked)).isChecked());
        assertFalse(activity.findViewById(R.id.tv_street_error_submit).isEnabled());

        final LinearLayout photos = activity.findViewById(R.id.ll_street_error_photo_parent);
        takePhoto(activity);
        // One photo gives the photo row two children, and submit becomes enabled.
        await(() -> photos.getChildCount() == 2);
        assertTrue(activity.findViewById(R.id.tv_street_error_submit).isEnabled());

        // the photo store is stopped: the upload fails and no report is sent
        MMPApisTest.uploadsToAStoppedPhotoStore();
        activity.findViewById(R.id.tv_street_error_submit).performClick();
        // The failed upload shows this toast, and the form stays open with both children kept.
        await(() -> "照片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(2, photos.getChildCount());

        // Deleting the photo through its image_delete view leaves one child and disables submit
        // again.
        photos.getChildAt(0).findViewById(R.id.image_delete).performClick();
        assertEquals(1, photos.getChildCount());
        assertFalse(activity.findViewById(R.id.tv_street_error_submit).isEnabled());

        // with the photo store up, the report goes out with its reason and detail as typed
        takePhoto(activity);
        await(() -> photos.getChildCount() == 2);
        ((EditText) activity.findViewById(R.id.et_street_error_detail)).setText("路口施工，无法拍摄");
        // Points venus.upload.url at this server only after the failure case has run, so the
        // second upload succeeds.
        System.setProperty("venus.upload.url", server.baseUrl());
        activity.findViewById(R.id.tv_street_error_submit).performClick();
        await(activity::isFinishing);
        // The first "abnormalreports" record must carry the checked radio button's text as reason
        // and the typed detail as content.
        JsonObject report = server.records("abnormalreports").get(0).getAsJsonObject();
        assertEquals(((RadioButton) activity.findViewById(R.id.cb_street_error_checked)).getText().toString(),
                report.get("reason").getAsString());
        assertEquals("路口施工，无法拍摄", report.get("content").getAsString());
    }
}
