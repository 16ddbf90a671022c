package com.sankuai.meituan.pai.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The malls around, nearest first, from a loopback server of the test's own; a mall opens when signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.list")
public class MallListActivityTest {

    private HttpServer server;
    private String savedHost;
    private volatile String query;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mall/list", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"data\":[{\"poiId\":3,\"pointName\":\"Far Mall\",\"distance\":900},"
                    + "{\"poiId\":4,\"pointName\":\"Near Mall\",\"address\":\"2 Road\",\"distance\":120}],\"total\":2}")
                    .getBytes(StandardCharsets.UTF_8);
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
    public void theMallsShowNearestFirstAndATapOpensTheLoginOrTheMall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MallListActivity activity = Robolectric.buildActivity(MallListActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        ListView list = null;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) activity.findViewById(android.R.id.list);
            if (query != null && list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals("offset=0&limit=20&lat=39900000&lon=116400000", query);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        assertEquals("Near Mall", ((MallPoi) adapter.getItem(first)).getPointName());
        assertEquals("Far Mall", ((MallPoi) adapter.getItem(first + 1)).getPointName());

        list.performItemClick(null, first, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        list.performItemClick(null, first, 0);
        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals(4L, ((MallPoi) mall.getSerializableExtra("extra_poi")).getPoiId());
    }
}
