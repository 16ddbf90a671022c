/*
 * Drives the booked-tasks screen against a local ApiServer, whose address each test puts into
 * MApiServiceConfig. Bookings go first through the shared MApiUtils service, so the screen built
 * afterwards loads them back from that server. await advances the main looper's clock and real
 * time until a condition holds. The tests check each row's distance, countdown and task button.
 * They also check that recreating the activity keeps one BookingTaskFragment, and that the empty
 * view follows the list as bookings are made and cancelled.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingpoiBin;
import com.sankuai.meituan.pai.apimodel.BookingtaskBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.camera.CameraNewActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The booked tasks screen that the mine tab and the street map open, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.home.booked.start")
public class BookingTaskActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Clearing the address before stopping leaves no later test pointed at a server that is
        // gone.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Polls for up to 3000 rounds. Each round runs the main-looper work due in the next 20 ms of
     * looper time, checks the condition, then sleeps 10 ms of real time so network threads can
     * answer. That bounds the wait at about 60 s of looper time before it fails with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Sends a booking as the map's card does and waits for the answer. */
    private static void book(MApiRequest request) throws Exception {
        // A one-element array is used because the handler cannot assign a captured local. Only
        // onRequestFinish sets it, so a failed request leaves it false and await times out.
        final boolean[] done = {false};
        MApiUtils.getInstance(RuntimeEnvironment.getApplication()).mApiService.exec(request,
                new ModelRequestHandler<Object>() {
                    @Override
                    public void onRequestFinish(MApiRequest<Object> req, Object result) {
                        done[0] = true;
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<Object> req, SimpleMsg msg) {
                    }
                });
        await(() -> done[0]);
    }

    @Test
    public void aBookedStoreAndStreetShowTheirTimeLeftAndOpenTheirTasks() throws Exception {
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SharedPreferencesUtils.savaHasNoviceGuide(RuntimeEnvironment.getApplication());
        // the user stands a few meters from the store
        Location here = new Location("gps");
        here.setLatitude(31.23035);
        here.setLongitude(121.4737);
        here.setAccuracy(10);
        // This location fixes the distances the rows print: 7 m to the store and 397 m to the
        // street task, as places below expects.
        RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).setLocation(here);
        BookingpoiBin store = new BookingpoiBin();
        store.poiid = 5001;
        // Two bookings are sent: a store by poiid 5001 and a street task by taskId 8001. Each is
        // awaited, so both exist on the server before the screen loads.
        book(store.getRequest());
        BookingtaskBin street = new BookingtaskBin();
        street.taskId = 8001;
        book(street.getRequest());

        BookingTaskActivity booked = Robolectric.buildActivity(BookingTaskActivity.class).setup().get();
        final RecyclerView list = ((RefreshRecyclerView) booked.findViewById(R.id.booking_task_recycler_view)).getRecyclerView();
        // The adapter fills from the server's answer after setup, so the test waits for both rows.
        await(() -> list.getAdapter().getItemCount() == 2);
        // Without measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the store, 7 m away with its address. Row 1 is the street task, 397 m away with
        // nothing after the two spaces. The street task's button opens CameraNewActivity, while
        // the store's opens TaskInfoActivity.
        String[] places = {"距您7m  12 Garden Road", "距您397m  "};
        String[] opened = {TaskInfoActivity.class.getName(), CameraNewActivity.class.getName()};
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(places[i], ((TextView) row.findViewById(R.id.booking_task_address)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.booking_countdown)).getText().toString().startsWith("剩余"));
            TextView doTask = row.findViewById(R.id.booking_make_task);
            assertEquals("做任务", doTask.getText().toString());
            assertTrue(doTask.isEnabled());
            // idle runs any posted start before the intent is read. Each getNextStartedActivity
            // call consumes one intent, so each row reads its own.
            doTask.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent task = shadowOf(booked).getNextStartedActivity();
            assertEquals(opened[i], task.getComponent().getClassName());
        }
    }

    @Test
    public void aRecreatedScreenKeepsOneList() {
        BookingTaskActivity booked = Robolectric.buildActivity(BookingTaskActivity.class).setup().recreate().get();
        // Recreation restores the fragments the first instance added. Exactly one
        // BookingTaskFragment means the new instance did not add a second one over the restored
        // one.
        assertEquals(1, booked.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookingTaskFragment).count());
    }

    @Test
    public void itListsWhatIsBookedAndShowsEmptyWithNone() throws Exception {
        BookingTaskActivity empty = Robolectric.buildActivity(BookingTaskActivity.class).setup().get();
        // With nothing booked, the screen loads an empty list and shows no_sub_data_rl.
        await(() -> empty.findViewById(R.id.no_sub_data_rl).getVisibility() == View.VISIBLE);

        BookingtaskBin booking = new BookingtaskBin();
        booking.taskId = 8001;
        book(booking.getRequest());

        BookingTaskActivity booked = Robolectric.buildActivity(BookingTaskActivity.class).setup().get();
        final RefreshRecyclerView list = booked.findViewById(R.id.booking_task_recycler_view);
        // Waits for any row, then requires exactly one: the single booking of task 8001.
        await(() -> list.getRecyclerView().getAdapter().getItemCount() > 0);
        assertEquals(1, list.getRecyclerView().getAdapter().getItemCount());
        assertEquals(View.GONE, booked.findViewById(R.id.no_sub_data_rl).getVisibility());

        // a long press asks, and the cancel is told by the server's message
        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 1080, 1920);
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.booking_item_main_rt).performLongClick();
        // Confirming in the latest AlertDialog sends the cancel. The awaits then need the toast
        // first and the refreshed empty view after it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_tv).performClick();
        await(() -> "已取消预约".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> booked.findViewById(R.id.no_sub_data_rl).getVisibility() == View.VISIBLE);
    }
}
