/*
 * Fetches the remote dynamic configuration and applies it on the device. getDynamicChanelConfig
 * enqueues a call built from ShadowUserInfo credentials through a Retrofit service that is built
 * lazily and then reused. The asynchronous callback decompresses and parses the body, then stores
 * feature lists, env params and a degradation flag through ShadowPrefs and ArbiterUtils. Depending
 * on a log switch and the ShadowManager.getConfig counter, it either enqueues ShadowXService work
 * or starts ShadowXTask. Failures are logged and otherwise ignored.
 */
package com.meituan.banma.shadow.model;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.banma.arbiter.utils.ArbiterUtils;
import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.ShadowManager;
import com.meituan.banma.shadow.ShadowUserInfo;
import com.meituan.banma.shadow.ShadowXService;
import com.meituan.banma.shadow.ShadowXTask;
import com.meituan.banma.shadow.bean.config.ShadowContentConfigResult;
import com.meituan.banma.shadow.dao.ShadowPrefs;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ShadowConfigModel {
    private static final int OS_TYPE = 1;
    private static final String TAG = "shadow";
    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    private static ShadowConfigModel instance;
    /**
     * Cached Retrofit proxy, built on first use by getShadowConfigService.
     */
    ShadowConfigService shadowConfigService;

    interface ShadowConfigService {
        /**
         * All parameters go in the query string and the POST sends no body. The result stays a raw
         * ResponseBody because the callback runs it through ArbiterUtils.Gzipdecompress before
         * parsing.
         */
        @POST("/gateway/getConfigCompressed")
        retrofit2.Call<ResponseBody> getDynamicChanelConfig(@Query("accessKey") String accessKey, @Query("appKey") String appKey, @Query("mtUserId") String mtUserId, @Query("token") String token, @Query("osType") int osType);
    }

    public static ShadowConfigModel getInstance() {
        if (instance == null) {
            instance = new ShadowConfigModel();
        }
        return instance;
    }

    /**
     * Builds the client once. OkHttp3Wrapper.wrap is applied to the builder first, then the
     * connect timeout of BaseConfig.TIMEOUT seconds (20) and the CandyUtils interceptor are added.
     * BASE_URL and ShadowUserInfo.context are read only at this first call. The endpoint path
     * starts with "/", so Retrofit resolves it against the host root of BASE_URL.
     */
    private ShadowConfigService getShadowConfigService() {
        if (this.shadowConfigService == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttp3Wrapper.wrap(builder);
            OkHttpClient build = builder.connectTimeout(BaseConfig.TIMEOUT, TimeUnit.SECONDS).addInterceptor(new MtRetrofitCandyInterceptor(ShadowUserInfo.context)).build();
            this.shadowConfigService = new Retrofit.Builder().baseUrl(BaseConfig.BASE_URL).callFactory((Call.Factory) build).addConverterFactory(GsonConverterFactory.create()).build().create(ShadowConfigService.class);
        }
        return this.shadowConfigService;
    }

    public void getDynamicChanelConfig() {
        // The call runs on OkHttp's background threads, and this method returns at once.
        retrofit2.Call<ResponseBody> dynamicChanelConfig = getShadowConfigService().getDynamicChanelConfig(ShadowUserInfo.getAccessKey(), ShadowUserInfo.getAppKey(), ShadowUserInfo.getMtuserid(), ShadowUserInfo.getToken(), 1);
        ShadowLog.i("shadow", "call getDynamicChanelConfig");
        dynamicChanelConfig.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The bytes become a String in the platform default charset before
                    // decompression. For a non-2xx response Retrofit's body() is null and the
                    // exception lands in the outer catch. A null decompression result ends the
                    // callback without any log.
                    String json = ArbiterUtils.Gzipdecompress(new String(response.body().bytes()));
                    if (json == null) {
                        return;
                    }
                    ShadowContentConfigResult shadowContentConfigResult = (ShadowContentConfigResult) new Gson().fromJson(json, new TypeToken<ShadowContentConfigResult>() {
                    }.getType());
                    ShadowLog.i(ShadowConfigModel.TAG, "getDynamicChanelConfig onResponse");
                    if (shadowContentConfigResult == null) {
                        ShadowLog.e(ShadowConfigModel.TAG, "shadowContentConfigResult return null, httpCode=" + response.code());
                        return;
                    }
                    // Only code 0 with both data and dynamicParam present is applied, and any
                    // other parsed result just logs its code.
                    if (shadowContentConfigResult.code == 0 && shadowContentConfigResult.data != null && shadowContentConfigResult.data.dynamicParam != null) {
                        // Each list stays an empty ArrayList when its field is empty, and
                        // otherwise becomes a fixed-size list from splitting on commas, for
                        // example "a,b" gives [a, b].
                        List feature1List = new ArrayList();
                        List feature2List = new ArrayList();
                        List feature3List = new ArrayList();
                        List feature4List = new ArrayList();
                        int flag = shadowContentConfigResult.data.dynamicParam.flag;
                        long beginTime = shadowContentConfigResult.data.dynamicParam.beginTime;
                        long endTime = shadowContentConfigResult.data.dynamicParam.endTime;
                        if (!TextUtils.isEmpty(shadowContentConfigResult.data.dynamicParam.feature1)) {
                            feature1List = Arrays.asList(shadowContentConfigResult.data.dynamicParam.feature1.split(","));
                        }
                        if (!TextUtils.isEmpty(shadowContentConfigResult.data.dynamicParam.feature2)) {
                            feature2List = Arrays.asList(shadowContentConfigResult.data.dynamicParam.feature2.split(","));
                        }
                        if (!TextUtils.isEmpty(shadowContentConfigResult.data.dynamicParam.feature3)) {
                            feature3List = Arrays.asList(shadowContentConfigResult.data.dynamicParam.feature3.split(","));
                        }
                        if (!TextUtils.isEmpty(shadowContentConfigResult.data.dynamicParam.feature4)) {
                            feature4List = Arrays.asList(shadowContentConfigResult.data.dynamicParam.feature4.split(","));
                        }
                        int sniffingFrequency = shadowContentConfigResult.data.dynamicParam.sniffingFrequency;
                        int channelSwitch = shadowContentConfigResult.data.dynamicParam.channelSwitch;
                        ShadowPrefs.saveBehaviorsLogDegraded(shadowContentConfigResult.data.dynamicParam.behaviorsLogDegraded);
                        // feature4 is set on the live ShadowCollectModel and also persisted, while
                        // feature3 and feature1 are only persisted.
                        ShadowCollectModel.getInstance().feature4 = feature4List;
                        ShadowPrefs.saveFeature4PkgList(feature4List);
                        ShadowPrefs.saveban_cache_app(null, feature3List);
                        ShadowPrefs.saveFeature1List(feature1List);
                        // The env params go to ArbiterUtils and are then also saved to ShadowPrefs
                        // as JSON.
                        ArbiterUtils.updataEnvParam(shadowContentConfigResult.data.envParam);
                        Gson gson = new Gson();
                        ShadowPrefs.saveEnvJson(gson.toJson(shadowContentConfigResult.data.envParam));
                        // A failure in the task dispatch is caught here, so the env-param log line
                        // below still runs.
                        try {
                            if (!(shadowContentConfigResult.data == null || shadowContentConfigResult.data.logTypeSwitch == null || shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os == null)) {
                                ShadowLog.e(ShadowConfigModel.TAG, "LogTypeSwitch json=" + shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.xtaskdegrade + "," + shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.bathtask + "," + shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.rush2task + "," + shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.rushtask);
                                // Any value other than 1 proceeds. getConfig counts handled
                                // responses: at 0 the three task switches go to ShadowXService as
                                // Intent extras, and at 1 ShadowXTask.startTask gets the whole
                                // switch object when a context exists. From 2 on, neither is
                                // started.
                                if (shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.xtaskdegrade != 1) {
                                    if (ShadowManager.getConfig == 0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("rushtask", shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.rushtask);
                                        intent.putExtra("rush2task", shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.rush2task);
                                        intent.putExtra("bathtask", shadowContentConfigResult.data.logTypeSwitch.enhanced_detection_os.bathtask);
                                        ShadowXService.enqueueWork(ShadowUserInfo.context, intent);
                                        ShadowLog.e(ShadowConfigModel.TAG, "ShadowXService.enqueueWork");
                                    } else if (ShadowManager.getConfig == 1 && ShadowUserInfo.context != null) {
                                        ShadowXTask.startTask(ShadowUserInfo.context, shadowContentConfigResult.data.logTypeSwitch);
                                        ShadowLog.e(ShadowConfigModel.TAG, "ShadowXTask.startTask");
                                    }
                                    // The cap stops the counter from wrapping, so it can never
                                    // return to 0 and re-run the first branch.
                                    if (ShadowManager.getConfig < Integer.MAX_VALUE) {
                                        ShadowManager.getConfig++;
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            ShadowLog.e(ShadowConfigModel.TAG, Log.getStackTraceString(th));
                        }
                        ShadowLog.e(ShadowConfigModel.TAG, "saveDynamicChanelEnvConfig json=" + gson.toJson(shadowContentConfigResult.data.envParam));
                    } else {
                        ShadowLog.e(ShadowConfigModel.TAG, "getDynamicChanelConfig Fail.code=" + shadowContentConfigResult.code);
                    }
                } catch (Throwable th) {
                    // Catches anything thrown while reading, decompressing, parsing or saving, so
                    // one bad response does not escape the callback.
                    ShadowLog.e(ShadowConfigModel.TAG, "decompressGzip getDynamicChanelConfig Fail." + th.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable th) {
                // Connection-level failures such as a timeout are only logged, and nothing here
                // retries.
                ShadowLog.e(ShadowConfigModel.TAG, "onFailure getDynamicChanelConfig Fail." + th.getLocalizedMessage());
            }
        });
    }
}
