/*
 * Buffers each response body fully in memory and parses it as JSON. When the body is a JSON object
 * with an "error" member, its code, message, type and data become an ApiException, which is thrown
 * inside a ConversionException instead of returning a response. Any other body, whether JSON or
 * not, goes on to the converter in a new RawResponse that replays the buffered bytes, because the
 * original stream has been used up. That response copies url, code, reason and headers from the
 * one the chain returned.
 */
package com.meituan.passport.interceptor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.exception.ConversionException;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns an error answer of the passport server ({"error": {"code", "message", "type"}, "data"})
 * into an {@link ApiException}, carried out of the call by a ConversionException.
 */
public final class ResponseInterceptor implements Interceptor {

    public static ResponseInterceptor create() {
        return new ResponseInterceptor();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        final RawResponse response = chain.proceed(chain.request());
        // A response without a body has nothing to inspect, so it goes back as it came.
        if (response.body() == null) {
            return response;
        }
        // the bytes as they came: a picture (the captcha) is no text
        final byte[] bytes;
        // Reading the whole source here consumes it, which is why a fresh body is built from the
        // bytes further down.
        try (java.io.InputStream in = response.body().source()) {
            bytes = new okio.Buffer().readFrom(in).readByteArray();
        }
        // The text is decoded only for the JSON parse; the new body keeps the raw bytes, so a
        // binary or non-UTF-8 body reaches the converter unchanged.
        final String text = new String(bytes, StandardCharsets.UTF_8);
        JsonElement answer = null;
        try {
            answer = new JsonParser().parse(text);
        } catch (RuntimeException ignored) {
            // not JSON: the converter decides
        }
        // A JSON array, a primitive, or an object without "error" is treated as a normal answer
        // and falls through.
        if (answer != null && answer.isJsonObject() && ((JsonObject) answer).has("error")) {
            JsonObject error = ((JsonObject) answer).getAsJsonObject("error");
            // A missing member gives an empty message or type, or a code of -1; a code that is not
            // a number makes getAsInt throw before any ApiException exists.
            ApiException e = new ApiException(
                    error.has("message") ? error.get("message").getAsString() : "",
                    error.has("code") ? error.get("code").getAsInt() : -1,
                    error.has("type") ? error.get("type").getAsString() : "");
            JsonElement data = ((JsonObject) answer).get("data");
            if (data != null && !data.isJsonNull()) {
                // A string or number is kept as its bare text (abc rather than "abc"); an object
                // or array is kept as its JSON text.
                e.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            }
            throw new ConversionException(e.getMessage(), e);
        }
        // The length is the exact count of buffered bytes, so the rebuilt body reports the same
        // size that was read.
        final ResponseBody body = ResponseBody.create(response.body().contentType(), bytes.length,
                new ByteArrayInputStream(bytes));
        return new RawResponse() {
            @Override
            public String url() {
                return response.url();
            }

            @Override
            public int code() {
                return response.code();
            }

            @Override
            public String reason() {
                return response.reason();
            }

            @Override
            public List<Header> headers() {
                return response.headers();
            }

            @Override
            public ResponseBody body() {
                return body;
            }
        };
    }
}
