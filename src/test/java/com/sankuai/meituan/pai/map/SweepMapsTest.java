/*
 * Tests two street sweep map screens against a local ApiServer. Its base URL is put into
 * MApiServiceConfig before each test and reset after. Each test builds an activity, finds its map
 * fragment, and polls with await until the loaded data appears. It then checks package-visible
 * fields of the fragment: the polyline and arrow markers of street task 8001, or the street list
 * and point markers.
 */
package com.sankuai.meituan.pai.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The street sweep maps, loading their streets from the API server stand-in (street task 8001). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.map.sweep.start")
public class SweepMapsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts first because baseUrl() comes from the running server. tearDown clears
        // the URL before stopping the server, so no later request is aimed at a stopped one.
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Each round advances the main looper by 20 ms of simulated time, then sleeps 10 ms of real
     * time so network threads can deliver. After 3000 rounds, at least 30 s of real sleep, it
     * gives up with an AssertionError.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns the first fragment of the manager that is an instance of the type, and fails the
     * test if there is none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theTaskMapDrawsTheStreetsRouteAndArrowsOnceTheMapLoads() throws Exception {
        // task_id is put as an int extra, and 8001 is also the key the polyline is expected under.
        Intent intent = new Intent().putExtra("task_id", 8001);
        SweepTaskMapActivity activity = Robolectric.buildActivity(SweepTaskMapActivity.class, intent).setup().get();
        final SweepTaskMapFragment map = fragment(activity, SweepTaskMapFragment.class);
        await(() -> map.polylineById.containsKey(8001));

        // Two route points make one segment, hence a single arrow, and 90f is the rotation that
        // segment's direction gives.
        assertEquals(2, map.polylineById.get(8001).getPoints().size());
        assertEquals(1, map.arrowMarkers.size());
        assertEquals(90f, map.arrowMarkers.get(0).getRotation(), 0f);
    }

    @Test
    public void theStreetMapLoadsTheStreetsAroundItsCentre() throws Exception {
        SweepStreetActivity activity = Robolectric.buildActivity(SweepStreetActivity.class).setup().get();
        final SweepStreetFragment map = fragment(activity, SweepStreetFragment.class);
        await(() -> !map.streetList.isEmpty());

        assertEquals(8001, map.streetList.get(0).taskId);
        // a point street (type 1) is drawn as one marker
        assertEquals(1, map.pointMarkers.size());
        // A positive expiredTime shows that the expiry field was parsed from the response and not
        // left at its default.
        assertTrue(map.streetList.get(0).expiredTime > 0);
    }
}
