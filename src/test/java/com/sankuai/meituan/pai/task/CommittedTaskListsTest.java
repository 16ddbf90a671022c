/*
 * Hosts CommittedPoiTaskListFragment, OneKeyErrorTaskListActivity and CommittedTaskListActivity
 * under Robolectric, against a local ApiServer set up for each test. adapterOf finds the
 * TaskListAdapter by scanning the SwipeRefreshLayout's children for the RecyclerView. await idles
 * the main looper until a condition holds. The tests check a type-1 list's first item and counts,
 * the one-key error button, the empty notice after a failed load, and a tab switch that survives
 * recreation.
 */
package com.sankuai.meituan.pai.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The submitted-task lists (a type's list with its counts, and the one-key error list) against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommittedTaskListsTest {
    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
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
     * Each round idles the main looper and then checks, for up to 3000 rounds with a 10 ms sleep.
     * It throws "timed out" if the condition never holds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The SwipeRefreshLayout holds its refresh indicator besides the list, so its children are
     * scanned for the RecyclerView. If none is found, the test fails with "no list".
     */
    private static TaskListAdapter adapterOf(View root) {
        SwipeRefreshLayout list = (SwipeRefreshLayout) root.findViewById(R.id.recycler_view_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecyclerView) {
                return (TaskListAdapter) ((RecyclerView) list.getChildAt(i)).getAdapter();
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void aTypesListShowsItsSubmittedTasksAndCountsAndOpensTheOneKeyErrorList() throws Exception {
        // A plain BaseActivity hosts the fragment. commitNow adds it to android.R.id.content at
        // once, so getView is ready on the next line.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CommittedPoiTaskListFragment fragment = new CommittedPoiTaskListFragment();
        Bundle args = new Bundle();
        // The "type" argument selects which list the fragment loads.
        args.putInt("type", 1);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View root = fragment.getView();
        final TaskListAdapter adapter = adapterOf(root);

        // getItem(0) stays null until the first page of tasks arrives.
        await(() -> adapter.getItem(0) != null);
        assertEquals("Corner Books", adapter.getItem(0).poiName);
        assertEquals("待审核", adapter.getItem(0).status);
        // The price is kept as a formatted string, "5.00".
        assertEquals("5.00", adapter.getItem(0).price);
        // The counts show 1 task awaiting review and 0 not approved.
        assertEquals("待审核:1", ((TextView) root.findViewById(R.id.audit_count)).getText().toString());
        assertEquals("未通过:0", ((TextView) root.findViewById(R.id.un_approved_count)).getText().toString());

        root.findViewById(R.id.one_key_error).performClick();
        assertEquals(OneKeyErrorTaskListActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadLeavesTheListEmptyWithItsNotice() throws Exception {
        // Stopping the server before the activity is built makes the first load fail.
        server.stop();
        OneKeyErrorTaskListActivity activity = Robolectric.buildActivity(OneKeyErrorTaskListActivity.class).setup().get();
        // The empty notice is looked up in the parent of recycler_view_layout. Both empty_text and
        // its own parent must be visible.
        final ViewGroup frame = (ViewGroup) activity.findViewById(R.id.recycler_view_layout).getParent();

        await(() -> frame.findViewById(R.id.empty_text) != null
                && frame.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE
                && ((View) frame.findViewById(R.id.empty_text).getParent()).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.committed_task_empty),
                ((TextView) frame.findViewById(R.id.empty_text)).getText().toString());
        // After the failure the adapter holds no items.
        assertEquals(0, adapterOf(frame).getItemCount());
    }

    @Test
    public void theSubmittedScreenShowsATabsListAndKeepsTheTabOnRecreation() throws Exception {
        org.robolectric.android.controller.ActivityController<CommittedTaskListActivity> controller =
                Robolectric.buildActivity(CommittedTaskListActivity.class).setup();
        CommittedTaskListActivity activity = controller.get();
        android.support.v4.app.FragmentManager fragments = activity.getSupportFragmentManager();
        assertEquals("门店", ((TextView) activity.findViewById(R.id.radio_item1)).getText().toString());
        // Tab fragments are tagged "1" and "2"; at start the first is shown and the second hidden.
        assertEquals(false, fragments.findFragmentByTag("1").isHidden());
        assertEquals(true, fragments.findFragmentByTag("2").isHidden());
        // radio_bar2 is INVISIBLE while the first tab is chosen and becomes VISIBLE when the
        // second is picked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.radio_bar2).getVisibility());

        activity.findViewById(R.id.radio_item2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, fragments.findFragmentByTag("1").isHidden());
        assertEquals(false, fragments.findFragmentByTag("2").isHidden());
        // The second tab's fragment gets type 2 as its argument.
        assertEquals(2, fragments.findFragmentByTag("2").getArguments().getInt("type"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_bar2).getVisibility());

        // recreate builds a new activity, so controller.get() is read again. The second tab must
        // still be checked and its fragment shown.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, ((android.widget.RadioButton) activity.findViewById(R.id.radio_item2)).isChecked());
        assertEquals(false, activity.getSupportFragmentManager().findFragmentByTag("2").isHidden());
    }
}
