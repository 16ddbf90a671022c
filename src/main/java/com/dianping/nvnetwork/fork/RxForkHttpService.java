/*
 * Sends each request through a single TN tunnel or over plain HTTP via NVDefaultNetworkService. A
 * request sent into the tunnel waits in the waiting map under its frame id. The tunnel listener
 * hands the answer with that id to its subscriber, and on a connection error moves every waiting
 * request to HTTP. Whichever path takes the entry out of the map answers that subscriber. Ids come
 * from one process-wide counter.
 */
package com.dianping.nvnetwork.fork;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tn.TNBaseConnection;
import com.dianping.nvnetwork.tn.TNFrame;
import com.dianping.nvnetwork.tn.TNTunnel;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;

/**
 * The transport that a request forks to: the TN tunnel when a tunnel server is set (system
 * properties {@code nvnetwork.tunnel.host} and {@code nvnetwork.tunnel.port}) and answers, else
 * HTTP, through the app's network service. A request that cannot go through the tunnel, or whose
 * connection fails before its answer, goes over HTTP.
 */
public class RxForkHttpService implements RxHttpService {
    /**
     * Made lazily with double-checked locking; the context of the first call is the only one used.
     */
    private static volatile RxForkHttpService instance;
    /**
     * The increment comes before the read, so the first id is "1" and later ids count up.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final NVDefaultNetworkService http;
    private final TNTunnel<TNBaseConnection> tunnel;
    /**
     * Requests in the tunnel, keyed by frame id. Entries leave the map on an answer, on a send
     * failure or on a connection error.
     */
    private final Map<String, Pending> waiting = new ConcurrentHashMap<>();

    private RxForkHttpService(Context context) {
        this.http = new NVDefaultNetworkService.Builder(context).build();
        this.tunnel = createTunnel(context);
    }

    public static RxForkHttpService getInstance(Context context) {
        if (instance == null) {
            synchronized (RxForkHttpService.class) {
                if (instance == null) {
                    instance = new RxForkHttpService(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<Response> exec(final Request request) {
        // With no tunnel configured, every request goes straight over HTTP without being turned
        // into a frame.
        if (tunnel == null) {
            return http.exec(request);
        }
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                TNRequest tnRequest;
                try {
                    // Any failure while building the frame, such as reading the body, sends the
                    // request over HTTP instead.
                    tnRequest = toTNRequest(request);
                } catch (Exception e) {
                    http.exec(request).subscribe(subscriber);
                    return;
                }
                // the body was read for the frame: HTTP gets it again from the bytes
                Request again = request.input() == null ? request
                        : request.newBuilder().input(new ByteArrayInputStream(tnRequest.body)).build();
                // The request is registered before it is sent, so an answer that arrives during
                // sendPackage finds its subscriber.
                waiting.put(tnRequest.id, new Pending(again, subscriber));
                try {
                    tunnel.sendPackage(tnRequest);
                } catch (SendException e) {
                    // the connection's error may have sent it over HTTP already
                    if (waiting.remove(tnRequest.id) != null) {
                        http.exec(again).subscribe(subscriber);
                    }
                }
            }
        });
    }

    private TNTunnel<TNBaseConnection> createTunnel(Context context) {
        String host = System.getProperty("nvnetwork.tunnel.host");
        String port = System.getProperty("nvnetwork.tunnel.port");
        // If either property is missing or empty, no tunnel is made and exec uses HTTP only.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            return null;
        }
        // One fixed address is used for every connection the tunnel makes.
        final List<SocketAddress> addresses = Collections.<SocketAddress>singletonList(
                new InetSocketAddress(host, Integer.parseInt(port)));
        // A default TNTunnelConfig means compressType -1, so requests are not compressed, and
        // answers are decompressed.
        TNTunnel<TNBaseConnection> t = new TNTunnel<>(context, new TNTunnelConfig(), new TunnelConfig(),
                new AddressDelegate() {
                    @Override
                    public List<SocketAddress> getAddresses() {
                        return addresses;
                    }
                });
        t.setListener(new NvTunnelCoreBaseAdapter.Listener<TNBaseConnection, TNResponse>() {
            @Override
            public void onReceive(TNBaseConnection connection, TNResponse data) {
                // Duplicate acks carry only an id and a status, so they never complete a request.
                // An id that is no longer waiting, for example one already moved to HTTP, is
                // dropped.
                Pending pending = data.duplicateAck ? null : waiting.remove(data.id);
                if (pending != null) {
                    pending.subscriber.onNext(toResponse(data));
                    pending.subscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable cause) {
                // the connection is gone: what waits on it goes over HTTP
                Iterator<Pending> it = waiting.values().iterator();
                while (it.hasNext()) {
                    Pending pending = it.next();
                    // The entry is removed before the HTTP send, so a late tunnel answer for it
                    // finds nothing.
                    it.remove();
                    http.exec(pending.request).subscribe(pending.subscriber);
                }
            }
        });
        return t;
    }

    private static TNRequest toTNRequest(Request request) throws Exception {
        TNRequest tn = new TNRequest();
        tn.type = TNFrame.TYPE_DATA;
        // The header/body split flag marks a frame that carries both parts.
        tn.flag = TNFrame.FLAG_HEADER_BODY_SPLIT;
        tn.id = String.valueOf(ids.incrementAndGet());
        tn.method = request.method();
        tn.url = request.url();
        // A null header map becomes an empty JSON object.
        tn.headers = request.headers() == null ? new JSONObject() : new JSONObject(request.headers());
        tn.timeout = request.timeout();
        InputStream input = request.input();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (input != null) {
            byte[] buf = new byte[4096];
            int n;
            // The whole input stream is read into memory here. Because the stream is used up, exec
            // builds a new Request over these bytes for any HTTP retry.
            while ((n = input.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        tn.body = body.toByteArray();
        return tn;
    }

    private static Response toResponse(TNResponse tn) {
        HashMap<String, String> headers = new HashMap<>();
        if (tn.headers != null) {
            Iterator<String> keys = tn.headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives each header value as text, whatever its JSON type.
                headers.put(key, tn.headers.optString(key));
            }
        }
        // Status and body are passed on as the tunnel gave them, with no error and no cache marks;
        // a null body stays null.
        return new Response.Builder().statusCode(tn.statusCode).headers(headers)
                .result(tn.body).build();
    }

    /**
     * Pairs the request to resend over HTTP with the subscriber waiting for its answer.
     */
    private static final class Pending {
        final Request request;
        final Subscriber<? super Response> subscriber;

        Pending(Request request, Subscriber<? super Response> subscriber) {
            this.request = request;
            this.subscriber = subscriber;
        }
    }
}
