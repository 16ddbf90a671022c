/*
 * Tests the history-address verification page. setUp tells the server to answer page_data with
 * type "79", action "geo". geo/info returns a first batch of three addresses and then a second
 * batch on every later call, counted in loads. geo/verify answers "RC-" plus the posted
 * request_code. The test picks two rows, loads another batch, checks that the picks were cleared,
 * picks two new rows and checks which geohashes are verified. The listener writes the outcome as a
 * single string.
 */
package com.meituan.android.yoda;

import static com.meituan.android.yoda.VerifyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A request code that asks for history addresses: the page data opens the address page, the
 * user picks addresses, may load another batch, and the picked geohashes are verified.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmHistoryAddressTest {
    private VerifyServer server;
    /**
     * Incremented on the server thread for each geo/info request.
     */
    private final AtomicInteger loads = new AtomicInteger();
    private final AtomicReference<String> outcome = new AtomicReference<>();

    /**
     * Builds a geo/info answer with selectcnt 2 and one item per hash. addresses("a1", "b1") gives
     * items {"geohash":"a1","locationDesc":"地址a1"},{"geohash":"b1","locationDesc":"地址b1"}, with
     * commas only between items.
     */
    private static String addresses(String... hashes) {
        StringBuilder items = new StringBuilder();
        for (String hash : hashes) {
            items.append(items.length() == 0 ? "" : ",")
                    .append("{\"geohash\":\"").append(hash).append("\",\"locationDesc\":\"地址").append(hash).append("\"}");
        }
        return "{\"status\":1,\"data\":{\"prompt\":{\"geolocation\":{\"selectcnt\":2,\"hint\":\"请选择两个常用地址\","
                + "\"items\":[" + items + "]}}}}";
    }

    @Before
    public void setUp() throws Exception {
        server = new VerifyServer()
                .on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"79\",\"action\":\"geo\"}}")
                .on("/v2/ext_api/geo/info", form -> loads.incrementAndGet() == 1
                        ? addresses("a1", "b1", "c1") : addresses("d2", "e2", "f2"))
                .on("/v2/ext_api/geo/verify", form -> "{\"status\":1,\"data\":{\"response_code\":\"RC-"
                        + form.get("request_code") + "\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final YodaResponseListener listener = new YodaResponseListener() {
        @Override
        public void onYodaResponse(String requestCode, String responseCode) {
            outcome.set("response " + requestCode + " " + responseCode);
        }

        @Override
        public void onCancel(String requestCode) {
            outcome.set("cancel " + requestCode);
        }

        @Override
        public void onError(String requestCode, Error error) {
            outcome.set("error " + requestCode + " " + error.code + " " + error.message);
        }
    };

    /** Clicks the given row as bound from the list's current data. */
    private static void tap(RecyclerView list, int row) {
        // Builds and binds a holder of view type 0 for the row instead of using laid-out rows, so
        // the click runs the adapter's binding for the list's current data.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.performClick();
    }

    @Test
    public void anotherBatchStartsWithNothingPickedAndTheNewPicksAreVerified() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YodaConfirm.getInstance(caller, listener).setTitle("安全验证").startConfirm("rc-5");
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            started.compareAndSet(null, shadowOf(caller).getNextStartedActivity());
            return started.get() != null;
        });
        // Robolectric only records the started page, so it is built from the recorded intent.
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class, started.get()).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.yoda_address_recyclerView);
        // Three rows means the first batch is loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        tap(list, 0);
        tap(list, 1);
        // Two picks meet selectcnt 2, which enables the next button.
        assertTrue(page.findViewById(R.id.yoda_address_verify_next).isEnabled());

        page.findViewById(R.id.yoda_historyaddress_refresh).performClick();
        // The re-enabled refresh button together with the second load shows that the new batch has
        // arrived.
        await(() -> loads.get() == 2 && page.findViewById(R.id.yoda_historyaddress_refresh).isEnabled());
        // The new batch starts with nothing picked, so next is disabled again.
        assertFalse(page.findViewById(R.id.yoda_address_verify_next).isEnabled());

        // Rows 1 and 2 now bind the second batch, so the picks are e2 and f2.
        tap(list, 1);
        tap(list, 2);
        assertTrue(page.findViewById(R.id.yoda_address_verify_next).isEnabled());
        page.findViewById(R.id.yoda_address_verify_next).performClick();
        await(() -> outcome.get() != null);

        assertEquals("response rc-5 RC-rc-5", outcome.get());
        // The picked geohashes are posted as a JSON array in the geolocation field.
        assertEquals("[\"e2\",\"f2\"]", server.lastForms.get("/v2/ext_api/geo/verify").get("geolocation"));
    }
}
