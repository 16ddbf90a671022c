package com.sankuai.meituan.mapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapGesturesAndLocationTest {

    private static final LatLng SHOP = new LatLng(39.90, 116.30);

    private Application app;
    private final List<String> gestures = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
    }

    private MapView laidOutMapView() {
        MapView mapView = new MapView(app);
        mapView.onCreate(null);
        mapView.onResume();
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        return mapView;
    }

    private MapGestureListener recorder() {
        return new MapGestureListener() {
            public void onTouchStart() {
            }

            public boolean onSingleTap(float x, float y) {
                gestures.add("single " + (int) x + "," + (int) y);
                return false;
            }

            public boolean onDoubleTap(float x, float y) {
                gestures.add("double " + (int) x + "," + (int) y);
                return false;
            }

            public boolean onLongPress(float x, float y) {
                gestures.add("long");
                return false;
            }

            public boolean onFling(float velocityX, float velocityY) {
                gestures.add("fling");
                return false;
            }

            public boolean onScroll(float distanceX, float distanceY) {
                gestures.add("scroll");
                return false;
            }

            public boolean onZoom(float x, float y) {
                return false;
            }

            public boolean onRotate(float x, float y) {
                return false;
            }
        };
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnTheMapIsASingleTapAndAClickOnThePlaceUnderTheFinger() {
        MapView mapView = laidOutMapView();
        MTMap map = mapView.getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(SHOP, 16f));
        map.setOnMapGestureListener(recorder());
        final LatLng[] clicked = new LatLng[1];
        map.setOnMapClickListener(new MTMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clicked[0] = latLng;
            }
        });

        tap(mapView, 540, 960);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("[single 540,960]", gestures.toString());
        assertNotNull(clicked[0]);
        assertEquals(SHOP.latitude, clicked[0].latitude, 1e-4);
        assertEquals(SHOP.longitude, clicked[0].longitude, 1e-4);
    }

    @Test
    public void aDoubleTapReachesTheListenerAsADoubleTapAndIsNoClick() {
        MapView mapView = laidOutMapView();
        MTMap map = mapView.getMap();
        map.setOnMapGestureListener(recorder());
        final LatLng[] clicked = new LatLng[1];
        map.setOnMapClickListener(new MTMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clicked[0] = latLng;
            }
        });

        tap(mapView, 300, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(mapView, 300, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("[double 300,400]", gestures.toString());
        assertNull(clicked[0]);
    }

    /** A location source that the map starts and stops, as a location SDK would be. */
    private static final class FakeSource implements LocationSource {
        final List<String> calls = new ArrayList<>();

        @Override
        public void activate(OnLocationChangedListener listener) {
            calls.add("activate");
        }

        @Override
        public void deactivate() {
            calls.add("deactivate");
        }
    }

    @Test
    public void theLocationDotRunsOnTheSourceWhileItIsOn() {
        MTMap map = laidOutMapView().getMap();
        FakeSource source = new FakeSource();
        map.setLocationSource(source);
        assertEquals(0, source.calls.size());

        map.setMyLocationEnabled(true);
        assertEquals("[activate]", source.calls.toString());

        map.setMyLocationEnabled(false);
        assertEquals("[activate, deactivate]", source.calls.toString());
    }

    @Test
    public void aNullLocationSourceKeepsTheOneBefore() {
        MTMap map = laidOutMapView().getMap();
        FakeSource source = new FakeSource();
        map.setLocationSource(source);
        map.setLocationSource(null);

        map.setMyLocationEnabled(true);
        assertEquals("[activate]", source.calls.toString());
    }
}
