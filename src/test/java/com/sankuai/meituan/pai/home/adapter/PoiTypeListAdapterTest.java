/*
 * Binds one claimed task into a row of the home screen's recommended list and checks what the row
 * shows and what a click on it passes on. The listener writes the clicked task and its position
 * into clicked. The task has no price and expires ten minutes from now. The row shows its name,
 * blank money text, an invisible money label, a hidden get_task button and a visible countdown
 * text starting with 剩余. A click on the hidden button still reaches onItemClick with the task and
 * position 0.
 */
package com.sankuai.meituan.pai.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.data.model.GetTaskData;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A row of the home screen's recommended tasks (PoiTypeListAdapter): a claimed task counts down. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.home.adapter.start")
public class PoiTypeListAdapterTest {

    @Test
    public void aTaskStillHeldShowsItsCountdownAndItsRowHandsItOn() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // An array, so the anonymous listener can store into a local that must stay effectively
        // final.
        final Object[] clicked = new Object[2];
        PoiTypeListAdapter adapter = new PoiTypeListAdapter(host, new ItemInterface<Task>() {
            @Override
            public void onItemClick(Task item, int position) {
                clicked[0] = item;
                clicked[1] = position;
            }

            @Override
            public void onTaskLoaded(GetTaskData data) {
            }
        });
        Task task = new Task();
        task.pointName = "Corner Books";
        // An expiry ten minutes ahead keeps the task held, which is why the countdown replaces the
        // get button.
        task.expiredTime = System.currentTimeMillis() + 10 * 60 * 1000;
        adapter.addAll(new Task[] {task});
        PoiTypeHolder holder = (PoiTypeHolder) adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Corner Books", ((TextView) holder.findViewById(R.id.task_name)).getText().toString());
        // No price: both money texts are blank and the label keeps its place.
        assertEquals("", ((TextView) holder.findViewById(R.id.task_money)).getText().toString());
        assertEquals(View.INVISIBLE, holder.findViewById(R.id.task_money_label).getVisibility());
        // The get button is GONE while the countdown shows.
        assertEquals(View.GONE, holder.findViewById(R.id.get_task).getVisibility());
        TextView countdown = (TextView) holder.findViewById(R.id.countdown);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getText().toString().startsWith("剩余"));

        // View.performClick calls the click listener even on a GONE view, so the row still hands
        // over its task.
        holder.findViewById(R.id.get_task).performClick();
        assertSame(task, clicked[0]);
        assertEquals(0, clicked[1]);
    }
}
