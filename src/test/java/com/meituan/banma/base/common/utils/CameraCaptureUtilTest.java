/*
 * Checks CameraCaptureUtil's camera launch with and without the camera permission, and that
 * CommonAgent's first init reads the device id. setUp initialises CommonAgent with a host context
 * wrapping the Robolectric application, then builds the activity that starts the capture and a
 * target file in its cache directory. The third test clears the agent's static application and the
 * stored device id before calling setUp again, so init runs as in a fresh process.
 */
package com.meituan.banma.base.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.meituan.banma.base.common.AppInfo;
import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.IHostContext;
import com.meituan.banma.base.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraCaptureUtilTest {

    private Activity activity;
    private File capture;

    @Before
    public void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        // The host context answers a fixed name, channel and type; the application it returns is
        // the same one the tests grant permissions on.
        CommonAgent.init(new CommonAgent.Config().setHostContext(new IHostContext() {
            @Override
            public Application getApplication() {
                return app;
            }

            @Override
            public String getAppName() {
                return "pai";
            }

            @Override
            public String getChannelId() {
                return "test";
            }

            @Override
            public int getAppType() {
                return 0;
            }
        }));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        capture = new File(activity.getCacheDir(), "capture.jpg");
    }

    @Test
    public void withTheCameraPermissionTheCaptureOpensOnTheFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission held, the capture starts at once: an image capture intent with
        // request code 7, whose output extra is a file provider content URI under
        // cache/capture.jpg rather than a file path.
        CameraCaptureUtil.startCameraCapture(activity, capture, 7);

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(7, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.sankuai.meituan.pai.fileprovider/cache/capture.jpg", output.toString());
    }

    @Test
    public void theUserIsAskedAndARefusalIsToldWithoutOpeningTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraCaptureUtil.startCameraCapture(activity, capture, 7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without the permission, the util asks for it first; the request appears as an activity
        // started for result, with CAMERA first in its names extra.
        Intent asking = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asking.getAction());
        String[] asked = asking.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // The denial is fed back as the result of that request, the way the platform reports
        // permission results, with PERMISSION_DENIED for the one name.
        shadowOf(activity).receiveResult(asking, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the permission request is the only screen started: no camera
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refusal is told to the user through a toast with the base_common_capture_refused
        // string.
        assertEquals(activity.getString(R.string.base_common_capture_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstInitReadsTheDeviceIdThroughTheHostsApplication() throws Exception {
        // as in a new process: no application kept yet, no device id read
        Field application = CommonAgent.class.getDeclaredField("application");
        // The field is private, so reflection is used; passing null as the target works because
        // the field is static.
        application.setAccessible(true);
        application.set(null, null);
        AppInfo.deviceId = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Read phone state is granted and the shadow telephony manager is given a device id, so
        // init has a value to read.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");

        // Running setUp again calls CommonAgent.init with the application cleared, which is
        // expected to fill AppInfo.deviceId from the telephony service.
        setUp();
        assertEquals("860000000000001", AppInfo.deviceId);
    }
}
