/*
 * Sends verification requests through OkHttp to paths under the base URL from YodaPlugins, and
 * delivers each result to a listener on the main thread. Every request method calls execute, which
 * blocks the calling thread until an answer arrives or a timeout fires; only the listener call is
 * posted back. initContext must run before any request, because execute uses the client it builds.
 * postForYodaResult serves the info, verify and page-data calls and treats status 1 as success.
 * postForRequestCode turns a verify answer into a response code, a next method or an error.
 * requestImage decodes the body as a bitmap.
 */
package com.meituan.android.yoda.network.retrofit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.MFLog;
import com.meituan.android.yoda.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends verification requests over HTTP to the host URL of {@link YodaPlugins}, as UTF-8 forms,
 * and hands each answer to its listener on the main thread, exactly once.
 */
public final class RetrofitNetworkHelperImpl extends NetworkHelper {
    private static final String TAG = RetrofitNetworkHelperImpl.class.getSimpleName();

    /**
     * Built by initContext. It is volatile so that request threads see it once it is set.
     */
    private volatile OkHttpClient client;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RetrofitNetworkHelperImpl() {
    }

    public static RetrofitNetworkHelperImpl create() {
        return new RetrofitNetworkHelperImpl();
    }

    public RetrofitNetworkHelperImpl initContext(Context context) {
        if (client == null) {
            // Connect and read timeouts are 15 seconds each. A timeout throws inside execute and
            // becomes an error there.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        // Returns this, so create().initContext(ctx) can be chained.
        return this;
    }

    @Override
    public NetworkHelper initWithContext(Context appContext) {
        return initContext(appContext);
    }

    /**
     * Runs the request on the calling thread; the body or the failure is null on the other side.
     */
    private byte[] execute(String relativePath, Map<String, String> params, Error[] failure) {
        // The relative path is appended to the host URL, which getHostUrl ends with '/', so there
        // is exactly one slash between the two parts.
        Request.Builder builder = new Request.Builder()
                .url(YodaPlugins.getInstance().getHostUrl() + relativePath);
        // With params the request becomes a form POST. With null params it stays a GET, which
        // requestImage relies on.
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or a null value are left out of the form rather than
                // sent empty.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(form.build());
        }
        // try-with-resources closes the response, and its body with it, on every path.
        try (Response response = client.newCall(builder.build()).execute()) {
            // Only a successful (2xx) answer with a body counts. For example, HTTP 500 fills
            // failure with "HTTP 500" and returns null.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().bytes();
            }
            failure[0] = Utils.networkError("HTTP " + response.code());
        } catch (Exception e) {
            MFLog.logVerbose(TAG, relativePath + " error:" + e);
            // Any thrown exception, such as a timeout or a lost connection, becomes the failure
            // instead of reaching the caller.
            failure[0] = Utils.errorFrom(e);
        }
        return null;
    }

    private YodaResult parse(byte[] body) {
        try {
            // Decodes the body as UTF-8 JSON into a YodaResult. Malformed JSON or any other
            // exception gives null, which the callers treat as a parse error.
            return GsonProvider.getInstance().getGson().fromJson(Utils.decodeUtf8(body), YodaResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void postForYodaResult(String relativePath, final String requestCode, HashMap<String, String> params,
                                   final IRequestListener<YodaResult> listener) {
        Error[] failure = new Error[1];
        byte[] body = execute(relativePath, params, failure);
        final YodaResult result = body == null ? null : parse(body);
        // The error is chosen in this order: a transport failure; an unreadable body; status 1,
        // which means success with no error; otherwise the server's own error, or a parse error if
        // the server sent none. For example, status 0 with an error of code 121 reports that
        // error.
        final Error error = body == null ? failure[0]
                : result == null ? Utils.dataParseError()
                : result.status == 1 ? null
                : result.error != null ? result.error : Utils.dataParseError();
        // Result and error are both worked out on the calling thread; only the single listener
        // call is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(requestCode, result);
                } else {
                    listener.onError(requestCode, error);
                }
            }
        });
    }

    private void postForRequestCode(String relativePath, final String requestCode, HashMap<String, String> params,
                                    final IFragmentSwitchListener listener) {
        Error[] failure = new Error[1];
        byte[] body = execute(relativePath, params, failure);
        final YodaResult result = body == null ? null : parse(body);
        // Only a transport failure is decided here. The body itself is interpreted on the main
        // thread below.
        final Error error = body == null ? failure[0] : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(requestCode, error);
                    return;
                }
                if (result != null) {
                    // A success answer is checked for response_code first, then for
                    // nextVerifyMethodId. The latter's value, parsed by Utils.parseInt, becomes
                    // the index, and the bundle is null.
                    if (result.status == 1 && result.data != null) {
                        Object responseCode = result.data.get("response_code");
                        if (responseCode != null) {
                            listener.onYodaResponse(requestCode, responseCode.toString());
                            return;
                        }
                        Object next = result.data.get("nextVerifyMethodId");
                        if (next != null) {
                            listener.onNextVerifyMethod(requestCode, Utils.parseInt(next.toString()), null);
                            return;
                        }
                    } else if (result.error != null) {
                        listener.onError(requestCode, result.error);
                        return;
                    }
                }
                // Reached when the body could not be read, when a success carries neither key, or
                // when a failure carries no error, so the listener always gets exactly one call.
                listener.onError(requestCode, Utils.dataParseError());
            }
        });
    }

    @Override
    public void requestWithSwitchListener(String requestTag, int nextVerifyMethodId, String extApi, String unifyRequestCode,
                                          String currVerifyMethodId, HashMap<String, String> params, IFragmentSwitchListener listener) {
        // Verify answers go to the switch listener, which may finish the verification or move to
        // another method.
        postForRequestCode("v2/ext_api/" + extApi + "/verify", unifyRequestCode,
                buildParams(nextVerifyMethodId, unifyRequestCode, currVerifyMethodId, params), listener);
    }

    @Override
    public void requestWithListener(String requestTag, int nextVerifyMethodId, String extApi, String unifyRequestCode,
                                    String currVerifyMethodId, HashMap<String, String> params, IRequestListener<YodaResult> listener) {
        // The info call hands the whole YodaResult to a plain listener.
        postForYodaResult("v2/ext_api/" + extApi + "/info", unifyRequestCode,
                buildParams(nextVerifyMethodId, unifyRequestCode, currVerifyMethodId, params), listener);
    }

    @Override
    public void requestSimple(String requestCode, IRequestListener<YodaResult> listener) {
        // The page-data request carries only the request code and a source value, not the fields
        // that buildParams adds.
        HashMap<String, String> ps = new HashMap<>(4);
        ps.put("requestCode", requestCode);
        ps.put("source", String.valueOf(4));
        postForYodaResult("v2/ext_api/page_data", requestCode, ps, listener);
    }

    @Override
    public void requestImage(final String requestCode, String verifyMethod, final IRequestListener<BitmapInfo> listener) {
        Error[] failure = new Error[1];
        byte[] body = execute("v2/captcha?request_code=" + requestCode + "&action=" + verifyMethod + "&feVersion=" + feVersion,
                null, failure);
        // BitmapFactory returns null for bytes that are not an image, so a bad body and a failed
        // request both end in imageError below. The transport error in failure is not passed on.
        Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
        final BitmapInfo info;
        if (bitmap != null) {
            info = new BitmapInfo();
            info.bitmap = bitmap;
        } else {
            info = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    listener.onSuccess(requestCode, info);
                } else {
                    listener.onError(requestCode, Utils.imageError());
                }
            }
        });
    }

    @Override
    public void requestAlternate(String requestTag, int nextVerifyMethodId, String extApi, String unifyRequestCode,
                                 String currVerifyMethodId, HashMap<String, String> params, IRequestListener<YodaResult> listener) {
        // Uses the same verify path as requestWithSwitchListener, but the answer goes to a plain
        // listener under the status-1 success rule.
        postForYodaResult("v2/ext_api/" + extApi + "/verify", unifyRequestCode,
                buildParams(nextVerifyMethodId, unifyRequestCode, currVerifyMethodId, params), listener);
    }

    @Override
    protected NetworkHelper refresh() {
        // There is nothing to rebuild, so the same helper is returned.
        return this;
    }
}
