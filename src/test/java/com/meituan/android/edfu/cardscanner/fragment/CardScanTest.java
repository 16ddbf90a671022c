/*
 * Drives the scanner screen from the manager's startScan call through to the results that reach a
 * registered callback. setUp registers one shared callback with the singleton manager. tearDown
 * removes it and clears the shadow camera list, so neither the callback nor a camera carries over
 * into the next test. Outcomes are recorded as "result N" or "error N" strings, so one toString
 * comparison checks their count, their order and their values.
 */
package com.meituan.android.edfu.cardscanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.R;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.constants.ErrorCodes;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanner screen takes the camera's latest frame and, once confirmed, hands it to the scan's
 * callbacks; without a config or a camera the scan ends with an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardScanTest {
    /**
     * Outcomes in arrival order, for example "[result 3]".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The RecognizeResult from the latest onResult, kept so that its card type and image can be
     * checked.
     */
    private RecognizeResult recognized;
    private final CardScannerManager.ScanCallback callback = new CardScannerManager.ScanCallback() {
        @Override
        public void onResult(int result, RecognizeResult recognizeResult) {
            events.add("result " + result);
            recognized = recognizeResult;
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }
    };

    @Before
    public void setUp() {
        CardScannerManager.getInstance().addCallback(callback);
    }

    @After
    public void tearDown() {
        CardScannerManager.getInstance().removeCallback(callback);
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Starts a scan of type 3 from a plain activity, checks that it launched the scanner screen,
     * builds that screen from the launch intent and idles the main looper, so the camera is
     * opened, or the error is sent, before the test looks.
     */
    private CardScannerActivity startScan(int cardType) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CardScannerManager.getInstance().startScan(caller, new ScanConfig.Builder().setScanType(3).setCardType(cardType).build());
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        CardScannerActivity activity = Robolectric.buildActivity(CardScannerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void confirmedFrameReachesTheCallback() {
        // Registers camera 0 so that the fragment has a camera to open; the test without a camera
        // skips this.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CardScannerActivity activity = startScan(1);
        CardScanFragment fragment = (CardScanFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_basecard");
        Camera.Size size = fragment.camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame holds 1.5 bytes per pixel: for example, 640×480 needs 640 × 480 × 3 /
        // 2 = 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte gets the same value, so the frame is uniform.
        java.util.Arrays.fill(frame, (byte) 0x80);
        // Delivers the frame to the fragment's preview callback, making it the latest frame the
        // screen holds.
        shadowOf(fragment.camera).invokePreviewCallback(frame);

        // Capture shows the capture view with the held frame, and capture_ok then confirms it.
        activity.findViewById(R.id.edfu_capture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edfu_capture_view).getVisibility());
        activity.findViewById(R.id.capture_ok).performClick();

        // Exactly one result arrives, and it carries scan type 3, the type the scan was started
        // with.
        assertEquals("[result 3]", events.toString());
        assertEquals(1, recognized.cardType);
        // The returned image has the preview size, so the frame is converted at full size.
        assertEquals(size.width, recognized.image.getWidth());
        assertEquals(size.height, recognized.image.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanEndsWithAnErrorWithoutACamera() {
        // With no camera registered, the scan ends with error 1002 and the screen finishes.
        CardScannerActivity activity = startScan(0);
        assertEquals("[error 1002]", events.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenStillHandsResultsAndKeysToItsPage() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CardScannerManager.getInstance().startScan(caller, new ScanConfig.Builder().setScanType(3).setCardType(1).build());
        ActivityController<CardScannerActivity> controller =
                Robolectric.buildActivity(CardScannerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // recreate destroys the screen and builds a new instance, which must still deliver to the
        // same scan.
        controller.recreate();
        CardScannerActivity activity = controller.get();
        // An activity result with request code 1000 and no data adds no event, since afterwards
        // only the cancel is recorded.
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_OK, null);
        // Back on the recreated screen ends the scan as CANCELLED.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[error " + ErrorCodes.CANCELLED + "]", events.toString());
    }
}
