/*
 * Sends two GET requests through an OkHttp client that has an OkHttp3Interceptor and, for each
 * call, an OkHttp3EventListener built around that same interceptor. A listener registered on the
 * MetricsTrafficManager singleton collects the TrafficRecord objects that result. The records are
 * then checked for url, response size, timings and connection reuse.
 */
package com.meituan.metrics.traffic.okhttp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.testing.LoopbackServer;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp 3 client's requests reach the traffic monitor with the timings that the event
 * listener measured; the second request over the same connection is marked as reusing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OkHttp3EventListenerTest {

    @Test
    public void requestsAreRecordedWithTheirTimings() throws Exception {
        final List<TrafficRecord> records = new CopyOnWriteArrayList<>();
        MetricsTrafficManager.getInstance().addListener(new MetricsNetworkInterceptor() {
            @Override
            public void onTrafficRecord(TrafficRecord trafficRecord) {
                records.add(trafficRecord);
            }
        });
        final OkHttp3Interceptor interceptor = new OkHttp3Interceptor();
        // The factory is called once per call, so each request gets a fresh listener while all of
        // them share the one interceptor through which the records come.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .eventListenerFactory(new EventListener.Factory() {
                    @Override
                    public EventListener create(Call call) {
                        return new OkHttp3EventListener(interceptor);
                    }
                })
                .build();
        try (LoopbackServer server = new LoopbackServer()) {
            server.response = "hello".getBytes("UTF-8");
            for (int i = 0; i < 2; i++) {
                // try-with-resources closes each response after its body is read, which returns
                // the connection to OkHttp's pool so that the second call can reuse it.
                try (Response response = client.newCall(new Request.Builder().url(server.url("/a")).build()).execute()) {
                    assertEquals("hello", response.body().string());
                }
            }
        }

        assertEquals(2, records.size());
        TrafficRecord first = records.get(0);
        assertTrue(first.getUrl().endsWith("/a"));
        // hello is 5 bytes in UTF-8, the body the server answers with.
        assertEquals(5, first.getResponseSize());
        assertTrue(first.getDetail().connectTime > 0);
        assertTrue(first.getDetail().totalTime >= first.getDetail().connectTime);
        assertEquals(0, first.getDetail().connectionReused);
        assertEquals(1, records.get(1).getDetail().connectionReused);
    }
}
