/*
 * Builds a tab title bar in a live activity, gives it a "tabs" array through its title content,
 * and taps the views that hold the titles. Each tap that changes the chosen tab sends one
 * "tabChange" event carrying the tab's index in the page's array. The title views do not follow
 * the page's order, so title3 shows the second tab. With two tabs the third view is hidden, and
 * four tabs are refused with an exception.
 */
package com.dianping.titans.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's tabs in the title bar: a tap tells the page which of its tabs was chosen, in the page's
 * own order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class TabTitleBarTest {

    /**
     * A new test instance starts with an empty list, since JUnit creates one per test; the
     * helper's listener fills it.
     */
    private final List<JSONObject> events = new ArrayList<>();

    private TabTitleBar bar(String tabs) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabTitleBar bar = new TabTitleBar(activity);
        activity.setContentView(bar); // taps are reported once the bar is on screen
        bar.setTitleContentListener(new BaseTitleBar.ITitleContentListener() {
            @Override
            public void onEvent(JSONObject event) {
                events.add(event);
            }
        });
        // The first tap's event is found at position 0, so setting the data sends no event.
        bar.getTitleContent().setData(new JSONObject("{\"tabs\":" + tabs + "}"));
        return bar;
    }

    private void tap(TabTitleBar bar, int titleId) {
        ((View) ((View) bar.getTitleContent()).findViewById(titleId).getParent()).performClick();
        // Idles so that events posted to the main looper are delivered before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedTabIsReportedByItsIndexInThePage() throws Exception {
        TabTitleBar bar = bar("[\"A\",\"B\",\"C\"]");
        View content = (View) bar.getTitleContent();
        // title3 holds the page's second tab, "B".
        assertEquals("B", ((TextView) content.findViewById(R.id.title3)).getText().toString());

        tap(bar, R.id.title3);
        // Index 1 is the position of "B" in ["A","B","C"].
        assertEquals(1, events.get(0).getInt("index"));
        assertEquals("tabChange", events.get(0).getString("event"));
        tap(bar, R.id.title2);
        // title2 holds "C", at index 2.
        assertEquals(2, events.get(1).getInt("index"));
        tap(bar, R.id.title2);
        assertEquals("tapping the chosen tab again tells nothing", 2, events.size());
    }

    @Test
    public void twoTabsHideTheThirdAndOnlyTwoOrThreeAreAccepted() throws Exception {
        TabTitleBar bar = bar("[\"A\",\"B\"]");
        View content = (View) bar.getTitleContent();
        // The whole parent of the third title is hidden, not just its text.
        assertEquals(View.GONE, ((View) content.findViewById(R.id.title3).getParent()).getVisibility());
        tap(bar, R.id.title2);
        // With two tabs, title2 holds "B", at index 1.
        assertEquals(1, events.get(0).getInt("index"));

        try {
            bar.getTitleContent().setData(new JSONObject("{\"tabs\":[\"A\",\"B\",\"C\",\"D\"]}"));
            fail();
        } catch (RuntimeException expected) {
            // The message mentions 2, the lower end of the accepted count of tabs.
            assertTrue(expected.getMessage().contains("2"));
        }
    }
}
