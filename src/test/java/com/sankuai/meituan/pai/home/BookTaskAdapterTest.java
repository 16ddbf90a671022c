/*
 * Drives BookTaskAdapter without a RecyclerView by creating one holder and binding it to each
 * booking in turn, the way a recycled row is rebound. The listener stores whatever onNewTaskLoaded
 * hands back in the started field, so a test can click the row's button and inspect it. Each
 * booking gets its remaining seconds plus a matching absolute expiry, and zero seconds means
 * expired.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The booked tasks' rows: a live booking starts its task, an expired one can't. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookTaskAdapterTest {

    /**
     * This stays null until a row's make-task button is clicked.
     */
    private GetNewTaskData started;

    /** The row of one holder bound to each booking in turn, as a recycled row is. */
    private View row(BookingData... bookings) {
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
        // This is a mutable copy, because Arrays.asList returns a fixed-size list.
        List<BookingData> list = new ArrayList<>(Arrays.asList(bookings));
        adapter.addData(list);
        FrameLayout parent = new FrameLayout(context);
        // One holder serves every booking, typed by position 0, so all bookings here must share
        // that view type.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        // Binding in order leaves the row showing the last booking, after each earlier booking was
        // bound to the same views.
        for (int i = 0; i < bookings.length; i++) {
            adapter.onBindViewHolder(holder, i);
        }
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
        // The expiry is absolute milliseconds, so 90 seconds gives now + 90000, and zero gives 0.
        // The long literal keeps large second counts from overflowing int.
        booking.expiredTime = remainSeconds > 0 ? System.currentTimeMillis() + remainSeconds * 1000L : 0;
        return booking;
    }

    @Test
    public void aLiveBookingShowsItsTaskAndStartsIt() {
        BookingData booking = booking(90);
        View row = row(booking);

        assertEquals("Linden Street", ((TextView) row.findViewById(R.id.booking_task_name)).getText().toString());
        // A distance of 1500 is shown as 1.5km, followed by the address.
        assertEquals("距您1.5km  Linden Street 5",
                ((TextView) row.findViewById(R.id.booking_task_address)).getText().toString());
        TextView make = row.findViewById(R.id.booking_make_task);
        assertEquals("做任务", make.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.booking_countdown).getVisibility());

        make.performClick();
        // The started task carries the booking's refId as its id, along with the booking object
        // itself.
        assertEquals(4711, started.getId());
        assertSame(booking, started.getmTask());
    }

    @Test
    public void anExpiredBookingCannotBeStarted() {
        View row = row(booking(0));

        TextView make = row.findViewById(R.id.booking_make_task);
        // With zero seconds left, the button shows the expired label and is disabled, and the
        // countdown is hidden.
        assertEquals("已失效", make.getText().toString());
        assertFalse(make.isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.booking_countdown).getVisibility());
    }

    @Test
    public void aRowReusedForAPackageBookingWithoutExpiryStopsTheCountdownOfItsFormerBooking() {
        // A package booking carries the time left but no expiry time.
        BookingData pkg = booking(7200);
        pkg.expiredTime = 0;
        View row = row(booking(60), pkg);
        // The row's first booking ran 60 seconds, so idling 61 seconds lets that countdown run
        // out. The row now shows the package booking, whose button must stay enabled and
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        TextView make = row.findViewById(R.id.booking_make_task);
        assertEquals("做任务", make.getText().toString());
        assertTrue(make.isEnabled());
    }
}
