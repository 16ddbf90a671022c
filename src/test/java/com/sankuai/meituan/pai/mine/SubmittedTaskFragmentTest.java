/*
 * Tests SubmittedTaskFragment alone in a BaseActivity against a local ApiServer. setUp starts the
 * server and attaches the fragment. showTab then triggers the load the way the mine screen would.
 * One test checks the first month group; the other stops the server, checks the failure message,
 * then restarts the server and reloads through the retry view.
 */
package com.sankuai.meituan.pai.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.mine.adapter.FirstRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** My submitted tasks, as the mine screen shows and loads them, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.start")
public class SubmittedTaskFragmentTest {
    private ApiServer server;
    private BaseActivity host;
    private SubmittedTaskFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new SubmittedTaskFragment();
        // commitNow makes the fragment's view ready before any test reads its RecyclerView.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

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

    /** The mine screen shows the tab (onHiddenChanged(false) sets visible to false) and loads it. */
    private void showTab() {
        fragment.visible = false;
        fragment.loadIfEmpty();
    }

    @Test
    public void theSubmittedTasksComeByMonth() throws Exception {
        // The adapter is taken before loading, and its submitted tasks stay null until a reply is
        // bound.
        final FirstRecyclerAdapter adapter = (FirstRecyclerAdapter) ((android.support.v7.widget.RecyclerView)
                fragment.getView().findViewById(R.id.commited_recyclerview)).getAdapter();
        showTab();
        await(() -> adapter.getSubmittedTasks() != null);
        assertEquals("2026-11", adapter.getSubmittedTasks().get(0).month);
        assertEquals(1, adapter.getSubmittedTasks().get(0).passCount);
        // With data present, the no-data panel is hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.no_sub_data_rl).getVisibility());
    }

    @Test
    public void aFailedLoadOffersARetryThatLoadsAgain() throws Exception {
        // With the server stopped, the load fails and the no-data panel shows the failure text.
        server.stop();
        showTab();
        // The retry view is found before the wait and clicked later, so it must remain the same
        // view.
        final View retry = fragment.getView().findViewById(R.id.retry_tv);
        await(() -> fragment.getView().findViewById(R.id.no_sub_data_rl).getVisibility() == View.VISIBLE);
        assertEquals("数据加载失败~", ((TextView) fragment.getView().findViewById(R.id.no_data_tv)).getText().toString());

        // A new server may listen on a different address, so its base URL is set again before
        // retrying.
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        retry.performClick();
        await(() -> fragment.getView().findViewById(R.id.no_sub_data_rl).getVisibility() == View.GONE);
        // After a successful retry, the list container is shown again.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.commited_sl).getVisibility());
    }
}
