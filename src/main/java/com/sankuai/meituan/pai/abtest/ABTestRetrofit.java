/*
 * Lazily builds one process-wide holder of the A/B test HTTP service and exposes two request
 * builders; they return calls that have not run yet, or null when the service could not be
 * created.
 */
package com.sankuai.meituan.pai.abtest;

import com.sankuai.meituan.pai.abtest.mode.ABTestResponseBody;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;

class ABTestRetrofit {

    private volatile static ABTestRetrofit instance;

    private ABTestService abTestService;

    /**
     * The base URL comes from the abtest.base.url system property if it is set, else from the
     * debug or release address chosen by BaseConfigCommon.isDebug(); a null factory falls back to
     * the shared default in ABTestRetrofitFactory.
     */
    private ABTestRetrofit(RawCall.Factory factory) {
        Retrofit retrofit = null;
        try {
            if (BaseConfigCommon.isDebug()) {
                retrofit = ABTestRetrofitFactory.getInstance(factory, System.getProperty("abtest.base.url", ABTestApiConfig.baseAbtestUrlDebug), null);
            } else {
                retrofit = ABTestRetrofitFactory.getInstance(factory, System.getProperty("abtest.base.url", ABTestApiConfig.baseAbtestUrlRelease), null);
            }
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        }

        // 仅在 Retrofit 创建成功时创建服务
        if (retrofit != null) {
            abTestService = retrofit.create(ABTestService.class);
        }
    }

    /**
     * Double-checked locking on the volatile field; the factory argument only matters on the first
     * call, and later calls return the existing instance unchanged.
     */
    public static ABTestRetrofit getInstance(RawCall.Factory factory) {
        if (instance == null) {
            synchronized (ABTestRetrofit.class) {
                if (instance == null) {
                    instance = new ABTestRetrofit(factory);
                }
            }
        }
        return instance;
    }

    public Call<ABTestResponseBody> getAllUiStrategys(String platform, String uuid, String ci, String versioName) {
        if (abTestService == null) {
            return null;
        }
        // The fixed "android" fills the platform query, and the argument named platform fills app.
        return abTestService.getAllStrategys("android", platform, uuid, ci, versioName);
    }

    public Call<ABTestResponseBody> getStrategiesByClient(String platform, String uuid, String layerIds, String ci, String version_name) {
        if (abTestService == null) {
            return null;
        }
        return abTestService.getStrategiesByClient("android", platform, layerIds, uuid, ci, version_name);
    }
}
