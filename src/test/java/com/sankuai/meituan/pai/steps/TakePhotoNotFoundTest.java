package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.Gson;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The not-found step on a capture host that moves between steps: the not-found price, a shot of
 * the place, and a save through the API server stand-in that hands the step on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps.notfound")
public class TakePhotoNotFoundTest {

    /** The type step's screen as a step host (StepsActivity, still out, is the program's). */
    public static class StepsHost extends PoiTypeActivity implements StepListener {
        int state;
        int index;

        @Override
        public void onStepChanged(int stateId, int idx) {
            state = stateId;
            index = idx;
        }
    }

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file provider keeps the storage roots of the first test's sandbox folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void aShotOfThePlaceIsSavedAndTheStepGoesOn() throws Exception {
        TaskPoi poi = new Gson().fromJson("{\"id\":5001,\"pointName\":\"Green Leaf Cafe\",\"notFoundPriceItem\":{\"price\":250}}",
                TaskPoi.class);
        ActivityController<StepsHost> controller =
                Robolectric.buildActivity(StepsHost.class, new Intent().putExtra("extra_poi", poi)).setup();
        StepsHost activity = controller.get();
        TakePhotoNotFound step = new TakePhotoNotFound();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, step).commitNow();
        assertEquals("拍到门店原址可得2.5元", ((TextView) activity.findViewById(R.id.coins)).getText().toString());
        assertFalse(activity.findViewById(R.id.save_btn).isEnabled());

        activity.findViewById(R.id.middle).findViewById(R.id.image_pai_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File shot = new File(activity.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, ""));
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());

        activity.findViewById(R.id.save_btn).performClick();
        for (int i = 0; i < 3000 && activity.state == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, activity.state);
        assertEquals(12, activity.index);
        assertTrue(activity.findViewById(R.id.save_btn).isEnabled());
    }
}
