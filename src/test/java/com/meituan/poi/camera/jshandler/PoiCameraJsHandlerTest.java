/*
 * Exercises the bridge path by which a web page asks for the poi camera and receives the photo
 * through a JavaScript callback. setUp opens a bridge web activity on a page, configures the
 * camera singleton and grants storage and location permission but not camera permission. send
 * posts a bridge message naming method poiCamera with callback id 7, and answer polls the WebView
 * until the bridge loads a callback script, then parses its JSON. tearDown clears the camera
 * config, since the singleton outlives each test.
 */
package com.meituan.poi.camera.jshandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.poi.camera.CameraManager;
import com.meituan.poi.camera.anticheat.CameraConfig;
import com.sankuai.meituan.android.knb.KNBInterface;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** A page opens the poi camera through the bridge (method poiCamera) and gets the shot back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiCameraJsHandlerTest {

    private BaseKNBWebViewActivity activity;
    private ShadowWebView page;

    @Before
    public void setUp() {
        // Bridge setup comes before the activity is built below; 124 is the same business id later
        // given to the camera config.
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new DefaultWhiteSetImpl(), new DefaultSettingImpl(),
                null, "key", 124, null);
        // The page address rides URI-encoded in the url query parameter of the activity's data
        // URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class)
                .setData(Uri.parse("paidian://web?url=" + Uri.encode("https://m.example/poi")));
        activity = Robolectric.buildActivity(BaseKNBWebViewActivity.class, intent).setup().get();
        page = shadowOf((WebView) activity.findViewById(R.id.layout_webview));
        CameraManager.getInstance().setCameraConfig(new CameraConfig.Builder().setBusinessId(124).setBizName("map_poi").build());
        // Camera permission is not granted here; the first test adds it and the refusal test runs
        // without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        CameraManager.getInstance().setCameraConfig(null);
    }

    private void send(String args) {
        ((KNBInterface) page.getJavascriptInterface("KNBInterface")).sendMessage(
                "js://_?method=poiCamera&args=" + Uri.encode(args) + "&callbackId=7");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject answer() throws Exception {
        return answer(null);
    }

    /** The page's answer; the fix, if any, is where the device is meanwhile. */
    private JSONObject answer(Location fix) throws Exception {
        // Waits up to 1000 rounds; each round advances the main looper's clock by 100 ms and then
        // sleeps 20 ms of real time, so work on other threads can progress between checks.
        for (int i = 0; i < 1000; i++) {
            if (fix != null) {
                // The location is fed again every round, so a location request made at any point
                // during the wait receives one.
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String js = page.getLastLoadedUrl();
            // The bridge answers by loading a javascript: URL; for example
            // javascript:window.KNBCore.callback({"a":1}) yields {"a":1}, the text between
            // callback( (9 characters) and the final closing parenthesis.
            if (js != null && js.startsWith("javascript:window.KNBCore")) {
                return new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
            }
            Thread.sleep(20);
        }
        // Reached only after all rounds pass with no callback script, so the test fails instead of
        // waiting forever.
        throw new AssertionError("no answer");
    }

    @Test
    public void aPageShootsWithThePoiCameraAndGetsTheShotBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        send("{\"mode\":\"camera\",\"sceneToken\":\"scene\"}");
        // The request is expected to launch the card scanner activity with scan type 9 rather than
        // answer at once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, CardScannerManager.getInstance().getScanConfig().getScanType());

        RecognizeResult result = new RecognizeResult();
        result.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Delivers a 4x4 bitmap as the scanner result for scan type 9, which lets the handler go
        // on to build its answer.
        CardScannerManager.getInstance().notifyResult(9, result);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the shot is placed where the device is
        fix.setLatitude(31.229);
        fix.setLongitude(121.472);
        // A current timestamp keeps the simulated location recent.
        fix.setTime(System.currentTimeMillis());
        JSONObject answer = answer(fix);
        assertEquals("7", answer.getString("callbackId"));
        assertEquals(1, answer.getInt("resultCode"));
        assertEquals(31.229, answer.getJSONObject("extraInfo").getDouble("latitude"), 1e-6);
        String localId = answer.getJSONArray("images").getJSONObject(0).getString("localId");
        assertTrue(localId, localId.startsWith("file://") && new java.io.File(Uri.parse(localId).getPath()).length() > 0);
    }

    @Test
    public void withoutTheCameraConfigOrTheCameraPermissionThePageIsRefused() throws Exception {
        // With no camera config the request is expected to be refused with 501.
        CameraManager.getInstance().setCameraConfig(null);
        send("{\"mode\":\"camera\"}");
        assertEquals(501, answer().getInt("resultCode"));

        CameraManager.getInstance().setCameraConfig(new CameraConfig.Builder().setBusinessId(124).setBizName("map_poi").build());
        // The config is restored but camera permission is never granted in this test, so status
        // fail with 503 is expected; requireLocation is passed as the string false.
        send("{\"mode\":\"camera\",\"requireLocation\":\"false\"}");
        JSONObject refused = answer();
        assertEquals("fail", refused.getString("status"));
        assertEquals(503, refused.getInt("resultCode"));
    }
}
