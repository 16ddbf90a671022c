/*
 * Checks AllTypeAdapter on a plain activity and RecyclerView: the first category starts
 * highlighted, and a click moves the highlight to the clicked row and reports that category with
 * level 1 to the listener. The layout helper gives the list a fixed size so its rows are bound and
 * can be found by position, and the listener records each call in clicks.
 */
package com.sankuai.meituan.pai.findstore.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.ZbPoiCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform Application replaces the app's own, so the app's start-up does not run in this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AllTypeAdapterTest {

    private static void layout(RecyclerView list) {
        // A RecyclerView creates and binds its rows only during layout; an exact 480×1000 measure
        // and layout fills it so findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
    }

    private static TextView name(RecyclerView list, int position) {
        // Throws NullPointerException for a position that has not been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_type_name_tv);
    }

    @Test
    public void clickedCategoryIsHighlightedAndReportedAsLevelOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZbPoiCategory food = new ZbPoiCategory();
        food.categoryName = "Food";
        ZbPoiCategory shop = new ZbPoiCategory();
        shop.categoryName = "Shop";
        List<Object[]> clicks = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(new AllTypeAdapter(new ZbPoiCategory[]{food, shop}, activity,
                (item, level) -> clicks.add(new Object[]{item, level})));
        layout(list);

        // Blue marks the selected category and grey the others.
        int blue = activity.getResources().getColor(R.color.color_29A0E6);
        int grey = activity.getResources().getColor(R.color.color_525F66);
        assertEquals("Food", name(list, 0).getText().toString());
        assertEquals(blue, name(list, 0).getCurrentTextColor());
        assertEquals(grey, name(list, 1).getCurrentTextColor());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_type_main_lt).performClick();
        // Laid out again so the rows show the adapter's state after the click.
        layout(list);
        assertEquals(1, clicks.size());
        // Compared by identity: the listener gets the same object that was put in the array.
        assertTrue(clicks.get(0)[0] == shop);
        assertEquals(1, clicks.get(0)[1]);
        assertEquals(grey, name(list, 0).getCurrentTextColor());
        assertEquals(blue, name(list, 1).getCurrentTextColor());
    }
}
