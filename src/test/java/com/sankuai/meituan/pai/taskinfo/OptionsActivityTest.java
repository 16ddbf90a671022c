/*
 * Checks that the options picker shows one row for each option passed under the "mOptions" extra.
 * Clicking a row must finish the picker with RESULT_OPTION_SELECTED and that row's option under
 * "mOption".
 */
package com.sankuai.meituan.pai.taskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.model.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Picking one of an options field's choices hands it back to the task page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.taskinfo")
public class OptionsActivityTest {

    /**
     * Fills only the code and the label, the two fields the test reads back.
     */
    private static Options option(String code, String label) {
        Options option = new Options();
        option.code = code;
        option.label = label;
        return option;
    }

    @Test
    public void returnsThePickedOption() {
        ArrayList<Options> options = new ArrayList<>();
        options.add(option("a", "营业中"));
        options.add(option("b", "已关门"));
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class,
                new Intent().putParcelableArrayListExtra("mOptions", options)).setup().get();

        RecyclerView list = ((RefreshRecyclerView) activity.findViewById(R.id.recommend_recycler_view)).getRecyclerView();
        // The list is measured and laid out by hand in a 1080 by 1920 box so that the adapter
        // binds rows; without this getChildAt has no children to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView second = list.getChildAt(1).findViewById(R.id.item_options_label);
        assertEquals("已关门", second.getText().toString());

        list.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        // The code "b" shows that the second row's own option came back, not the first.
        assertEquals(OptionsActivity.RESULT_OPTION_SELECTED, shadowOf(activity).getResultCode());
        Options picked = shadowOf(activity).getResultIntent().getParcelableExtra("mOption");
        assertEquals("b", picked.code);
    }
}
