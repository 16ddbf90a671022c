/*
 * Runs the category search, the category picker with its recommendations and tree, the first-visit
 * guide and the store-name search against an ApiServer started for each test. The answers arrive
 * on background threads, so the tests type or click, then call await until a view count, toast or
 * finishing state shows the main looper has handled them. Each screen hands its choice back as an
 * activity result whose code and extras the tests read from the shadow activity: the search and
 * the recommendation pass a PoiCategory with type 1, the tree a ZbPoiCategory with type 2.
 * FindNewStoreTest reuses await.
 */
package com.sankuai.meituan.pai.findstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.DupPoiInfo;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.model.ZbPoiCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Every request from these screens goes to this server until tearDown clears the base URL.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so nothing later in the process sends requests to the
        // dead address.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds (the answers come on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 3000 rounds, each idling the main looper and then sleeping 10 ms, so a condition
        // gets roughly 30 seconds before the test fails with timed out.
        for (int i = 0; i < 3000; i++) {
            // Idling first lets callbacks posted from the background threads run before the
            // condition is read.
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
        // The refresh view wraps the RecyclerView whose children are the visible result rows.
        return ((RefreshRecyclerView) activity.findViewById(R.id.search_type_recycler_view)).getRecyclerView();
    }

    @Test
    public void aSearchedCategoryIsCheckedAndHandedBack() throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
        type(activity, "Cafe");
        final RecyclerView list = results(activity);
        // One child means one match; the rows appear only once the server's answer is handled.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Food - Cafe", ((TextView) row.findViewById(R.id.item_search_type_tv)).getText().toString());

        row.performClick();
        await(activity::isFinishing);
        // RESULT_CODE_SEARCH and type 1 mark a pick made in the search screen.
        assertEquals(SearchTypeActivity.RESULT_CODE_SEARCH, shadowOf(activity).getResultCode());
        PoiCategory picked = shadowOf(activity).getResultIntent().getParcelableExtra("mPoiCategory");
        assertEquals(101, picked.categoryId);
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void aCategoryThatCannotBeAddedStaysAndNoMatchShowsTheCategoriesToPick() throws Exception {
        final Activity activity = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
        type(activity, "Bakery");
        final RecyclerView list = results(activity);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The refusal comes as a toast after the looper runs, so the test waits for any toast.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.shop_tyep_add_not_support), ShadowToast.getTextOfLatestToast());
        // A refused category leaves the screen open for another pick.
        assertFalse(activity.isFinishing());

        // a name of no category: the leaf categories, to pick from
        type(activity, "Nothing");
        await(() -> list.getChildCount() == 2);
        // With leaf categories listed, the no-data text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.search_no_data_tv).getVisibility());

        // Emptying the field clears the list without a request.
        type(activity, "");
        // Nothing asynchronous starts here, so no await is needed; the cancel icon hides once the
        // field is empty.
        assertEquals(View.GONE, activity.findViewById(R.id.search_no_data_tv).getVisibility());
        assertTrue(activity.findViewById(R.id.edit_search_cancel_iv).getVisibility() == View.GONE);
    }

    @Test
    public void theGuideCountsDownBeforeItCanBeConfirmedAndIsThenMarkedSeen() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(FirstEnterGuideActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // true marks the guide as not yet seen, the state the test starts from.
        prefs.edit().putBoolean(FirstEnterGuideActivity.KEY_SWEEP_STREET_NEW, true).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstEnterGuideActivity.class)
                .putExtra("loadUrl", "about:blank")
                .putExtra("type", FirstEnterGuideActivity.REQUEST_SWEEP_STREET);
        Activity activity = Robolectric.buildActivity(FirstEnterGuideActivity.class, intent).setup().get();
        assertEquals("扫街操作指引", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        Button confirm = (Button) activity.findViewById(R.id.button);
        // The button's text carries the seconds left, 10 at the start, and the button stays
        // disabled while counting.
        assertEquals("请仔细阅读以上内容(10)", confirm.getText().toString());
        assertFalse(confirm.isEnabled());

        // Ten seconds of looper time run the whole countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("我知道了", confirm.getText().toString());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default passed here is true, so the assertion holds only if the guide wrote false,
        // not if it removed the key.
        assertFalse(prefs.getBoolean(FirstEnterGuideActivity.KEY_SWEEP_STREET_NEW, true));
    }

    /**
     * Opens FindTypeActivity with a store name under mStoreName, the extra the new store form
     * passes.
     */
    private static Activity openTypePicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindTypeActivity.class)
                .putExtra("mStoreName", "Green Leaf Cafe");
        return Robolectric.buildActivity(FindTypeActivity.class, intent).setup().get();
    }

    @Test
    public void aRecommendedCategoryIsCheckedAndHandedBack() throws Exception {
        final Activity activity = openTypePicker();
        final LinearLayout recommended = (LinearLayout) activity.findViewById(R.id.recommend_recycler_view);
        // The recommended rows are plain children of a LinearLayout, so the child count is the
        // number of recommendations.
        await(() -> recommended.getChildCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_label).getVisibility());
        View row = recommended.getChildAt(0);
        assertEquals("Food - Cafe", ((TextView) row.findViewById(R.id.rem_level_tv)).getText().toString());

        row.performClick();
        await(activity::isFinishing);
        assertEquals(FindTypeActivity.RESULT_CODE_TYPE, shadowOf(activity).getResultCode());
        PoiCategory picked = shadowOf(activity).getResultIntent().getParcelableExtra("mPoiCategory");
        assertEquals(101, picked.categoryId);
    }

    @Test
    public void theCategoryTreeOpensTheFirstRootAndHandsBackOnlyALeafThatCanBeAdded() throws Exception {
        final Activity activity = openTypePicker();
        // The tree's fragment is added by the picker's own fragment, after it.
        await(() -> activity.findViewById(R.id.one_level_rv) != null && activity.findViewById(R.id.second_level_rv) != null);
        final RecyclerView roots = (RecyclerView) activity.findViewById(R.id.one_level_rv);
        final RecyclerView second = (RecyclerView) activity.findViewById(R.id.second_level_rv);
        // The first root opens without a click, so the second level is already filled with two
        // categories.
        await(() -> roots.getChildCount() == 1 && second.getChildCount() == 2);
        assertEquals("Food", ((TextView) roots.getChildAt(0).findViewById(R.id.item_type_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.three_level_rv).getVisibility());

        // Bakery may not be added: the picker stays.
        second.getChildAt(1).findViewById(R.id.item_type_main_lt).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.shop_tyep_add_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        second.getChildAt(0).findViewById(R.id.item_type_main_lt).performClick();
        await(activity::isFinishing);
        assertEquals(FindTypeActivity.RESULT_CODE_TYPE, shadowOf(activity).getResultCode());
        ZbPoiCategory picked = shadowOf(activity).getResultIntent().getParcelableExtra("mZbPoiCategory");
        assertEquals(101, picked.categoryId);
        // The tree hands back under mZbPoiCategory with type 2, where the search and the
        // recommendation use mPoiCategory with type 1.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void theStoreNameSearchShowsStoresOfThatNameAndHandsBackANewOne() throws Exception {
        // the user stands a few meters from the store
        Location here = new Location("gps");
        here.setLatitude(31.23035);
        here.setLongitude(121.4737);
        // Set before the screen opens, so the distance text in the rows is computed from this
        // point.
        RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).setLocation(here);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindStoreNameActivity.class)
                .putExtra(FindStoreNameActivity.STORE_NAME_KEY, "Green Leaf Cafe");
        final Activity activity = Robolectric.buildActivity(FindStoreNameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final RecyclerView list = ((RefreshRecyclerView) activity.findViewById(R.id.find_store_recycler_view)).getRecyclerView();
        // The rows come above the list's loading footer.
        await(() -> list.getChildCount() == 2);
        assertEquals("Green Leaf Cafe", ((TextView) list.getChildAt(0).findViewById(R.id.search_word_tv)).getText().toString());
        assertEquals("距您7m", ((TextView) list.getChildAt(0).findViewById(R.id.search_distance_address_tv)).getText().toString());
        final TextView label = (TextView) activity.findViewById(R.id.find_store_list_Label);
        assertEquals(activity.getString(R.string.find_new_store_name_shop_obtain), label.getText().toString());

        ((EditText) activity.findViewById(R.id.find_new_store_et)).setText("Red Lamp Noodles");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A name with no matching store switches the label to the not-obtained text once the
        // answer comes back.
        await(() -> activity.getString(R.string.find_new_store_name_shop_not_obtain).equals(label.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.find_store_list_label_other).getVisibility());

        activity.findViewById(R.id.go_add_store_tv).performClick();
        // Adding a new store finishes at once, with no await, handing back a DupPoiInfo built from
        // the typed name.
        assertTrue(activity.isFinishing());
        assertEquals(FindStoreNameActivity.RESULT_STORE_SELECTED, shadowOf(activity).getResultCode());
        DupPoiInfo added = shadowOf(activity).getResultIntent().getParcelableExtra("mDupPoiInfo");
        assertEquals("Red Lamp Noodles", added.pointName);
    }
}
