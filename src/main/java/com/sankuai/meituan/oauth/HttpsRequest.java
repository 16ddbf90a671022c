/*
 * Runs one HTTPS request on a new thread and reports the outcome through overridable callbacks,
 * which run on the Looper the request's Handler was bound to. execute calls onStart directly. The
 * worker then sends a GET when there are no params, or a form-encoded POST otherwise. It posts a
 * success message carrying the body text or an error message carrying the exception, and a finish
 * message after either. HandlerWrapper turns these messages into onSuccess, onError and
 * onComplete, and holds the request only weakly.
 */
package com.sankuai.meituan.oauth;

import android.os.Handler;
import android.os.Message;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsRequest {
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_FINISH = 3;
    private static final int BUFFER_SIZE = 4096;
    private HttpsURLConnection connection;
    private String url;
    private String[] params;
    /**
     * Set by the constructors that take a URL; the no-argument constructor leaves it null, and
     * execute then creates it on the calling thread.
     */
    private Handler handler;
    private InputStream is;

    /**
     * Leaves url null; without setUrl the URL parse fails on the worker and the exception is
     * delivered to onError.
     */
    public HttpsRequest() {
    }

    public HttpsRequest(String url) {
        this(url, null);
    }

    public HttpsRequest(String url, String[] params) {
        this.url = url;
        this.params = params;
        this.handler = new HandlerWrapper(this);
    }

    /**
     * Returns -1 when the count exceeds Integer.MAX_VALUE, otherwise the count narrowed to int.
     */
    public static int copyReader(Reader input, Writer output) {
        long count = copyChars(input, output);
        return count > 2147483647L ? -1 : (int) count;
    }

    /**
     * Decodes with InputStreamReader's default charset and leaves the stream open.
     */
    public static String readStream(InputStream inputStream) {
        StringWriter stringWriter = new StringWriter();
        copyReader(new InputStreamReader(inputStream), stringWriter);
        return stringWriter.toString();
    }

    /**
     * Reads in 4096-char chunks until read returns -1, summing the chars written; an IOException
     * is rethrown unchecked, wrapped in RuntimeException.
     */
    public static long copyChars(Reader input, Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[4096];
            long count = 0L;
            for (int n; -1 != (n = input.read(buffer)); count += n) {
                output.write(buffer, 0, n);
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected void onStart() {
    }

    protected void onError(Exception e) {
    }

    /**
     * An exception thrown here is passed to onError by HandlerWrapper, and onComplete still
     * follows.
     */
    protected void onSuccess(String result) throws Exception {
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    protected void onComplete() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * onStart runs synchronously on the caller's thread before the worker starts; the outer catch
     * reports failures of Handler creation, onStart or thread start straight to onError.
     */
    public void execute() {
        try {
            if (handler == null) {
                handler = new HandlerWrapper(this);
            }
            onStart();
            new Thread() {

                public void run() {
                    Message msg = handler.obtainMessage();
                    try {
                        URL url = new URL(HttpsRequest.this.url);
                        connection = (HttpsURLConnection) HttpURLWrapper.a(url.openConnection());

                        // A null or empty params array selects GET.
                        if (params == null || params.length == 0) {
                            connection.setRequestMethod("GET");
                        } else {
                            connection.setRequestMethod("POST");
                            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            // params holds alternating keys and values
                            StringBuffer sb = new StringBuffer();
                            // Pairs are taken from the array in order, e.g. {"a","1","b","2"}
                            // gives "a=1&b=2"; with an odd length the last element is dropped, and
                            // keys and values are appended as given, with no URL encoding.
                            for (int i = 0; i < params.length / 2; i++) {
                                if (i != 0) {
                                    sb.append("&");
                                }
                                sb.append(params[2 * i]).append("=").append(params[2 * i + 1]);
                            }
                            // getBytes uses the platform default charset; the body must be written
                            // before getResponseCode, which completes the request.
                            connection.getOutputStream().write(sb.toString().getBytes());
                        }

                        if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                            // Any status other than 200, other 2xx codes included, becomes an
                            // error whose message is the error body, or the status code when
                            // there is no body.
                            InputStream errorStream = connection.getErrorStream();
                            throw new Exception(errorStream == null
                                    ? "HTTP " + connection.getResponseCode()
                                    : HttpsRequest.readStream(errorStream));
                        }

                        is = connection.getInputStream();
                        // The whole body is read into a String before the message is sent.
                        msg.obj = readStream(is);
                        msg.what = MSG_SUCCESS;
                        msg.sendToTarget();
                        is.close();
                    } catch (Exception e) {
                        msg.what = MSG_ERROR;
                        msg.obj = e;
                        msg.sendToTarget();
                    } finally {
                        // Sent from finally, after the success or error message on the same
                        // Handler, so onComplete runs after onSuccess or onError.
                        Message finishMsg = handler.obtainMessage();
                        finishMsg.what = MSG_FINISH;
                        finishMsg.sendToTarget();
                        // Still null when the URL parse or openConnection failed.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Static and weakly referencing, so queued messages do not keep the request reachable.
     */
    private static class HandlerWrapper extends Handler {
        WeakReference<HttpsRequest> ref;

        public HandlerWrapper(HttpsRequest request) {
            ref = new WeakReference<HttpsRequest>(request);
        }

        @Override
        public void handleMessage(Message msg) {
            HttpsRequest request = ref.get();
            // Once the request is collected, every later message is dropped, the finish message
            // included.
            if (request == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SUCCESS:
                    try {
                        request.onSuccess((String) msg.obj);
                    } catch (Exception e) {
                        request.onError(e);
                    }
                    break;
                case MSG_ERROR:
                    request.onError((Exception) msg.obj);
                    break;
                case MSG_FINISH:
                    request.onComplete();
                    break;
            }
        }
    }
}
