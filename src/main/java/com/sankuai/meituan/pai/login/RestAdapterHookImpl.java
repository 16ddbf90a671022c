/*
 * Supplies passport's network layer: an OkHttp client wrapped by OkHttp2Wrapper behind a retrofit2
 * call factory, three request interceptors, and a net mode read from the static ENVIRONMENT. The
 * interceptors are listed as logging, then header and UTM, then host rewrite. The token is fixed
 * when the hook is built and is added to POST requests that lack one. UTM query parameters are
 * appended to every URL except static-host and image ones, and the dev verify host is swapped for
 * the test one.
 */
package com.sankuai.meituan.pai.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.metrics.traffic.reflection.OkHttp2Wrapper;
import com.meituan.passport.plugins.RestAdapterHook;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RestAdapterHookImpl extends RestAdapterHook {
    private Context context;

    /**
     * Set once by the constructor. LoginUtil passes getToken(), which is never null but is "" when
     * logged out; in that case POST requests get an empty token header.
     */
    private String token = "";

    /**
     * Static, so the most recently constructed hook sets the environment that every instance's getNetMode()
     * returns.
     */
    public static int ENVIRONMENT = 1;

    public RestAdapterHookImpl(String token, int environment, Context context) {
        this.token = token;
        ENVIRONMENT = environment;
        this.context = context;
    }

    @Override
    public RawCall.Factory getCallFactory() {
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttp2Wrapper.wrap(okHttpClient);
        return OkHttpCallFactory.create(okHttpClient);
    }

    @Override
    public List<Interceptor> getInterceptors() {
        // Each interceptor calls chain.proceed, so every request passes through all three.
        List<Interceptor> list = new ArrayList<>();
        list.add(new LoggingInterceptor());
        list.add(new addHeaderInterceptor());
        list.add(new YodaTestEnvInterceptor());
        return list;
    }

    @Override
    public int getNetMode() {
        return ENVIRONMENT;
    }

    public class YodaTestEnvInterceptor implements Interceptor {

        private String replaceTestHost(String module) {
            // Null or empty strings are returned unchanged; otherwise every occurrence of the dev
            // verify host becomes the test host.
            if (!TextUtils.isEmpty(module)) {
                if (module.contains("verify.dev.example")) {
                    return module.replace("verify.dev.example", "verify.test.example");
                }
            }
            return module;
        }

        @Override
        public RawResponse intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = HttpUrl.parse(request.url());
            // Every request is rebuilt with the rewritten URL, whether or not anything was
            // replaced.
            String yodaTestUrl = replaceTestHost(url.uri().toASCIIString());
            Request newRequest = request.newBuilder()
                    .url(yodaTestUrl)
                    .build();
            return chain.proceed(newRequest);
        }
    }

    private class LoggingInterceptor implements Interceptor {
        private static final String TAG = "Network";

        @Override
        public RawResponse intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Log.i(TAG, String.format("Sending request: [%s]", request.url()));

            RawResponse response = chain.proceed(request);

            long t2 = System.nanoTime();
            // The nanoTime difference divided by 1e6 gives milliseconds, e.g. 12,345,678 ns prints
            // as 12.3ms.
            double duration = (t2 - t1) / 1e6d;
            Log.i(TAG, String.format("Received response: [%s] %.1fms", response.url(), duration));

            return response;
        }
    }

    private class addHeaderInterceptor implements Interceptor {
        private static final String TAG = "Network";

        @Override
        public RawResponse intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            String url = original.url().toString();
            String method = original.method();
            // Only POST requests get the token, and only when they carry no token header already,
            // so a token the caller set is kept.
            if (method.equals("POST")) {
                if (TextUtils.isEmpty(original.header("token"))) {
                    requestBuilder.addHeader("token", token);
                }
            }

            if (shouldAppendUtm(url)) {
                url = appendUtmParams(url);
                requestBuilder.url(url);
            }
            Request request = requestBuilder.build();

            return chain.proceed(request);
        }
    }

    /**
     * Static-host URLs are exempt. Otherwise the text from the last dot on decides:
     * ".../img/a.PNG" gives ".png" and is exempt, while ".../a.jpg?w=1" gives ".jpg?w=1" and still
     * gets parameters, as does an API path.
     */
    private boolean shouldAppendUtm(String url) {
        if (url.contains(".static.example")) {
            return false;
        }
        int idxPoint = url.lastIndexOf(".");
        if (idxPoint >= 0) {
            String ext = url.substring(idxPoint).toLowerCase();
            if (ext.equals(".jpg") || ext.equals(".png") || ext.equals(".gif") || ext.equals(".webp")) {
                return false;
            }
        }
        return true;
    }

    private String appendUtmParams(String url) {
        // Empty or null input gives "".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // These values are read from BaseConfigCommon on each call, so every request carries the
        // current channel and version code.
        String utm_source = BaseConfigCommon.getInstance(context).getChannel();
        String utm_term = String.valueOf(BaseConfigCommon.getInstance(context).getVersionCode());
        String utm_content = BaseConfigCommon.getInstance(context).getVersionName();
        utm_content = BaseConfigCommon.getInstance(context).getUuid();

        StringBuilder sb = new StringBuilder(url);

        // With an existing query, "/list?id=1" becomes "/list?id=1&utm_medium=android&..."; a URL
        // ending in "?" gets no '&', so "/list?" becomes "/list?utm_medium=android&...".
        if (!url.contains("?")) {
            sb.append('?');
        }
        if (!url.endsWith("?")) {
            sb.append('&');
        }

        // append utm parameters
        sb.append("utm_medium=android")
                .append("&utm_source=").append(utm_source)
                .append("&utm_term=").append(utm_term)
                .append("&utm_content=").append(utm_content)
                .append("&utm_campaign=AstorecollectionBstorecollection");
        return sb.toString();
    }
}
