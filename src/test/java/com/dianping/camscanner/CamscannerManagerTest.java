/*
 * Tests document scanning built on OpenCV. A synthetic photo of a light quadrilateral on a dark
 * background is saved as a PNG in a temporary folder and scanned asynchronously for its corners.
 * The corners are then put in order and the sheet is flattened by a perspective transform. Further
 * tests check line finding by direction and the rejection of a missing file, a non-convex
 * quadrilateral and too few points.
 */
package com.dianping.camscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class CamscannerManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A light sheet, corners (100,80) (500,90) (490,390) (110,380), on a dark 600x480 photo. */
    private String photoOfASheet() throws Exception {
        CamscannerManager.getInstance(); // loads OpenCV
        // Mat takes rows then columns, so the photo is 600 wide and 480 high, grey 40 with the
        // sheet filled at 235 for strong edges.
        Mat photo = new Mat(480, 600, CvType.CV_8UC3, new Scalar(40, 40, 40));
        MatOfPoint sheet = new MatOfPoint(new Point(100, 80), new Point(500, 90),
                new Point(490, 390), new Point(110, 380));
        Imgproc.fillPoly(photo, Collections.singletonList(sheet), new Scalar(235, 235, 235));
        String path = new File(folder.getRoot(), "sheet.png").getAbsolutePath();
        // PNG is lossless, so the pixel values the scanner reads are exactly the ones drawn.
        Imgcodecs.imwrite(path, photo);
        return path;
    }

    @Test
    public void scanFindsTheSheetsCornersAndFlattensIt() throws Exception {
        String path = photoOfASheet();
        final List<android.graphics.Point> found = new ArrayList<>();
        // onFinished counts down whatever the outcome, so the await only proves that the scan
        // ended; the size check below proves that it succeeded.
        final CountDownLatch done = new CountDownLatch(1);
        CamscannerManager.getInstance().scanFile(path, new OnScanListener() {
            @Override public void onScanStart(String key) { }
            @Override public void onFinished() { done.countDown(); }
            @Override public void onSuccess(String key, List<android.graphics.Point> points) { found.addAll(points); }
            @Override public void onError(String key, List<android.graphics.Point> points, String message) { }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(4, found.size());
        int[][] expected = {{100, 80}, {500, 90}, {490, 390}, {110, 380}};
        // Expected order is clockwise from top-left (top-left, top-right, bottom-right,
        // bottom-left), each corner within 12 px.
        List<android.graphics.Point> ordered = CamscannerManager.getInstance().orderCorners(found);
        for (int i = 0; i < 4; i++) {
            assertTrue("corner " + i + " at " + ordered.get(i),
                    Math.abs(ordered.get(i).x - expected[i][0]) <= 12 && Math.abs(ordered.get(i).y - expected[i][1]) <= 12);
        }

        Mat flat = CamscannerManager.getInstance().perspectiveMatFromPath(path,
                CamscannerManager.getInstance().toOpenCvPoints(ordered));
        // The top edge runs from 100 to 500 (about 400 px) and the bottom from 110 to 490 (380
        // px), averaging 390. Both sides span 300 px (80→380, 90→390).
        assertTrue(Math.abs(flat.cols() - 390) <= 20);
        assertTrue(Math.abs(flat.rows() - 300) <= 20);
        // Mat pixel data lives in native memory, so it is released explicitly.
        flat.release();
    }

    @Test
    public void aHorizontalLineIsNoVerticalEdge() {
        CamscannerManager.getInstance(); // loads OpenCV
        // A single 1-px horizontal line, 160 px long at y=100, on an empty 200x200 edge map.
        Mat edges = Mat.zeros(200, 200, CvType.CV_8UC1);
        Imgproc.line(edges, new Point(20, 100), new Point(180, 100), new Scalar(255), 1);
        // Type.X finds this horizontal line and Type.Y finds nothing, so X here selects horizontal
        // lines.
        assertFalse(CamscannerHelper.findLines(edges, Line.Type.X, CamscannerHelper.LINE_VOTE_THRESHOLD).isEmpty());
        assertTrue(CamscannerHelper.findLines(edges, Line.Type.Y, CamscannerHelper.LINE_VOTE_THRESHOLD).isEmpty());
        edges.release();
    }

    @Test
    public void badInputGivesNoCornersAndNoPicture() throws Exception {
        String path = photoOfASheet();
        CamscannerManager manager = CamscannerManager.getInstance();
        // A file that does not exist gives an empty corner list, not an exception.
        assertTrue(manager.detectCornersFromPath(new File(folder.getRoot(), "missing.jpg").getPath()).isEmpty());

        // One point inside the triangle of the other three: not a convex quadrilateral.
        List<Point> dent = Arrays.asList(new Point(100, 80), new Point(500, 90), new Point(300, 200), new Point(110, 380));
        assertFalse(CamscannerManager.isValidQuad(dent));
        // perspectiveMatFromPath returns null both for the non-convex four points and for only
        // three points.
        assertNull(manager.perspectiveMatFromPath(path, dent));
        assertNull(manager.perspectiveMatFromPath(path, dent.subList(0, 3)));
    }
}
