/*
 * Exercises the openMMPCamera and mmpCamera calls through ApiRegistry under Robolectric, with a
 * plain Activity as the caller. call() invokes a registered API and drains the main looper, and
 * open() also returns the intent the host started for a result. Tests build MMPCameraActivity from
 * that intent and drive it with mmpCamera methods such as getCameraStatus, takePicture and
 * closePage. They then pass the page's result to ApiRegistry.onActivityResult so it reaches the
 * opener's callback. openCamera grants permissions and registers a back camera first; without it
 * the page reports a denied status.
 */
package com.sankuai.meituan.pai.camera.mmp.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.mmp.lib.MMPFragment;
import com.meituan.mmp.lib.api.ApiRegistry;
import com.meituan.mmp.main.IApiCallback;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.camera.mmp.manager.MMPCameraApi;
import com.sankuai.meituan.pai.mmp.MMPInitializer;
import com.sankuai.meituan.pai.util.AccountUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import java.time.Duration;

/** The mini program's camera page, opened by openMMPCamera and driven by mmpCamera calls. */
@RunWith(RobolectricTestRunner.class)
public class MMPCameraActivityTest {
    /**
     * Built fresh in setUp. It is the caller of openMMPCamera and the activity whose
     * startActivityForResult the tests inspect.
     */
    private Activity host;

    /** Keeps the last answer. */
    private static final class Answer implements IApiCallback {
        /**
         * Payload of the last answer, from either onSuccess or onFail, so tests check failed
         * before trusting it as a success.
         */
        JSONObject result;
        boolean failed;
        /**
         * Counts answers of either kind. takePicture polls until it leaves 0 and then requires
         * exactly 1, so a double answer fails.
         */
        int count;

        @Override
        public void onSuccess(JSONObject result) {
            this.result = result;
            count++;
        }

        @Override
        public void onFail(JSONObject error) {
            this.result = error;
            failed = true;
            count++;
        }
    }

