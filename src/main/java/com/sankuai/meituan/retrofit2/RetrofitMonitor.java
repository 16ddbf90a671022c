package com.sankuai.meituan.retrofit2;

/**
 * Told whether a call's response body converted.
 */
public interface RetrofitMonitor {

    void onConvertSuccess(Call call, Request request);

    void onConvertError(Call call, Request request, Throwable throwable);
}
