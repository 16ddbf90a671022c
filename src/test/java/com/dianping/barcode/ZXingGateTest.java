/*
 * Checks the gate that opens the scan screen. With the camera permission, it starts the screen for
 * a result at once. Without it, the gate first launches the system permission request through a
 * helper fragment and starts the screen only after a granted answer. Each gate comes from the same
 * builder call: request code 7, a result requested and token t1.
 */
package com.dianping.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZXingGateTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /** The system's permission dialog. */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Returns a new gate on each call, so repeated starts in one test each use their own gate on
     * the same activity.
     */
    private static ZXingGate gate(Activity activity) {
        return new ZXingGate.Builder(activity).setRequestCode(7).setNeedResult(true).setToken("t1").build();
    }

    /** With the camera allowed, the gate opens the scan screen for a result, with the builder's values. */
    @Test
    public void opensTheScanScreen() {
        // Granting the permission on the application is enough for the activity's permission check
        // to pass.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gate(activity).start();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("dianping://barcodescanview", started.intent.getDataString());
        assertEquals(7, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("isNeedResult", false));
        assertEquals("t1", started.intent.getStringExtra("token"));
    }

    /** Without the camera the user is asked first; the scan screen opens only if the answer is yes. */
    @Test
    public void asksForTheCameraFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gate(activity).start();
        // With no camera permission, the first intent started is the permission request, not the
        // scan screen.
        assertEquals(ASK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The helper fragment added under this tag receives the permission answer. The test calls
        // it directly with the camera permission and a result.
        Fragment answer = activity.getFragmentManager().findFragmentByTag("PermissionCheckHelper");
        answer.onRequestPermissionsResult(111, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer starts nothing further.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Starting again asks again, since the permission is still not held.
        gate(activity).start();
        assertEquals(ASK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A granted answer now opens the scan screen with the gate's request code.
        answer.onRequestPermissionsResult(111, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
