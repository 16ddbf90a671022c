package com.sankuai.meituan.pai.mall.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A mall's stores by floor, from a loopback server of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.store.start")
public class StoreDetailListlActivityTest {

    private HttpServer server;
    private String savedHost;
    private volatile String query;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mall/storedetail", exchange -> {
            query = exchange.getRequestURI().getQuery();
            boolean known = "poiId=7".equals(query);
            byte[] body = (known ? "{\"data\":[{\"floor\":\"F1\",\"poiList\":[{\"poiId\":11,\"pointName\":\"Tea\"},"
                    + "{\"poiId\":12,\"pointName\":\"Shoes\"}]},{\"floor\":\"B1\"}]}" : "no").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 500, body.length);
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

    private static ExpandableListView open(int poiId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailListlActivity.class).putExtra("poiId", poiId);
        return (ExpandableListView) Robolectric.buildActivity(StoreDetailListlActivity.class, intent).setup().get()
                .findViewById(R.id.lv_store_detail);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theFloorsShowWithTheirStores() throws Exception {
        ExpandableListView list = open(7);
        for (int i = 0; i < 500 && list.getExpandableListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("F1", adapter.getGroup(0));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        assertEquals("Shoes", ((TextView) adapter.getChildView(0, 1, true, null, list)).getText().toString());
        assertEquals(12L, adapter.getChildId(0, 1));
    }

    @Test
    public void aFailedLoadIsToldAndNoPoiIdLoadsNothing() throws Exception {
        ExpandableListView list = open(8);
        idle();
        assertNull(list.getExpandableListAdapter());
        assertEquals("HTTP 500", ShadowToast.getTextOfLatestToast());

        query = null;
        open(0);
        idle();
        assertNull(query);
    }
}
