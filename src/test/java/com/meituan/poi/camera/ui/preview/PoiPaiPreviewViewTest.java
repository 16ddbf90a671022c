/*
 * Checks the capture preview view: rotating a landscape shot rescales it, and confirming reports
 * the chosen rotation and then disables both buttons.
 */
package com.meituan.poi.camera.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;

import com.meituan.poi.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shot's preview: rotate turns it a quarter at a time, confirm hands the turn on once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiPaiPreviewViewTest {

    @Test
    public void confirmReportsTheChosenRotation() {
        PoiPaiPreviewView view = new PoiPaiPreviewView(RuntimeEnvironment.getApplication());
        // Starts at -1 so a listener that never fires is visible in the assertion.
        final int[] reported = {-1};
        view.setOnCaptureResultListener(new PoiPaiPreviewView.OnCaptureResultListener() {
            @Override
            public void onCapture(Bitmap captureBitmap, int rotation) {
                reported[0] = rotation;
            }

            @Override
            public void onCancel() {
            }
        });
        view.setCaptureImg(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.setTopMargin(40);

        // Five quarter turns make 450 degrees, which the test expects reported as 90, so the turn
        // wraps at 360; at a quarter turn the 400x300 shot is scaled by about 400/300, the 1.334
        // checked below.
        for (int i = 0; i < 5; i++) {
            view.findViewById(R.id.rotate_button).performClick();
        }
        // A landscape shot at a quarter turn is scaled up to fill the same box.
        assertEquals(1.334f, view.findViewById(R.id.img_capture).getScaleX(), 0.001f);
        // After confirming, both buttons are expected disabled, so the choice cannot be reported a
        // second time.
        view.findViewById(R.id.capture_ok).performClick();
        assertEquals(90, reported[0]);
        assertFalse(view.findViewById(R.id.capture_ok).isEnabled());
        assertFalse(view.findViewById(R.id.cancel_button).isEnabled());
    }
}
