/*
 * Opens StreetMapActivity through open with a title, a location and an optional "AdjustLocation"
 * LatLng. It checks what confirm does with and without an adjusted point, reading the result from
 * the ShadowActivity. A third test stops and restarts the activity and checks that the map
 * fragment is present again.
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The map picker of a new POI hands the adjusted point back to the photo page. */
@RunWith(RobolectricTestRunner.class)
public class StreetMapActivityTest {

    /**
     * Puts the "Title", "Location" and "AdjustLocation" extras in the intent; "Title" becomes the
     * action bar title.
     */
    private static StreetMapActivity open(LatLng adjust) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetMapActivity.class);
        intent.putExtra("Title", "老街面馆");
        intent.putExtra("Location", new LatLng(39.9, 116.4));
        intent.putExtra("AdjustLocation", adjust);
        return Robolectric.buildActivity(StreetMapActivity.class, intent).setup().get();
    }

    @Test
    public void confirmHandsTheAdjustedPointBack() {
        StreetMapActivity activity = open(new LatLng(39.9001, 116.4002));
        assertEquals("老街面馆", activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.confirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The point is compared within 1e-9, so it must come back as passed in.
        LatLng back = shadow.getResultIntent().getParcelableExtra("AdjustLocation");
        assertEquals(39.9001, back.latitude, 1e-9);
        assertEquals(116.4002, back.longitude, 1e-9);
    }

    @Test
    public void confirmWithoutAPointKeepsThePickerOpen() {
        // A null AdjustLocation leaves the picker with no point to confirm.
        StreetMapActivity activity = open(null);

        activity.findViewById(R.id.confirm).performClick();

        assertFalse(activity.isFinishing());
        // No result was set, so the code stays at RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavingAndComingBackShowsTheMapAgain() throws Exception {
        // the street screen that opens the picker has the map SDK started
        MapsInitializer.initialize(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetMapActivity.class);
        intent.putExtra("Location", new LatLng(39.9, 116.4));
        // Keeps the controller so the same instance can be paused, stopped, restarted and resumed,
        // with the looper idled between the steps.
        ActivityController<StreetMapActivity> controller = Robolectric.buildActivity(StreetMapActivity.class, intent).setup();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restart, amp_address_map must again be found in the fragment manager.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.amp_address_map));
    }
}
