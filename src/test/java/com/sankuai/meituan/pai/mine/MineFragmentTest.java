/*
 * Tests the mine tab inside the full MainActivity against a local ApiServer. JobManagerInitalizer
 * is set up as a content provider before any activity is built. The first test switches to the
 * mine tab and toggles between the submitted and waiting lists through their selected states. The
 * second leaves the mine tab for the shop tab, claims task 5001 there and comes back. The waiting
 * list must then hold that task's row.
 */
package com.sankuai.meituan.pai.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's mine tab in the started program: the submitted and the waiting lists. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.tab.start")
public class MineFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // setupContentProvider creates that provider and runs its onCreate, as the platform does
        // at app start, before MainActivity is built.
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void theMineTabShowsTheSubmittedListThenTheWaitingOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_tab).performClick();
        // Draining the main looper lets the tab switch and its fragment transaction finish before
        // views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.mine_tab).isSelected());
        assertTrue(main.findViewById(R.id.submited_tv).isShown());
        // The submitted list is the one selected when the tab first opens.
        assertTrue(main.findViewById(R.id.submited_tv).isSelected());

        main.findViewById(R.id.wait_submit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.wait_submit_tv).isSelected());
        assertFalse(main.findViewById(R.id.submited_tv).isSelected());
    }

    @Test
    public void aTaskClaimedWhileTheMineTabWasAwayWaitsInItWhenShownAgain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_tab).performClick();
        // No idling comes between the two clicks; the await below drains the looper.
        main.findViewById(R.id.wait_submit_tv).performClick();
        // Nothing waits yet: the tasks' list shows its empty state.
        WaitSubmittedTaskFragmentTest.await(() -> main.findViewById(R.id.rcv_main_list_submitting) != null
                && main.findViewById(R.id.rcv_main_list_submitting).getVisibility() == View.GONE);

        main.findViewById(R.id.shop_tab).performClick();
        // claim is called while the shop tab is shown, so the mine tab is away when the task is
        // claimed.
        WaitSubmittedTaskFragmentTest.claim(main, 5001);
        main.findViewById(R.id.mine_tab).performClick();
        // The list is looked up anew inside the condition, so a view replaced on re-showing is
        // still found.
        WaitSubmittedTaskFragmentTest.await(() -> ((RecyclerView) main.findViewById(R.id.rcv_main_list_submitting)).getChildCount() == 1);
        RecyclerView list = main.findViewById(R.id.rcv_main_list_submitting);
        assertEquals("Green Leaf Cafe", ((TextView) list.getChildAt(0).findViewById(R.id.item_wait_name_tv)).getText().toString());
    }
}
