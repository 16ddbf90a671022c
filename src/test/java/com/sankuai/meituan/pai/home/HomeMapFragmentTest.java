/*
 * Starts MainActivity, whose default shop tab holds a HomeMapFragment nested inside a host
 * fragment, while a local ApiServer answers the map's point search. Markers whose object is an
 * AggregatePoi are the task points. Clicking one and then its info window must start
 * PoiTypeActivity with that point as a TaskPoi. The search bar and list button each start their
 * own screen.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.poi.PoiTypeListActivity;
import com.sankuai.meituan.pai.street.NewPoiSearchActivity;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home screen's map tab in the started program: the task points around, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.home.map.start")
public class HomeMapFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // Set up before any activity is built, so the job manager exists when the home screen's
        // tabs start.
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /** The next screen of this class that the activity started (the start may open others before it). */
    private static Intent nextStarted(MainActivity main, Class<?> screen) {
        // Drains started intents in order, skips those without a component, and returns the first
        // of the given class. Intents passed over are consumed, and null means none matched.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void theMapTabShowsTheTaskPointsAndOpensAPointsTask() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.shop_tab).isSelected());
        HomeMapFragment fragment = null;
        // The map tab sits one level down, in a host fragment's child manager; the last
        // HomeMapFragment found is kept.
        for (Fragment host : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : host.getChildFragmentManager().getFragments()) {
                if (tab instanceof HomeMapFragment) {
                    fragment = (HomeMapFragment) tab;
                }
            }
        }
        MapView map = (MapView) fragment.getView().findViewById(R.id.map_view);

        List<AggregatePoi> points = new ArrayList<AggregatePoi>();
        // Each round moves looper time by 100 ms and sleeps 20 ms of real time, for at most 1500
        // rounds. The loop stops at the first round with any point markers, so all three must be
        // on screen in that same round.
        for (int i = 0; i < 1500 && points.isEmpty(); i++) {
            // The camera's first move and the search after it wait on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (Marker marker : map.getMap().getMapScreenMarkers()) {
                if (marker.getObject() instanceof AggregatePoi) {
                    points.add((AggregatePoi) marker.getObject());
                }
            }
        }
        assertEquals(3, points.size());
        assertEquals("Green Leaf Cafe", points.get(0).getPointName());

        // A point's info window opens its task with the point's own name and place.
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            // Matched by identity, so only the marker holding the first point is clicked.
            if (marker.getObject() == points.get(0)) {
                // Called directly instead of through a tap on the map view.
                fragment.onMarkerClick(marker);
            }
        }
        fragment.getView().findViewById(R.id.info_window).performClick();

        Intent task = nextStarted(main, PoiTypeActivity.class);
        TaskPoi handed = task.getParcelableExtra("extra_poi");
        assertEquals(5001L, handed.getId());
        assertEquals("Green Leaf Cafe", handed.getPointName());
        // The latitude must match to within 1E-6.
        assertEquals(31.230416, handed.getLatitudeValue(), 1E-6);

        fragment.getView().findViewById(R.id.search_linear_layout).performClick();
        // Each nextStarted call consumes intents up to its match, so the list button's screen is
        // looked for only among intents left after that.
        assertTrue(nextStarted(main, NewPoiSearchActivity.class) != null);
        fragment.getView().findViewById(R.id.list_btn).performClick();
        assertTrue(nextStarted(main, PoiTypeListActivity.class) != null);
    }
}
