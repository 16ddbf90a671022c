/*
 * Tests the shot-review activity under Robolectric. Each test builds it through open with an
 * intent that carries either "path" (the file to show) or "pictureUrl" (view-only mode), then
 * checks the shown image, the result each button hands back, or whether the buttons show at all.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The mall's shot review: the shot at "path" shows; the first button hands back 200 (delete). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps")
public class AlbumActivityTest {

    /**
     * setup() runs create, start and resume, so the views are bound and the intent's extras have
     * been read before a test clicks anything.
     */
    private static AlbumActivity open(Intent intent) {
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheShotAndAnswersDelete() throws Exception {
        // A real 8×8 PNG in the cache directory, so the activity has a file it can decode into a
        // drawable.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumActivity activity = open(new Intent().putExtra("path", shot.getPath()));
        // Idles the main looper so image loading that the activity posts finishes before the
        // drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.photoView.getDrawable());

        activity.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(shot.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void backCancelsAndViewOnlyHidesTheButtons() {
        // The path names no file; only the back button's result is checked, so nothing has to
        // load.
        AlbumActivity activity = open(new Intent().putExtra("path", "/none.png"));
        activity.findViewById(R.id.button2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // No "path" here; the boolean alone switches the screen to view-only mode.
        AlbumActivity viewOnly = open(new Intent().putExtra("pictureUrl", true));
        assertEquals(View.GONE, viewOnly.findViewById(R.id.button1).getVisibility());
        assertEquals(View.GONE, viewOnly.findViewById(R.id.button2).getVisibility());
    }
}
