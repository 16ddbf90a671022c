/*
 * Tests that the container's Retrofit factory builds a working client. The JDK's built-in HTTP
 * server, on a free loopback port, answers every path with a fixed JSON body. A call made through
 * an interface from `createRetrofit` turns that body into a `Sampling` whose fields match the JSON
 * keys.
 */
package com.sankuai.meituan.android.knb.http;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitFactoryTest {

    /**
     * Filled from the JSON keys "name" and "rate" by field name.
     */
    static class Sampling {
        String name;
        int rate;
    }

    interface SamplingApi {
        @GET
        Call<Sampling> get(@Url String url);
    }

    @Test
    public void aRetrofitOfTheContainerReadsAnAnswerWithItsGson() throws Exception {
        // Port 0 lets the system choose a free port. The real port is read back from
        // `getAddress()` when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"name\":\"titans\",\"rate\":30}".getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written to the response body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/";
            Sampling sampling = RetrofitFactory.createRetrofit(base).create(SamplingApi.class)
                    .get(base + "sampling").execute().body();
            assertEquals("titans", sampling.name);
            assertEquals(30, sampling.rate);
        } finally {
            // The server is stopped in `finally` so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
