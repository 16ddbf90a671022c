/*
 * Enum singleton whose static initializer builds one OkHttp client and one Retrofit instance over
 * it when the class first loads. createService hands out interface proxies from that shared
 * instance, so all services share the timeouts, converter and interceptors set here.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import android.support.annotation.NonNull;

import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public enum RetrofitService {
    INSTANCE;

    private static Retrofit retrofit;

    RetrofitService() {
    }

    static {
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        //监控流量
        OkHttp3Wrapper.wrap(httpBuilder);

        // Both timeouts are 10 seconds and failed connections are retried; StatusInterceptor runs
        // inside OkHttp, so it sees the raw HTTP response before Retrofit's Gson conversion and
        // its failures surface as the call's IOException.
        OkHttpClient client = httpBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new StatusInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                //地址，必须Url并且以/结尾，Retrofit2需要转换为okhttp url
                .baseUrl("https://api.mapsdk.example/")
                //数据转化库
                .addConverterFactory(GsonConverterFactory.create())
                //日志库，打印log
                .addInterceptor(new LogInterceptor())
                //请求回调，使用okhttp
                .callFactory(OkHttp3CallFactory.create(client))
                .build();
    }

    /**
     * 创建接口实例
     *
     * @param serviceClass Service Class
     */
    public <T> T createService(@NonNull Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
