/*
 * Checks the two map hosts other than a plain MapView: a TextureMapView built directly from the
 * application, and a SupportMapFragment added to a real activity. Before each test, the map SDK is
 * set to the TENCENT engine and the stored map config is emptied. Each test then reads back what
 * its host exposes: the touch listener, the platform and the camera for the view, and the map and
 * adapter type for the fragment.
 */
package com.sankuai.meituan.mapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The other hosts of a map: the texture view that list items embed and the support fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MapHostsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The map type given here is the engine every host in these tests is expected to report
        // back.
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        // An empty stored config leaves no command that could steer the engine away from the
        // initialized type.
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
    }

    @Test
    public void aTextureMapViewHoldsAMapAndPassesTouchesOn() {
        TextureMapView view = new TextureMapView(RuntimeEnvironment.getApplication(), 1, Platform.NATIVE);
        // A one-element array lets the anonymous listener hand the event back to the test method,
        // since a local variable it captures cannot be reassigned.
        final MotionEvent[] seen = new MotionEvent[1];
        view.setOnMapTouchListener(new TextureMapView.OnMapTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent motionEvent) {
                seen[0] = motionEvent;
            }
        });
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);

        // The event is dispatched straight to the view, with no layout pass first, so this test
        // needs only a built view.
        view.dispatchTouchEvent(down);
        view.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.23, 121.47), 12f));

        // assertSame requires the listener to get the very object that was dispatched, not an
        // equal event.
        assertSame(down, seen[0]);
        assertEquals(Platform.NATIVE, view.getPlatform());
        // Only the latitude is compared; the tolerance of 1e-9 absorbs floating-point round trips
        // through the engine.
        assertEquals(31.23, view.getMap().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void theSupportFragmentShowsAMapViewFromItsLayout() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment fragment = new SupportMapFragment();
        // commitNow runs the transaction synchronously, so the fragment is attached and its view
        // created before the assertions read its map.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertNotNull(fragment.getMap());
        assertEquals(MapsInitializer.MAP_TYPE_TENCENT, fragment.getMapAdapter().getMapType());
    }
}
