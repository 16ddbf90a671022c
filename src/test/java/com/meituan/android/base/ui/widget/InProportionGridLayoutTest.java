/*
 * Builds an InProportionGridLayout from a ScaleGridLayoutAdapter whose four items ask for spans of
 * 2, 1, 0 and 2 in a grid four spans wide. The test expects these results: each row is a
 * LinearLayout child, and onLayoutFinished has run by the time setAdapter returns. An item's width
 * is its span times the unit width, less twice the pixel size of one dp. selectPosition moves the
 * selected state from one item to another.
 */
package com.meituan.android.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InProportionGridLayoutTest {

    @Test
    public void itemsFillRowsByTheirSpansAndAZeroSpanItemIsLeftOut() {
        Context context = RuntimeEnvironment.getApplication();
        final int[] spans = {2, 1, 0, 2};
        final boolean[] finished = {false};
        ScaleGridLayoutAdapter<String> adapter = new ScaleGridLayoutAdapter<String>(context,
                Arrays.asList("a", "b", "hidden", "c")) {
            @Override
            public int getSpanCount(int position) {
                return spans[position];
            }

            @Override
            public View getItemView(int position) {
                TextView view = new TextView(context);
                view.setText(getItem(position));
                return view;
            }

            @Override
            public void onLayoutFinished() {
                finished[0] = true;
            }
        };
        InProportionGridLayout grid = new InProportionGridLayout(context);
        // Four spans per row, each span counting as 100 in the width check below; the last
        // argument is not checked here.
        grid.setAdapter(adapter, 4, 100, 40);

        // Spans 2 + 1 fill three of four slots, and the next span-2 item would make five, so it
        // starts the second row; the zero-span item adds no view.
        assertEquals(2, grid.getChildCount());
        LinearLayout first = (LinearLayout) grid.getChildAt(0);
        LinearLayout second = (LinearLayout) grid.getChildAt(1);
        assertEquals(2, first.getChildCount());
        assertEquals("c", ((TextView) second.getChildAt(0)).getText().toString());
        // One dp in pixels, rounded to the nearest whole number: at density 1.0 this is 1, giving
        // 2 * 100 - 2 = 198 for the first item.
        int margin = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(2 * 100 - 2 * margin, first.getChildAt(0).getLayoutParams().width);
        assertTrue(finished[0]);

        // Positions are adapter positions, so 3 is "c" on the second row even though the zero-span
        // item at 2 has no view.
        grid.selectPosition(1);
        assertTrue(first.getChildAt(1).isSelected());
        grid.selectPosition(3);
        assertFalse(first.getChildAt(1).isSelected());
        assertTrue(second.getChildAt(0).isSelected());
    }
}
