/*
 * Drives the map layer's MapView through its map SDK adapter under Robolectric, checking markers,
 * polylines, camera updates, marker animation, touch gestures and the location dot. setUp
 * initialises the SDK, builds the view for the adapter's map type, runs onCreate and onResume and
 * lays it out at 1080x1920 so conversions between screen points and coordinates work; each test
 * then talks to the QcsMap it returns. The tap helper sends a down and an up at one point, and
 * tests idle the main looper afterwards so delayed gesture callbacks are delivered.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.MapView;
import com.meituan.qcs.android.map.TextureMapView;
import com.meituan.qcs.android.map.factory.CameraUpdateFactory;
import com.meituan.qcs.android.map.interfaces.LocationSource;
import com.meituan.qcs.android.map.interfaces.MapGestureListener;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.android.map.interfaces.Polyline;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.CameraPosition;
import com.meituan.qcs.android.map.model.CameraUpdateImpl;
import com.meituan.qcs.android.map.model.CustomMyLocation;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds;
import com.meituan.qcs.android.map.model.MarkerOptions;
import com.meituan.qcs.android.map.model.MyLocationStyle;
import com.meituan.qcs.android.map.model.PolylineOptions;
import com.meituan.qcs.android.map.model.animation.AlphaAnimation;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map layer's view of the map SDK type runs on the map SDK through its adapter (`meituanadapter`):
 * markers, lines, camera, gestures and the location dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapSdkAdapterTest {

    /**
     * WEST has both a smaller latitude and a smaller longitude than EAST, so the two span a box
     * that later tests require on screen.
     */
    private static final LatLng WEST = new LatLng(39.90, 116.30);
    private static final LatLng EAST = new LatLng(39.95, 116.45);

    private MapView mapView;
    private QcsMap map;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before any MapView is created in this class.
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
        mapView = new MapView(app, AbstractMapView.MAP_TYPE_MEITUAN_ALT);
        mapView.onCreate(null);
        mapView.onResume();
        // An exact 1080x1920 layout gives the map a real screen size; the screen centre 540,960 is
        // where the tap tests aim.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        map = mapView.getMap();
    }

    @Test
    public void theMapHoldsMarkersAndLinesAndMovesItsCamera() {
        // getMap is expected to return the adapter's own map implementation, which later tests
        // cast to for calls only it offers.
        assertTrue(map instanceof MeituanMapImpl);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(WEST, 15f));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(WEST.latitude, camera.target.latitude, 1e-9);
        assertEquals(WEST.longitude, camera.target.longitude, 1e-9);
        // Zoom is compared with zero tolerance, so exactly the requested 15 must come back.
        assertEquals(15f, map.getZoomLevel(), 0f);

        Marker marker = map.addMarker(new MarkerOptions().setPosition(EAST).setTitle("shop"));
        assertEquals("shop", marker.getTitle());
        assertEquals(EAST.latitude, marker.getPosition().latitude, 1e-9);
        // Moving the marker is expected to show at once through getPosition.
        marker.setPosition(WEST);
        assertEquals(WEST.longitude, marker.getPosition().longitude, 1e-9);

        // Points keep their order: index 1 is EAST.
        Polyline line = map.addPolyline(new PolylineOptions().addPoints(Arrays.asList(WEST, EAST)));
        assertEquals(2, line.getPoints().size());
        assertEquals(EAST.latitude, line.getPoints().get(1).latitude, 1e-9);
        line.remove();

        // both corners of the bounds come on screen
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(WEST, EAST), 40));
        // The visible region is derived from the projection, so it depends on the layout done in
        // setUp.
        LatLngBounds shown = map.getProjection().getVisibleRegion().getLatLngBounds();
        assertTrue(shown.contains(WEST));
        assertTrue(shown.contains(EAST));
    }

    @Test
    public void aTextureMapViewOfTheTypeRunsOnTheSameEngine() {
        // This view gets only onCreate, with no resume or layout, and only the camera target and
        // zoom are read back.
        TextureMapView textureView = new TextureMapView(RuntimeEnvironment.getApplication(), AbstractMapView.MAP_TYPE_MEITUAN_ALT);
        textureView.onCreate(null);
        QcsMap textureMap = textureView.getMap();
        assertTrue(textureMap instanceof MeituanMapImpl);

        textureMap.moveCamera(CameraUpdateFactory.newLatLngZoom(EAST, 13f));
        assertEquals(EAST.latitude, textureMap.getMapCenter().latitude, 1e-9);
        assertEquals(13f, textureMap.getZoomLevel(), 1e-6);
    }

    @Test
    public void eachCameraUpdateMovesTheCameraAsItsNameSays() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(WEST, 12f));
        // The zoom goes from 12 to 13 after zoomIn, to 15 after zoomBy(2), and to 10 after zoomTo,
        // which sets the level outright.
        map.moveCamera(CameraUpdateFactory.zoomIn());
        assertEquals(13f, map.getZoomLevel(), 1e-6);
        map.moveCamera(CameraUpdateFactory.zoomBy(2f));
        assertEquals(15f, map.getZoomLevel(), 1e-6);
        map.moveCamera(CameraUpdateFactory.zoomTo(10f));
        assertEquals(10f, map.getZoomLevel(), 1e-6);

        map.moveCamera(CameraUpdateFactory.newLatLng(EAST));
        assertEquals(EAST.latitude, map.getMapCenter().latitude, 1e-9);
        // Scrolling 200 px to the right moves the centre east, so longitude grows while latitude
        // stays within 1e-6.
        map.moveCamera(CameraUpdateFactory.scrollBy(200, 0));
        assertTrue(map.getMapCenter().longitude > EAST.longitude);
        assertEquals(EAST.latitude, map.getMapCenter().latitude, 1e-6);

        // A full camera position replaces target and zoom together.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(WEST, 14f, 0f, 0f)));
        assertEquals(WEST.longitude, map.getMapCenter().longitude, 1e-9);
        assertEquals(14f, map.getZoomLevel(), 1e-6);

        // an update that names no move leaves the camera where it is
        map.moveCamera(new CameraUpdateImpl());
        assertEquals(WEST.longitude, map.getMapCenter().longitude, 1e-9);
        assertEquals(14f, map.getZoomLevel(), 1e-6);
    }

    @Test
    public void fittingTheMarkersBringsThemAllOnScreen() {
        // The camera starts far from both markers at zoom 16, so fitting has to move it and zoom
        // out for them to show.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2, 121.4), 16f));
        map.addMarker(new MarkerOptions().setPosition(WEST));
        map.addMarker(new MarkerOptions().setPosition(EAST));

        ((MeituanMapImpl) map).fitAllElement(false, true, false, 50, 50, 50, 50);

        // After fitAllElement, both markers must lie inside the resulting visible region.
        LatLngBounds shown = map.getProjection().getVisibleRegion().getLatLngBounds();
        assertTrue(shown.contains(WEST));
        assertTrue(shown.contains(EAST));
    }

    @Test
    public void aMarkersAnimationTellsItsListenerOfItsStartFirstAndItsEndLast() {
        Marker marker = map.addMarker(new MarkerOptions().setPosition(WEST));
        final List<String> heard = new ArrayList<>();
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
                heard.add("start");
            }

            @Override
            public void onAnimationEnd() {
                heard.add("end");
            }
        });

        // No looper is idled after startAnimation, so both callbacks are expected during the call,
        // start before end.
        marker.startAnimation(fade);

        assertEquals("[start, end]", heard.toString());
    }

    private static void tap(View view, float x, float y) {
        // Down at now and up 50 ms later at the same point, short enough to count as a tap rather
        // than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapReachesTheGestureListenersAndIsAClickOnTheMap() {
        // Centring on WEST puts it at the screen centre 540,960, the tap point, so the map click
        // should resolve to WEST within 1e-4 degrees.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(WEST, 16f));
        final List<String> gestures = new ArrayList<>();
        MapGestureListener listener = new MapGestureListener() {
            public void onDoubleTap(float x, float y) {
                gestures.add("double");
            }

            public void onSingleTap(float x, float y) {
                gestures.add("single " + (int) x + "," + (int) y);
            }

            public void onFling(float x, float y) {
            }

            public void onScroll(float x, float y) {
            }

            public void onLongPress(float x, float y) {
            }

            public void onDown(float x, float y) {
                gestures.add("down");
            }

            public void onUp(float x, float y) {
                gestures.add("up");
            }

            public void onMapStable() {
            }
        };
        map.setMapGestureListener(listener);
        final LatLng[] clicked = new LatLng[1];
        map.setOnMapClickListener(new QcsMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clicked[0] = latLng;
            }
        });

        tap(mapView, 540, 960);
        // One second of looper time lets delayed tap callbacks, such as a single tap held back to
        // rule out a double tap, run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Expected order is down, up, then the single tap with its screen coordinates; no double
        // tap is reported.
        assertEquals("[down, up, single 540,960]", gestures.toString());
        assertNotNull(clicked[0]);
        assertEquals(WEST.latitude, clicked[0].latitude, 1e-4);
        assertEquals(WEST.longitude, clicked[0].longitude, 1e-4);
    }

    @Test
    public void aTapOnAMarkersIconIsAClickOnThatMarkerAndNoMapClick() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(WEST, 16f));
        // The EAST marker is far from the tapped point, so only the WEST marker can take the first
        // tap.
        Marker marker = map.addMarker(new MarkerOptions().setPosition(WEST).setTitle("shop"));
        map.addMarker(new MarkerOptions().setPosition(EAST).setTitle("other"));
        final List<Marker> clicked = new ArrayList<>();
        map.setOnMarkerClickListener(new QcsMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {
                clicked.add(m);
                // Returning true marks the click as consumed; the test expects no map click from
                // this tap.
                return true;
            }
        });
        final List<LatLng> mapClicks = new ArrayList<>();
        map.setOnMapClickListener(new QcsMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mapClicks.add(latLng);
            }
        });

        // the default icon stands above its position (anchor at the bottom middle)
        tap(mapView, 540, 955);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap away from both markers, which the test expects to arrive as the single map click.
        tap(mapView, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, clicked.size());
        assertSame(marker, clicked.get(0));
        assertEquals(1, mapClicks.size());
    }

    @Test
    public void theLocationDotTakesTheSourcesLocations() {
        final LocationSource.OnLocationChangedListener[] toMap = new LocationSource.OnLocationChangedListener[1];
        // The source hands its listener to the test on activate and drops it on deactivate, so
        // toMap shows whether the map currently has the source active.
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                toMap[0] = listener;
            }

            @Override
            public void deactivate() {
                toMap[0] = null;
            }
        });
        MeituanMapImpl impl = (MeituanMapImpl) map;
        final List<Location> heard = new ArrayList<>();
        impl.setOnLocationChangedListener(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        });
        // No location is known before any is pushed.
        assertNull(impl.getCurrentLocation());

        map.setMyLocationEnabled(true);
        Location here = new Location("gps");
        here.setLatitude(WEST.latitude);
        here.setLongitude(WEST.longitude);
        // Pushed by hand through the listener the map gave the source.
        toMap[0].onLocationChanged(here);

        // The same Location object is expected as the current location and in the listener's list.
        assertSame(here, impl.getCurrentLocation());
        assertEquals(Arrays.asList(here), heard);
        map.setMyLocationEnabled(false);
        // Disabling the location layer is expected to deactivate the source, clearing toMap.
        assertNull(toMap[0]);
    }

    @Test
    public void aStyleForTheShownLocationDotLayersItAndKeepsItOpaque() {
        CustomMyLocation dot = new CustomMyLocation(map);
        // This source reports a location inside activate, so the dot gets a position as soon as it
        // is enabled.
        dot.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                Location here = new Location("gps");
                here.setLatitude(WEST.latitude);
                here.setLongitude(WEST.longitude);
                listener.onLocationChanged(here);
            }

            @Override
            public void deactivate() {
            }
        });
        dot.setEnabled(true, RuntimeEnvironment.getApplication());

        // After the style is applied the test expects the dot's marker at z-index 3 and alpha 1.
        dot.applyStyle(new MyLocationStyle().setRotation(3));

        assertEquals(3, dot.getMarker().getZIndex());
        assertEquals(1f, dot.getMarker().getAlpha(), 0f);
    }
}
