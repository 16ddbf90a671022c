/*
 * Exercises a MapView on the TENCENT engine after it has been created, resumed and laid out at a
 * fixed 1080x1920 size. The tests cover camera moves, markers and overlays, and projection to
 * screen points. The fixed size makes screen coordinates predictable: the camera target maps to
 * (540, 960). Markers, circles, polygons and polylines are added through MTMap, then read back
 * through their wrappers or the engine's own objects.
 */
package com.sankuai.meituan.mapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MapViewTest {

    /**
     * WEST and EAST form a box: EAST is 0.05 degrees north and 0.15 degrees east of WEST, so WEST
     * is its south-west corner and EAST its north-east one.
     */
    private static final LatLng WEST = new LatLng(39.90, 116.30);
    private static final LatLng EAST = new LatLng(39.95, 116.45);

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
    }

    /**
     * Runs onCreate and onResume, then an exact measure and layout, so the projection has a real
     * 1080x1920 viewport before any test converts coordinates.
     */
    private MapView laidOutMapView() {
        MapView mapView = new MapView(app);
        mapView.onCreate(null);
        mapView.onResume();
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        return mapView;
    }

    @Test
    public void aMapViewHoldsMarkersOverlaysAndTheCamera() {
        MapView mapView = laidOutMapView();
        MTMap map = mapView.getMap();
        assertEquals(MapsInitializer.MAP_TYPE_TENCENT, mapView.getMapAdapter().getMapType());

        // moveCamera is read back on the next line with no waiting, so it takes effect
        // immediately.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(WEST, 15f));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(WEST.latitude, camera.target.latitude, 1e-9);
        assertEquals(WEST.longitude, camera.target.longitude, 1e-9);
        // A zero tolerance: the zoom passed in must come back unchanged.
        assertEquals(15f, camera.zoom, 0f);

        Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        Marker marker = map.addMarker(new MarkerOptions().setPosition(WEST).setTitle("shop")
                .setIcon(BitmapDescriptorFactory.fromBitmap(icon)));
        marker.setObject("task 7");
        assertEquals("shop", marker.getTitle());
        assertEquals("task 7", marker.getObject());
        // Only one marker was added, and its position is the camera target, so it is the whole
        // list of markers on screen.
        assertEquals(Arrays.asList(marker), mapView.getMapScreenMarkers());

        Circle circle = map.addCircle(new CircleOptions().setCenter(WEST).setRadius(100));
        // 0.0005 degrees of latitude is about 55 m, inside the 100 m radius, while EAST lies
        // kilometres away.
        assertTrue(circle.contains(new LatLng(WEST.latitude + 0.0005, WEST.longitude)));
        assertFalse(circle.contains(EAST));
        // The four corners go in order WEST, south-east, EAST, north-west, so the polygon is the
        // full box between the two points.
        Polygon polygon = map.addPolygon(new PolygonOptions().addPoints(Arrays.asList(
                WEST, new LatLng(WEST.latitude, EAST.longitude), EAST, new LatLng(EAST.latitude, WEST.longitude))));
        // 39.92 lies between 39.90 and 39.95, and 116.40 lies between 116.30 and 116.45, so the
        // point is inside the box.
        assertTrue(polygon.contains(new LatLng(39.92, 116.40)));
        Polyline polyline = map.addPolyline(new PolylineOptions().addPoints(WEST, EAST));
        assertEquals(Arrays.asList(WEST, EAST), polyline.getPoints());

        // the screen point of the camera target is the middle of the view
        Point middle = map.getProjection().toScreenLocation(WEST);
        // 540 and 960 are half of the 1080 and 1920 the view was laid out at.
        assertEquals(540, middle.x);
        assertEquals(960, middle.y);
    }

    @Test
    public void boundsBringBothCornersOnScreenAndAnimatedMovesEndWithTheCallback() {
        MapView mapView = laidOutMapView();
        MTMap map = mapView.getMap();
        final boolean[] finished = {false};

        // The bounds are fitted with 100 px of padding on each side, leaving x from 100 to 980 on
        // the 1080-wide view.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(WEST, EAST), 100),
                new MTMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        finished[0] = true;
                    }

                    @Override
                    public void onCancel() {
                        fail();
                    }
                });

        // The flag is read right after animateCamera returns, so the animation must have reached
        // onFinish by then; onCancel fails the test.
        assertTrue(finished[0]);
        Point west = map.getProjection().toScreenLocation(WEST);
        Point east = map.getProjection().toScreenLocation(EAST);
        // The bounds 99 and 981 allow one pixel of rounding beyond the padded edges at 100 and
        // 980.
        assertTrue(west.x >= 99 && east.x <= 981);
        // the wider side fills the width less the padding
        assertEquals(880, east.x - west.x, 2);
        // Screen y grows downward, and EAST is further north, so it sits higher, at a smaller y.
        assertTrue(east.y < west.y);
    }

    @Test
    public void aPolygonsNewStrokeColourIsTheStrokeColourReadBack() {
        Polygon polygon = laidOutMapView().getMap().addPolygon(new PolygonOptions().addPoints(Arrays.asList(
                WEST, new LatLng(WEST.latitude, EAST.longitude), EAST)));

        // Colours are ARGB ints: an opaque stroke and a fill with alpha 0x40; setting the fill
        // second checks that it leaves the stroke untouched.
        polygon.setStrokeColor(0xffff0000);
        polygon.setFillColor(0x400000ff);

        assertEquals(0xffff0000, polygon.getStrokeColor());
        assertEquals(0x400000ff, polygon.getFillColor());
    }

    @Test
    public void aHiddenPolylineIsHidden() {
        // The line starts visible, so reading false later can only come from setVisible(false).
        Polyline polyline = laidOutMapView().getMap().addPolyline(new PolylineOptions().addPoints(WEST, EAST).setVisible(true));

        polyline.setVisible(false);

        assertFalse(polyline.isVisible());
    }

    @Test
    public void hidingAMarkersInfoWindowKeepsTheMarker() {
        MTMap map = laidOutMapView().getMap();
        Marker marker = map.addMarker(new MarkerOptions().setPosition(WEST));
        // getNativeMarker returns the engine's object; the cast holds only because the adapter
        // here is TENCENT.
        com.tencent.tencentmap.mapsdk.maps.model.Marker engineMarker =
                (com.tencent.tencentmap.mapsdk.maps.model.Marker) marker.getNativeMarker();

        marker.showInfoWindow();
        // The info-window state is read from the engine marker, so the wrapper's calls must reach
        // the engine.
        assertTrue(engineMarker.isInfoWindowShown());
        marker.hideInfoWindow();

        assertFalse(engineMarker.isInfoWindowShown());
        // Hiding the info window leaves the marker itself visible; only setVisible(false) hides
        // it.
        assertTrue(marker.isVisible());
        marker.setVisible(false);
        assertFalse(marker.isVisible());
    }
}
