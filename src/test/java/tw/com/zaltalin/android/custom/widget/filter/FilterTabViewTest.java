/*
 * Robolectric tests of FilterTabView with one tab whose panel is a MultipleFilterContentView of
 * three checkable items: All, which starts checked and acts as the exclusive choice, then Shop and
 * Street. build() wires up the content, the TabRender list and a listener that appends each
 * reported selection and group name to results and groups. The tests click the tab and the items,
 * or call selectTab, rebuildTabs and clearSelection, then check the popup window, the CheckBox
 * states and what was reported. setUp gives each test a fresh activity with a new tab view as its
 * content.
 */
package tw.com.zaltalin.android.custom.widget.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.sankuai.meituan.pai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import tw.com.zaltalin.android.custom.widget.filter.base.FilterTabView;
import tw.com.zaltalin.android.custom.widget.filter.base.TabRender;
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterContentView;
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterTabViewTest {
    private Activity activity;
    private FilterTabView tabView;
    private MultipleFilterContentView content;
    private List<TabRender> renders;
    /**
     * Filled only by the listener set in build(): entry i of results is the data of the i-th
     * report, and entry i of groups is its group name.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tabView = new FilterTabView(activity, null);
        activity.setContentView(tabView);
    }

    /**
     * deselectable goes to the content view; with false, clicking the only checked item leaves it
     * checked, as the third test shows.
     */
    private void build(boolean deselectable) {
        content = new MultipleFilterContentView(activity, "type", deselectable);
        ArrayList<MultipleFilterItem> items = new ArrayList<>();
        items.add(new MultipleFilterItem("All", "0", true, null, "", true));
        items.add(new MultipleFilterItem("Shop", "1", false, null, "", false));
        items.add(new MultipleFilterItem("Street", "2", false, null, "", false));
        content.setData(items);
        renders = new ArrayList<>();
        renders.add(new TabRender("Type", content, null));
        tabView.setRender(renders);
        tabView.setOnFilterResultListener((data, group) -> {
            results.add(data);
            groups.add(group);
        });
    }

    /**
     * The i-th CheckBox in the content's flow container, in the order the items were added: 0 All,
     * 1 Shop, 2 Street.
     */
    private CheckBox item(int i) {
        return (CheckBox) ((ViewGroup) content.getView().findViewById(R.id.multipleFilterFlowContainer)).getChildAt(i);
    }

    @Test
    public void tabOpensPanelAndClickReportsCheckedItems() {
        build(true);
        CheckBox tab = tabView.findViewById(R.id.tabTitle);
        assertEquals("Type", tab.getText().toString());
        // Clicking the tab title opens the panel as a popup window, which the shadow application
        // then returns as its latest one.
        tab.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertTrue(item(0).isChecked());

        // Checking Shop reports a list holding only Shop, because the click also unchecked All.
        item(1).performClick();
        List<?> checked = (List<?>) results.get(0);
        assertEquals("type", groups.get(0));
        assertEquals(1, checked.size());
        assertEquals("Shop", ((MultipleFilterItem) checked.get(0)).getDisplayName());
        assertFalse("a normal item clears the exclusive one", item(0).isChecked());

        // Clicking All again reports a one-item list and unchecks Shop.
        item(0).performClick();
        checked = (List<?>) results.get(1);
        assertEquals(1, checked.size());
        assertFalse("an exclusive item clears all others", item(1).isChecked());

        // A second click on the open tab closes the popup and unchecks the title.
        tab.performClick();
        assertFalse(popup.isShowing());
        assertFalse(tab.isChecked());
    }

    @Test
    public void newTitleShowsAfterRebuildAndClosesThePanel() {
        build(true);
        tabView.selectTab(0);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Changing the render's title does not update the view by itself; rebuildTabs rebuilds the
        // tab, which closes the open panel and shows the new title.
        renders.get(0).setTabTitle("Shop");
        tabView.rebuildTabs();
        assertFalse(popup.isShowing());
        assertEquals("Shop", ((CheckBox) tabView.findViewById(R.id.tabTitle)).getText().toString());
    }

    @Test
    public void itemThatCannotBeDeselectedStaysCheckedAndReportsNothing() {
        build(false);
        tabView.selectTab(0);
        // With deselectable false, clicking the only checked item leaves it checked and triggers
        // no report.
        item(0).performClick();
        assertTrue(item(0).isChecked());
        assertTrue(results.isEmpty());

        // clearSelection still unchecks it, and it reports an empty list.
        content.clearSelection();
        assertFalse(item(0).isChecked());
        assertTrue(((List<?>) results.get(0)).isEmpty());
    }

    @Test
    public void selectingATabOutOfRangeOpensNothing() {
        build(true);
        // Index 1 is past the single tab and -1 is below it; neither opens a popup, so the shadow
        // has none to return.
        tabView.selectTab(1);
        tabView.selectTab(-1);
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
