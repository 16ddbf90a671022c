/*
 * Opens the image preview activity on a JPEG written into a per-test temporary folder and checks
 * its exits. Rotate then confirm leaves a turned file on disk and returns it as the result. Retake
 * deletes the file and reports failure. Back deletes it and cancels. photo builds the image and
 * open starts the activity on its path; both tests share them.
 */
package com.sankuai.meituan.pai.opencamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sankuai.meituan.pai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class ImagePreviewActivityTest {

    /**
     * TemporaryFolder creates a new directory before each test and deletes it afterwards, so
     * photos never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File photo(int width, int height) throws Exception {
        // newFile throws if photo.jpg already exists. A second call in the same test works only
        // after the first file has been deleted.
        File file = folder.newFile("photo.jpg");
        // The bitmap's content does not matter; only its width and height are checked after
        // rotation.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private ActivityController<ImagePreviewActivity> open(File file) {
        // The activity reads the image path from the "imagePath" extra, the same key under which
        // the confirm result returns it.
        Intent intent = new Intent().putExtra("imagePath", file.getAbsolutePath());
        return Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup();
    }

    @Test
    public void rotateTurnsTheFileAndConfirmReportsIt() throws Exception {
        // Running AsyncTask work directly on the calling thread makes the rotation finish inside
        // the click. Idling the looper then delivers whatever the task posts back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = photo(40, 30);
        ImagePreviewActivity activity = open(file).get();

        activity.findViewById(R.id.rotate_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // inJustDecodeBounds reads only the header dimensions. 40 by 30 becoming 30 wide and 40
        // high shows a quarter turn written into the file itself.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        assertEquals(30, bounds.outWidth);
        assertEquals(40, bounds.outHeight);

        activity.findViewById(R.id.make_sure_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The result code is 1, not Activity.RESULT_OK (-1).
        assertEquals(1, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        assertTrue(result.getBooleanExtra("imageHasRotate", false));
        assertEquals(file.getAbsolutePath(), result.getStringExtra("imagePath"));
        assertTrue(file.exists());
    }

    @Test
    public void retakeAndBackDeleteThePhoto() throws Exception {
        File file = photo(8, 8);
        ImagePreviewActivity activity = open(file).get();
        activity.findViewById(R.id.retake_photo).performClick();
        // Retake deletes the file synchronously inside the click, with no task or looper run
        // needed.
        assertFalse(file.exists());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("success", true));

        // Reusing photo.jpg here succeeds only because retake has just deleted it.
        File again = photo(8, 8);
        ImagePreviewActivity back = open(again).get();
        back.onBackPressed();
        assertFalse(again.exists());
        // Back reports RESULT_CANCELED and sets no result intent, unlike retake, which also
        // deletes but returns code 1.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
