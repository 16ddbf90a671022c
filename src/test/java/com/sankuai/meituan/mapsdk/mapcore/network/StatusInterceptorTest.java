/*
 * Runs StatusInterceptor inside a real OkHttp client whose next interceptor returns a canned
 * reply, so no network is used and each case sets only the HTTP code and the body. The status
 * interceptor is added first, so it sees the canned response on the way back and either lets the
 * body through unchanged or throws an IOException whose message the tests compare.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The map SDK's replies carry a status of their own: only status 200 in a 2xx reply gets through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class StatusInterceptorTest {

    @Before
    public void setUp() {
        // Runs before each test, so the monitor service is set up before any call reaches the
        // interceptor.
        DefaultMonitorService.init(RuntimeEnvironment.getApplication(), 124);
    }

    private static String call(final int httpCode, final String body) throws IOException {
        // Application interceptors run in the order they are added, so StatusInterceptor wraps the
        // stub and receives its response.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new StatusInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        // Builds the response itself instead of calling proceed, which ends the
                        // chain here so the localhost URL is never contacted.
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(httpCode).message("reply")
                                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
                    }
                })
                .build();
        Response response = client.newCall(new Request.Builder().url("http://localhost/config").build()).execute();
        // Reading the body as a string shows whether it passed through unchanged.
        return response.body().string();
    }

    @Test
    public void aReplyPassesOnlyWithStatus200() throws IOException {
        assertEquals("{\"status\":200}", call(200, "{\"status\":200}"));
    }

    @Test
    public void otherStatusesHttpErrorsAndBadJsonFail() throws IOException {
        // A non-200 status inside a 200 reply fails with the status and msg joined by a colon; an
        // HTTP 500 fails with a network message even though its body holds status 200; a body that
        // is not JSON fails with a parse message.
        assertFails(200, "{\"status\":404,\"msg\":\"no key\"}", "404:no key");
        assertFails(500, "{\"status\":200}", "网络异常");
        assertFails(200, "not json", "json解析异常");
    }

    private static void assertFails(int httpCode, String body, String message) throws IOException {
        try {
            call(httpCode, body);
            // Reached only if the call returned without throwing.
            fail();
        } catch (IOException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
