/*
 * Exercises SearchActivity against a local API server, which setUp starts and points the base URL
 * at and which tearDown resets and stops. The search helper types a word, taps the search button
 * and drains the looper once. The await helper then polls a condition until it holds, and fails
 * after about 30 seconds. The tests cover an exact name, a single word of that name, an empty
 * result that offers adding a new store, and the history tags each search leaves behind.
 */
package com.sankuai.meituan.pai.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.findstore.FindNewStoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The task search of the started program, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.search.start")
public class SearchScreenTest {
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
     * Each round drains the main looper before testing the condition, so a condition that is
     * already true returns at once. Rounds are 10 ms apart. After 3000 failed rounds, about 30
     * seconds of sleep, it throws AssertionError("timed out") so the test fails rather than hangs.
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

    /** Types the word and taps search (a second tap within a second is ignored, so it waits). */
    private static void search(Activity activity, String word) throws InterruptedException {
        // 1100 ms clears the one-second window with 100 ms to spare; this wait is paid before
        // every search, including the first.
        Thread.sleep(1100);
        ((EditText) activity.findViewById(R.id.et_title_input_search)).setText(word);
        activity.findViewById(R.id.tv_title_done_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSearchedNameShowsItsTaskAndNothingFoundOffersANewStore() throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "Green Leaf Cafe");
        final RecyclerView accurate = (RecyclerView) activity.findViewById(R.id.rcv_search_result_accurate);
        // The row comes above the list's footer.
        await(() -> accurate.getChildCount() == 2);
        assertEquals("Green Leaf Cafe",
                ((TextView) accurate.getChildAt(0).findViewById(R.id.map_task_name)).getText().toString());
        // A search that finds the task keeps the add-new-store link hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_add_new_store).getVisibility());
        // The word is kept as a history tag.
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.tl_tags_history);
        // One search so far gives exactly one history tag.
        assertEquals(1, tags.getChildCount());

        search(activity, "Corner Noodles");
        final View addNewStore = activity.findViewById(R.id.tv_add_new_store);
        // The link becoming visible signals that the empty result has arrived, so the adapter is
        // only checked after it.
        await(() -> addNewStore.getVisibility() == View.VISIBLE);
        assertEquals(0, ((SearchListAdapter) accurate.getAdapter()).getData().size());
        addNewStore.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindNewStoreActivity.class.getName(), next.getComponent().getClassName());
        // The searched word is passed on to the new-store screen in the storeName extra.
        assertEquals("Corner Noodles", next.getStringExtra("storeName"));
        // Two different words have now been searched, giving two tags.
        assertTrue(tags.getChildCount() == 2);
    }

    @Test
    public void aWordOfTheNameFindsTheTask() throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "Cafe");
        final RecyclerView accurate = (RecyclerView) activity.findViewById(R.id.rcv_search_result_accurate);
        // One word out of the three in the name still yields the single result row above the
        // footer.
        await(() -> accurate.getChildCount() == 2);
        assertEquals("Green Leaf Cafe",
                ((TextView) accurate.getChildAt(0).findViewById(R.id.map_task_name)).getText().toString());
    }
}
