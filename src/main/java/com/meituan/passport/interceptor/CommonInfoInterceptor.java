/*
 * Adds common app parameters to each outgoing request URL as a retrofit2 Interceptor. intercept
 * normalises the URL to ASCII, appendCommonParams adds utm_medium, utm_term and version_name only
 * where they are missing, and the rebuilt request is passed down the chain. Values come from
 * AppInfoService.
 */
package com.meituan.passport.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.passport.service.AppInfoService;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class CommonInfoInterceptor implements Interceptor {
    /**
     * Lazily created single shared instance; getInstance is synchronized so concurrent first calls
     * create only one.
     */
    private static CommonInfoInterceptor instance;

    private static final String MEDIUM_ANDROID = "android";

    public static synchronized CommonInfoInterceptor getInstance() {
        if (instance == null) {
            instance = new CommonInfoInterceptor();
        }
        return instance;
    }

    private String appendCommonParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // A parameter already present with a value is kept, so callers can override any of the
        // three.
        if (TextUtils.isEmpty(uri.getQueryParameter("utm_medium"))) {
            builder.appendQueryParameter("utm_medium", MEDIUM_ANDROID);
        }
        AppInfoService appInfoService = AppInfoService.getInstance();
        // The version code is sent only when app info is present and the code is not -1.
        if (TextUtils.isEmpty(uri.getQueryParameter("utm_term")) && appInfoService.hasAppInfo() && appInfoService.getVersionCode() != -1) {
            builder.appendQueryParameter("utm_term", String.valueOf(appInfoService.getVersionCode()));
        }
        if (TextUtils.isEmpty(uri.getQueryParameter("version_name")) && appInfoService.hasAppInfo() && !TextUtils.isEmpty(appInfoService.getVersionName())) {
            builder.appendQueryParameter("version_name", appInfoService.getVersionName());
        }
        return builder.toString();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = HttpUrl.parse(request.url());
        // Going through HttpUrl and toASCIIString gives Uri.parse an encoded string, so existing
        // query values are read back decoded.
        String url = appendCommonParams(httpUrl.uri().toASCIIString());
        Request newRequest = request.newBuilder().url(url).build();
        return chain.proceed(newRequest);
    }
}
