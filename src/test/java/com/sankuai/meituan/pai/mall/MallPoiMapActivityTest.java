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
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.mall.store.MallActivity;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The malls around the map's centre, from a loopback server of the test's own, as points; a point's window opens the mall. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.map")
public class MallPoiMapActivityTest {

    private HttpServer server;
    private String savedHost;
    private volatile String query;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mall/list", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"data\":[{\"poiId\":7,\"pointName\":\"Map Mall\",\"address\":\"1 Road\","
                    + "\"latitude\":39900100,\"longitude\":116400000}],\"total\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedHost = ServerConfig.serverHost;
        ServerConfig.serverHost = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        ServerConfig.serverHost = savedHost;
        server.stop(0);
    }

    @Test
    public void theMallsAroundShowAsPointsAndAPointsWindowOpensTheLoginOrTheMall() throws Exception {
        MallPoiMapActivity activity = Robolectric.buildActivity(MallPoiMapActivity.class).setup().get();
        AMap map = activity.mapView.getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 15));
        List<Marker> markers = null;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            markers = map.getMapScreenMarkers();
            if (query != null && !markers.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(query, query.startsWith("offset=0&limit=20&lat=39900000&lon=116400000"));
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        assertTrue(activity.onMarkerClick(marker));
        assertTrue(marker.isInfoWindowShown());
        View info = activity.getInfoContents(marker);
        assertEquals("Map Mall", ((TextView) info.findViewById(R.id.poi_name)).getText().toString());

        activity.onInfoWindowClick(marker);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        User user = new User();
        user.id = 4712L;
        user.token = "token";
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        activity.onInfoWindowClick(marker);
        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
        MallPoi poi = (MallPoi) mall.getSerializableExtra("extra_poi");
        assertEquals(7L, poi.getPoiId());
        assertEquals(39900100, poi.getLatitude());
    }
}
