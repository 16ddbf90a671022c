/*
 * Exercises the tabbed waiting screen in four ways: tab titles loaded from the local ApiServer,
 * the first tab listing a claimed task, switching between tabs, and the screen reached inside
 * MainActivity. A further test covers recovery after a failed load. setUp starts the server and
 * sets the base URL, then creates the job manager's content provider, and only then builds the
 * host BaseActivity. The tests reuse WaitSubmittedTaskFragmentTest.claim and await, so the same
 * mix of virtual and real waiting applies.
 */
package com.sankuai.meituan.pai.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The mine screen's waiting tab: its tabs from the server, each a list of what waits to be submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.tabs.start")
public class WaitSubmittedTaskTabFragmentTest {
    /**
     * A fresh server per test. The retry test replaces it with a new one, which tearDown then
     * stops.
     */
    private ApiServer server;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // The upload queue's job manager starts with the app, from its content provider, which the
        // system creates before the application (Robolectric creates none by itself).
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
        // The activity is built after the provider, so the job manager already exists when the
        // screen starts.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * commitNow attaches the fragment synchronously, so its view can be searched right away.
     */
    private WaitSubmittedTaskTabFragment show() {
        WaitSubmittedTaskTabFragment fragment = new WaitSubmittedTaskTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theTabsComeFromTheServerAndTheFirstListsTheClaimedTask() throws Exception {
        // The task is claimed before the screen is shown, so the first tab's first load already
        // includes it.
        WaitSubmittedTaskFragmentTest.claim(host, 5001);
        View view = show().getView();
        final LinearLayout tabs = view.findViewById(R.id.ll_no_submit_tabs_parent);
        // The tab titles arrive from the server asynchronously; the server supplies three.
        WaitSubmittedTaskFragmentTest.await(() -> tabs.getChildCount() == 3);
        assertEquals("Tasks", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Street photos", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The first tab starts out selected.
        assertTrue(tabs.getChildAt(0).isSelected());

        final RecyclerView list = view.findViewById(R.id.rcv_main_list_submitting);
        WaitSubmittedTaskFragmentTest.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Green Leaf Cafe", ((TextView) row.findViewById(R.id.item_wait_name_tv)).getText().toString());
        assertEquals("共 1 个任务", ((TextView) view.findViewById(R.id.tv_task_num_submitting)).getText().toString());

        // Another tab shows its own list: no new places wait.
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(!tabs.getChildAt(0).isSelected());
    }

    @Test
    public void aTaskClaimedBeforeTheMineTabsFirstVisitIsListedOnIt() throws Exception {
        // setup runs the activity's full start, which adds the hidden waiting fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the waiting tab, added hidden at the start, has loaded its empty list
        WaitSubmittedTaskFragmentTest.await(() -> main.findViewById(R.id.tv_load_fail_submitting) != null
                && "暂无数据～".equals(((TextView) main.findViewById(R.id.tv_load_fail_submitting)).getText().toString()));
        // The claim comes only after the hidden tab has shown its empty list, so the test proves
        // that the list loads again when the tab is first visited.
        WaitSubmittedTaskFragmentTest.claim(main, 5001);

        // Opens the mine tab first, then its waiting entry.
        main.findViewById(R.id.mine_tab).performClick();
        main.findViewById(R.id.wait_submit_tv).performClick();
        // An activity-wide lookup finds the first row anywhere in the view tree, so the test waits
        // until a row exists.
        WaitSubmittedTaskFragmentTest.await(() -> main.findViewById(R.id.item_wait_name_tv) != null);
        assertEquals("Green Leaf Cafe", ((TextView) main.findViewById(R.id.item_wait_name_tv)).getText().toString());
    }

    @Test
    public void withoutTheServerTheTabAsksToRetryAndARetryLoadsTheTabs() throws Exception {
        // With the server stopped before the screen is shown, the tab request fails.
        server.stop();
        View view = show().getView();
        // On failure, the retry layout is shown and the main layout is hidden.
        WaitSubmittedTaskFragmentTest.await(() -> view.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.fl_wait_submit_tab_main_layout).getVisibility());

        server = ApiServer.start();
        // The new server is started and its address set again, because its base URL is read afresh
        // rather than reused.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // Retry asks for the tabs again, this time against the live server.
        view.findViewById(R.id.retry_tv).performClick();
        final LinearLayout tabs = view.findViewById(R.id.ll_no_submit_tabs_parent);
        WaitSubmittedTaskFragmentTest.await(() -> tabs.getChildCount() == 3);
        assertEquals(View.GONE, view.findViewById(R.id.no_data_rl).getVisibility());
    }
}
