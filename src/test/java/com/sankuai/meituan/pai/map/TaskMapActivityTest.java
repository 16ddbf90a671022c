/*
 * Tests the task map screen against a local ApiServer. start() builds TaskMapActivity and waits
 * until its OptimizeTaskMapFragment exists and has drawn three markers. The first test checks the
 * drawer list and the loading view. It then picks a group in the type strip and waits for the
 * markers to narrow to that group's two tasks. The second test opens a marker's info panel and
 * books its task through the panel button, then waits for the title count to appear.
 */
package com.sankuai.meituan.pai.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.model.MapTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The task map: the tasks around the camera from the API server stand-in, its group filter and booking a task. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.map.taskmap.start")
public class TaskMapActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Each round advances the main looper by 20 ms of simulated time and sleeps 10 ms so network
     * replies can arrive; 3000 misses end in an AssertionError.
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
     * The fragment may attach only after the first looper rounds, so the lookup runs inside await.
     * The one-element array lets the lambda store its result, because a captured local must be
     * effectively final.
     */
    private static OptimizeTaskMapFragment start() throws Exception {
        final TaskMapActivity activity = Robolectric.buildActivity(TaskMapActivity.class).setup().get();
        final OptimizeTaskMapFragment[] map = new OptimizeTaskMapFragment[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof OptimizeTaskMapFragment) {
                    map[0] = (OptimizeTaskMapFragment) f;
                }
            }
            return map[0] != null && map[0].markers.size() == 3;
        });
        return map[0];
    }

    @Test
    public void theMapShowsTheTasksAroundAndAGroupNarrowsThem() throws Exception {
        final OptimizeTaskMapFragment map = start();
        // The drawer fills separately from the markers, so it gets its own wait for three tasks.
        await(() -> map.drawerView.getmTaskList() != null && map.drawerView.getmTaskList().size() == 3);
        assertEquals(View.GONE, map.getActivity().findViewById(R.id.loading_rt).getVisibility());

        // the group strip: "all" first, then the stand-in's groups; group 1 holds two of the tasks
        HorizontalListView groups = (HorizontalListView) map.getView().findViewById(R.id.type_list);
        ListAdapter adapter = groups.getAdapter();
        // The count of 3 is the "all" entry plus two groups.
        assertEquals(3, adapter.getCount());
        // The row is built directly from the adapter; position 1 is the first group after "all".
        View row = adapter.getView(1, null, groups);
        row.findViewById(R.id.task_group_tv).performClick();
        // groupIds holds the chosen id as a string. The markers reload afterwards, which is why
        // the count of two is awaited and not asserted at once.
        assertEquals("1", map.groupIds);
        await(() -> map.markers.size() == 2);
    }

    @Test
    public void bookingAShownTaskRaisesTheBookedCount() throws Exception {
        final OptimizeTaskMapFragment map = start();
        final TextView count = (TextView) map.getActivity().findViewById(R.id.task_map_title_right_num);
        // Nothing is booked yet, so the count view starts hidden.
        assertEquals(View.GONE, count.getVisibility());

        Marker marker = map.markers.get(0);
        // onMarkerClick is called directly with a drawn marker, in place of a tap on the map.
        map.onMarkerClick(marker);
        // the drawer's rows hold views of the same ids: the panel's own are looked up in it
        View panel = map.getView().findViewById(R.id.info_window);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView name = (TextView) panel.findViewById(R.id.map_task_name);
        // Each marker carries its MapTask as its object, and the panel shows that task's
        // pointName.
        assertEquals(((MapTask) marker.getObject()).pointName, name.getText().toString());

        panel.findViewById(R.id.map_get_task).performClick();
        // Booking goes through the server, so the count is awaited until it is shown, and then
        // must read 1.
        await(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
    }
}
