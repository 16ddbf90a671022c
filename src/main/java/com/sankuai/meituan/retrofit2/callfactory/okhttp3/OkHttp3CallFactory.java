package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * Runs requests on an OkHttp 3 client.
 */
public final class OkHttp3CallFactory implements RawCall.Factory {

    private final OkHttpClient client;

    private OkHttp3CallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        return new OkHttp3CallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            @Override
            public RawResponse execute() throws IOException {
                okhttp3.Request okRequest = new okhttp3.Request.Builder()
                        .url(request.url())
                        .method(request.method(), null)
                        .build();
                okhttp3.Response response = client.newCall(okRequest).execute();
                final int code = response.code();
                final String reason = response.message();
                okhttp3.ResponseBody okBody = response.body();
                final byte[] bytes = okBody == null ? new byte[0] : okBody.bytes();
                final String contentType = okBody == null || okBody.contentType() == null
                        ? null : okBody.contentType().toString();
                response.close();
                return new RawResponse() {
                    @Override
                    public String url() {
                        return request.url();
                    }

                    @Override
                    public int code() {
                        return code;
                    }

                    @Override
                    public String reason() {
                        return reason;
                    }

                    @Override
                    public ResponseBody body() {
                        try {
                            return ResponseBody.create(contentType, bytes.length,
                                    new java.io.ByteArrayInputStream(bytes));
                        } catch (IOException e) {
                            return null;
                        }
                    }
                };
            }
        };
    }
}
