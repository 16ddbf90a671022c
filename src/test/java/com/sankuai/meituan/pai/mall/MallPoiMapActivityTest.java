/*
 * Tests for MallPoiMapActivity under Robolectric. Each test points ServerConfig.serverHost at a
 * freshly started ApiServer and puts the default host back afterwards. The first test fixes the
 * camera and pumps the main looper until the map holds two markers. It then drives a marker click,
 * the info window contents and two info window clicks, one logged out and one logged in, checking
 * which screen each click starts and what mall it carries. The second test checks that each zoom
 * button moves the camera by one whole level.
 */
package com.sankuai.meituan.pai.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.mall.store.MallActivity;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The malls around the map's centre, from the API server stand-in, as points; a point's window opens the mall. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.map")
public class MallPoiMapActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // serverHost is a static field, so this host stays in force for every request until
        // tearDown resets it.
        ServerConfig.serverHost = server.baseUrl();
    }

    @After
    public void tearDown() {
        // Restoring the default keeps later tests from sending requests to a server that is about
        // to stop.
        ServerConfig.serverHost = ServerConfig.BASE_URL;
        server.stop();
    }

    @Test
    public void theMallsAroundShowAsPointsAndAPointsWindowOpensTheLoginOrTheMall() throws Exception {
        MallPoiMapActivity activity = Robolectric.buildActivity(MallPoiMapActivity.class).setup().get();
        AMap map = activity.mapView.getMap();
        // A fixed centre and zoom make the map's position the same on every run before the markers
        // are awaited.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2315, 121.4752), 15));
        List<Marker> markers = null;
        // Up to 500 rounds of 20 ms, about 10 s; the test thread sleeps between rounds while the
        // reply arrives, and each idle runs the main-thread callbacks that put markers on the map.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            markers = map.getMapScreenMarkers();
            if (markers.size() >= 2) {
                break;
            }
            Thread.sleep(20);
        }
        // On timeout markers still holds the last list read, so this assert reports how many
        // markers did appear.
        assertEquals(2, markers.size());
        Marker marker = markers.get(0);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // A true return means the click was consumed, and the window must be open for that same
        // marker.
        assertTrue(activity.onMarkerClick(marker));
        assertTrue(marker.isInfoWindowShown());
        View info = activity.getInfoContents(marker);
        assertEquals("Riverside Plaza", ((TextView) info.findViewById(R.id.poi_name)).getText().toString());

        // No user is logged in yet, so the window click starts LoginActivity rather than the mall.
        activity.onInfoWindowClick(marker);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        User user = new User();
        user.id = 4712L;
        user.token = "token";
        // loginSuccess stores this user in the UserCenter singleton, so the identical click below
        // passes the login check.
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        activity.onInfoWindowClick(marker);
        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
        // The chosen mall travels as a Serializable extra under "extra_poi"; its id and integer
        // latitude must match what the server returned for this marker.
        MallPoi poi = (MallPoi) mall.getSerializableExtra("extra_poi");
        assertEquals(6002L, poi.getPoiId());
        assertEquals(31232500, poi.getLatitude());
    }

    @Test
    public void theZoomInButtonZoomsInAndTheZoomOutButtonOut() {
        MallPoiMapActivity activity = Robolectric.buildActivity(MallPoiMapActivity.class).setup().get();
        AMap map = activity.mapView.getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2315, 121.4752), 15));
        // The zoom starts at 15; one zoom_in gives 16, then two zoom_out clicks give 15 and then
        // 14, and the zero delta demands exact whole levels.
        activity.findViewById(R.id.zoom_in).performClick();
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        activity.findViewById(R.id.zoom_out).performClick();
        activity.findViewById(R.id.zoom_out).performClick();
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
    }
}
