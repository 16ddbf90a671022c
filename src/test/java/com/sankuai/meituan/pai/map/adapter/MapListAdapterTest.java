/*
 * Tests one row of MapListAdapter bound by hand. The row is created and bound as a RecyclerView
 * would do it, with the view type of position 0. The test checks its texts and the visibility of
 * the get button and the countdown. It then clicks the make button, which must hand a GetTaskData
 * to the ItemInterface callback. Last, it clicks the address button, which must start
 * LookLocMapActivity with the task's title and a Location in degrees.
 */
package com.sankuai.meituan.pai.map.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.data.model.GetTaskData;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.map.LookLocMapActivity;
import com.sankuai.meituan.pai.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A task row of the task map's list (MapListAdapter): its texts, its buttons, and the location map it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.map.adapter.start")
public class MapListAdapterTest {

    @Test
    public void aRowShowsItsTaskAndOpensItsPlaceOnTheMap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-element array captures the callback's data from inside the anonymous class for
        // the assertion after the click.
        final Object[] made = new Object[1];
        MapListAdapter adapter = new MapListAdapter(host, new ItemInterface<Task>() {
            @Override
            public void onItemClick(Task item, int position) {
            }

            @Override
            public void onTaskLoaded(GetTaskData data) {
                made[0] = data;
            }
        });
        Task task = new Task();
        task.pointName = "Corner Books";
        task.maxPrice = "5.5";
        task.poiId = 5004;
        // Coordinates are integer microdegrees: 31230416 must come out as 31.230416 in the
        // Location the row sends.
        task.lat = 31230416;
        task.lng = 121473701;
        // No expiry time is set, so this task takes the expired or unset path of the row.
        adapter.addAll(new Task[] {task});
        FrameLayout parent = new FrameLayout(host);
        MapListAdapterHolder holder = (MapListAdapterHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Corner Books", ((TextView) holder.findViewById(R.id.map_task_name)).getText().toString());
        assertEquals("5.5", ((TextView) holder.findViewById(R.id.map_task_money)).getText().toString());
        // An expired (or unset) time shows the get button and hides the countdown.
        assertEquals(View.VISIBLE, holder.findViewById(R.id.map_get_task).getVisibility());
        assertEquals(View.GONE, holder.findViewById(R.id.map_countdown).getVisibility());

        holder.findViewById(R.id.map_make_task).performClick();
        // The GetTaskData given to onTaskLoaded carries the task's poiId as its id.
        assertEquals(5004, ((GetTaskData) made[0]).getId());

        holder.findViewById(R.id.map_see_address).performClick();
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals(LookLocMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Corner Books", map.getStringExtra("title"));
        // Read under the key "Location", with exactly that capitalisation. The 1e-9 tolerance
        // checks that the microdegree division is exact to six places.
        Location place = map.getParcelableExtra("Location");
        assertEquals(31.230416, place.getLatitude(), 1e-9);
        assertEquals(121.473701, place.getLongitude(), 1e-9);
    }
}
