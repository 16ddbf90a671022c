/*
 * Checks that FirstRecyclerAdapter turns each SubmittedTaskModel month into a header row followed
 * by one row per submitted task. It also checks that tapping a row passes that row's link to the
 * callback given at construction. The test puts a RecyclerView into a plain Activity and feeds it
 * one month with two items. It then measures and lays out the list by hand, so that view holders
 * exist for positions 0 to 2 without a real frame pass.
 */
package com.sankuai.meituan.pai.mine.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.custommodel.SubmittedTaskModel;
import com.sankuai.meituan.pai.model.SubmittedTaskItem;
import com.sankuai.meituan.pai.model.TaskTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs under the framework Application instead of the app's own, so the adapter is exercised
 * without the app's start-up code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirstRecyclerAdapterTest {

    /**
     * Builds a task whose fields are all fixed except the name, status colour, comment and link,
     * which are the inputs under test. Colours are given as hex digits without a leading '#'.
     */
    private static SubmittedTaskItem item(String name, String statusColor, String comment, String link) {
        SubmittedTaskItem i = new SubmittedTaskItem();
        i.poiName = name;
        i.status = "ok";
        i.statusColor = statusColor;
        i.comment = comment;
        i.linkUrl = link;
        i.price = "3";
        i.tag = new TaskTag();
        i.tag.color = "FF6600";
        i.tag.name = "poi";
        return i;
    }

    /**
     * Looks up a view inside the holder bound at a position. It needs the list to have been laid
     * out, so that a holder exists for that position.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void monthGroupsItsSubmittedTasksAndOpensTheirDetail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> opened = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // opened::add records every link the adapter passes to its callback.
        FirstRecyclerAdapter adapter = new FirstRecyclerAdapter(activity, opened::add);
        list.setAdapter(adapter);
        SubmittedTaskModel month = new SubmittedTaskModel();
        // The header splits the month text at its slash, so "05/2026" is shown as "05" and
        // "/2026".
        month.month = "05/2026";
        month.passCount = 4;
        month.submittedTaskList = new ArrayList<>();
        month.submittedTaskList.add(item("Tea", "00FF00", "blurred", "pai://task/1"));
        // This second task covers the fallback case: it has no status colour, an empty comment and
        // an empty link.
        month.submittedTaskList.add(item("Noodles", null, "", ""));
        ArrayList<SubmittedTaskModel> data = new ArrayList<>();
        data.add(month);
        adapter.setData(data);
        // Exact measure specs of 480 by 2000 px give the list room to bind all three rows in a
        // single layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        // Three rows: one month header plus two tasks.
        assertEquals(3, adapter.getItemCount());
        assertEquals("05", ((TextView) row(list, 0, R.id.commited_month_tv)).getText().toString());
        assertEquals("/2026", ((TextView) row(list, 0, R.id.commit_year_tv)).getText().toString());
        assertEquals("4", ((TextView) row(list, 0, R.id.commited_pase_tv)).getText().toString());
        assertEquals("Tea", ((TextView) row(list, 1, R.id.commited_name_tv)).getText().toString());
        // The status colour "00FF00" is drawn as the colour #00FF00.
        assertEquals(Color.parseColor("#00FF00"), ((TextView) row(list, 1, R.id.audit_status_tv)).getCurrentTextColor());
        // A non-empty comment shows the reason line.
        assertEquals(View.VISIBLE, row(list, 1, R.id.commited_reason_tv).getVisibility());
        // With a null status colour, the text falls back to #29A0E6.
        assertEquals("a bad status colour falls back", Color.parseColor("#29A0E6"),
                ((TextView) row(list, 2, R.id.audit_status_tv)).getCurrentTextColor());
        // An empty comment hides the reason line.
        assertEquals(View.GONE, row(list, 2, R.id.commited_reason_tv).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Only Tea's link reaches the callback; tapping Noodles, whose link is empty, records
        // nothing.
        assertEquals("[pai://task/1]", opened.toString());
    }
}
