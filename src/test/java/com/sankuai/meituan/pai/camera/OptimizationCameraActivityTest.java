/*
 * Opens OptimizationCameraActivity with request code 7 and a correctable flag, presses the
 * shutter, and waits for the screen to answer. A plain shot finishes with RESULT_OK and leaves the
 * request code and the saved .jpg path in the photo_util preferences. A correctable shot first
 * starts ScanActivity on the saved file, and the path the scan returns becomes the stored file
 * name instead. The back camera is registered in @Before, so one exists when each screen is built.
 */
package com.sankuai.meituan.pai.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.sankuai.meituan.pai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** Taking a photo: the shot is stored and its path handed back through the "photo_util" preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.camera")
public class OptimizationCameraActivityTest {

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is reported to the shadow camera as facing back.
        ShadowCamera.addCameraInfo(0, info);
    }

    private static ActivityController<OptimizationCameraActivity> open(boolean correctable) {
        // 7 is checked again in the preferences, which shows the code was passed through rather
        // than defaulted to 0.
        Intent intent = new Intent()
                .putExtra(OptimizationCameraActivity.EXTRA_REQUEST_CODE, 7)
                .putExtra(OptimizationCameraActivity.EXTRA_CORRECTABLE_CODE, correctable);
        return Robolectric.buildActivity(OptimizationCameraActivity.class, intent).setup();
    }

    private static void shoot(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.takePhoto).performClick();
        // the shot is written on the screen's background thread
        for (int i = 0; i < 3000 && !activity.isFinishing()
                && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storesTheShotAndItsRequestCode() throws Exception {
        OptimizationCameraActivity activity = open(false).get();
        shoot(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences prefs = activity.getSharedPreferences("photo_util", 0);
        // The default of 0 differs from 7, so a missing key fails.
        assertEquals(7, prefs.getInt("request_code", 0));
        String path = prefs.getString("file_name", null);
        // The path is passed as the failure message, so a failure shows which file was checked.
        assertTrue(path, path.endsWith(".jpg") && new File(path).isFile());
    }

    @Test
    public void aCorrectableShotGoesThroughTheScanFirst() throws Exception {
        OptimizationCameraActivity activity = open(true).get();
        shoot(activity);

        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan gets a Uri whose path is the saved shot, already on disk.
        assertTrue(new File(scan.getData().getPath()).isFile());
        // The screen stays open while it waits for the scan's answer.
        assertTrue(!activity.isFinishing());

        // the scan's corrected picture is what the caller gets
        shadowOf(activity).receiveResult(scan, ScanActivity.RESULT_CODE,
                new Intent().setData(Uri.parse("/sdcard/scanned.jpg")));
        // The scan's RESULT_CODE, with a data path, makes the screen finish and store that path
        // rather than its own shot.
        assertTrue(activity.isFinishing());
        assertEquals("/sdcard/scanned.jpg",
                activity.getSharedPreferences("photo_util", 0).getString("file_name", null));
    }
}
