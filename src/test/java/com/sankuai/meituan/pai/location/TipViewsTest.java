/*
 * Checks two location banners, each hosted in a bare FragmentActivity built under Robolectric.
 * Clicking the GPS banner's button starts the system location-source settings screen. Its close
 * icon makes it invisible while a view tagged GPSTipView.gpsViewTag can still be found in the
 * window. Clicking the permission banner's button ends in a fine-location permission request. Each
 * test builds its own activity, so nothing carries over between them.
 */
package com.sankuai.meituan.pai.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The location banners: the GPS one opens the location settings, the permission one asks for the permission. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class TipViewsTest {

    @Test
    public void theGpsBannerOpensTheLocationSettingsAndClosesOnItsIcon() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GPSTipView tip = new GPSTipView(activity);
        activity.setContentView(tip);
        // The first message row must already hold the expected GPS-off text once the view is
        // attached, before anything is clicked.
        assertEquals("检测到GPS未开启", ((TextView) tip.findViewById(R.id.msg_row_1)).getText().toString());

        tip.findViewById(R.id.goto_open_location_btn).performClick();
        // getNextStartedActivity removes and returns the intent that the click queued; if the
        // click started nothing it returns null and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());

        tip.findViewById(R.id.close_location_permission_tip).performClick();
        // The check is for INVISIBLE specifically, so a banner hidden with GONE would fail here.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag(GPSTipView.gpsViewTag));
    }

    @Test
    public void thePermissionBannerAsksForTheLocationInTheActivityOnTop() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationPermissionTipView tip = new LocationPermissionTipView(activity);
        activity.setContentView(tip);

        tip.findViewById(R.id.goto_open_location_btn).performClick();
        // Flushes queued fragment transactions so that anything the click committed has run before
        // the shadow is asked for the last permission request.
        activity.getSupportFragmentManager().executePendingTransactions();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Only the first entry of the requested permissions is asserted; any further entries are
        // not checked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }
}
