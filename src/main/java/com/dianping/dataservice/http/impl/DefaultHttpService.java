/*
 * Requests run as Task objects. exec registers each task in the running map, keyed by its request,
 * and hands it to the pool; the worker thread does the blocking send and posts the result to the
 * main looper. There the result reaches the handler only if the task is still the registered one
 * and was not aborted. execSync runs the same send on the caller's thread, with no handler and no
 * registration. Subclasses can swap the task through createTask and the outgoing request through
 * transformRequest.
 */
package com.dianping.dataservice.http.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.BasicMApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends HTTP requests over HttpURLConnection on the given pool and reports on the main thread.
 * Any status the server answers with finishes the request; a request that gets no answer fails
 * with status -1 and the exception as extra.
 */
public class DefaultHttpService implements HttpService {
    /**
     * Milliseconds for both connect and read when a request gives no positive timeout of its own.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    protected final Context context;
    private final Executor pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One entry per request object; it is both the duplicate guard in exec and the check that
     * drops the results of aborted tasks.
     */
    private final ConcurrentHashMap<HttpRequest, Task> running = new ConcurrentHashMap<HttpRequest, Task>();

    public DefaultHttpService(Context context, Executor pool) {
        this.context = context;
        this.pool = pool;
    }

    protected Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        return new Task(request, handler);
    }

    @Override
    public void exec(com.dianping.dataservice.Request req, RequestHandler handler) {
        HttpRequest request = (HttpRequest) req;
        Task task = createTask(request, handler);
        // A request already in flight is ignored, so its handler is not called twice; the new task
        // is dropped unrun.
        if (running.putIfAbsent(request, task) != null) {
            return;
        }
        pool.execute(task);
    }

    @Override
    public HttpResponse execSync(com.dianping.dataservice.Request request) {
        // Without a handler and never entered in running, this call cannot be aborted.
        return createTask((HttpRequest) request, null).send();
    }

    @Override
    public void abort(com.dianping.dataservice.Request request, RequestHandler handler, boolean callback) {
        Task task = running.get(request);
        // Only the handler that started the request can abort it; a call with any other handler
        // leaves it running.
        if (task != null && task.handler == handler) {
            running.remove(request, task);
            // The flag stops both posted callbacks from reaching the handler; the send itself
            // still runs to its end.
            task.aborted = true;
        }
    }

    public class Task implements Runnable {
        protected final HttpRequest request;
        protected final RequestHandler<HttpRequest, HttpResponse> handler;
        /**
         * Volatile so that a write from abort's thread is seen by the runnables posted to the main
         * thread.
         */
        volatile boolean aborted;

        public Task(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.request = request;
            this.handler = handler;
        }

        /** The request as it goes on the wire; the original stays the key the handler sees. */
        protected HttpRequest transformRequest(HttpRequest request) {
            return request;
        }

        @Override
        public void run() {
            // The start callback goes only to a FullRequestHandle and is posted before the send,
            // so on the main looper it runs ahead of the result.
            if (handler instanceof FullRequestHandle) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!aborted) ((FullRequestHandle<HttpRequest, HttpResponse>) handler).onRequestStart(request);
                    }
                });
            }
            final HttpResponse response = send();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove(request, this) succeeds only for this very task, so a result whose
                    // entry abort already removed is discarded; removing it here also frees the
                    // request to be run again.
                    if (aborted || !running.remove(request, Task.this)) {
                        return;
                    }
                    // Only the catch in send sets -1, so any status the server sent, even 500,
                    // goes to onRequestFinish.
                    if (response.getStatusCode() > 0) {
                        handler.onRequestFinish(request, response);
                    } else {
                        handler.onRequestFailed(request, response);
                    }
                }
            });
        }

        HttpResponse send() {
            HttpRequest req = transformRequest(request);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(req.getKey()).openConnection();
                // The original request, not the transformed one, supplies the hostname verifier
                // and socket factory.
                if (conn instanceof HttpsURLConnection && request instanceof BasicMApiRequest) {
                    BasicMApiRequest mapi = (BasicMApiRequest) request;
                    if (mapi.getHostnameVerifier() != null) {
                        ((HttpsURLConnection) conn).setHostnameVerifier(mapi.getHostnameVerifier());
                    }
                    if (mapi.getSSLSocketFactory() != null) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(mapi.getSSLSocketFactory());
                    }
                }
                // Zero or less means the default, so 0 gives 30000 ms; a positive value is cast to
                // int.
                int timeout = req.getTimeout() > 0 ? (int) req.getTimeout() : DEFAULT_TIMEOUT;
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // A null method goes out as GET.
                String method = req.getMethod() == null ? BasicHttpRequest.METHOD_GET : req.getMethod();
                conn.setRequestMethod(method);
                if (req.getHeaders() != null) {
                    for (NameValuePair header : req.getHeaders()) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
                InputStream body = req.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    copy(body, out);
                    out.close();
                }
                int status = conn.getResponseCode();
                // Statuses of 400 and up carry their body on the error stream, and getInputStream
                // would throw for them.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) {
                    copy(in, data);
                    in.close();
                }
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                // Only the first value of each header is kept, and the null key that holds the
                // status line is skipped.
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    if (e.getKey() != null && !e.getValue().isEmpty()) {
                        headers.add(new BasicNameValuePair(e.getKey(), e.getValue().get(0)));
                    }
                }
                // The source "http" marks the response as coming over this plain connection.
                return new InnerHttpResponse(status, data.toByteArray(), headers, null, "http");
            } catch (Exception e) {
                // The exception rides as extra, and status -1 routes the response to
                // onRequestFailed.
                return new BasicHttpResponse(-1, null, null, e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        // The loop ends as soon as read returns a count that is not positive, which on a blocking
        // stream means end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
