/*
 * Checks how OAuthRender lays out sign-in items in a LinearLayout row and keeps the items that do
 * not fit. With six items it shows three plus a "more" button and holds the other three. With four
 * it shows all of them, and a null list empties the row. shownTypes reads only ImageView children,
 * whose tags hold the item types, so edges and dividers are left out.
 */
package com.meituan.passport.mtui.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meituan.passport.R;
import com.meituan.passport.pojo.OAuthItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthRenderTest {

    /**
     * Builds count items of types "t0", "t1", ... with one shared drawable, so only type and order
     * tell them apart.
     */
    private static List<OAuthItem> items(int count) {
        List<OAuthItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new OAuthItem("t" + i, "n" + i, R.drawable.passport_more_button_selector));
        }
        return items;
    }

    private static List<Object> shownTypes(LinearLayout row) {
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof ImageView) {
                // An ImageView's tag is read as its item type; other children are spacing or
                // dividers.
                types.add(child.getTag());
            }
        }
        return types;
    }

    @Test
    public void moreThanFourShowTheFirstThreeAndMoreWhichHoldsTheRest() {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        List<OAuthItem> clicked = new ArrayList<>();
        // The click listener records the OAuthItem of each clicked view.
        OAuthRender render = new OAuthRender(items(6), row).setOnItemClickListener(clicked::add).render();

        assertEquals(java.util.Arrays.asList("t0", "t1", "t2", "more"), shownTypes(row));
        assertEquals(3, render.getMoreItems().size());
        // The held items start where the shown ones stop: with six items, t3, t4 and t5 are held.
        assertEquals("t3", render.getMoreItems().get(0).type);
        // edge, item, divider, item, divider, item, divider, more, edge
        assertEquals(9, row.getChildCount());
        row.getChildAt(7).performClick();
        // The "more" button reports an item of type "more" to the listener rather than one of the
        // held items.
        assertEquals("more", clicked.get(0).type);

        // With exactly four items all four fit and nothing is held, so getMoreItems returns null.
        render.setItems(items(4));
        assertEquals(java.util.Arrays.asList("t0", "t1", "t2", "t3"), shownTypes(row));
        assertNull(render.getMoreItems());

        // A null list removes every child and throws nothing.
        render.setItems(null);
        assertEquals(0, row.getChildCount());
    }
}
