/*
 * Drives the getImage API through ApiRegistry against a Robolectric HeraActivity and checks the
 * JSON each request answers with. Every test goes through call, which invokes the API and drains
 * the main looper, and then plays the other side. shoot feeds a bitmap to CardScannerManager as if
 * the camera had captured it, and gallery picks are handed back with receiveResult. setUp fixes
 * the device location that camera answers report in extraInfo. tearDown clears the shared
 * CameraManager config so one test's camera settings do not reach the next, and picture maps an
 * answer's localId back to the file written for it.
 */
package com.sankuai.meituan.pai.mmp.apis.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.lib.api.ApiRegistry;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.poi.camera.CameraManager;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.mmp.MMPInitializer;
import com.sankuai.meituan.pai.opencamera.paicamera.PoiPaiCameraMaskView;
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager;
import com.sankuai.meituan.pai.util.ImageNewUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** A mini-program page gets pictures by name (getImage): from the task's camera, the gallery or the enhanced camera. */
@RunWith(RobolectricTestRunner.class)
public class GetImageApiTest {
    private HeraActivity page;
    private AppConfig appConfig;

    /**
     * Keeps whichever callback arrived last; both paths store into result, so failed is the only
     * way to tell an error answer from a success, and a null result means no callback came.
     */
    private static final class Answer implements IApiCallback {
        JSONObject result;
        boolean failed;

        @Override
        public void onSuccess(JSONObject result) {
            this.result = result;
        }

        @Override
        public void onFail(JSONObject error) {
            this.result = error;
            failed = true;
        }
    }

    @Before
    public void setUp() {
        MMPInitializer.instance.init();
        page = Robolectric.buildActivity(HeraActivity.class).setup().get();
        appConfig = new AppConfig("poi");
        // Only storage is granted here; CAMERA stays ungranted until the enhanced-camera test
        // grants it, which that test relies on for its 503 step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location("gps");
        here.setLatitude(31.229);
        here.setLongitude(121.472);
        RealTimeLocation.getInstance(page).setLocation(here);
    }

    @After
    public void tearDown() {
        CameraManager.getInstance().setCameraConfig(null);
    }

    private Answer call(String params) throws Exception {
        Answer answer = new Answer();
        // invoke must return true, so an unregistered name fails here rather than leaving the
        // Answer empty; idling afterwards runs work the API posted to the main thread, while
        // camera answers still wait for shoot.
        assertTrue(ApiRegistry.invoke(page, appConfig, "getImage", new JSONObject(params), answer));
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static void shoot() {
        RecognizeResult result = new RecognizeResult();
        result.image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        CardScannerManager.getInstance().notifyResult(9, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture the page names by its local id, in the mini program's folder. */
    private File picture(JSONObject image) throws Exception {
        String localId = image.getString("localId");
        assertTrue(localId, localId.startsWith("wdfile://tmp_"));
        return new File(appConfig.d(page), localId.substring("wdfile://".length()));
    }

    @Test
    public void aTaskShotIsHandedToThePageWithWhereItWasTaken() throws Exception {
        Answer answer = call("{mode:'camera',cameraType:'normal',sceneToken:'scene',taskParams:{poiId:'42'}}");
        // The normal camera is opened by starting CardScannerActivity; the shot then arrives
        // through shoot, not through an activity result.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        shoot();

        assertNotNull("no answer", answer.result);
        JSONObject image = answer.result.getJSONArray("images").getJSONObject(0);
        assertTrue(picture(image).length() > 0);
        assertTrue(image.getString("realPath").endsWith(".jpg.pai.jpg"));
        assertEquals("31.229", image.getJSONObject("extraInfo").getString("lat"));
    }

    @Test
    public void aShotFarFromTheTaskIsRefused() throws Exception {
        // The task point at 39.9, 116.4 lies about 8.7 degrees of latitude, roughly 960 km, north
        // of the device location set in setUp, so the shot is outside the allowed distance of 300
        // whether that is read as metres or kilometres.
        Answer answer = call("{mode:'camera',cameraType:'normal',checkDistance:true,distance:300,"
                + "taskParams:{poiId:'42',taskLat:'39.9',taskLng:'116.4'}}");
        shoot();
        assertTrue(answer.failed);
        assertEquals(505, answer.result.getInt("code"));
    }

    @Test
    public void picturesPickedFromTheGalleryCarryTheirOwnLocation() throws Exception {
        File picked = new File(page.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The location is written into the picked file itself, so a lat of 22.5 in the answer can
        // only come from the file and not from the device's 31.229.
        ImageNewUtils.writeLocationInfoImp(picked.getPath(), 22.5, 114.05, 0);

        Answer answer = call("{mode:'gallery',maxSelectedNum:3}");
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("poi://imageselect", pick.getDataString());
        ArrayList<String> list = new ArrayList<>();
        list.add(picked.getPath());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", list));

        JSONObject image = answer.result.getJSONArray("images").getJSONObject(0);
        assertTrue(picture(image).length() > 0);
        assertEquals(22.5, image.getJSONObject("extraInfo").getDouble("lat"), 1e-4);
    }

    @Test
    public void theEnhancedCameraAsksForItsPermissionsAndAnswersWithTheShotsCheck() throws Exception {
        // The three calls differ only in what they lack: no sceneToken is expected to answer 440,
        // a sceneToken without CAMERA permission 503, and with both present the shot goes through.
        assertEquals(440, call("{mode:'camera',cameraType:'enhanced'}").result.getInt("code"));
        assertEquals(503, call("{mode:'camera',cameraType:'enhanced',sceneToken:'scene'}").result.getInt("code"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Answer answer = call("{mode:'camera',cameraType:'enhanced',sceneToken:'scene'}");
        shoot();
        JSONObject image = answer.result.getJSONArray("images").getJSONObject(0);
        assertTrue(picture(image).length() > 0);
        assertTrue(image.has("detectInfo"));
        assertEquals(31.229, image.getJSONObject("extraInfo").getDouble("lat"), 1e-6);
    }

    @Test
    public void anUnknownModeOrCameraIsRefused() throws Exception {
        assertEquals(501, call("{mode:'video'}").result.getInt("code"));
        assertEquals(501, call("{mode:'camera',cameraType:'panorama'}").result.getInt("code"));
    }

    @Test
    public void aCancelledMultiPhotoSessionKeepsItsPendingShotsOnTheFloor() throws Exception {
        Answer answer = call("{mode:'camera',cameraType:'normal',allowMultiPhoto:true,floor:'B1',taskParams:{poiId:'77'}}");
        // multiPaths is a static list, so a path added here is seen by the cancel handling as a
        // pending shot of this session.
        PoiPaiCameraMaskView.multiPaths.add("/shots/pending.jpg");
        CardScannerManager.getInstance().notifyError(-1, "user cancel");
        assertEquals(505, answer.result.getInt("code"));
        // The pending path is expected to leave multiPaths without the test driving the looper, so
        // this polls up to 100 times at 50 ms, about 5 seconds, then checks the floor whether or
        // not the list emptied.
        for (int i = 0; i < 100 && !PoiPaiCameraMaskView.multiPaths.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The pending shot is expected under the task's poiId "77" and the floor "B1" given in the
        // request.
        Map<String, Object> floor = ShoppingMallManager.getInstance().getImageInfoMap("77", "B1");
        assertNotNull(floor);
        assertTrue(floor.containsKey("/shots/pending.jpg"));
    }
}
