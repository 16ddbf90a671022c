/*
 * Tests StoreDetailListlActivity, which lists a mall's stores grouped by floor, with
 * ServerConfig.serverHost pointed at an ApiServer for each test. The open helper starts the
 * activity with a poiId extra and returns its ExpandableListView. Because the adapter stays null
 * until a load succeeds, the success test polls for it to appear. The failure test instead idles
 * for a fixed time and checks that no adapter was set.
 */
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
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.model.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** A mall's stores by floor, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.store.start")
public class StoreDetailListlActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        ServerConfig.serverHost = server.baseUrl();
    }

    @After
    public void tearDown() {
        ServerConfig.serverHost = ServerConfig.BASE_URL;
        server.stop();
    }

    /**
     * The returned view belongs to a fully set-up activity, so any load the activity starts is
     * already under way.
     */
    private static ExpandableListView open(int poiId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailListlActivity.class).putExtra("poiId", poiId);
        return (ExpandableListView) Robolectric.buildActivity(StoreDetailListlActivity.class, intent).setup().get()
                .findViewById(R.id.lv_store_detail);
    }

    /**
     * Runs a fixed 100 rounds, about 2 s, for cases where the expected result is that nothing
     * happens, so there is no condition to stop on.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theFloorsShowWithTheirStores() throws Exception {
        ExpandableListView list = open(6001);
        // Up to 500 rounds of 20 ms, stopping as soon as the load has set an adapter.
        for (int i = 0; i < 500 && list.getExpandableListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are floor labels and children are stores: F1 holds two stores and F2 holds one.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("F1", adapter.getGroup(0));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("F2", adapter.getGroup(1));
        assertEquals(1, adapter.getChildrenCount(1));
        // Child 1 of floor F1 is "Lucky Books", and its child id is 5007, so the adapter uses the
        // store's id as the child id.
        assertEquals("Lucky Books", ((TextView) adapter.getChildView(0, 1, true, null, list)).getText().toString());
        assertEquals(5007L, adapter.getChildId(0, 1));
    }

    @Test
    public void aFailedLoadIsToldAndNoPoiIdLoadsNothing() throws Exception {
        // With a poiId of 0, no list is ever shown.
        ExpandableListView none = open(0);
        idle();
        assertNull(none.getExpandableListAdapter());

        // a server that answers no such path
        ServerConfig.serverHost = server.baseUrl() + "/elsewhere";
        // A request under this host gets a 404; no list is set, and the status text appears as a
        // toast. tearDown restores serverHost afterwards.
        ExpandableListView list = open(6001);
        idle();
        assertNull(list.getExpandableListAdapter());
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
    }
}
