/*
 * Runs each request through a chain of Rx interceptors, in the order the Builder got them. Past
 * the last one, the request goes to sendOverHttp, which does a blocking HttpURLConnection
 * exchange. That exchange runs on the io scheduler, or on the subscribing thread for sync
 * requests. execSync builds on exec and blocks for the first response. Each failure comes back as
 * a response with status -170 instead of an exception.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app's network service: each request goes through the interceptors in the order they were
 * added and is sent over HTTP (through NVGlobal's proxy, if set). A request that gets no answer
 * comes back with status -170 and the error.
 */
public class NVDefaultNetworkService implements NVNetworkService {
    private static final int DEFAULT_TIMEOUT = 15000;
    private final Context context;
    private final List<RxInterceptor> interceptors;

    private NVDefaultNetworkService(Builder builder) {
        this.context = builder.context;
        // Copied so that interceptors added to the Builder after build() do not change this
        // service.
        this.interceptors = new ArrayList<RxInterceptor>(builder.interceptors);
    }

    @Override
    public Observable<Response> exec(Request request) {
        // The chain starts at index 0 and ends in sendOverHttp once every interceptor has called
        // proceed.
        return new InterceptorChain(interceptors, 0, request, new rx.functions.Func1<Request, Observable<Response>>() {
            @Override
            public Observable<Response> call(Request request) {
                return sendOverHttp(request);
            }
        }).proceed(request);
    }

    @Override
    public Response execSync(Request request) {
        // The request is marked sync, so the HTTP exchange runs on the caller's thread. An error
        // becomes status -170 with the throwable, and a chain that completes with no response
        // yields -170 with "no response".
        return exec(request.newBuilder().isSync(true).build()).onErrorReturn(new rx.functions.Func1<Throwable, Response>() {
            @Override
            public Response call(Throwable e) {
                return new Response.Builder().statusCode(-170).error(e).build();
            }
        }).toBlocking().firstOrDefault(new Response.Builder().statusCode(-170).error("no response").build());
    }

    private Observable<Response> sendOverHttp(final Request request) {
        Observable<Response> send = Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() {
                return send(request);
            }
        });
        // Async requests are moved to the io scheduler; sync ones run where they are subscribed,
        // which is the blocked caller in execSync.
        return request.isSync() ? send : send.subscribeOn(Schedulers.io());
    }

    static Response send(Request request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url()).openConnection(NVGlobal.proxy());
            // A custom socket factory or hostname verifier is applied only to HTTPS connections,
            // and only when the request sets one.
            if (conn instanceof HttpsURLConnection) {
                if (request.sslSocketFactory() != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(request.sslSocketFactory());
                }
                if (request.hostnameVerifier() != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(request.hostnameVerifier());
                }
            }
            // A timeout of 0 or below falls back to 15000 ms, used for both connect and read.
            int timeout = request.timeout() > 0 ? request.timeout() : DEFAULT_TIMEOUT;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(request.method() == null ? "GET" : request.method());
            if (request.headers() != null) {
                for (Map.Entry<String, String> h : request.headers().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            InputStream input = request.input();
            // A body is written only when the request has an input stream, and the output stream
            // is closed before the status is read.
            if (input != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                copy(input, out);
                out.close();
            }
            int status = conn.getResponseCode();
            // For status 400 and above the error stream is read instead, since getInputStream
            // throws for those codes. The error stream may be null, and then the body stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
                in.close();
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            // The null key holds the status line and is skipped. Names are lower-cased and only
            // the first value of each header is kept.
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
                }
            }
            return new Response.Builder().statusCode(status).headers(headers).result(body.toByteArray()).build();
        } catch (Exception e) {
            return new Response.Builder().statusCode(-170).error(e).build();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Copies in 4096-byte chunks until read signals end of stream; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    public static class Builder {
        private final Context context;
        private final List<RxInterceptor> interceptors = new ArrayList<RxInterceptor>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // A plain Interceptor is wrapped in TransferInterceptor so it sits in the same Rx
            // list, and keeps its place in the order of adds.
            interceptors.add(new TransferInterceptor(interceptor));
            return this;
        }

        public Builder addInterceptor(RxInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
