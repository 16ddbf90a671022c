/*
 * Drives the street scan under Robolectric. Each open builds ScanStreetNewActivity from an intent
 * and expects it to hand over to CardScannerActivity and finish at once. Shots are then fed
 * through the global CardScannerManager as if the scanner had recognised an image. Tests read the
 * outcome from two shared places: the PicEditConfig singleton, which holds the task package flag
 * and id, and the SweetStreet store, which holds the saved photos per task.
 */
package com.sankuai.meituan.pai.camera.scanstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.constants.ErrorCodes;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.sankuai.meituan.pai.camera.picedit.PicEditConfig;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The street scan: a package's street task opens the card scanner, and each shot is a photo of the task. */
@RunWith(RobolectricTestRunner.class)
public class ScanStreetNewActivityTest {

    /** A scan left open is cancelled, so that no street processor stays listening to the scanner. */
    @After
    public void tearDown() {
        // Uses the CANCELLED code with ErrorCodes' own message for it, so the listener hears the
        // same code and text the scanner would send.
        CardScannerManager.getInstance().notifyError(ErrorCodes.CANCELLED, ErrorCodes.getMessage(ErrorCodes.CANCELLED));
    }

    /**
     * Simulates one successful recognition with a 4x4 ARGB bitmap, a small real image that can
     * still be written to a file.
     */
    private static void scan() {
        RecognizeResult result = new RecognizeResult();
        result.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CardScannerManager.getInstance().notifyResult(9, result);
    }

    /**
     * Runs the full lifecycle with the given intent. It checks that the next start targets the
     * card scanner class and that the activity is already finishing, so callers read the results
     * from the singletons rather than from the returned activity.
     */
    private static ScanStreetNewActivity open(Intent intent) {
        ScanStreetNewActivity activity = Robolectric.buildActivity(ScanStreetNewActivity.class, intent).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void aPackagesStreetTaskIsScannedAndEachShotBecomesAPhotoOfTheTask() {
        // Both permissions are granted before launch, so open's check for the scanner start runs
        // with camera and location access available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent started from the plain host is captured from the host's shadow and replayed
        // into open, so the package arguments travel through real extras. The expected package id
        // is "88", from the long argument, not "PKG-7".
        ScanStreetNewActivity.Companion.startActivityWithPkg(host, 88L, 5301, "River Road", "PKG-7", false);
        open(shadowOf(host).getNextStartedActivity());
        assertTrue(PicEditConfig.getInstance().isFromTaskPackage());
        assertEquals("88", PicEditConfig.getInstance().getTaskPackageId());

        // The first shot arrives during the package scan. Reopening task 5301 without a package
        // and scanning again adds a second photo instead of replacing the first.
        scan();
        ScanStreetNewActivity.Companion.startActivity(host, 5301, "River Road");
        open(shadowOf(host).getNextStartedActivity());
        scan();

        // Expects two rows for the task, ordered 0 then 1, both under the street name given at
        // start. The later photo's file must be non-empty, which shows the bitmap was written to
        // disk.
        List<SweetStreet> photos = SweetStreetOperate.queryLove(5301);
        assertEquals(2, photos.size());
        assertEquals("River Road", photos.get(0).getStreetName());
        assertEquals(0, photos.get(0).getOrder());
        assertEquals(1, photos.get(1).getOrder());
        assertTrue(new File(photos.get(1).getPath()).length() > 0);
    }

    /** The package comes from the link (source=pkg with its number), else from both extras, else there is none. */
    @Test
    public void thePackageIsTakenFromTheLinkOrTheExtrasAndNotKeptFromAnEarlierScan() {
        // With source=pkg the package id is taken from pkgNo, so it becomes "PKG-3" here.
        open(new Intent(RuntimeEnvironment.getApplication(), ScanStreetNewActivity.class)
                .setData(Uri.parse("paidian://scanstreet?taskId=12&source=pkg&pkgNo=PKG-3")));
        assertTrue(PicEditConfig.getInstance().isFromTaskPackage());
        assertEquals("PKG-3", PicEditConfig.getInstance().getTaskPackageId());

        // Reopening with only the task id extra clears the flag and resets the id to an empty
        // string, so the link's package from the open above does not carry over.
        open(new Intent(RuntimeEnvironment.getApplication(), ScanStreetNewActivity.class)
                .putExtra(ScanStreetNewActivity.Companion.getTASK_ID_KEY(), 12));
        assertFalse(PicEditConfig.getInstance().isFromTaskPackage());
        assertEquals("", PicEditConfig.getInstance().getTaskPackageId());
    }
}
