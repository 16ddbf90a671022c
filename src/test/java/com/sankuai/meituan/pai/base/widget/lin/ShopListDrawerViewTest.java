/*
 * Builds a ShopListDrawerView in a bare activity and feeds it TaskList pages through
 * setListAdapter, whose second argument is the page number. Page 1 fills the list and sets the
 * count header from totalCount, a later page appends to it, and a null list hides the list and
 * shows the no-data view. The second test checks that a tap on the map keeps the rows of every
 * loaded page.
 */
package com.sankuai.meituan.pai.base.widget.lin;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.TaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home map's task drawer: the first page of nearby tasks, the next page, and no tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class ShopListDrawerViewTest {

    /**
     * Every page reports hasNext and the given total whatever its size, so the asserts can tell
     * the total apart from the rows actually loaded.
     */
    private static TaskList page(int size, int total) {
        TaskList list = new TaskList();
        list.totalCount = total;
        list.hasNext = true;
        list.taskList = new Task[size];
        for (int i = 0; i < size; i++) {
            list.taskList[i] = new Task();
            list.taskList[i].pointName = "店 " + i;
        }
        return list;
    }

    @Test
    public void showsThePagesOfNearbyTasksOrTheEmptyView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShopListDrawerView drawer = new ShopListDrawerView(activity, null);
        // init is called before any view is looked up, as the drawer's set-up step.
        drawer.init(activity);
        View list = drawer.findViewById(R.id.refreshRecyclerview_list);
        View noData = drawer.findViewById(R.id.no_data_rl);

        drawer.setListAdapter(page(15, 20), 1);
        // The header shows totalCount, 20, not the 15 rows on this page.
        assertEquals("附近任务（20）", ((TextView) drawer.findViewById(R.id.nearby_task_count_tv_left)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(15, drawer.adapter.getData().size());

        drawer.setListAdapter(page(5, 20), 2);
        // Page 2 appends: 15 + 5 = 20 rows.
        assertEquals(20, drawer.adapter.getData().size());

        // A null list shows the no-data view and hides the list.
        drawer.setListAdapter(null, 1);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void aTapOnTheMapKeepsEveryLoadedPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShopListDrawerView drawer = new ShopListDrawerView(activity, null);
        drawer.init(activity);
        drawer.setListAdapter(page(15, 20), 1);
        drawer.setListAdapter(page(5, 20), 2);
        // After the tap the adapter still holds all 20 rows from both pages.
        drawer.setOnClickMap();
        assertEquals(20, drawer.adapter.getData().size());
    }
}
