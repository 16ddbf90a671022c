package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;
import com.sankuai.meituan.pai.home.adapter.BookTaskAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemNewInterface;
import com.sankuai.meituan.pai.model.BookingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The booked tasks' rows: a live booking starts its task, an expired one can't. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookTaskAdapterTest {

    private GetNewTaskData started;

    private View row(BookingData booking) {
        Context context = RuntimeEnvironment.getApplication();
        BookTaskAdapter adapter = new BookTaskAdapter(context, new ItemNewInterface() {
            @Override
            public void onItemClick(Object item, int position) {
            }

            @Override
            public void onNewTaskLoaded(GetNewTaskData data) {
                started = data;
            }
        });
        adapter.loadMoreEnabled = false;
        List<BookingData> list = new ArrayList<>();
        list.add(booking);
        adapter.addData(list);
        FrameLayout parent = new FrameLayout(context);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static BookingData booking(int remainSeconds) {
        BookingData booking = new BookingData();
        booking.refId = 4711;
        booking.refType = 2;
        booking.refName = "Linden Street";
        booking.maxPrice = "12";
        booking.address = "Linden Street 5";
        booking.distance = 1500;
        booking.bookingTimeRemain = remainSeconds;
        booking.expiredTime = remainSeconds > 0 ? System.currentTimeMillis() + remainSeconds * 1000L : 0;
        return booking;
    }

    @Test
    public void aLiveBookingShowsItsTaskAndStartsIt() {
        BookingData booking = booking(90);
        View row = row(booking);

        assertEquals("Linden Street", ((TextView) row.findViewById(R.id.booking_task_name)).getText().toString());
        assertEquals("距您1.5km  Linden Street 5",
                ((TextView) row.findViewById(R.id.booking_task_address)).getText().toString());
        TextView make = row.findViewById(R.id.booking_make_task);
        assertEquals("做任务", make.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.booking_countdown).getVisibility());

        make.performClick();
        assertEquals(4711, started.getId());
        assertSame(booking, started.getmTask());
    }

    @Test
    public void anExpiredBookingCannotBeStarted() {
        View row = row(booking(0));

        TextView make = row.findViewById(R.id.booking_make_task);
        assertEquals("已失效", make.getText().toString());
        assertFalse(make.isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.booking_countdown).getVisibility());
    }
}
