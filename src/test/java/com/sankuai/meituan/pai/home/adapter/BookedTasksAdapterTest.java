/*
 * Drives the booked tasks adapter under Robolectric and reads the bound row back through its
 * views. bind builds a real activity and an adapter whose listener records location and new-task
 * clicks into seen. It creates one holder for the view type of position 0 and binds every booking
 * into that same holder in order, so the holder ends up showing the last booking, as a recycled
 * row would. The first two tests click the row and compare what reached seen. The last two bind a
 * timed booking and then a package booking, then advance the main looper past the first booking's
 * remaining time.
 */
package com.sankuai.meituan.pai.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;
import com.sankuai.meituan.pai.interfacepack.BookedItemClickInterface;
import com.sankuai.meituan.pai.model.BookingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A row of the booked tasks list (BookedTasksAdapter): the task, its place and the task it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.home.adapter.booked.start")
public class BookedTasksAdapterTest {

    /**
     * Written by the listener and read by the tests: index 0 holds the LatLng and index 1 the
     * address from onLocationItemClick, and index 2 holds the GetNewTaskData from onNewTaskClick.
     * JUnit makes a new test instance per method, so every test starts with all three null.
     */
    private final Object[] seen = new Object[3];

    /** One holder bound to each booking in turn, as a recycled row is. */
    private BookedTaskHolder bind(BookingData... data) {
        // setup() takes the activity through create, start and resume, so it can inflate and host
        // the row's views.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BookedTasksAdapter adapter = new BookedTasksAdapter(host, new BookedItemClickInterface<BookingData>() {
            @Override
            public void onItemClick(BookingData item, int position) {
            }

            @Override
            public void onLocationItemClick(LatLng latLng, String address) {
                seen[0] = latLng;
                seen[1] = address;
            }

            @Override
            public void onNewTaskClick(GetNewTaskData taskData) {
                seen[2] = taskData;
            }
        });
        // The holder's type comes from position 0 only, so later bookings are bound into a holder
        // made for the first one's type.
        adapter.addAll(data);
        BookedTaskHolder holder = (BookedTaskHolder) adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        for (int i = 0; i < data.length; i++) {
            // Binding each position in turn into the one holder leaves any state from an earlier
            // booking in place unless the holder clears it itself.
            adapter.onBindViewHolder(holder, i);
        }
        return holder;
    }

    @Test
    public void aBookedStoreShowsItsPlaceAndOpensItsTask() {
        BookingData data = new BookingData();
        data.refId = 77;
        data.refType = 2;
        data.refName = "Corner Books(ID77)";
        data.address = "1 Main St";
        data.maxPrice = "5";
        // Coordinates are in millionths of a degree: 31230000 / 1,000,000 = 31.23 and 121470000 /
        // 1,000,000 = 121.47.
        data.lat = 31230000;
        data.lng = 121470000;
        data.bookingTimeRemain = 60;
        // The expiry is ten minutes ahead, so the booking is still live and the button offers the
        // task.
        data.expiredTime = System.currentTimeMillis() + 10 * 60 * 1000;
        BookedTaskHolder holder = bind(data);

        // The shown name keeps the "(ID77)" suffix; only the address click strips it.
        assertEquals("Corner Books(ID77)", ((TextView) holder.findViewById(R.id.booking_task_name)).getText().toString());
        assertEquals(View.GONE, holder.findViewById(R.id.booking_task_predict).getVisibility());
        assertEquals("做任务", ((TextView) holder.findViewById(R.id.booking_make_task)).getText().toString());

        // The place comes in millionths of a degree; the store's "(ID..)" suffix is dropped.
        holder.findViewById(R.id.booking_see_address).performClick();
        // Checked with a tolerance of 1e-4 degrees, since the division leaves a double that need
        // not equal 31.23 exactly.
        assertEquals(31.23, ((LatLng) seen[0]).latitude, 1e-4);
        assertEquals(121.47, ((LatLng) seen[0]).longitude, 1e-4);
        assertEquals("Corner Books", seen[1]);

        holder.findViewById(R.id.booking_make_task).performClick();
        GetNewTaskData opened = (GetNewTaskData) seen[2];
        // The opened task takes refId 77 as its id and carries the very same booking object, not a
        // copy.
        assertEquals(77, opened.getId());
        assertSame(data, opened.getmTask());
    }

    @Test
    public void anExpiredBookingCannotBeDoneAndAPackageHidesItsAddressButton() {
        // Neither expiredTime nor bookingTimeRemain is set, and the row shows the booking as
        // expired with its button disabled.
        BookingData data = new BookingData();
        data.refType = 3;
        data.refName = "Harbour package";
        data.address = "Harbour";
        BookedTaskHolder holder = bind(data);

        assertEquals("已失效", ((TextView) holder.findViewById(R.id.booking_make_task)).getText().toString());
        assertEquals(false, holder.findViewById(R.id.booking_make_task).isEnabled());
        // INVISIBLE rather than GONE, so the address button keeps its space in the layout.
        assertEquals(View.INVISIBLE, holder.findViewById(R.id.booking_see_address).getVisibility());
        assertEquals(View.VISIBLE, holder.findViewById(R.id.booking_task_predict).getVisibility());
        assertEquals("Harbour", ((TextView) holder.findViewById(R.id.booking_task_address)).getText().toString());
        // No maxPrice is set, so the money label is hidden but still takes up room.
        assertEquals(View.INVISIBLE, holder.findViewById(R.id.booking_task_money_label).getVisibility());
    }

    /** A booking of the given kind with the given seconds left; a package one carries no expiry time. */
    private static BookingData booking(int refType, int remainSeconds) {
        BookingData data = new BookingData();
        data.refType = refType;
        data.refName = "Harbour";
        data.address = "Harbour";
        data.bookingTimeRemain = remainSeconds;
        // A package booking (refType 3) gets expiredTime 0; any other kind expires remainSeconds
        // from now. The 1000L makes the product a long: 7200 seconds gives 7,200,000 ms.
        data.expiredTime = refType == 3 ? 0 : System.currentTimeMillis() + remainSeconds * 1000L;
        return data;
    }

    @Test
    public void aRowReusedForAPackageBookingStopsTheCountdownOfItsFormerBooking() {
        // The first booking runs out after 60 seconds and the package booking is bound over it.
        // Idling 61 seconds lets any countdown still tied to the first booking fire.
        BookedTaskHolder holder = bind(booking(2, 60), booking(3, 7200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // The button still reads as doable and stays enabled, so nothing left over from the
        // 60-second booking marked the reused row expired.
        assertEquals("做任务", ((TextView) holder.findViewById(R.id.booking_make_task)).getText().toString());
        assertTrue(holder.findViewById(R.id.booking_make_task).isEnabled());
    }

    @Test
    public void aPackageRowReusedForABookingWithoutExpiryStopsTheCountdownOfItsFormerBooking() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Built without an adapter, so the test initialises the views by hand and then sets the
        // two bookings in the same order as above.
        BookedPkgTaskHolder holder = new BookedPkgTaskHolder(new FrameLayout(host), host, null);
        holder.onInitializeView();
        holder.setData(booking(2, 60), 0, 2);
        holder.setData(booking(3, 7200), 1, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("做任务", ((TextView) holder.findViewById(R.id.booking_make_task)).getText().toString());
        assertTrue(holder.findViewById(R.id.booking_make_task).isEnabled());
    }
}
