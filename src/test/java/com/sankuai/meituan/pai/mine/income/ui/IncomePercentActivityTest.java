/*
 * Checks IncomePercentActivity in two respects. The first is its title bar, which comes from
 * BaseActivity3. The second is its distribution list, filled from a JsonServer that answers
 * "/income/distribution" with two entries. The local await idles the main looper and then sleeps
 * in real time, for up to 3000 rounds, so that the background request can complete.
 */
package com.sankuai.meituan.pai.mine.income.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.network.api.JsonServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The income distribution screen on BaseActivity3: its title bar, and the distribution loaded from
 * a loopback server of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mine.income.percent")
public class IncomePercentActivityTest {
    /**
     * Started in setUp with a canned body and closed in tearDown.
     */
    private JsonServer server;

    @Before
    public void setUp() throws Exception {
        // Each colour is sent as a decimal RGB int, so 33165 is 0x00818D and 16711680 is 0xFF0000.
        // Incomes are in fen, so 1250 is shown as ¥12.50 and 800 as ¥8.00.
        server = JsonServer.start("/income/distribution",
                "{\"data\": [{\"color\": 33165, \"percentText\": \"Tasks 60%\", \"income\": 1250, \"iconURI\": \"\"},"
                        + " {\"color\": 16711680, \"percentText\": \"Invites 40%\", \"income\": 800, \"iconURI\": \"\"}]}");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            // idle runs only the work that is already due, without advancing the clock, which is
            // enough because the activity posts nothing delayed that this test awaits.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void theDistributionListsEachKindWithItsOpaqueColourAndAmount() throws Exception {
        Activity activity = Robolectric.buildActivity(IncomePercentActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The adapter is attached only after loading, so the test waits both for it to exist and
        // for it to hold two rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row is built directly from the adapter with no recycled view, so no list layout is
        // needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tasks 60%", ((TextView) row.findViewById(R.id.income_title)).getText().toString());
        assertEquals("¥12.50", ((TextView) row.findViewById(R.id.income_money)).getText().toString());
        // 0x00818D arrives without alpha and is drawn fully opaque.
        assertEquals(0xFF00818D, ((ColorDrawable) row.findViewById(R.id.income_color).getBackground()).getColor());
    }

    @Test
    public void aFailedLoadShowsAnEmptyList() throws Exception {
        // Stopping the server before the activity starts makes the distribution request fail.
        server.stop();
        Activity activity = Robolectric.buildActivity(IncomePercentActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Even after a failure the activity still sets an adapter, which is why its presence can
        // be awaited.
        await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theBaseTitleBarShowsTheTitleAndItsArrowCloses() {
        Activity activity = Robolectric.buildActivity(IncomePercentActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("收入分布", toolbar.getTitle().toString());
        // The window's own action bar gives way to the base's toolbar.
        assertTrue(!((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().isShowing());
        // The navigation arrow is the toolbar's ImageButton child; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
