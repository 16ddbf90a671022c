/*
 * Exercises the mini-program route to the enhanced camera: a JSON call named openEnhancedCamera
 * goes through IBaseBizAdaptor.invoke with an Answer callback, the card scanner is driven to a
 * result, and the photo comes back as a local id inside the context's temp dir. setUp initialises
 * the mini-program layer and an activity-backed MsiContext and grants storage permission only;
 * tearDown clears the camera singleton's config.
 */
package com.meituan.poi.camera.msi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.poi.base.IBaseBizAdaptor;
import com.meituan.msi.poi.base.OpenEnhancedCameraResponse;
import com.meituan.poi.camera.CameraManager;
import com.sankuai.meituan.pai.mmp.MMPInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A mini-program page opens the enhanced camera by name (openEnhancedCamera) through the host's adaptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtBizAdaptorImplTest {
    private Activity page;
    private MsiContext context;

    /**
     * Records whichever callback fires; response stays null and code 0 until one does, so each
     * test reads the field that matches the outcome it expects.
     */
    private static final class Answer implements ApiCallback<OpenEnhancedCameraResponse> {
        OpenEnhancedCameraResponse response;
        int code;

        @Override
        public void onSuccess(OpenEnhancedCameraResponse response) {
            this.response = response;
        }

        @Override
        public void onFail(int code, String message) {
            this.code = code;
        }
    }

    @Before
    public void setUp() {
        MMPInitializer.instance.init();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        context = new MsiContext(page);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        CameraManager.getInstance().setCameraConfig(null);
    }

    /**
     * The test requires invoke to return true, then idles the looper so posted work has run before
     * the answer is read. The params use unquoted keys and single quotes, which the org.json
     * parser accepts.
     */
    private Answer call(String params) throws Exception {
        Answer answer = new Answer();
        assertTrue(IBaseBizAdaptor.invoke(context, "openEnhancedCamera", new JSONObject(params), answer));
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void aPageShootsWithTheEnhancedCameraAndGetsTheShotByItsLocalId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Answer answer = call("{data:{mode:'camera',sceneToken:'scene'}}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, CardScannerManager.getInstance().getScanConfig().getScanType());

        RecognizeResult result = new RecognizeResult();
        result.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // No polling follows, so the success callback is expected to have fired by the time
        // notifyResult returns and the looper work has run.
        CardScannerManager.getInstance().notifyResult(9, result);
        assertNotNull("no answer, code " + answer.code, answer.response);
        String localId = answer.response.images.get(0).localId;
        assertTrue(localId, localId.startsWith("wdfile://tmp_"));
        File shot = new File(context.getFileProvider().getTempDir(), localId.substring("wdfile://".length()));
        assertTrue(shot.length() > 0);
    }

    @Test
    public void aPageIsRefusedWithoutItsSceneTokenOrTheCamera() throws Exception {
        // Three refusals in turn: an empty sceneToken gives 440, data given as a string rather
        // than an object gives 505, and a valid token without camera permission, never granted in
        // this test, gives 503.
        assertEquals(440, call("{data:{sceneToken:''}}").code);
        assertEquals(505, call("{data:'camera'}").code);
        assertEquals(503, call("{data:{sceneToken:'scene'}}").code);
    }
}