    @Before
    public void setUp() {
        // Runs before each test so the API names invoked below are registered.
        MMPInitializer.instance.init();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A page left resumed keeps the camera calls' handler bound: free it for the next test. */
    @After
    public void tearDown() {
        MMPCameraApi.Companion.clearHandler();
    }

    private Answer call(Activity page, String name, String params) throws Exception {
        Answer answer = new Answer();
        // invoke returns false for an unknown name, and the assertion message then names it. The
        // callback may fire only after the idle below.
        assertTrue(name + " is not registered", ApiRegistry.invoke(page, null, name, new JSONObject(params), answer));
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private ShadowActivity.IntentForResult open(String params) throws Exception {
        call(host, "openMMPCamera", params);
        // The IntentForResult keeps the request code, which tests pass back to
        // ApiRegistry.onActivityResult to reach the right callback.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void thePageOpenedByLinkAnswersTheCallerWithTheMessageItLeaves() throws Exception {
        Answer opened = new Answer();
        // Invoked directly rather than through call(), so this opener's own callback can be
        // checked after the page closes.
        ApiRegistry.invoke(host, null, "openMMPCamera", new JSONObject("{targetPath:'imeituan://mmp?appId=shoot'}"), opened);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("paidian://mmpcamera", started.intent.getDataString());
        ResolveInfo target = host.getPackageManager().resolveActivity(started.intent, 0);
        assertEquals(MMPCameraActivity.class.getName(), target.activityInfo.name);

        MMPCameraActivity page = Robolectric.buildActivity(MMPCameraActivity.class, started.intent).setup().get();
        // setResult answers isSuccess at once. The stored message and code reach the opener only
        // after closePage and the result hand-off below.
        assertTrue(call(page, "mmpCamera", "{method:'setResult',param:{message:'3 photos saved',code:3}}")
                .result.getBoolean("isSuccess"));
        call(page, "mmpCamera", "{method:'closePage'}");
        // The looper clock is moved on 300 ms, not merely idled, so any delayed finish also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(page.isFinishing());

        ShadowActivity shadowPage = shadowOf(page);
        // Robolectric does not pass results between activities, so the page's result code and
        // intent are handed to the registry by hand with the original request code.
        ApiRegistry.onActivityResult(started.requestCode, shadowPage.getResultCode(), shadowPage.getResultIntent());
        assertFalse(opened.failed);
        assertEquals(3, opened.result.getInt("code"));
        assertEquals("3 photos saved", opened.result.getString("message"));
    }

    @Test
    public void theCallerHearsAFailureWithoutATargetAndForAnyOtherResult() throws Exception {
        // An empty targetPath starts nothing and answers exactly once, as a failure.
        Answer none = call(host, "openMMPCamera", "{targetPath:''}");
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals(1, none.count);
        assertTrue(none.failed);

        Answer opened = new Answer();
        ApiRegistry.invoke(host, null, "openMMPCamera", new JSONObject("{targetPath:'imeituan://mmp'}"), opened);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // RESULT_OK with message no-such-key and code 2: the opener hears a failure that still
        // carries code 2.
        Intent data = new Intent().putExtra("message", "no-such-key").putExtra("code", 2);
        ApiRegistry.onActivityResult(started.requestCode, Activity.RESULT_OK, data);
        assertTrue(opened.failed);
        assertEquals(2, opened.result.getInt("code"));
    }

    @Test
    public void withoutPermissionsTheCameraIsDeniedAndBackGoesToTheMiniProgram() throws Exception {
        // backgroundColor:1 is passed in, and the root's background is then checked as 0xFFFFFFFF
        // below.
        ShadowActivity.IntentForResult started = open("{targetPath:'imeituan://mmp',backgroundColor:1}");
        MMPCameraActivity page = Robolectric.buildActivity(MMPCameraActivity.class, started.intent).setup().get();
        // No permissions are granted in this test, so the page cannot open the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        JSONObject status = call(page, "mmpCamera", "{method:'getCameraStatus'}").result;
        // -2 with permission denied. The list holds three entries, with Storage twice, matching
        // the two storage permissions that openCamera grants alongside the camera.
        assertEquals(-2, status.getInt("cameraStatus"));
        assertEquals("permission denied", status.getString("errorMessage"));
        assertEquals("[\"Storage\",\"Storage\",\"Camera\"]", status.get("permissionList").toString());
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable)
                page.findViewById(R.id.watermark_camera_root_view).getBackground()).getColor());

        // a burst needs an id; without one nothing starts
        JSONObject burst = call(page, "mmpCamera", "{method:'startBurstTakePicture',param:{interval:50}}").result;
        // Code 1 is the answer for a burst started without an id.
        assertEquals(1, burst.getInt("code"));

