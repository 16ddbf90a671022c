package com.meituan.metrics.traffic.okhttp3;

import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records each request of an OkHttp 3 client with the traffic monitor. The request's timings come
 * from the client's OkHttp3EventListener, which fills the detail of the calling thread's request.
 */
public class OkHttp3Interceptor implements Interceptor {

    private final ThreadLocal<TrafficRecord.Detail> details = new ThreadLocal<>();

    /** The detail of the request running on this thread. */
    TrafficRecord.Detail getDetail() {
        TrafficRecord.Detail detail = details.get();
        if (detail == null) {
            detail = new TrafficRecord.Detail();
            details.set(detail);
        }
        return detail;
    }

    /** The request of this thread has ended; the next one gets a new detail. */
    void removeDetail() {
        details.remove();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        TrafficRecord.Detail detail = getDetail();
        Response response = chain.proceed(request);
        long requestSize = request.body() == null ? 0 : Math.max(request.body().contentLength(), 0);
        long responseSize = response.body() == null ? 0 : Math.max(response.body().contentLength(), 0);
        TrafficRecord record = new TrafficRecord(request.url().toString(), requestSize, responseSize,
                request.headers().toMultimap(), response.headers().toMultimap());
        record.setDetail(detail);
        MetricsTrafficManager.getInstance().addTrafficRecord(record);
        return response;
    }
}
