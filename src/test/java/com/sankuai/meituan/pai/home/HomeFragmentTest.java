/*
 * Hosts HomeFragment in a bare BaseActivity while its requests go to a local ApiServer, then
 * checks what it draws from the answers: the task-group rows, the city's task count, the list
 * label and the ad slot. show waits until the recommended list holds three items, so each test
 * starts from a loaded page. The second test then logs in and follows a task group through
 * FirstEnterGuideActivity to FindNewStoreActivity.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.RecyclerAdapter;
import com.sankuai.meituan.pai.findstore.FindNewStoreActivity;
import com.sankuai.meituan.pai.findstore.FirstEnterGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The recommended tasks' home page: the city's task groups and the tasks around, from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.home.recommend.start")
public class HomeFragmentTest {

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
     * Polls for up to 1500 rounds of 20 ms looper time plus 10 ms of real sleep, about 30 s of
     * looper time, then fails with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static HomeFragment show(BaseActivity activity) throws Exception {
        final HomeFragment home = new HomeFragment();
        // commitNow attaches the fragment at once, so getView() below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final RefreshRecyclerView list = (RefreshRecyclerView) home.getView().findViewById(R.id.recommend_recycler_view);
        // Reads the adapter's data, not the laid-out children, so no measure or layout is needed.
        // Three items mark a finished load.
        await(() -> ((RecyclerAdapter<?>) list.getRecyclerView().getAdapter()).getData().size() == 3);
        return home;
    }

    @Test
    public void itShowsTheCitysTaskGroupsAndTheTasksAround() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFragment home = show(activity);

        LinearLayout groups = (LinearLayout) activity.findViewById(R.id.type_list_lt);
        // There are two group rows. The first shows its name and its pay range as min~max, with
        // two decimals and the yuan sign.
        assertEquals(2, groups.getChildCount());
        assertEquals("Store photos", ((TextView) groups.getChildAt(0).findViewById(R.id.task_name)).getText().toString());
        assertEquals("3.00~8.00元", ((TextView) groups.getChildAt(0).findViewById(R.id.task_money)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.current_city_task_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_recycler_view_label).getVisibility());
        // the stand-in's broadcast ad has no picture: its slot stays hidden
        assertEquals(View.GONE, activity.findViewById(R.id.iv_reco_list_head_ad).getVisibility());
    }

    @Test
    public void aNewStoreGroupShowsItsGuideFirstAndThenOpensTheNewStoreForm() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFragment home = show(activity);
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // The login comes after show, so the page loaded logged out and the user exists only for
        // the click below.
        UserCenter.getInstance(activity).loginSuccess(user, 200);

        LinearLayout groups = (LinearLayout) activity.findViewById(R.id.type_list_lt);
        groups.getChildAt(0).performClick();
        // The group starts the guide for a result, with type 600, instead of opening the new-store
        // form directly.
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FirstEnterGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(600, guide.intent.getIntExtra("type", 0));
        // a release build: the guide page of the release host
        assertEquals(FirstEnterGuideActivity.ADD_POI_ATTENTION_URL, guide.intent.getStringExtra("loadUrl"));

        // Returning RESULT_OK delivers the guide's result to the activity, and the new-store form
        // must start next.
        shadowOf(activity).receiveResult(guide.intent, Activity.RESULT_OK, new Intent());
        assertEquals(FindNewStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
