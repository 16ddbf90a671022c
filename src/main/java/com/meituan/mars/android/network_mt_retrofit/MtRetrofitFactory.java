/*
 * Builds Retrofit clients with the same call factory but different base URLs: one for the plain
 * API host, one for the HTTPS host (which a system property can override), and one for the config
 * host. All three public methods go through buildRetrofit, which returns null instead of throwing
 * when no factory is given or building fails.
 */
package com.meituan.mars.android.network_mt_retrofit;

import com.meituan.mars.android.libmain.utils.LogUtils;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MtRetrofitFactory {

    /**
     * Static and non-final, and read on each factory call. apiBaseUrl is used only by
     * createRetrofit, apiHttpsBaseUrl only as the fallback in createHttpsRetrofit, and
     * configBaseUrl only by createConfigRetrofit.
     */
    private static String apiBaseUrl = "http://api.mobile.example/";
    private static String apiHttpsBaseUrl = "https://apimobile.example/";
    private static String configBaseUrl = "https://config.mobile.example/";

    public static Retrofit createRetrofit(RawCall.Factory callFactory) {
        return buildRetrofit(callFactory, apiBaseUrl);
    }

    /**
     * Returns null in two cases: callFactory is null (only a debug log is written), or any
     * Throwable is thrown by the builder (it is logged and swallowed). Callers must therefore be
     * ready for a null Retrofit.
     */
    private static Retrofit buildRetrofit(RawCall.Factory callFactory, String baseUrl) {
        Retrofit retrofit = null;
        try {
            if (callFactory == null) {
                LogUtils.d("there is no callfactory has been set");
            } else {
                retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .callFactory(callFactory)
                        .build();
            }
        } catch (Throwable e) {
            LogUtils.log(MtRetrofitFactory.class, e);
        }
        return retrofit;
    }

    /** -Dlocate.base.url points the location server's calls at another server (ending with "/"). */
    public static Retrofit createHttpsRetrofit(RawCall.Factory callFactory) {
        return buildRetrofit(callFactory, System.getProperty("locate.base.url", apiHttpsBaseUrl));
    }

    public static Retrofit createConfigRetrofit(RawCall.Factory callFactory) {
        return buildRetrofit(callFactory, configBaseUrl);
    }
}
