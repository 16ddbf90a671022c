package com.sankuai.meituan.pai.findstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.model.PoiCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The find-a-new-store screens in the started program, loading and sending through the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.findstore.start")
public class FindStoreScreensTest {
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

    /** Runs the main looper until the condition holds (the answers come on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Types into the search field and lets its 600 ms pause pass. */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_search_et)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static RecyclerView results(Activity activity) {
        return ((RefreshRecyclerView) activity.findViewById(R.id.search_type_recycler_view)).getRecyclerView();
    }

    @Test
    public void aSearchedCategoryIsCheckedAndHandedBack() throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
        type(activity, "Cafe");
        final RecyclerView list = results(activity);
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Food - Cafe", ((TextView) row.findViewById(R.id.item_search_type_tv)).getText().toString());

        row.performClick();
        await(activity::isFinishing);
        assertEquals(SearchTypeActivity.RESULT_CODE_SEARCH, shadowOf(activity).getResultCode());
        PoiCategory picked = shadowOf(activity).getResultIntent().getParcelableExtra("mPoiCategory");
        assertEquals(101, picked.categoryId);
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void aCategoryThatCannotBeAddedStaysAndNoMatchShowsNoData() throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
        type(activity, "Bakery");
        final RecyclerView list = results(activity);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.shop_tyep_add_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, "Nothing");
        await(() -> activity.findViewById(R.id.search_no_data_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.search_type_recycler_view).getVisibility());

        // Emptying the field clears the list without a request.
        type(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.search_no_data_tv).getVisibility());
        assertTrue(activity.findViewById(R.id.edit_search_cancel_iv).getVisibility() == View.GONE);
    }
}
