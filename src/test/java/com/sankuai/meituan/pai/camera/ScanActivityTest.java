package com.sankuai.meituan.pai.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dianping.camscanner.CamscannerManager;
import com.sankuai.meituan.pai.R;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

/** The corner scan of a shot: the sheet's corners are found, and confirming returns the flattened picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.camera")
public class ScanActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void confirmingReturnsTheFlattenedSheet() throws Exception {
        CamscannerManager.getInstance(); // loads OpenCV
        Mat photo = new Mat(480, 600, CvType.CV_8UC3, new Scalar(40, 40, 40));
        Imgproc.fillPoly(photo, Collections.singletonList(new MatOfPoint(new Point(100, 80),
                new Point(500, 90), new Point(490, 390), new Point(110, 380))), new Scalar(235, 235, 235));
        String shot = new File(folder.getRoot(), "shot.jpg").getAbsolutePath();
        Imgcodecs.imwrite(shot, photo);

        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                new Intent().setData(Uri.parse(shot))).setup().get();
        View loading = activity.findViewById(R.id.id_loading);
        // the edit view is set up once the screen is idle; the corners are searched in the background
        for (int i = 0; i < 3000 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());

        activity.findViewById(R.id.id_ok).performClick();
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(ScanActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        String flat = shadowOf(activity).getResultIntent().getData().getPath();
        Mat picture = Imgcodecs.imread(flat);
        assertTrue(Math.abs(picture.cols() - 390) <= 20);
        assertTrue(Math.abs(picture.rows() - 300) <= 20);
    }
}
