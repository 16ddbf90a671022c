/*
 * Tests the not-found reasons list against an HttpServer on loopback that the test starts. setUp
 * points ServerConfig.serverHost at it and tearDown restores the previous host. status sets the
 * HTTP code the handler answers with. await polls while idling the main looper until the list has
 * loaded. A tap on a reason then finishes the activity with that reason as its result.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.network.api.model.NotFoundReason;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** The not-found reasons from a loopback server of the test's own; a tap answers the picked one. */
@RunWith(RobolectricTestRunner.class)
public class NotFoundReasonListActivityTest {

    private HttpServer server;
    /**
     * Kept so tearDown can restore the host for the tests that run after this class.
     */
    private String savedHost;
    /**
     * Volatile because the handler reads it on the server's thread while the test thread sets it.
     */
    private volatile int status = 200;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; its number is read back when serverHost is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/poi/notfoundreasons", exchange -> {
            // The same two-reason body goes out whatever status is set, so only the status code
            // tells the failing case apart.
            byte[] body = "{\"data\":[{\"reason\":\"Shop closed\"},{\"reason\":\"Moved away\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedHost = ServerConfig.serverHost;
        ServerConfig.serverHost = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        ServerConfig.serverHost = savedHost;
        server.stop(0);
    }

    /**
     * Up to 3000 rounds of about 10 ms, roughly 30 s. Each round first runs what the network
     * callbacks posted to the main looper and then checks the condition, so a met condition
     * returns without sleeping.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The layout wraps its RecyclerView among other children; the first RecyclerView child is
     * taken.
     */
    private static RecyclerView listOf(Activity activity) {
        SwipeRefreshRecyclerView layout = (SwipeRefreshRecyclerView) activity.findViewById(R.id.nf_reason_recycler_view);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void theReasonsListAndATapAnswersIt() throws Exception {
        Activity activity = Robolectric.buildActivity(NotFoundReasonListActivity.class).setup().get();
        final RecyclerView list = listOf(activity);
        final SwipeRefreshRecyclerView layout = (SwipeRefreshRecyclerView) activity.findViewById(R.id.nf_reason_recycler_view);
        // Waits for both the two items and the end of the refresh, so the load has fully finished.
        await(() -> list.getAdapter().getItemCount() == 2 && !layout.isRefreshing());
        // Robolectric lays nothing out here, so a manual measure and layout (1080×1920) creates
        // the item views. Without it, getChildAt(1) has no child.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Child 1 is the second reason in the server's JSON order.
        assertEquals("Moved away", ((TextView) list.getChildAt(1).findViewById(R.id.reason_txt)).getText().toString());

        list.getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picked reason comes back as a Parcelable under "reasonInfo", with RESULT_OK.
        NotFoundReason picked = shadow.getResultIntent().getParcelableExtra("reasonInfo");
        assertEquals("Moved away", picked.getReason());
    }

    @Test
    public void aFailedLoadEndsTheRefreshWithAnEmptyList() throws Exception {
        // Set before the activity is built, because loading starts during setup().
        status = 500;
        Activity activity = Robolectric.buildActivity(NotFoundReasonListActivity.class).setup().get();
        final SwipeRefreshRecyclerView layout = (SwipeRefreshRecyclerView) activity.findViewById(R.id.nf_reason_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !layout.isRefreshing());
        assertEquals(0, listOf(activity).getAdapter().getItemCount());
        // A failed load leaves the screen open with an empty list rather than finishing it.
        assertTrue(!activity.isFinishing());
    }
}