        // Back does not finish the page. It is forwarded to the MMPFragment, whose last recorded
        // event holds onBackPressed as the string true.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        MMPFragment fragment = (MMPFragment) page.getSupportFragmentManager().findFragmentById(R.id.mrn_fragment_view);
        assertEquals("true", fragment.getEvents().get(fragment.getEvents().size() - 1).get("onBackPressed"));
    }

    @Test
    public void aPageOpenedWithNoUserIdFetchesAndKeepsIt() throws Exception {
        // A stored user id of 0 makes the page fetch one from the local server on its own.
        AccountUtils.saveUserId(RuntimeEnvironment.getApplication(), 0);
        ApiServer server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        try {
            Robolectric.buildActivity(MMPCameraActivity.class, open("{targetPath:'imeituan://mmp'}").intent).setup();
            // Up to 3000 rounds of 10 ms, about 30 s, stopping as soon as a positive id has been
            // stored.
            for (int i = 0; i < 3000 && AccountUtils.getUserId(RuntimeEnvironment.getApplication()) <= 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // 10001 can only come from the server's answer, since the test itself stored 0.
            assertEquals(10001, AccountUtils.getUserId(RuntimeEnvironment.getApplication()));
        } finally {
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }

    /** The page that openMMPCamera started, with the permissions and a back camera. */
    private MMPCameraActivity openCamera(Intent started) throws Exception {
        // All three permissions are granted up front, so the page skips the denied path seen in
        // the earlier test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registering a back-facing camera at id 0 gives the page a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        MMPCameraActivity page = Robolectric.buildActivity(MMPCameraActivity.class, started).setup().get();
        // 200 ms of looper time lets the page finish opening the camera before any status or shot
        // is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return page;
    }

    /** takePicture's answer, once it answers. */
    private Answer takePicture(Activity page, String param) throws Exception {
        Answer shot = call(page, "mmpCamera", "{method:'takePicture',param:" + param + "}");
        // The answer may come later, so the looper is drained every 10 ms for up to about 30 s;
        // exactly one answer is then required.
        for (int i = 0; i < 3000 && shot.count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("answers", 1, shot.count);
        return shot;
    }

    /** The saved shot that takePicture answers with. */
    private File shoot(Activity page, String param) throws Exception {
        Answer shot = takePicture(page, param);
        assertFalse(String.valueOf(shot.result), shot.failed);
        // Each saved shot's extraInfo must carry a latitude; the size test also finds it in the
        // file's EXIF.
        assertTrue(shot.result.getJSONObject("image").getJSONObject("extraInfo").has("lat"));
        return new File(shot.result.getJSONObject("image").getString("realPath"));
    }

    /**
     * Native graphics mode makes BitmapFactory decode real bounds and pixels, which the size and
     * colour checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withPermissionsTheCameraOpensAndAShotIsSavedAtTheSizeAskedWithWhereItWasTaken() throws Exception {
        MMPCameraActivity page = openCamera(open("{targetPath:'imeituan://mmp'}").intent);
        assertEquals(1, call(page, "mmpCamera", "{method:'getCameraStatus'}").result.getInt("cameraStatus"));

        // pictureSize:16 sets the longer side: in the bounds read below, max(width, height) must
        // equal 16.
        File file = shoot(page, "{pictureSize:16}");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only width and height, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(16, Math.max(bounds.outWidth, bounds.outHeight));
        android.media.ExifInterface exif = new android.media.ExifInterface(file.getPath());
        assertNotNull(exif.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE));

        // with the camera closed, a shot is answered, and refused
        call(page, "mmpCamera", "{method:'closeCamera'}");
        // After closeCamera, takePicture still answers exactly once, as a failure with errCode
        // 1003.
        Answer none = takePicture(page, "{fastMode:false}");
        assertTrue(none.failed);
        assertEquals(1003, none.result.getInt("errCode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMiniProgramShootsTheSceneTheCameraFacesAndClosesThePage() throws Exception {
        // A 640x480 solid red JPEG, named through the camera.scene system property, is the scene
        // the camera is expected to shoot.
        Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File scene = File.createTempFile("scene", ".jpg");
        try (FileOutputStream out = new FileOutputStream(scene)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("camera.scene", scene.getPath());
        try {
            Answer opened = new Answer();
            ApiRegistry.invoke(host, null, "openMMPCamera", new JSONObject("{targetPath:'imeituan://mmp'}"), opened);
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            MMPCameraActivity page = openCamera(started.intent);
            // Both modes are shot. Each picture must keep the scene's 640x480 size and have a red
            // pixel at the centre, (320, 240).
            for (File shot : new File[] {shoot(page, "{fastMode:false}"), shoot(page, "{fastMode:true}")}) {
                Bitmap picture = BitmapFactory.decodeFile(shot.getPath());
                assertEquals(640, picture.getWidth());
                assertEquals(480, picture.getHeight());
                int color = picture.getPixel(320, 240);
                // JPEG compression shifts colours slightly, so red above 200 with green and blue
                // under 60 is accepted instead of an exact colour.
                assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60);
            }

            call(page, "mmpCamera", "{method:'closePage'}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(page.isFinishing());
            ApiRegistry.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertFalse(opened.failed);
            // setResult was never called, so the answer is a success with an empty message.
            assertEquals("", opened.result.getString("message"));
        } finally {
            // The property is global to the JVM, so it is cleared even when an assertion fails.
            System.clearProperty("camera.scene");
            scene.delete();
        }
    }
}
