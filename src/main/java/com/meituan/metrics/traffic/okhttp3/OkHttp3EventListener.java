/*
 * Times the phases of an OkHttp call (DNS, connect, TLS, and request and response headers and
 * bodies) and writes each span in nanoseconds into a TrafficRecord.Detail, which it fetches lazily
 * from the interceptor. Each start callback stores System.nanoTime() in a field, and the matching
 * end callback writes the difference into the detail. The fields hold one value per phase, so an
 * instance tracks a single call. On callEnd or callFailed, reportDetail fills the derived totals
 * and then asks the interceptor to remove its detail.
 */
package com.meituan.metrics.traffic.okhttp3;

import com.meituan.metrics.traffic.TrafficRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3EventListener extends EventListener {

    private static String TAG = "OkHttp3EventListener";

    private OkHttp3Interceptor interceptor;

    /**
     * Start fields stay 0 until their callback fires; reportDetail and calculateDuration treat 0
     * or less as "phase never happened".
     */
    private long callStartNanos;

    private long dnsStartNanos;

    private long connectStartNanos;

    private long secureConnectStartNanos;

    private long requestHeadersStartNanos;

    private long requestHeadersEndNanos;

    private long requestBodyStartNanos;

    private long requestBodyEndNanos;

    private long responseHeadersStartNanos;

    private long responseHeadersEndNanos;

    private long responseBodyStartNanos;

    private long responseBodyEndNanos;

    /**
     * Cached on first use by getDetail, so every callback of this call writes into the same
     * record, even after the interceptor removes it.
     */
    private TrafficRecord.Detail detail;

    public OkHttp3EventListener(OkHttp3Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartNanos = System.nanoTime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStartNanos = System.nanoTime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        getDetail().dnsTime = System.nanoTime() - dnsStartNanos;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStartNanos = System.nanoTime();
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectStartNanos = System.nanoTime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        getDetail().sslTime = System.nanoTime() - secureConnectStartNanos;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // When several routes are tried, connectStartNanos is overwritten on each attempt, so
        // connectTime ends up holding the span of the last attempt.
        getDetail().connectTime = System.nanoTime() - connectStartNanos;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt still records its duration, so time spent on an unreachable route shows
        // up in connectTime.
        getDetail().connectTime = System.nanoTime() - connectStartNanos;
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartNanos = System.nanoTime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        requestHeadersEndNanos = System.nanoTime();
        getDetail().requestHeaderTime = requestHeadersEndNanos - requestHeadersStartNanos;
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        requestBodyStartNanos = System.nanoTime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        requestBodyEndNanos = System.nanoTime();
        getDetail().requestBodyTime = requestBodyEndNanos - requestBodyStartNanos;
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        responseHeadersStartNanos = System.nanoTime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        responseHeadersEndNanos = System.nanoTime();
        getDetail().responseHeaderTime = responseHeadersEndNanos - responseHeadersStartNanos;
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        responseBodyStartNanos = System.nanoTime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        responseBodyEndNanos = System.nanoTime();
        getDetail().responseBodyTime = responseBodyEndNanos - responseBodyStartNanos;
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        reportDetail();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        reportDetail();
    }

    private TrafficRecord.Detail getDetail() {
        // Precondition: the interceptor must already hold a detail when the first timed callback
        // fires, because callers write to the returned object directly.
        if (detail == null) {
            detail = interceptor.getDetail();
        }
        return detail;
    }

    private void reportDetail() {
        TrafficRecord.Detail detail = getDetail();
        // No DNS, connect or TLS start was seen, as happens when OkHttp serves the call from a
        // pooled connection, so the call is marked as reusing one.
        if (dnsStartNanos <= 0 && connectStartNanos <= 0 && secureConnectStartNanos <= 0) {    // reuse connection
            detail.connectionReused = 1;
        }
        detail.totalTime = System.nanoTime() - callStartNanos;
        // Request and response times run from header start to body end when a body was
        // transferred, and to header end otherwise.
        detail.requestTime = calculateDuration(requestHeadersStartNanos, requestHeadersEndNanos, requestBodyEndNanos);
        detail.responseTime = calculateDuration(responseHeadersStartNanos, responseHeadersEndNanos, responseBodyEndNanos);
        // Removal comes after getDetail so that a detail not yet cached can still be fetched from
        // the interceptor before it is dropped.
        interceptor.removeDetail();
    }

    /**
     * Example: start 100, header end 150, body end 400 gives 300. With no body (0) it gives 50. If
     * the start or both ends are 0, the result is 0.
     */
    private static long calculateDuration(long startRecord, long endNanos, long bodyEndNanos) {
        if (bodyEndNanos > 0) {
            endNanos = bodyEndNanos;
        } else if (endNanos <= 0) {
            endNanos = 0;
        }
        if (endNanos <= 0 || startRecord <= 0) {
            return 0;
        }
        return endNanos - startRecord;
    }
}
