/*
 * Adds risk-control parameters to each outgoing request URL as a retrofit2 Interceptor: risk_app,
 * risk_partner, risk_platform and sdkVersion. Each one is appended only when the URL has no
 * non-empty value for it, and the rebuilt request then continues down the chain. The instance is a
 * lazily created singleton.
 */
package com.meituan.passport.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.plugins.PassportPlugins;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class NewCommonInfoInterceptor implements Interceptor {
    private static NewCommonInfoInterceptor instance;

    /**
     * Sent as risk_platform when the request does not already carry one.
     */
    private static final String RISK_PLATFORM_ID = "4";

    public static synchronized NewCommonInfoInterceptor getInstance() {
        if (instance == null) {
            instance = new NewCommonInfoInterceptor();
        }

        return instance;
    }

    private String appendRiskParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (TextUtils.isEmpty(uri.getQueryParameter("risk_app"))) {
            // risk_app is the app id that the app's AppInfoHook gives.
            builder.appendQueryParameter("risk_app", String.valueOf(
                    PassportPlugins.getInstance().getAppInfoHook().getAppId()));
        }
        // The partner comes from PassportConfig.getEffectivePartner and is read again on every
        // request.
        if (TextUtils.isEmpty(uri.getQueryParameter("risk_partner"))) {
            builder.appendQueryParameter("risk_partner", String.valueOf(
                    PassportConfig.getEffectivePartner()));
        }
        if (TextUtils.isEmpty(uri.getQueryParameter("risk_platform"))) {
            builder.appendQueryParameter("risk_platform", RISK_PLATFORM_ID);
        }
        if (TextUtils.isEmpty(uri.getQueryParameter("sdkVersion"))) {
            // A fixed version string is sent unless the caller supplied sdkVersion.
            builder.appendQueryParameter("sdkVersion", "1.0.6.1");
        }
        return builder.toString();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = HttpUrl.parse(request.url());
        // The URL is first normalised to ASCII so existing query values can be read by Uri.
        String url = appendRiskParams(httpUrl.uri().toASCIIString());
        Request newRequest = request.newBuilder().url(url).build();
        return chain.proceed(newRequest);
    }
}
