package com.meituan.android.common.dfingerprint.impl;

import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.dfingerprint.network.IResponseParser;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the fingerprint upload to the fingerprint server, through the interceptor that the host
 * gives (the request signing), and hands the answer, or the failure, to the response parser. The
 * server's address is the system property {@code dfp.report.url}; without it nothing is sent and the
 * parser is told so.
 */
public class DFPReporter {
    public static final String URL_PROPERTY = "dfp.report.url";

    private final OkHttpClient client;
    private final IResponseParser parser;

    private DFPReporter(Builder builder) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (builder.interceptor != null) {
            client.addInterceptor(builder.interceptor);
        }
        this.client = client.build();
        this.parser = builder.parser;
    }

    public static class Builder {
        private Interceptor interceptor;
        private IResponseParser parser;

        public Builder addInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder addResponseParser(IResponseParser parser) {
            this.parser = parser;
            return this;
        }

        public DFPReporter build() {
            return new DFPReporter(this);
        }
    }

    /** Sends the body and waits for the answer; true when the server answered. */
    public boolean report(String content, ContentType type) {
        String url = System.getProperty(URL_PROPERTY);
        if (content == null || url == null || url.isEmpty()) {
            fail(null, new IOException(content == null ? "report content is null" : "no fingerprint server"));
            return false;
        }
        Call call = null;
        try {
            call = client.newCall(new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse(type.value()), content)).build());
            try (Response response = call.execute()) {
                if (parser != null) {
                    parser.onResponse(response);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            fail(call, e instanceof IOException ? (IOException) e : new IOException(e));
            return false;
        }
    }

    private void fail(Call call, IOException e) {
        DFPLog.error(e);
        if (parser != null) {
            parser.onError(call, e);
        }
    }
}
