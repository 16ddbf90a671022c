/*
 * Tests two capture steps hosted in the type step's activity (PoiTypeActivity). host puts a step
 * fragment into the activity's content area. Each test then fakes the outside app: the camera, by
 * writing a picture at the path the app stored in PhotoUtil's preferences, or the gallery, by
 * answering with a file URI. It delivers the result through the activity's shadow and checks that
 * the step counts the picture, enables going on and shows the ready status.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.util.PhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The capture steps on the type step's host: a shot or a picked picture makes the step ready. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps")
public class CaptureStepTest {

    /**
     * The POI is parsed from JSON with Gson, as the app's own model is, and passed under
     * "extra_poi". commitNow() swaps the step in at once, so its views exist before the test reads
     * them.
     */
    private static ActivityController<PoiTypeActivity> host(StepFragment step) {
        TaskPoi poi = new Gson().fromJson("{\"id\":7,\"pointName\":\"老街面馆\",\"address\":\"长安街1号\"}", TaskPoi.class);
        ActivityController<PoiTypeActivity> controller =
                Robolectric.buildActivity(PoiTypeActivity.class, new Intent().putExtra("extra_poi", poi)).setup();
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.content, step).commitNow();
        return controller;
    }

    /**
     * mkdirs() first, because the camera path may point into a directory that does not exist yet.
     */
    private static void writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aFacadeShotLetsTheStepGoOn() throws Exception {
        // StepThree gets the step names; its title is built from the POI's name, and next
        // (button11) stays disabled until a shot exists.
        StepThree step = StepThree.newInstance(new ArrayList<>(Arrays.asList("拍门图", "拍电话")));
        PoiTypeActivity activity = host(step).get();
        assertEquals("拍摄“老街面馆”的门脸", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View next = activity.findViewById(R.id.button11);
        assertFalse(next.isEnabled());

        // External storage is marked mounted before the capture button is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.button10).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file the app expects the camera to write. The test writes the picture there itself,
        // as the camera app would.
        String shot = activity.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, "");
        writePicture(new File(shot));

        // The result carries no data (null); the step has to find the shot through the stored
        // path. The idle lets any work it posts run before the asserts.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // One shot gives photoCount 1, enables next and shows ready_to_submit; the capture title
        // is the shot's absolute path.
        assertEquals(1, step.photoCount);
        assertTrue(next.isEnabled());
        assertEquals(activity.getString(R.string.ready_to_submit),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertEquals(new File(shot).getAbsolutePath(), step.getCaptureTitle());
    }

    @Test
    public void aPickedPictureCountsOnceTheStepShowsAgain() throws Exception {
        // Three names give three children in loadingView, and only the first (the current step) is
        // selected.
        StepTwo step = StepTwo.newInstance(new ArrayList<>(Arrays.asList("拍大厦", "拍门图", "拍电话")));
        ActivityController<PoiTypeActivity> controller = host(step);
        LinearLayout steps = (LinearLayout) step.loadingView;
        assertEquals(3, steps.getChildCount());
        assertTrue(steps.getChildAt(0).isSelected());
        assertFalse(steps.getChildAt(1).isSelected());

        PoiTypeActivity activity = controller.get();
        activity.findViewById(R.id.linearLayout1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        writePicture(picked);
        // The result arrives while the activity is stopped. Only after restart and resume does the
        // step show the picked picture as ready, with its path as the capture title.
        controller.pause().stop();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.restart().resume();
        assertEquals(activity.getString(R.string.ready_to_submit),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertEquals(picked.getPath(), step.getCaptureTitle());
    }
}
