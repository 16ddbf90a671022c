/*
 * Sends the verification flow's HTTP calls through an NVNetworkService and turns each reply into
 * listener callbacks. After create(), initContext or initWithContext must build the service before
 * any request method runs, because every sender calls networkService.exec. Each public request
 * method builds a relative path and a parameter map, then hands them to one of three private
 * senders. One sends a GET and decodes an image, one sends a form POST whose JSON reply selects
 * the next verification step, and one sends a form POST whose JSON reply goes back whole. Network
 * work runs on the IO scheduler, and listener callbacks are delivered on the Android main thread.
 */
package com.meituan.android.yoda.network.shark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.interceptor.Interceptor;

import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.MFLog;
import com.meituan.android.yoda.util.Utils;
import com.meituan.metrics.traffic.reflection.SharkWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each create() call returns a separate instance, and each instance builds its own network
 * service.
 */
public final class SharkNetworkHelperImpl extends NetworkHelper {
    private static final String TAG = SharkNetworkHelperImpl.class.getSimpleName();
    /**
     * Set only by initNetworkService; volatile so that a service built on one thread is visible to
     * requests started on another.
     */
    private volatile NVNetworkService networkService;
    private volatile Context context;

    private SharkNetworkHelperImpl() {

    }

    /**
     * Builds a fresh Gson for each reply. Any parse exception is recorded with the raw text and
     * turned into null, which both POST handlers report as a data parse error.
     */
    private YodaResult parseYodaResult(String postResult) {
        YodaResult yodaResult = null;
        try {
            yodaResult = new Gson().fromJson(postResult,
                    new TypeToken<YodaResult>() {
                    }
                            .getType());
        } catch (Exception e) {
            StatisticsModel.ErrorStorage
                    .getInstance()
                    .record("解析YodaResult失败", this, postResult);
            e.printStackTrace();
        }
        return yodaResult;
    }

