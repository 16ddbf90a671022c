package com.sankuai.meituan.pai.permissionhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A screen asks for the camera before it opens one: the activity on top asks the user, and the
 * screen goes on once the answer is yes; a refusal reaches the denied listener; a permission already
 * held answers at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private final StringBuilder answers = new StringBuilder();

    private final PermissionHelper.OnPermissionGrantedListener granted = new PermissionHelper.OnPermissionGrantedListener() {
        @Override
        public void onPermissionGranted(boolean firstTime) {
            answers.append(firstTime ? "granted-now " : "held ");
        }
    };
    private final PermissionHelper.OnPermissionDeniedListener denied = new PermissionHelper.OnPermissionDeniedListener() {
        @Override
        public void onPermissionDenied() {
            answers.append("denied ");
        }
    };

    @Before
    public void setUp() {
        Utils.init(app);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void answer(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void theCameraIsAskedForAndTheScreenGoesOnWhenGranted() {
        PermissionHelper.requestCamera(granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("", answers.toString());

        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted-now ", answers.toString());
    }

    @Test
    public void aRefusalReachesTheDeniedListenerOnly() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestAll(granted, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // Only what is not held yet is asked for.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied ", answers.toString());
    }

    @Test
    public void heldPermissionsAnswerAtOnceWithoutAsking() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean[] opened = new boolean[1];
        PermissionHelper.requestPermission(activity, "token", new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                opened[0] = true;
            }
        });
        assertTrue(opened[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
