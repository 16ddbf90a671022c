/*
 * Bridges OkHttp calls to a native HTTP/3 (QUIC) client and falls back to HttpURLConnection when
 * an attempt fails. createH3Request builds a native request and registers a RequestContext under
 * the native request id. startH3Request starts it and blocks on that context until the native
 * recvHeader or recvComplete callback wakes it. recvData queues body chunks, recvComplete frees
 * the native request, drops it from both id maps and appends an end marker, and readH3Body drains
 * the queue into okio Buffers. With innerRetry a failed attempt is replayed over HTTP/1 from the
 * bytes already received, and each RequestContext's monitor guards its native handle.
 */
package com.meituan.h3;

import android.content.Context;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MonitorService;
import com.meituan.metrics.traffic.hurl.HurlTrafficWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class H3Engine {

    /**
     * True only when the native library loaded; a load failure is printed and swallowed, so
     * callers must check this flag before building an engine.
     */
    public static final AtomicBoolean sH3LoadedOk = new AtomicBoolean(false);

    static {
        try {
            System.loadLibrary("mquic");
            sH3LoadedOk.set(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Native engine handle returned by init in h3Init and passed to each createRequest and
     * createRequestWithRange call.
     */
    long h3EnginePtr;

    /**
     * One log sink shared by every engine in the process; while it is null every logging call in
     * this class is skipped.
     */
    private static LogCallback h3LogCallback;

    /**
     * Native request id to context; entries are added in createH3Request and removed in
     * recvComplete, so a missing entry means the request has completed or was never created.
     */
    public ConcurrentHashMap<Long, RequestContext> map = new ConcurrentHashMap<Long, RequestContext>();
    /**
     * Lets cancelH3Request(Call) find the native id for an OkHttp call; entries are removed in
     * recvComplete together with the map entry.
     */
    private final ConcurrentHashMap<Call, Long> call_id = new ConcurrentHashMap<Call, Long>();
    /**
     * Null unless task_queue_size is configured, in which case it is a fair semaphore capping how
     * many requests are started and not yet completed.
     */
    Semaphore semaphore;

    private Context context;
    private int appId;
    private String uuid;
    private String appVersion;
    private MonitorService monitorService;

    /**
     * HTTP/3 timeouts in milliseconds, converted from seconds in h3Init (default 5 s, so 5000 ms);
     * their sum bounds the header wait in startH3Request and readTimeout + 1000 bounds each body
     * poll.
     */
    long handShakeTimeout;
    long readTimeout;

    /**
     * Connect and read timeouts in milliseconds for the HTTP/1 fallback connection.
     */
    long h1_handShakeTimeout;
    long h1_readTimeout;

    /**
     * When true, an HTTP/3 failure before headers or at the end of the body is replayed over
     * HTTP/1 instead of being passed to throwH3Error.
     */
    boolean innerRetry = false;
    /**
     * Overwritten in h3Init, where an absent need_report key yields false despite this
     * initializer.
     */
    boolean need_report = true;
    /**
     * Sent as a tag on every metric event; empty unless ab_key is configured.
     */
    private String ab_key = "";

    /**
     * Native entry points; the request methods take the handle from createRequest or
     * createRequestWithRange, and requestPtrToId turns that handle into the id used as the map key
     * and by every callback.
     */
    native private static long init(H3Engine engine, long idleTimeout, long handShakeTimeout, long natTimeout, boolean enabledMetrics, boolean checkCert,
                                    boolean closeConnOnTimeout, int maxData, int maxStreamDataBidi, int maxStreamsBidi, int maxAckDelay, int initialRtt, int connectionNumber, int maxWindow, int maxStreamWindow, int ccAlg);

    native private static void setLogCallback();

    native private static long createRequest(long enginePtr, String url, String host, int method, int timeout);

    native private static long createRequestWithRange(long enginePtr, String url, String host, String range, int timeout);

    native private static long requestPtrToId(long requestPtr);

    native private static void startRequest(long requestPtr);

    native private static void consumeData(long requestPtr, long length);

    native private static long cancelRequest(long requestPtr);

    native private static long destroyRequest(long requestPtr);

    /**
     * Creates the native request and registers rp under its id before returning the id; any
     * exception goes to throwH3Error with -70007 and 0 is returned.
     */
    public long createH3Request(final Call call, final Request request, final RequestContext rp) throws IOException {
        try {
            if (h3LogCallback != null) {
                h3LogCallback.log("mquic_engin createH3Request url:" + request.url() + " host:" + request.url().host());
            }

            // Method codes: POST is 1, HEAD is 2, GET and any other verb are 0, so a PUT is sent
            // as 0.
            int method;
            switch (request.method().toUpperCase()) {
                case "POST":
                    method = 1;
                    break;
                case "HEAD":
                    method = 2;
                    break;
                case "GET":
                default:
                    method = 0;
                    break;
            }

            long requestPtr;
            // A Range header selects the range variant, which takes no method argument, so the
            // method code above is not passed in that case.
            if (request.header("Range") != null) {
                requestPtr = createRequestWithRange(h3EnginePtr, request.url().toString(), request.url().host(),
                        request.header("Range"), (int) readTimeout);
            } else {
                requestPtr = createRequest(h3EnginePtr, request.url().toString(), request.url().host(), method,
                        (int) readTimeout);
            }

            // Keyed by id rather than by handle because the native callbacks identify requests by
            // id.
            long requestId = requestPtrToId(requestPtr);
            call_id.put(call, requestId);
            rp.requestId = requestId;
            // Empty when there is no Range header; reportH3 sends this value as the range tag.
            rp.h3Range = request.header("Range") == null ? "" : request.header("Range");
            rp.requestPtr = requestPtr;
            rp.call = call;
            rp.request = request;
            // Once in map, the context is reachable from the native callbacks and from cancel,
            // close and releaseData.
            map.put(requestId, rp);
            return rp.requestId;
        } catch (Exception e) {
            rp.throwH3Error(-70007, e.toString());
            return 0;
        }
    }

    /**
     * Starts a registered request and blocks until headers arrive, the request completes or the
     * wait times out; wait releases rp's monitor so recvHeader and recvComplete can take it and
     * notify. A null responseBuilder afterwards means no headers arrived: with innerRetry the
     * native attempt is stopped via closeH3Request and replayed over HTTP/1, otherwise the stored
     * code and message go to throwH3Error.
     */
    public void startH3Request(final long requestId) throws H3Exception {

        // Bounds concurrent native requests to task_queue_size; the permit is given back in
        // recvComplete. An interrupted acquire keeps waiting for a permit before the request starts.
        if (semaphore != null) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                semaphore.acquireUninterruptibly();
            }
        }

        if (h3LogCallback != null) {
            h3LogCallback.log("mquic_engin startH3Request id:" + requestId);
        }

        RequestContext rp = map.get(requestId);
        if (rp != null) {
            synchronized (rp) {
                // Re-checked under the lock because recvComplete may remove the entry between the
                // lookup above and taking the monitor.
                if (map.get(requestId) != null) {
                    rp.h3StartTime = System.currentTimeMillis();
                    startRequest(rp.requestPtr);
                    try {
                        // With defaults this waits up to 5000 + 5000 = 10000 ms; an interrupt just
                        // ends the wait early and falls through to the header check below.
                        rp.wait(handShakeTimeout + readTimeout);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                } else {
                    // The request completed before it could start, so the code and message stored
                    // by recvComplete are passed on.
                    rp.throwH3Error(rp.h3ErrorCode, rp.errorMsg);
                }
            }
        } else {
            // Unknown id: the permit taken above is returned here because no recvComplete will
            // arrive to release it.
            if (semaphore != null) {
                semaphore.release();
            }
            throw new IllegalStateException("request not found id:" + requestId);
        }

        if (rp.responseBuilder == null) {
            //半阻塞的readHeader超时会到这里
            if (innerRetry) {
                closeH3Request(rp.requestId);
                downgradeToHttp1(rp);
            } else {
                rp.throwH3Error(rp.h3ErrorCode, rp.errorMsg);
            }
        }
    }

    /**
     * Reports length consumed bytes to the native request; once recvComplete has removed the entry
     * nothing is called, so the destroyed handle is never used.
     */
    public void releaseData(long requestId, long length) {
        RequestContext rp = map.get(requestId);
        if (rp != null) {
            synchronized (rp) {
                rp = map.get(requestId);
                if (rp != null) {
                    consumeData(rp.requestPtr, length);
                }
            }
        }
    }

    /**
     * Calls with no registered native id, never created or already completed, are ignored.
     */
    public void cancelH3Request(final Call call) {
        Long requestId = call_id.get(call);

        if (requestId != null) {
            cancelH3Request(requestId);
        }
    }

    /**
     * Marks the context with -60005 and a cancel message, closes any HTTP/1 stream, cancels the
     * native request and drops queued chunks not yet read.
     */
    public void cancelH3Request(final long requestId) {
        if (h3LogCallback != null) {
            h3LogCallback.log("mquic_engin cancelH3Request id:" + requestId);
        }

        RequestContext rp = map.get(requestId);
        if (rp != null) {
            synchronized (rp) {
                rp = map.get(requestId);
                if (rp != null) {
                    rp.h3ErrorCode = -60005;
                    rp.errorMsg = "request has been canceled";
                    try {
                        if (rp.h1InputStream != null) {
                            rp.h1InputStream.close();
                        }
                    } catch (Exception e) {
                    }
                    cancelRequest(rp.requestPtr);
                    rp.dataQueue.clear();
                }
            }
        }
    }

    /**
     * Like cancelH3Request but leaves the error code, message and queued data untouched;
     * startH3Request uses it to stop the native attempt before downgrading.
     */
    public void closeH3Request(final long requestId) {
        if (h3LogCallback != null) {
            h3LogCallback.log("mquic_engin closeH3Request id:" + requestId);
        }

        RequestContext rp = map.get(requestId);
        if (rp != null) {
            synchronized (rp) {
                rp = map.get(requestId);
                if (rp != null) {
                    try {
                        if (rp.h1InputStream != null) {
                            rp.h1InputStream.close();
                        }
                    } catch (Exception e) {
                    }
                    cancelRequest(rp.requestPtr);
                }
            }
        }
    }

    /**
     * Once a non-null callback is installed later calls are ignored; setLogCallback is invoked
     * each time the field is assigned.
     */
    synchronized public static void setH3LogCallback(LogCallback callback) {
        if (h3LogCallback == null) {
            h3LogCallback = callback;
            setLogCallback();
        }
    }

    /**
     * Reads each setting from params with a default and starts the native engine; second values
     * are multiplied by 1000, e.g. connect_timeout 3 gives 3000 ms. Any exception, such as a
     * wrongly typed value or a null params, switches to the all-default init in the catch block,
     * while fields assigned before the failure, like the semaphore or need_report, keep their
     * parsed values.
     */
    public static H3Engine h3Init(final Context context, final int appId, final String uuid, final String appVersion, JSONObject params) {
        H3Engine engine = new H3Engine();

        engine.context = context;
        engine.appId = appId;
        engine.uuid = uuid;
        engine.appVersion = appVersion;

        engine.monitorService = new MonitorService(context, 390, appVersion) {
            @Override
            protected String getUnionid() {
                return uuid;
            }
        };

        try {
            if(params.has("task_queue_size")) {
                engine.semaphore = new Semaphore(params.getInt("task_queue_size"), true);
            }

            engine.need_report = params.has("need_report") && params.getBoolean("need_report");

            engine.ab_key = params.has("ab_key") ? params.getString("ab_key") : "";

            engine.innerRetry = params.has("inner_retry") && params.getBoolean("inner_retry");

            engine.handShakeTimeout = (params.has("connect_timeout") ? params.getLong("connect_timeout") : 5) * 1000;

            engine.readTimeout = (params.has("read_timeout") ? params.getLong("read_timeout") : 5) * 1000;

            engine.h1_handShakeTimeout = (params.has("h1_handShakeTimeout") ? params.getLong("h1_handShakeTimeout") : 5) * 1000;

            engine.h1_readTimeout = (params.has("h1_readTimeout") ? params.getLong("h1_readTimeout") : 5) * 1000;

            // idle_timeout defaults to 30 s and nat_timeout to 0, both converted to milliseconds.
            long idleTimeout = (params.has("idle_timeout") ? params.getLong("idle_timeout") : 30) * 1000;

            long handShakeTimeout = engine.handShakeTimeout;

            long natTimeout = (params.has("nat_timeout") ? params.getLong("nat_timeout") : 0) * 1000;

            boolean enabledMetrics = true;
            if (params.has("enabled_metrics_")) {
                enabledMetrics = params.getBoolean("enabled_metrics_");
            }

            boolean checkCert = true;
            if (params.has("is_check_cert_")) {
                checkCert = params.getBoolean("is_check_cert_");
            }

            boolean closeConnOnTimeout = false;
            if (params.has("is_close_conn_when_request_timeout_")) {
                closeConnOnTimeout = params.getBoolean("is_close_conn_when_request_timeout_");
            }

            // Default sizes in bytes: 24 MiB and 6 MiB here, 64 MiB and 16 MiB for the two windows
            // below.
            int maxData = 24 * 1024 * 1024;
            if (params.has("initial_max_data")) {
                maxData = params.getInt("initial_max_data");
            }

            int maxStreamDataBidi = 6 * 1024 * 1024;
            if (params.has("initial_max_stream_data_bidi")) {
                maxStreamDataBidi = params.getInt("initial_max_stream_data_bidi");
            }

            int maxStreamsBidi = 100;
            if (params.has("initial_max_streams_bidi")) {
                maxStreamsBidi = params.getInt("initial_max_streams_bidi");
            }

            int maxAckDelay = 25;
            if (params.has("max_ack_delay")) {
                maxAckDelay = params.getInt("max_ack_delay");
            }

            int initialRtt = 333;
            if (params.has("initial_rtt")) {
                initialRtt = params.getInt("initial_rtt");
            }

            int connectionNumber = 1;
            if (params.has("connection_number")) {
                connectionNumber = params.getInt("connection_number");
            }

            int maxWindow = 64 * 1024 * 1024;
            if (params.has("max_window")) {
                maxWindow = params.getInt("max_window");
            }

            int maxStreamWindow = 16 * 1024 * 1024;
            if (params.has("max_stream_window")) {
                maxStreamWindow = params.getInt("max_stream_window");
            }

            int ccAlg = 1;
            if (params.has("cc_algo")) {
                ccAlg = params.getInt("cc_algo");
            }

            engine.h3EnginePtr = init(engine, idleTimeout, handShakeTimeout, natTimeout, enabledMetrics,
                    checkCert, closeConnOnTimeout, maxData, maxStreamDataBidi, maxStreamsBidi,
                    maxAckDelay, initialRtt, connectionNumber, maxWindow, maxStreamWindow, ccAlg);
        } catch (Exception e) {
            // The fallback repeats the defaults above: 5 s timeouts, 30 s idle, 0 NAT timeout and
            // the same sizes and counts.
            engine.handShakeTimeout = 5000;
            engine.readTimeout = 5000;

            engine.h1_handShakeTimeout = 5000;
            engine.h1_readTimeout = 5000;
            engine.h3EnginePtr = init(engine, 30000, 5000, 0, true, true, false, 24 * 1024 * 1024,
                    6 * 1024 * 1024, 100, 25, 333, 1, 64 * 1024 * 1024, 16 * 1024 * 1024, 1);
        }
        return engine;
    }

    /**
     * Synchronized on the class so lines from native threads and from downgradeToHttp1 reach the
     * callback one at a time; bytes are decoded with the platform default charset.
     */
    synchronized public static void recvH3Log(byte[] bytes) {
        if (h3LogCallback != null) {
            try {
                h3LogCallback.log(new String(bytes));
            } catch (Exception e) {
                h3LogCallback.log("log byte to string error: " + e.getMessage());
            }
        }
    }

    //call_back by native
    private void recvHeader(final long requestId, final HashMap<byte[], byte[]> headers) {
        // Native header callback: names and values are decoded with the default charset, a failing
        // pair is skipped, and a header carrying the native id is added. content-length, :status
        // and content-type are copied into rp; an unparseable value is printed and the field keeps
        // its earlier value.
        if (h3LogCallback != null) {
            h3LogCallback.log("mquic_engin recvHeader id:" + requestId);
        }

        RequestContext rp = map.get(requestId);
        if (rp != null) {
            rp.h3HeaderTime = System.currentTimeMillis();
            HashMap<String, String> headerMap = new HashMap<>();

            for (byte[] header_name : headers.keySet()) {
                try {
                    String key = new String(header_name);
                    headerMap.put(key, new String(headers.get(header_name)));
                } catch (Exception e) {
                    if (h3LogCallback != null) {
                        h3LogCallback.log("mquic_engin header to string error id:" + requestId);
                    }
                }
            }
            headerMap.put("mquic-request-id", "" + requestId);

            String content_len_str = headerMap.get("content-length");
            String status_str = headerMap.get(":status");
            String content_type = headerMap.get("content-type");

            if (content_len_str != null) {
                try {
                    rp.h3ContentLength = Long.valueOf(content_len_str);
                    rp.contentLength = rp.h3ContentLength;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (content_type != null) {
                rp.contentType = content_type;
            }
            if (status_str != null) {
                try {
                    rp.h3StatusCode = Integer.valueOf(status_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // First-packet time is measured from h3StartTime, set in startH3Request just before
            // the native start.
            if (need_report)
                monitorService.pv4(0, "mquic_h3_first_pack_time", 0, 5, rp.h3ErrorCode, 0, 0, (int) (System.currentTimeMillis() - rp.h3StartTime),
                        null, null, 100);

            Response.Builder builder = new Response.Builder()
                    .protocol(Protocol.QUIC)
                    .code(rp.h3StatusCode)
                    .message("")
                    .headers(Headers.of(headerMap));
            // Stored before notify so the thread woken in startH3Request sees a non-null
            // responseBuilder.
            rp.responseBuilder = builder;
            synchronized (rp) {
                rp.notify();
            }
        }
    }

    //call_back by native
    private void recvData(final long requestId, final byte[] data) {
        // Native callback per body chunk: the chunk is appended at the tail of dataQueue for
        // readH3Body, the first one stamps h3BodyStartTime and reports the header-to-body gap, and
        // h3ReceivedLength becomes the resume offset used by downgradeToHttp1.
        RequestContext rp = map.get(requestId);
        if (rp != null) {
            synchronized (rp) {
                if (rp != null) {
                    try {
                        if (rp.h3ReceivedLength == 0) {
                            rp.h3BodyStartTime = System.currentTimeMillis();
                            if (need_report)
                                monitorService.pv4(0, "mquic_h3_header_body_interval_time", 0, 5, rp.h3ErrorCode, 0, 0, (int) (rp.h3BodyStartTime - rp.h3HeaderTime)
                                        , null, null, 100);
                        }
                        rp.dataQueue.putLast(new DataChunk(data));

                        rp.h3ReceivedLength += data.length;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //call_back by native
    private void recvComplete(final long requestId, final int code, final String msg, final H3Metrics metrics) {
        // Native completion callback; readH3Body treats a code of 0 as success. Under the lock the
        // native request is destroyed and removed from both maps, so later cancel, close and
        // releaseData find nothing; notify wakes a startH3Request still waiting without headers,
        // the empty DataChunk marks the end for readH3Body, and the permit taken in startH3Request
        // is released.
        if (h3LogCallback != null) {
            h3LogCallback.log("mquic_engin recvComplete id:" + requestId + " code:" + code + " msg: " + msg);
        }
        RequestContext rp = map.get(requestId);
        if (rp != null) {
            synchronized (rp) {
                rp = map.get(requestId);
                if (rp != null) {
                    rp.h3ErrorCode = code;
                    rp.errorMsg = msg;
                    rp.metrics = metrics;
                    rp.h3EndTime = System.currentTimeMillis();

                    // Connection setup time, connect end minus DNS start, is reported only for
                    // connections that were not reused.
                    if (need_report && metrics != null && !metrics.is_reused_connection_)
                        monitorService.pv4(0, "mquic_h3_connect", 0, 5, rp.h3ErrorCode, 0, 0,
                                (int) (metrics.connect_end_timestamp_ - metrics.dns_start_timestamp_), null, null, 100);

                    destroyRequest(rp.requestPtr);
                    if (rp.call != null) {
                        call_id.remove(rp.call);
                    }
                    map.remove(requestId);
                    rp.notify();

                    try {
                        rp.dataQueue.putLast(new DataChunk());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //release semaphore at recv complete
                    if (this.semaphore != null) {
                        this.semaphore.release();
                    }
                }
            }
        }
    }

    /**
     * Replays the request with HttpURLConnection, resuming after the bytes HTTP/3 already
     * delivered, and sets rp.responseBuilder and rp.h1InputStream for readHttp1Body. Only 200 and
     * 206 are accepted; other codes go to throwH1Error with -70006, and URL, protocol and I/O
     * exceptions with -70003, -70004 and -70005. The finally block reports the fallback time
     * whether or not it succeeded.
     */
    private void downgradeToHttp1(RequestContext rp) throws H3Exception {
        long start = System.currentTimeMillis();
        try {
            rp.isDowngraded = true;
            rp.h1StartTime = System.currentTimeMillis();
            recvH3Log(("inner_retry start id:" + rp.requestId).getBytes());

            String range = rp.request.headers().get("Range");
            // Only a single bytes= range can be shifted, so range lists and other units go to
            // throwH1Error with -70002.
            if (range != null && (range.contains(",") || !range.startsWith("bytes="))) {
                rp.throwH1Error(-70002, "not support multipart ranges");
            }

            // Parses "bytes=from-to"; every parse failure is swallowed, leaving from 0 and to -1.
            // For "bytes=500-" the split yields only "500", so to stays -1.
            long from = 0;
            long to = -1;
            try {
                String split[] = range.replace(" ", "").split("=");
                String range_inner = split[1];
                split = range_inner.split("-");
                try {
                    from = Long.parseLong(split[0]);
                } catch (Exception e) {
                }

                try {
                    to = Long.parseLong(split[1]);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }

            String new_range = null;
            // Worked: bytes=100-999 with 50 bytes received becomes bytes=150-999; no Range with
            // 4096 received becomes bytes=4096-; no Range with nothing received sends no Range
            // header.
            if (from != 0 || to != -1 || rp.h3ReceivedLength != 0) {
                new_range = "bytes=*-#".replace("*", "" + (from + rp.h3ReceivedLength));
                if (to != -1) {
                    new_range = new_range.replace("#", "" + to);
                } else {
                    new_range = new_range.replace("#", "");
                }
            }

            Map<String, String> resHeaderMap = new HashMap<>();

            HttpURLConnection connection = null;
            try {
                URL url = new URL(rp.request.url().toString());

                connection = (HttpURLConnection) HurlTrafficWrapper.wrap(url.openConnection());

                if (new_range != null) {
                    rp.h1Range = new_range;
                    connection.setRequestProperty("Range", new_range);
                    recvH3Log(("inner_retry request id:" + rp.requestId + " Range:" + new_range).getBytes());
                }
                connection.setConnectTimeout((int) h1_handShakeTimeout);
                connection.setReadTimeout((int) h1_readTimeout);
                connection.setRequestMethod(rp.request.method());
                connection.connect();

                int code = connection.getResponseCode();
                if (code == 200 || code == 206) {
                    rp.h1StatusCode = code;
                    rp.h1ContentLength = connection.getContentLength();
                    rp.contentLength = rp.h1ContentLength;
                    rp.contentType = connection.getHeaderField("content-type");
                    rp.h1ReceivedLength = 0;
                    rp.h1ResponseMessage = connection.getResponseMessage();
                    rp.h1InputStream = connection.getInputStream();

                    // HttpURLConnection lists the status line under a null key, which is skipped;
                    // getHeaderField keeps only the last value of a repeated header.
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    for (String key : headerFields.keySet()) {
                        if (key == null)
                            continue;
                        resHeaderMap.put(key, connection.getHeaderField(key));
                    }
                } else {
                    connection.disconnect();
                    rp.throwH1Error(-70006, "response code not support :" + code);
                }
            } catch (MalformedURLException e) {
                rp.throwH1Error(-70003, e.toString());
            } catch (ProtocolException e) {
                rp.throwH1Error(-70004, e.toString());
            } catch (IOException e) {
                if (connection != null) {
                    connection.disconnect();
                }
                rp.throwH1Error(-70005, e.toString());
            }

            Response.Builder builder = new Response.Builder()
                    .protocol(Protocol.QUIC)
                    .code(rp.h1StatusCode)
                    .message(rp.h1ResponseMessage)
                    .headers(Headers.of(resHeaderMap));

            rp.responseBuilder = builder;

            recvH3Log(("inner_retry header id:" + rp.requestId + " status:" + rp.h1ErrorCode + " content_length:" + rp.h1ContentLength + " reponse_msg:" + rp.h1ResponseMessage).getBytes());
        } finally {
            if (need_report) {
                monitorService.pv4(0, "mquic_h3_failover_connect", 0,
                        0, rp.h1ErrorCode, 0, 0, (int) (System.currentTimeMillis() - start),
                        null, null, 100);
            }
        }
    }

    /**
     * Copies up to byteCount bytes from the HTTP/1 stream into buffer. The body ends, closing the
     * stream, reporting both legs, recording a CallResult with 2 and calling callEnd before
     * returning -1, once a known content length has been reached or the stream reaches end of
     * file; any exception goes to throwH1Error with -70006.
     */
    public int readHttp1Body(RequestContext rp, Buffer buffer, long byteCount, EventListener eventListener, ConcurrentHashMap<Call, CallResult> conMap) throws H3Exception {
        try {
            if (rp.h1ReceivedLength == 0) {
                rp.h1BodyStartTime = System.currentTimeMillis();
            }
            // getContentLength returns -1 when the length is unknown, so only the end-of-file
            // check below can end such a body.
            if (rp.h1ContentLength >= 0 && rp.h1ReceivedLength >= rp.h1ContentLength) {
                closeQuietly(rp);
                rp.h1EndTime = System.currentTimeMillis();
                report(rp);
                conMap.put(rp.call, new CallResult(null, 2, null));
                eventListener.callEnd(rp.call);
                return -1;
            }

            // A new array of byteCount bytes per call, so byteCount must fit in an int.
            byte[] bytes = new byte[(int) byteCount];

            int read = rp.h1InputStream.read(bytes);
            if (read == -1) {
                closeQuietly(rp);
                rp.h1EndTime = System.currentTimeMillis();
                report(rp);
                conMap.put(rp.call, new CallResult(null, 2, null));
                eventListener.callEnd(rp.call);
                return -1;
            }
            buffer.write(bytes, 0, read);
            rp.h1ReceivedLength += read;
            return read;
        } catch (Exception e) {
            rp.throwH1Error(-70006, e.toString());
            return -1;
        }
    }

    /**
     * Close failures are ignored because the body is finished either way.
     */
    private static void closeQuietly(RequestContext rp) {
        try {
            rp.h1InputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * The HTTP/3 leg is reported whenever need_report is set; reportH1 adds the HTTP/1 leg only
     * after a downgrade.
     */
    public void report(RequestContext rp) {
        reportH3(rp);
        reportH1(rp);
    }

    /**
     * Sends one event for the HTTP/1 leg; h3_failover_time is h1EndTime minus h1StartTime, with
     * the current time standing in when h1EndTime is still 0.
     */
    public void reportH1(RequestContext rp) {
        if (!need_report || !rp.isDowngraded)
            return;

        MetricMonitor event = new MetricMonitor(390, context, uuid);

        event.addTags("host", rp.request.url().host());
        event.addTags("err_code", rp.h1ErrorCode + "");
        event.addTags("app_version", appVersion);
        event.addTags("ab_key", ab_key);
        event.addTags("range", rp.h1Range);
        event.addTags("platform", "1");
        event.addTags("content_len", rp.h1ContentLength + "");
        event.addTags("recved_len", toRange(rp.h1ReceivedLength));
        event.addTags("appid", appId + "");
        event.addTags("method", rp.request.method());

        List<Float> times = new ArrayList<>();
        if (rp.h1EndTime == 0) {
            rp.h1EndTime = System.currentTimeMillis();
        }
        times.add((float) (rp.h1EndTime - rp.h1StartTime));

        event.addValues("h3_failover_time", times);

        // Velocity is bytes per millisecond / 1024 * 1000, i.e. KB/s; 2097152 bytes over 1000 ms
        // gives 2048. It is left out when the span is 0, which would divide by zero.
        float totalTime = (rp.h1EndTime - rp.h1BodyStartTime);
        if (totalTime != 0) {
            List<Float> speeds = new ArrayList<>();
            speeds.add(((float) rp.h1ReceivedLength / totalTime / ((float) 1024)) * 1000);
            event.addValues("h3_failover_velocity", speeds);
        }

        event.send();
    }

    /**
     * Same event shape for the HTTP/3 leg; h3EndTime is 0 when recvComplete never ran, and the
     * current time is used instead.
     */
    public void reportH3(RequestContext rp) {
        if (!need_report)
            return;

        MetricMonitor event = new MetricMonitor(390, context, uuid);

        event.addTags("host", rp.request.url().host());
        event.addTags("err_code", rp.h3ErrorCode + "");
        event.addTags("app_version", appVersion);
        event.addTags("ab_key", ab_key);
        event.addTags("range", rp.h3Range);
        event.addTags("content_len", rp.h3ContentLength + "");
        event.addTags("recved_len", toRange(rp.h3ReceivedLength));
        event.addTags("platform", "1");
        event.addTags("appid", appId + "");
        event.addTags("method", rp.request.method());

        List<Float> times = new ArrayList<>();

        if (rp.h3EndTime == 0) {
            rp.h3EndTime = System.currentTimeMillis();
        }

        times.add((float) (rp.h3EndTime - rp.h3StartTime));
        event.addValues("h3_request_time", times);

        float totalTime = (rp.h3EndTime - rp.h3BodyStartTime);

        if (totalTime != 0) {
            List<Float> speeds = new ArrayList<>();
            speeds.add(((float) rp.h3ReceivedLength / totalTime / ((float) 1024)) * 1000);
            event.addValues("h3_request_velocity", speeds);
        }

        event.send();
    }

    // buckets the length into 150 KB wide ranges, expressed in KB
    private String toRange(long length) {
        // Zero is reported apart so an empty body is told from 1 to 153599 bytes; 100 bytes gives
        // "0-150" and 200000 bytes gives index 1, "150-300".
        if (length == 0)
            return "0";

        long len = 150 * 1024;

        long index = length / len;

        return (index * (len / 1024)) + "-" + ((index + 1) * (len / 1024));
    }

    /**
     * Once a downgrade has set h1InputStream, every read goes to readHttp1Body. Otherwise it waits
     * up to readTimeout + 1000 ms (6000 by default) for a chunk and reports -70001 if none
     * arrives. The end marker with a nonzero code either starts the HTTP/1 retry or goes to
     * throwH3Error; with code 0 the call is reported, a CallResult with 1 and the metrics is
     * recorded, callEnd is fired and -1 returned.
     */
    public int readH3Body(RequestContext rp, Buffer buffer, long byteCount, okhttp3.EventListener eventListener, ConcurrentHashMap<Call, CallResult> conMap) throws H3Exception {

        if (rp.h1InputStream != null) {
            return readHttp1Body(rp, buffer, byteCount, eventListener, conMap);
        }

        DataChunk chunk = null;
        try {
            chunk = rp.dataQueue.pollFirst(readTimeout + 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (chunk == null) {
            rp.throwH3Error(-70001, "java read timeout");
        }

        if (chunk.isEnd) {
            if (rp.h3ErrorCode != 0) {
                if (innerRetry) {
                    downgradeToHttp1(rp);
                    return readHttp1Body(rp, buffer, byteCount, eventListener, conMap);
                }
                rp.throwH3Error(rp.h3ErrorCode, rp.errorMsg);
            }
            report(rp);
            conMap.put(rp.call, new CallResult(null, 1, rp.metrics));
            eventListener.callEnd(rp.call);
            return -1;
        }

        // A chunk larger than byteCount is split: 10000 bytes with byteCount 8192 writes 8192,
        // advances offset, and puts the chunk back at the front so the next call writes the
        // remaining 1808 in order.
        long chunkRemain = chunk.data.length - chunk.offset;
        long requestBytes = Math.min(chunkRemain, byteCount);
        int readBytes = (int) requestBytes;
        buffer.write(chunk.data, (int) chunk.offset, (int) requestBytes);
        chunk.offset += requestBytes;

        if (chunk.offset != chunk.data.length) {
            try {
                rp.dataQueue.putFirst(chunk);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return readBytes;
    }
}
