package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingtaskBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.util.MApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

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

    @Test
    public void itListsWhatIsBookedAndShowsEmptyWithNone() throws Exception {
        BookingTaskActivity empty = Robolectric.buildActivity(BookingTaskActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.no_sub_data_rl).getVisibility() == View.VISIBLE);

        BookingtaskBin booking = new BookingtaskBin();
        booking.taskId = 8001;
        final boolean[] done = {false};
        MApiUtils.getInstance(RuntimeEnvironment.getApplication()).mApiService.exec(booking.getRequest(),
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

        BookingTaskActivity booked = Robolectric.buildActivity(BookingTaskActivity.class).setup().get();
        final RefreshRecyclerView list = booked.findViewById(R.id.booking_task_recycler_view);
        await(() -> list.getRecyclerView().getAdapter().getItemCount() > 0);
        assertEquals(1, list.getRecyclerView().getAdapter().getItemCount());
        assertEquals(View.GONE, booked.findViewById(R.id.no_sub_data_rl).getVisibility());
    }
}