    /**
     * The params as a UTF-8 form body, matching the Content-Type that every request declares.
     */
    private static InputStream formInput(HashMap<String, String> params) {
        // Keys and values go through Utils.urlEncode and are joined as key=value pairs separated
        // by '&'. For example, {a=1, b=2} gives a=1&b=2 in HashMap iteration order, and an empty
        // map gives an empty body.
        StringBuilder form = new StringBuilder();
        for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Utils.urlEncode(entry.getKey())).append('=').append(Utils.urlEncode(entry.getValue()));
        }
        // A ByteArrayInputStream can be rewound with reset() to its start, which the logging
        // interceptor needs after reading the body.
        return new ByteArrayInputStream(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Runs on the IO scheduler inside postForBitmap's map step, so decoding stays off the main
     * thread.
     */
    private static BitmapInfo decodeBitmap(Response response) {
        // The error is only logged here; whether a bitmap is returned depends on isSuccess and the
        // result bytes below.
        if (response != null && response.error() != null) {
            MFLog.logVerbose(TAG, "postForBitmap error:" + response.error());
        }

        if (response != null && response.isSuccess() && response.result() != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(
                        response.result(),
                        0,
                        response.result().length);

                if (bitmap != null) {
                    BitmapInfo bitmapInfo = new BitmapInfo();
                    bitmapInfo.bitmap = bitmap;
                    // When the response carries a "Picinfo" header, its parsed value becomes the
                    // image path; without headers, imagePath is left unset.
                    if (response.headers() != null) {
                        bitmapInfo.imagePath = Utils.parsePicInfo(response.headers()
                                .get("Picinfo"));
                    }

                    return bitmapInfo;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Null covers a null response, a failed response, missing bytes, bytes that BitmapFactory
        // cannot decode, and any Throwable thrown while decoding. The subscriber turns every one
        // of these into an image error.
        return null;
    }

    private void postForBitmap(final String requestTag, String relativePath, final String unifyRequestCode, final IRequestListener<BitmapInfo> requestListener) {
        String url = YodaPlugins.getInstance().getHostUrl() + relativePath;

        Request request = new Request.Builder()
                .url(url)
                .method("GET").build();
        // subscribeOn and the first observeOn keep both the request and the bitmap decode on IO
        // threads. The second observeOn moves the listener callbacks to the main thread.
        networkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(response -> decodeBitmap(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MFLog.logVerbose(TAG, requestTag + " postForBitmap onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }

                        // Every stream error, whatever its cause, is reported as an image error
                        // rather than a network error.
                        requestListener.onError(unifyRequestCode, Utils.imageError());
                    }

                    @Override
                    public void onNext(Object bitmapInfo) {
                        handleBitmap((BitmapInfo) bitmapInfo);
                    }

                    public void handleBitmap(BitmapInfo bitmapInfo) {
                        MFLog.logVerbose(TAG, requestTag + " postForBitmap bitmap:" + bitmapInfo);
                        // A null BitmapInfo from decodeBitmap means nothing usable was decoded, so
                        // it becomes an image error.
                        if (bitmapInfo != null) {
                            requestListener.onSuccess(unifyRequestCode, bitmapInfo);
                        } else {
                            requestListener.onError(unifyRequestCode, Utils.imageError());
                        }
                    }
                });
    }

    /**
     * Posts the form and maps the JSON reply to exactly one IFragmentSwitchListener callback:
     * onYodaResponse, onNextVerifyMethod or onError.
     */
    private void postForRequestCode(final String requestTag, String relativePath, final String unifyRequestCode, HashMap<String, String> params, final IFragmentSwitchListener fragmentSwitchListener) {
        String url = YodaPlugins.getInstance().getHostUrl() + relativePath;
        Request request = new Request.Builder()
                .url(url)
                .input(formInput(params))
                .method("POST").build();
        networkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MFLog.logVerbose(TAG, requestTag + " postForRequestCode onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }

                        fragmentSwitchListener.onError(unifyRequestCode, Utils.errorFrom(e));
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((Response) response);
                    }

                    public void handleResponse(Response response) {
                        // Logs the decoded body and the error, with each part guarded so that a
                        // null response or a null result logs as null.
                        MFLog.logVerbose(TAG, requestTag + " postForRequestCode response:" + (response == null ? null : ("result:" + (response.result() == null ?
                                null :
                                Utils.decodeUtf8(response.result())) + " ,error:" + response.error())));

                        if (response != null) {
                            // A successful response with no body bytes falls through to the data
                            // parse error at the end.
                            if (response.isSuccess() && response.result() != null) {
                                String postData = Utils.decodeUtf8(response.result());
                                YodaResult validateInfo = parseYodaResult(postData);
                                if (validateInfo != null) {
                                    // "response_code" takes precedence over "nextVerifyMethodId".
                                    // For example, data {response_code: "x", nextVerifyMethodId:
                                    // 4} calls only onYodaResponse with "x". With status 1 and
                                    // neither key present, the method falls through to a data
                                    // parse error.
                                    if (validateInfo.status == 1 && validateInfo.data != null) {
                                        Object responseCode = validateInfo.data.get("response_code");
                                        if (responseCode != null) {
                                            fragmentSwitchListener.onYodaResponse(unifyRequestCode, responseCode.toString());
                                            return;
                                        }

                                        Object nextVerifyMethodIdObj = validateInfo.data.get("nextVerifyMethodId");
                                        if (nextVerifyMethodIdObj != null) {
                                            fragmentSwitchListener.onNextVerifyMethod(unifyRequestCode, Utils.parseInt(nextVerifyMethodIdObj.toString()), null);
                                            return;
                                        }

                                    } else if (validateInfo.error != null) {
                                        // Reached when status is not 1, or when data is null. The
                                        // server's own error object goes straight to the listener.
                                        fragmentSwitchListener.onError(unifyRequestCode, validateInfo.error);
                                        return;
                                    }
                                }
                            } else if (response.error() != null) {
                                // An unsuccessful response is reported as a network error only
                                // when it carries an error; otherwise it falls through.
                                fragmentSwitchListener.onError(unifyRequestCode, Utils.networkError(response.error()));
                                return;

                            }
                        }

                        // Catch-all for a null response, an unparsable body, status 1 data with
                        // neither key, or an unsuccessful reply without any error.
                        fragmentSwitchListener.onError(unifyRequestCode, Utils.dataParseError());
                    }
                });
    }

    /**
     * Like postForRequestCode, but any reply with status 1 is passed whole to onSuccess, whatever
     * data it holds.
     */
    private void postForYodaResult(final String requestTag, String relativePath, final String unifyRequestCode, HashMap<String, String> params, final IRequestListener<YodaResult> requestListener) {
        String url = YodaPlugins.getInstance().getHostUrl() + relativePath;
        Request request = new Request.Builder()
                .url(url)
                .input(formInput(params))
                .method("POST").build();

        networkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MFLog.logVerbose(TAG, requestTag + " postForYodaResult onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }

                        requestListener.onError(unifyRequestCode, Utils.errorFrom(e));
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((Response) response);
                    }

                    public void handleResponse(Response response) {
                        MFLog.logVerbose(TAG, requestTag + " postForYodaResult post response:" + (response == null ? null : (" result:" + (response.result() == null ? null : Utils.decodeUtf8(response.result())) + " ,error:" + response.error())));

                        if (response != null) {
                            if (response.isSuccess() && response.result() != null) {
                                String postData = Utils.decodeUtf8(response.result());
                                YodaResult validateInfo = parseYodaResult(postData);
                                if (validateInfo != null) {
                                    // With status other than 1 and no error object, the handler
                                    // falls through to the data parse error below.
                                    if (validateInfo.status == 1) {
                                        requestListener.onSuccess(unifyRequestCode, validateInfo);
                                        return;
                                    } else if (validateInfo.error != null) {
                                        requestListener.onError(unifyRequestCode, validateInfo.error);
                                        return;
                                    }
                                }
                            } else if (response.error() != null) {
                                requestListener.onError(unifyRequestCode, Utils.networkError(response.error()));
                                return;
                            }
                        }

                        // Reached for a null response, an unparsable body, an unsuccessful reply
                        // without error, or a non-1 status without error.
                        requestListener.onError(unifyRequestCode, Utils.dataParseError());
                    }
                });
    }

    /**
     * The returned instance has no network service until initContext or initWithContext runs.
     */
    public static SharkNetworkHelperImpl create() {
        return new SharkNetworkHelperImpl();
    }

    /**
     * Interceptors are added in this order: the SharkWrapper hook, then the form Content-Type
     * header that formInput's encoding matches, then the optional logger.
     */
    private void initNetworkService() {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(context);
        SharkWrapper.addInterceptorToBuilder(builder);
        NVDefaultNetworkService.Builder builder1 = builder
                .addInterceptor(new Interceptor.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build());

        // The logger is attached only if logging is enabled when the service is built; turning
        // logging on later does not add it.
        if (MFLog.isEnabled()) {
            // Logs each request's url and body, then rewinds the body stream for sending
            builder1.addInterceptor(new RxInterceptor() {

                @Override
                public Observable<Response> intercept(RxChain rxChain) {
                    Request request = rxChain.request();
                    // Checked again on every request, so turning logging off later skips the body
                    // read.
                    if (MFLog.isEnabled()) {
                        MFLog.logVerbose(TAG, "intercept url:" + request.url());
                        InputStream inputStream = request.input();
                        try {
                            char[] tempbuffer = new char[1024];
                            StringBuilder stringBuilder = new StringBuilder();
                            Reader in = new InputStreamReader(inputStream, "UTF-8");

                            int len;
                            // Reads the whole body as UTF-8 in 1024-char chunks until read returns
                            // -1.
                            while ((len = in.read(tempbuffer, 0, tempbuffer.length)) >= 0) {
                                stringBuilder.append(tempbuffer, 0, len);
                            }

                            try {
                                // Closing a ByteArrayInputStream has no effect, so the reset below
                                // still rewinds it for sending.
                                in.close();
                            } catch (Exception e) {
                            }

                            MFLog.logVerbose(TAG, "intercept data:" + stringBuilder.toString());
                            // Rewinds the body to its start so that the request still sends the
                            // full body after it has been logged.
                            inputStream.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // Also rewinds after a read failure, so a partly read body is not
                                // sent truncated.
                                inputStream.reset();
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // Runs whether or not logging happened, so the request itself is never held
                    // back by the logger.
                    return rxChain.proceed(request);
                }
            });
        }

        networkService = builder1.build();
    }

    @Override
    public NetworkHelper initWithContext(Context context) {
        return initContext(context);
    }

    @Override
    public void requestWithSwitchListener(String requestTag, int nextVerifyMethodId, String extApi, String unifyRequestCode, String currVerifyMethodId, HashMap<String, String> params, final IFragmentSwitchListener fragmentSwitchListener) {
        HashMap<String, String> ps = buildParams(nextVerifyMethodId, unifyRequestCode, currVerifyMethodId, params);
        // For example, extApi "sms" gives "v2/ext_api/sms/verify", which postForRequestCode
        // appends to the plugin host URL.
        String relativePath = "v2/ext_api/" + extApi + "/verify";
        postForRequestCode(requestTag, relativePath, unifyRequestCode, ps, fragmentSwitchListener);
    }

    @Override
    public void requestWithListener(String requestTag, int nextVerifyMethodId, String extApi, String unifyRequestCode, String currVerifyMethodId, HashMap<String, String> params, final IRequestListener<YodaResult> requestListener) {
        HashMap<String, String> ps = buildParams(nextVerifyMethodId, unifyRequestCode, currVerifyMethodId, params);
        // Same parameters as requestWithSwitchListener, but it calls the "/info" endpoint and
        // returns the whole YodaResult.
        String relativePath = "v2/ext_api/" + extApi + "/info";
        postForYodaResult(requestTag, relativePath, unifyRequestCode, ps, requestListener);
    }

    @Override
    public void requestSimple(String requestCode, final IRequestListener<YodaResult> requestListener) {
        // The request code doubles as the unify code passed back in callbacks, and "source" is
        // always sent as "4".
        String requestTag = "getPageData";
        String unifyRequestCode = requestCode;
        HashMap<String, String> ps = new HashMap<>(4);
        ps.put("requestCode", requestCode);
        ps.put("source", String.valueOf(4));
        String relativePath = "v2/ext_api/page_data";

        postForYodaResult(requestTag, relativePath, unifyRequestCode, ps, requestListener);
    }

    @Override
    public void requestImage(String requestCode, String verifyMethod, final IRequestListener<BitmapInfo> requestListener) {
        // Parameters go in the query string without encoding. For example, requestCode "abc" and
        // verifyMethod "1" give "v2/captcha?request_code=abc&action=1&feVersion=" followed by
        // feVersion.
        postForBitmap("captchaBitmap", "v2/captcha?request_code=" + requestCode + "&action=" + verifyMethod + "&feVersion=" + feVersion, requestCode, requestListener);
    }

    public SharkNetworkHelperImpl initContext(final Context context) {
        // Builds the service only on the first call, or if no service exists; later calls keep the
        // existing context and service. The application context is stored instead of the one
        // passed in.
        if (this.context == null || networkService == null) {
            this.context = context.getApplicationContext();
            initNetworkService();
        }

        return this;
    }

    @Override
    public void requestAlternate(String requestTag, int nextVerifyMethodId, String extApi, String unifyRequestCode, String currVerifyMethodId, HashMap<String, String> params, final IRequestListener<YodaResult> requestListener) {
        HashMap<String, String> ps = buildParams(nextVerifyMethodId, unifyRequestCode, currVerifyMethodId, params);
        // Uses the same "/verify" endpoint as requestWithSwitchListener, but delivers the whole
        // YodaResult through postForYodaResult instead of selecting a fragment switch.
        String relativePath = "v2/ext_api/" + extApi + "/verify";
        postForYodaResult(requestTag, relativePath, unifyRequestCode, ps, requestListener);
    }

    @Override
    protected NetworkHelper refresh() {
        // Returns this instance unchanged; neither the context nor the service is rebuilt.
        return this;
    }
}
