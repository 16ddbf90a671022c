/*
 * Checks the face detection login page in its simplified form: even with the camera permission
 * granted, the fragment reports an error to its switch listener after a delay. The test sets
 * requestCode and switchListener directly before attaching the fragment, because the report
 * carries that request code and goes through that listener.
 */
package com.meituan.android.yoda.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceDetectionLoginFragmentTest {

    @Test
    public void withTheCameraGrantedThePageReportsThatFaceVerificationIsNotSupported() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Utils.init(activity.getApplication());
        final Error[] reported = new Error[1];
        final String[] reportedCode = new String[1];
        FaceDetectionLoginFragment page = new FaceDetectionLoginFragment();
        page.requestCode = "face-1";
        // Only onError records anything; the other callbacks are left empty, so a call to them
        // would go unnoticed.
        page.switchListener = new IFragmentSwitchListener() {
            @Override
            public void onNextVerifyMethod(String requestCode, int index, Bundle data) {
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle data) {
            }

            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
            }

            @Override
            public void onCancel(String requestCode) {
            }

            @Override
            public void onError(String requestCode, Error error) {
                reportedCode[0] = requestCode;
                reported[0] = error;
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been reported right after attaching and draining the queue, so the error is
        // not sent during creation but posted with a delay.
        assertNull(reported[0]);

        // Advancing the main looper clock by 500 ms runs the delayed task; the error carries the
        // page's request code, code -1 and a fixed message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("face-1", reportedCode[0]);
        assertEquals(-1, reported[0].code);
        assertEquals("简化版不支持人脸操作", reported[0].message);
    }
}
