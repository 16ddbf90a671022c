/*
 * Feeds DFPParser hand-built OkHttp responses and one transport error. Each call must return
 * false, and the callback's codes and messages are checked in call order.
 */
package com.meituan.android.common.dfingerprint.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.meituan.android.common.dfingerprint.DFPIdCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DFPParserTest {

    /**
     * Entries in call order; its toString gives the bracketed, comma-separated list compared at
     * the end.
     */
    private final List<String> heard = new ArrayList<>();

    private final DFPParser parser = new DFPParser(RuntimeEnvironment.getApplication(), new DFPIdCallBack() {
        @Override
        public void onSuccess(String dfp, long time, String msg) {
            heard.add("ok " + dfp + " " + msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            heard.add("failed " + code + " " + msg);
        }
    });

    /**
     * Builds a Response with the given HTTP code and JSON body; the builder requires a request, so
     * a fixed URL is attached.
     */
    private static Response answer(int code, String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/dfp").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
    }

    @Test
    public void failuresReachTheCallbackWithTheirCodes() {
        // Any non-200 status is reported with that status as the code and "MTGuard block".
        assertFalse(parser.onResponse(answer(403, "")));
        // An empty 200 body gives -3.
        assertFalse(parser.onResponse(answer(200, "")));
        // A non-zero server code is passed on with the server's own message.
        assertFalse(parser.onResponse(answer(200, "{\"code\":7,\"message\":\"too often\"}")));
        assertFalse(parser.onResponse(answer(200, "{\"code\":-128}")));
        assertFalse(parser.onResponse(answer(200, "{\"code\":0,\"data\":{\"dfp\":\"\",\"exp\":5}}")));
        // A transport error gives -2 with the exception's message; the call argument may be null.
        assertFalse(parser.onError(null, new IOException("offline")));
        // Six calls leave five entries. Of the code -128 answer and the empty-dfp answer, just one
        // reaches the callback, as -4.
        assertEquals("[failed 403 MTGuard block, failed -3 request body is invalid, failed 7 too often, "
                + "failed -4 body parse failed, failed -2 offline]", heard.toString());
    }
}
