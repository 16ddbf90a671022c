/*
 * Does the same image_download recording as the OkHttp 3 interceptor, but for the OkHttp 2 client.
 * Refused requests pass through untouched, and a received response is returned as it came.
 */
package com.sankuai.meituan.skyeye.library.image.interceptor;

import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.sankuai.meituan.skyeye.library.image.ImageCacheUtil;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * okhttp 图片监控
 */
public class SkyeyePicassoMonitorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!MonitorRuleDelegate.getInstance().allow("image_download", null, false)) {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format(SkyeyeCenter.TAG + ":Report-Block:[module:%s],[type:%s]",
                        "image_download", "null"));
            }
            // This call sits outside the try, so its exceptions reach the caller unwrapped.
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        // Starting from null lets the catch tell a failed proceed apart from a failed record.
        Response originalResponse = null;
        try {
            originalResponse = chain.proceed(request);
            if (request != null && originalResponse != null && originalResponse.body() != null) {
                ResponseBody body = originalResponse.body();
                Map map = new HashMap();
                // -1 is stored when the body length is unknown.
                map.put("size", body.contentLength());
                if (body.contentType() != null) {
                    map.put("type", originalResponse.body().contentType().subtype());
                } else {
                    map.put("type", "");
                }
                ImageCacheUtil.recordDownload(request.url().toString(), map);
            }
        } catch (Exception e) {
            // Proceeding failed: an IOException is rethrown as is and any other exception is
            // wrapped, so an IllegalStateException from a later interceptor reaches the caller as
            // an IOException with that cause.
            if (originalResponse == null) {
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                throw new IOException(e);
            }
        }
        // If proceeding throws, the exception is passed on; errors while recording are dropped.
        return originalResponse;
    }
}
