/*
 * Runs ScanActivity on a photo drawn with OpenCV: a light quadrilateral on a dark background. The
 * scan helper waits until the edit view holds four corners, lets a draw fit them to the view,
 * confirms, and returns the finished activity, whose result intent carries the flattened picture's
 * path. The first test checks that this picture is close to the sheet's size. The second runs the
 * whole chain from a task page's photo field through OptimizationCameraActivity and ScanActivity,
 * handing each result back by hand, against a test ApiServer and a camera that sees the same
 * photo.
 */
package com.sankuai.meituan.pai.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.camscanner.CamscannerManager;
import com.dianping.camscanner.SquareEditView;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The corner scan of a shot: the sheet's corners are found, and confirming returns the flattened picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.camera")
public class ScanActivityTest {

    /**
     * Each test gets a fresh folder for its shot, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A photo of a light sheet, about 390 by 300, on a dark table. */
    private String sheet() {
        CamscannerManager.getInstance(); // loads OpenCV
        // 600 wide by 480 high, three 8-bit channels, grey 40 everywhere.
        Mat photo = new Mat(480, 600, CvType.CV_8UC3, new Scalar(40, 40, 40));
        // The corners (100,80), (500,90), (490,390) and (110,380) give a top edge of about 400 and
        // a bottom of about 380, averaging 390, and both sides about 300 high, the sizes the
        // asserts expect.
        Imgproc.fillPoly(photo, Collections.singletonList(new MatOfPoint(new Point(100, 80),
                new Point(500, 90), new Point(490, 390), new Point(110, 380))), new Scalar(235, 235, 235));
        String shot = new File(folder.getRoot(), "shot.jpg").getAbsolutePath();
        // Written as JPEG because of the file extension, and the activity reads it back from this
        // path.
        Imgcodecs.imwrite(shot, photo);
        return shot;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds, each sleeping 10 ms and moving the main-looper clock on by 10 ms so
        // that delayed posts run too, about 30 seconds before giving up.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.call());
    }

    /** The edit view is set up once the screen is idle; the corners are searched in the background. */
    private static ScanActivity scan(Intent intent) throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // the loading view starts hidden, so the test waits for the corners themselves
        SquareEditView edit = activity.findViewById(R.id.id_se);
        // Four points mean the background corner search has handed its result to the edit view.
        await(() -> edit.getCurrentPoints().size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // they are fitted to the view at the next draw
        // Confirming starts the flattening, and the activity finishes afterwards, hence the second
        // wait.
        activity.findViewById(R.id.id_ok).performClick();
        await(activity::isFinishing);
        // The result code is ScanActivity's own RESULT_CODE, which the camera screen checks for.
        assertEquals(ScanActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void confirmingReturnsTheFlattenedSheet() throws Exception {
        ScanActivity activity = scan(new Intent().setData(Uri.parse(sheet())));
        String flat = shadowOf(activity).getResultIntent().getData().getPath();
        Mat picture = Imgcodecs.imread(flat);
        // Each side must be within 20 pixels of the 390 by 300 worked out from the drawn corners.
        assertTrue(Math.abs(picture.cols() - 390) <= 20);
        assertTrue(Math.abs(picture.rows() - 300) <= 20);
    }

    @Test
    public void aCorrectableFieldsShotIsScannedAndTheFlattenedPhotoKeptInTheField() throws Exception {
        ApiServer server = ApiServer.start();
        // Requests go to the test server until finally sets the base URL back to null.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // the app's camera faces the sheet
        System.setProperty("camera.scene", sheet());
        try {
            // The permission and a back-facing camera are both set up before the task page is
            // built.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
            TaskInfoActivity page = Robolectric.buildActivity(TaskInfoActivity.class,
                    new Intent().putExtra(TaskInfoActivity.POI_ID, 5002L)).setup().get();
            await(() -> ((TextView) page.findViewById(R.id.task_name_tv)).length() > 0);
            page.findViewById(R.id.task_out_find_tv).performClick();
            LinearLayout fields = page.findViewById(R.id.dynamic_lt);
            // After the click the page builds four fields into dynamic_lt, the first being a photo
            // field.
            await(() -> fields.getChildCount() == 4);
            TakePhotoView field = (TakePhotoView) fields.getChildAt(0);

            field.findViewById(R.id.image_pai_iv).performClick();
            // Robolectric only records the intent the page starts for a result, so it is replayed
            // into a real OptimizationCameraActivity.
            Intent shoot = shadowOf(page).getNextStartedActivityForResult().intent;
            OptimizationCameraActivity camera = Robolectric.buildActivity(OptimizationCameraActivity.class, shoot).setup().get();
            camera.findViewById(R.id.takePhoto).performClick();
            // peek leaves the scan intent queued for the next line to pop.
            await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
            Intent scanning = shadowOf(camera).getNextStartedActivityForResult().intent;
            ScanActivity scan = scan(scanning);
            // The scan's own result intent goes back to the camera, which then finishes.
            shadowOf(camera).receiveResult(scanning, ScanActivity.RESULT_CODE, shadowOf(scan).getResultIntent());
            assertTrue(camera.isFinishing());
            // The page gets only the camera's result code, with null data, so the photo reaches
            // the field through what the camera stored, not through the intent.
            shadowOf(page).receiveResult(shoot, shadowOf(camera).getResultCode(), null);

            // The field adds the image after the result returns, so the test waits for one entry.
            await(() -> field.getmImgInfoList().size() == 1);
            Mat kept = Imgcodecs.imread(field.getmImgInfoList().get(0).getUrl());
            // Only the shape is checked, 390 / 300 = 1.3 within 0.1, so a resized copy still
            // passes.
            assertEquals(390 / 300.0, kept.cols() / (double) kept.rows(), 0.1);
        } finally {
            // Restored whether or not the test passed: no camera scene, no base URL, and the
            // server stopped.
            System.clearProperty("camera.scene");
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }
}
