/*
 * Tests two navigation sheets under Robolectric. Each sheet is added to a bare FragmentActivity
 * and one of its map buttons is clicked. The Intent the sheet starts is then read back from the
 * shadow activity, and the coordinates and names in its URI query are checked. installMapApp gives
 * the shadow package manager an ACTION_VIEW activity for one URI scheme, so the sheet finds an app
 * to resolve its link; without it, the street sheet shows a toast and starts nothing. Street
 * sheets get a StreetMap built around the device's current location, and store sheets get a LatLng
 * and a name.
 */
package com.sankuai.meituan.pai.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.StreetMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The navigation sheets: a street's or a store's route handed to an outside map app. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.map.navi")
public class NavigationSheetTest {

    /**
     * setup() runs the activity through create, start and resume. commitNow attaches the sheet
     * synchronously, so its views can be found as soon as this returns.
     */
    private static FragmentActivity show(Fragment sheet) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        return activity;
    }

    /**
     * Only the scheme decides whether the sheet's link resolves; the component name is arbitrary.
     * The activity is registered first, and the filter is then attached to that registered
     * component.
     */
    private static void installMapApp(String scheme) {
        ComponentName app = new ComponentName("com.example.maps", "com.example.maps.Route");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Turns degrees into the integer microdegrees RoadCoordinate holds, so 39.91 becomes 39910000.
     * Rounding instead of truncating keeps a product that lands just below a whole number from
     * losing one microdegree.
     */
    private static RoadCoordinate point(double lat, double lng) {
        RoadCoordinate p = new RoadCoordinate();
        p.lat = (int) Math.round(lat * 1e6);
        p.lng = (int) Math.round(lng * 1e6);
        return p;
    }

    /**
     * The three points lie about 0.05, 0.014 and 0.002 degrees from the device, so the last point
     * is the nearer end the route must target.
     */
    private static DaohangFragment streetSheet(Location device) {
        StreetMap street = new StreetMap();
        // the street's far end first: the sheet routes to the end nearer the device
        street.points = new RoadCoordinate[]{point(device.getLatitude() + 0.05, device.getLongitude()),
                point(device.getLatitude() + 0.01, device.getLongitude() + 0.01),
                point(device.getLatitude() + 0.001, device.getLongitude() + 0.002)};
        Bundle args = new Bundle();
        args.putParcelable(DaohangFragment.TAG_DATA, street);
        DaohangFragment sheet = new DaohangFragment();
        sheet.setArguments(args);
        return sheet;
    }

    @Test
    public void aStreetRoutesToItsNearerEnd() {
        installMapApp("qqmap");
        // The same location is both the base of the street's points and the expected start of the
        // route, so the test holds whatever the RealTimeLocation singleton returns.
        Location device = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        FragmentActivity activity = show(streetSheet(device));
        activity.findViewById(R.id.tencent_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // tocoord carries "lat,lng". The 1e-6 tolerance absorbs the microdegree rounding that
        // point() applied to the street.
        String to = started.getData().getQueryParameter("tocoord");
        String[] latLng = to.split(",");
        assertEquals(device.getLatitude() + 0.001, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(device.getLongitude() + 0.002, Double.parseDouble(latLng[1]), 1e-6);
        // Compared as an exact string, so the sheet must format fromcoord with Java's default
        // double-to-string and a comma, with no rounding.
        assertEquals(device.getLatitude() + "," + device.getLongitude(), started.getData().getQueryParameter("fromcoord"));
    }

    @Test
    public void noMapAppSaysSoAndOpensNothing() {
        // No map app is installed here, so nothing can resolve the sheet's link.
        Location device = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        FragmentActivity activity = show(streetSheet(device));
        activity.findViewById(R.id.tencent_btn).performClick();
        // Matches the sheet's exact toast text; the assertion below then checks that the failed
        // lookup started no activity.
        assertEquals("您尚未安装腾讯地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelClosesTheSheet() {
        Location device = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        DaohangFragment sheet = streetSheet(device);
        FragmentActivity activity = show(sheet);
        activity.findViewById(R.id.cancel_btn).performClick();
        // Draining the main looper lets the sheet's removal finish before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    /** Shows the navigation sheet of a store at 39.91, 116.41 under the given name. */
    private FragmentActivity showStoreSheet(String poiName) {
        // The store's position goes in as a LatLng under KEY_STREET_MODEL, and its name under
        // KEY_POI_NAME.
        Bundle args = new Bundle();
        args.putParcelable(NavigationDialogFragment.KEY_STREET_MODEL, new LatLng(39.91, 116.41));
        args.putString(NavigationDialogFragment.KEY_POI_NAME, poiName);
        NavigationDialogFragment sheet = new NavigationDialogFragment();
        sheet.setArguments(args);
        return show(sheet);
    }

    @Test
    public void aStoreRoutesToItsPlaceByName() {
        installMapApp("amapuri");
        FragmentActivity activity = showStoreSheet("Green Leaf Cafe");
        activity.findViewById(R.id.gaode_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Compared as strings, so the sheet must write 39.91 and 116.41 without extra digits.
        assertEquals("39.91", started.getData().getQueryParameter("dlat"));
        assertEquals("116.41", started.getData().getQueryParameter("dlon"));
        assertEquals("Green Leaf Cafe", started.getData().getQueryParameter("dname"));
    }

    @Test
    public void aStoreNameWithAnAmpersandKeepsTheBaiduDestination() {
        installMapApp("baidumap");
        FragmentActivity activity = showStoreSheet("Tea & Cake");
        activity.findViewById(R.id.baidu_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // getQueryParameter decodes the value, so the ampersand can only survive whole if the
        // sheet encoded it; a raw one would end destination at "name:Tea ".
        assertEquals("name:Tea & Cake|latlng:39.91,116.41", started.getData().getQueryParameter("destination"));
    }
}
