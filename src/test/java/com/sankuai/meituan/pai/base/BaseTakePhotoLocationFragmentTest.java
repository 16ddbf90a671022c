/*
 * Tests BaseTakePhotoLocationFragment, added without a view to a bare FragmentActivity.
 * startLocationPicker opens the location-map activity for a result, sending the current fix and
 * any point picked earlier as extras. The radius is 50 in both picker tests. States 2 and 3 count
 * as manual location, each with its own hint, and any other value falls back to state 1 with no
 * hint.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.poi.LocationMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The take-photo fragment's location states and its request for a hand-picked point. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class BaseTakePhotoLocationFragmentTest {

    /**
     * Added by tag with no container and committed at once, so it is attached before the test
     * calls it.
     */
    private static BaseTakePhotoLocationFragment addFragment(FragmentActivity activity) {
        BaseTakePhotoLocationFragment fragment = new BaseTakePhotoLocationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();
        return fragment;
    }

    @Test
    public void thePickerIsOpenedWithTheFixAndThePointPickedBefore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseTakePhotoLocationFragment fragment = addFragment(activity);
        Location fix = new Location("gps");
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        LatLng picked = new LatLng(31.2301, 121.4702);
        // Stores an earlier hand-picked point, which the picker receives as param_prev_latlng.
        fragment.setAdjustLocation(picked);

        // The first argument becomes param_poi_type, and the fix becomes param_latlng.
        fragment.startLocationPicker(2, 7, fix);

        // The picker is started for a result, so its choice comes back to the screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(LocationMapActivity.class.getName(), intent.getComponent().getClassName());
        LatLng sent = intent.getParcelableExtra("param_latlng");
        assertEquals(31.23, sent.latitude, 1e-9);
        assertEquals(121.47, sent.longitude, 1e-9);
        assertEquals(picked.latitude, ((LatLng) intent.getParcelableExtra("param_prev_latlng")).latitude, 1e-9);
        // The radius is 50, the same as in the test with no fix.
        assertEquals(50f, intent.getFloatExtra("param_radius", 0f), 0f);
        assertEquals(2, intent.getIntExtra("param_poi_type", -1));
    }

    @Test
    public void withoutAFixOrAPickedPointOnlyTheRadiusAndTypeAreSent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With a null fix and no earlier point, both point extras are left out.
        addFragment(activity).startLocationPicker(1, 7, null);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(intent.hasExtra("param_latlng"));
        assertFalse(intent.hasExtra("param_prev_latlng"));
        assertEquals(50f, intent.getFloatExtra("param_radius", 0f), 0f);
    }

    @Test
    public void statesTwoAndThreeAreManualWithTheirHintsAndOthersFallBackToOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseTakePhotoLocationFragment fragment = addFragment(activity);

        // State 2 is manual and shows the hint that a hand-picked point is needed.
        fragment.setLocationState(2);
        assertTrue(fragment.isManualLocation());
        assertEquals(activity.getString(R.string.manual_location_need), fragment.getLocationHint());
        fragment.setLocationState(3);
        assertEquals(activity.getString(R.string.manual_location_ok), fragment.getLocationHint());

        // 9 is outside 1 to 3, so the state becomes 1, which is not manual and has an empty hint.
        fragment.setLocationState(9);
        assertEquals(1, fragment.getLocationState());
        assertFalse(fragment.isManualLocation());
        assertEquals("", fragment.getLocationHint());
    }
}
