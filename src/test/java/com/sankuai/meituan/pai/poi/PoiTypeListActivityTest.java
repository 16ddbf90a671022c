/*
 * Drives the task-list flow under Robolectric against a local API server: setUp starts the server
 * and points the network base URL at it, and tearDown resets that URL to null and stops the
 * server. The single test opens the group list and waits for its adapter to fill. It then clicks
 * the first group row and builds the store screen from the intent that click started. Booking is
 * checked twice on that screen, first signed out and then signed in. All waiting is done by
 * repeatedly draining the main looper with short sleeps between rounds, until the expected data
 * appears.
 */
package com.sankuai.meituan.pai.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home map's task list: the groups around, then a group's stores, booked from the list (API server stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.poi.list.start")
public class PoiTypeListActivityTest {

    /**
     * Created fresh in each setUp and stopped in tearDown, so no test sees another test's server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Every network call made by the screens below goes to this server; tearDown sets the URL
        // back to null after the server stops.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Each round drains the main looper and then sleeps 20 ms, for at most 1500 rounds, which is
     * about 30 seconds. On timeout it returns silently, so the size assertion that follows is what
     * reports the failure.
     */
    private static void waitFor(RecyclerAdapter<?> adapter) throws InterruptedException {
        for (int i = 0; i < 1500 && adapter.getData().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theGroupsAroundOpenTheirStoresWhichCanBeBooked() throws InterruptedException {
        PoiTypeListActivity list = Robolectric.buildActivity(PoiTypeListActivity.class).setup().get();
        RefreshRecyclerView groups = (RefreshRecyclerView) list.findViewById(R.id.type_recycler_view);
        RecyclerAdapter<?> groupAdapter = (RecyclerAdapter<?>) groups.getRecyclerView().getAdapter();
        waitFor(groupAdapter);
        // Two group rows arrive, while the header's task count reads "3", so that count is not the
        // number of rows.
        assertEquals(2, groupAdapter.getData().size());
        assertEquals("3", ((TextView) groupAdapter.getHeader().findViewById(R.id.task_count)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.horizontal_lv).getVisibility());

        // The first group's row (after the header) opens its stores.
        RecyclerView rows = groups.getRecyclerView();
        // RecyclerView binds no view holders until it is measured and laid out. Without these two
        // calls findViewHolderForAdapterPosition would find nothing to click; the 1080 by 1920
        // frame is simply a fixed size to lay out into.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Adapter position 0 is the header, so position 1 is the first group.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PoiNewListActivity.class.getName(), open.getComponent().getClassName());
        // The group id is passed on as a string extra, here "1".
        assertEquals("1", open.getStringExtra("groupId"));

        // The store screen is built from the exact intent the list started, so it receives the
        // same extras the click put there.
        PoiNewListActivity stores = Robolectric.buildActivity(PoiNewListActivity.class, open).setup().get();
        RefreshRecyclerView storeList = (RefreshRecyclerView) stores.findViewById(R.id.recycler_view);
        RecyclerAdapter<TaskPoi> storeAdapter = (RecyclerAdapter<TaskPoi>) storeList.getRecyclerView().getAdapter();
        waitFor(storeAdapter);
        assertEquals(2, storeAdapter.getData().size());
        TaskPoi last = storeAdapter.getData().get(1);
        // Asserts that paging is off after this load of two stores.
        assertFalse(storeAdapter.loadMoreEnabled);

        RecyclerView storeRows = storeList.getRecyclerView();
        storeRows.measure(0, 0);
        storeRows.layout(0, 0, 1080, 1920);
        // Adapter positions run one ahead of data indexes here, so position 2 is data index 1, the
        // store held in last.
        View book = storeRows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_book);

        // Signed out, the book button opens the login and books nothing.
        book.performClick();
        // The sign-in screen is reached through this action string rather than an activity class.
        assertEquals("com.meituan.android.intent.action.login", shadowOf(stores).getNextStartedActivity().getAction());
        assertEquals(null, last.getBookingTime());

        // Signed in, booking a store moves it to the top with its booking time.
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // Signs a user in through the user center for the store screen's context; the same button
        // view is then clicked again.
        UserCenter.getInstance(stores).loginSuccess(user, 200);
        book.performClick();
        // This waits on the booking time rather than calling waitFor, because the store list is
        // already non-empty and waitFor would return at once. It uses the same bound of 1500
        // rounds of 20 ms.
        for (int i = 0; i < 1500 && last.getBookingTime() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(last.getBookingTime() != null);
        // The booked store is now at index 0, above the store that was listed before it.
        assertEquals(last, storeAdapter.getData().get(0));
    }
}
