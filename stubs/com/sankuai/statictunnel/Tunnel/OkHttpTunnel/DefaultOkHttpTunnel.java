// Stand-in for the static tunnel SDK's OkHttp transport (com.sankuai.statictunnel, served by no
// registry): the task's request over the served OkHttp 3; cancel stops a task's running call.
package com.sankuai.statictunnel.Tunnel.OkHttpTunnel;

import com.sankuai.statictunnel.Tunnel.Tunnel;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.download.DownloadTask;
import com.sankuai.statictunnel.download.TunnelResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultOkHttpTunnel implements Tunnel {
    private final Map<DownloadTask, Call> calls = new ConcurrentHashMap<>();
    private OkHttpClient client;

    @Override
    public void init(TunnelConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(config.timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public TunnelResponse execute(final DownloadTask task, boolean stream) throws Exception {
        Request.Builder builder = new Request.Builder().url(task.getUrl());
        for (Map.Entry<String, String> header : task.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (task.getMethod() == DownloadTask.Method.HEAD) {
            builder.head();
        }
        Call call = client.newCall(builder.build());
        calls.put(task, call);
        if (task.isCanceled()) {
            call.cancel();
        }
        final Response response;
        try {
            response = call.execute();
        } finally {
            calls.remove(task);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            headers.put(h.name(i), h.value(i));
        }
        long length = response.body() != null ? response.body().contentLength() : 0;
        return new TunnelResponse(response.code(), headers, response.request().url().toString(), length,
                response.body() != null ? response.body().byteStream() : null) {
            @Override
            public void close() throws IOException {
                response.close();
            }
        };
    }

    @Override
    public void cancel(DownloadTask task) {
        Call call = calls.remove(task);
        if (call != null) {
            call.cancel();
        }
    }
}
