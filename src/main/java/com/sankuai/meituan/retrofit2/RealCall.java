/*
 * Runs one request through each interceptor registered on the Retrofit, then through a raw call
 * from its call factory. A 2xx body is converted and then closed; any other status keeps its body
 * as the error body. execute runs once per instance. enqueue runs execute on a shared background
 * pool and posts the outcome through the Retrofit's callback executor.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A call of a service method: the request goes through the interceptors in order to the call
 * factory, and a 2xx answer's body through the converter.
 */
final class RealCall<T> implements Call<T> {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private final Retrofit retrofit;
    private final Request request;
    private final Converter<ResponseBody, T> converter;
    private volatile boolean canceled;
    private volatile RawCall rawCall;
    private boolean executed;

    RealCall(Retrofit retrofit, Request request, Converter<ResponseBody, T> converter) {
        this.retrofit = retrofit;
        this.request = request;
        this.converter = converter;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response<T> execute() throws IOException {
        // The executed flag is checked and set under the lock, so a second execute or enqueue on
        // the same instance fails with IllegalStateException. clone gives a fresh instance that
        // can run again.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
        }
        if (canceled) throw new IOException("Canceled");
        // Index 0 starts with the first interceptor, and each Chain.proceed hands the next index
        // on.
        RawResponse raw = new Chain(0, request).proceed(request);
        int code = raw.code();
        if (code < 200 || code >= 300) {
            // Non-2xx bodies are returned unconverted and are not closed here, so the caller owns
            // the error body.
            return Response.error(raw.body(), raw);
        }
        ResponseBody body = raw.body();
        try {
            // The body is closed in finally, whether conversion succeeds or throws.
            return Response.success(body == null ? null : converter.convert(body), raw);
        } finally {
            if (body != null) body.close();
        }
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        // Any throwable, IllegalStateException included, reaches onFailure. Both callbacks run
        // through the callback executor.
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response<T> response = execute();
                    retrofit.callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(RealCall.this, response);
                        }
                    });
                } catch (final Throwable t) {
                    retrofit.callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(RealCall.this, t);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void cancel() {
        canceled = true;
        // rawCall is read into a local once, since Chain.proceed sets it on another thread.
        RawCall call = rawCall;
        if (call != null) call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new RealCall<T>(retrofit, request, converter);
    }

    private final class Chain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse proceed(Request request) throws IOException {
            List<Interceptor> interceptors = retrofit.interceptors();
            // Past the last interceptor the chain makes the raw call. The cancel check here
            // catches a cancel that arrived while the interceptors ran.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new Chain(index + 1, request));
            }
            if (canceled) throw new IOException("Canceled");
            rawCall = retrofit.callFactory().get(request);
            return rawCall.execute();
        }
    }
}
