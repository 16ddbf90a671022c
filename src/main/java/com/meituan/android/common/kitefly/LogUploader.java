/*
 * Sends a batch of log JSON to a report server over HTTP. triggerNetOpt passes the text through
 * convertCategory, which stamps env.ts on the first entry and settles its category. It then gzips
 * the result, picks a path with obtainUrl from that category, and posts it through a Retrofit
 * service that obtainService builds once and keeps in mRetrofitService. The service's interceptor
 * may send each request to a mock or proxy host instead. Failed attempts are retried with pauses
 * from sleepForNext, and the caller gets back whether a 200 arrived plus the compressed size, or
 * null when nothing could be sent.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.utils.Logw;
import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * http上报实现类
 */
class LogUploader {

    /**
     * Read only by the interceptor, to get the device id for the union-id header.
     */
    private Context mContext;
    /**
     * Base URL given to the Retrofit builder; the interceptor may still rewrite each request's URL
     * before it is sent.
     */
    private final static String BASEURL = "https://dreport.example/";

    /**
     * Call factory passed to the constructor; when it is null, obtainService falls back to a
     * URL-connection factory.
     */
    private RawCall.Factory mFactory;

    /**
     * retrofit上报服务
     */
    private LogUploadService mRetrofitService;

    LogUploader(Context context, RawCall.Factory factory) {
        this.mContext = context;
        this.mFactory = factory;
    }


    /**
     * 触发网络上报
     *
     * @param logs 上报的log
     * @return 上报结果，无法上报或上报异常时为null
     */
    UploaderResult triggerNetOpt(String logs) {
        // convertCategory returns null for unparsable text or a first entry without logs[0].type
        // or env, so such input ends the upload here with null.
        logs = convertCategory(logs);
        if (TextUtils.isEmpty(logs)) {
            return null;
        }
        byte[] byteReportData = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(logs.getBytes("UTF-8"));
            gos.flush();
            // Closing the gzip stream before toByteArray is what writes the gzip trailer; reading
            // the bytes earlier would give an incomplete stream. The repeated closes in finally
            // have no further effect.
            gos.close();
            bos.close();
            byteReportData = bos.toByteArray();
        } catch (Throwable e1) {
            Logw.e("FLY_DEBUG", "LogUploader triggerNetOpt", e1);
        } finally {
            try {
                bos.close();
                if (gos != null) {
                    gos.close();
                }
            } catch (IOException e) {
                Logw.e("FLY_DEBUG", "LogUploader triggerNetOpt", e);
            }
        }
        // A compression failure is only logged, leaving byteReportData null and ending the upload
        // here.
        if (byteReportData == null) {
            return null;
        }
        RequestBody requestBody = RequestBodyBuilder.build(byteReportData, "application/octet-stream");
        // traffic is the gzipped body length, not the length of the JSON text.
        long traffic = requestBody.contentLength();
        // The service is built on the first upload and reused by later uploads on this instance.
        if (mRetrofitService == null) {
            mRetrofitService = obtainService();
        }

        // obtainUrl parses the converted JSON, so the category set by convertCategory decides the
        // upload path.
        String url = obtainUrl(logs);
        Call<String> call = mRetrofitService.postLogData(requestBody, url);
        if (call == null) {
            return null;
        }
        boolean isResult = false;
        int retryTimes = obtainRetryTimes();
        int httpCode = -1;
        // At most retryTimes attempts (3). Only codes below 500 other than 413 are retried. A 200,
        // a 413, any 5xx, an exception or an interrupt ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Each attempt runs on a fresh clone of the prepared call, so the call built above
                // is never executed itself.
                call = call.clone();
                Response<String> response = call.execute();
                if (response == null) {
                    return null;
                }
                httpCode = response.code();
                Logw.d("FLY_DEBUG", "loguploader url:" + response.url());
                Logw.d("FLY_DEBUG", "loguploader httpCode:" + httpCode);
                Logw.d("FLY_DEBUG", "loguploader message:" + response.message());
                if (httpCode == 200) {//上报成功
                    // A 200 with no body returns null; because httpCode is 200, the finally block
                    // does not pause.
                    if (response.body() == null) {
                        return null;
                    }
                    Logw.d("FLY_DEBUG", "loguploader httpCodeCode:" + httpCode);
                    isResult = true;
                    break;
                } else if (httpCode < 500 && httpCode != 413) {
                    // finally 中会扣减一次重试次数
                    if (retryTimes - 1 > 0) {
                        // Trace with retryTimes 3: attempts run with 3, 2 and 1; the check passes
                        // for 3 and 2 and fails for 1, so a third 4xx breaks out of the loop.
                        continue;
                    }
                    break;
                } else {
                    break;
                }
            } catch (Throwable e) {
                // An exception from execute abandons the upload with null, but finally still runs
                // first and pauses because no 200 was seen.
                return null;
            } finally {
                // finally runs on every exit, including break and return, so every attempt without
                // a 200 is followed by a pause, the last one and a 5xx or 413 break included. With
                // three 4xx answers the pauses are 500 ms, 5 s and 50 s before the result is
                // returned.
                if (httpCode != 200) {
                    sleepForNext(retryTimes);
                }
                retryTimes = retryTimes - 1;
            }
        }
        // isResult stays false when the loop ended on a 4xx, 5xx, 413 or an interrupt.
        UploaderResult result = new UploaderResult();
        result.isResult = isResult;
        result.traffic = traffic;
        return result;
    }

    /**
     * Returns the JSON array text with the first entry's env.ts set to the current time and its
     * category settled, or null when the text is not an array whose first element has logs[0].type
     * and env. An existing category other than fe_log_report is kept; otherwise the first config
     * entry whose type contains the log's type supplies it, with met_babel_android as the
     * fallback. Only the first entry and its first log are read.
     */
    private String convertCategory(String logs) {
        if (logs == null) {
            return null;
        }
        JSONArray array;
        JSONObject object;
        try {
            array = new JSONArray(logs);
            object = (JSONObject) array.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String type = null;
        try {
            JSONArray logArray = object.getJSONArray("logs");
            JSONObject objectLog = logArray.getJSONObject(0);
            type = objectLog.getString("type");
            JSONObject objectEnv = object.getJSONObject("env");
            objectEnv.put("ts", System.currentTimeMillis());
            object.put("env", objectEnv);
            array.put(0, object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // getString throws when category is absent; the empty catch sends a missing category to
        // the config lookup below, the same as fe_log_report.
        try {
            String category = object.getString("category");
            if (category != null) {
                if (category.equals("fe_log_report")) {
                } else {
                    return array.toString();
                }
            }
        } catch (Exception e) {
        }
        try {
            if (TypeConfig.configBean != null && TypeConfig.configBean.category_list != null) {
                Iterator<ConfigBean.Category> iterator = TypeConfig.configBean.category_list.iterator();
                while (iterator.hasNext()) {
                    ConfigBean.Category category = iterator.next();
                    if (category.type.contains(type)) {
                        object.put("category", category.category);
                        array.put(0, object);
                        return array.toString();
                    }
                }
            }
            // 未匹配到配置时使用默认category
            object.put("category", "met_babel_android");
            // On the default path env.ts is written again, replacing the earlier stamp with a
            // slightly later time.
            JSONObject objectEnv = object.getJSONObject("env");
            objectEnv.put("ts", System.currentTimeMillis());
            object.put("env", objectEnv);
            array.put(0, object);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取服务实例
     *
     * @return 服务实例
     */
    private LogUploadService obtainService() {
        RawCall.Factory factory;
        if (mFactory == null) {
            factory = UrlConnectionCallFactory.create();
        } else {
            factory = mFactory;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .callFactory(factory)
                .addInterceptor(new Interceptor() {
                    @Override
                    public RawResponse intercept(Chain chain) throws IOException {
                        Request original = null;
                        try {
                            original = chain.request();
                            // In mock mode the request goes over plain http to the mock host,
                            // keeping only the original path and query.
                            if (KiteFly.isMock) {
                                String oldUrl = original.url();
                                URI uri = new URI(oldUrl);
                                HttpUrl.Builder builder = new HttpUrl.Builder()
                                        .scheme("http")
                                        .host("appmock.example")
                                        .encodedPath(uri.getRawPath())
                                        .query(uri.getRawQuery());
                                // 设置公共请求头
                                original = populateRequest(original, uri, builder);
                            } else {
                                // With a proxy host set, the URL takes the proxy's scheme, host
                                // and port (when given), then the proxy's path followed by the
                                // original path, then the original query; e.g. proxy path /p and
                                // original path /a/b give /p/a/b.
                                if (!TextUtils.isEmpty(Babel.PROXYHOST)) {
                                    URI old = new URI(original.url());
                                    URI h = new URI(Babel.PROXYHOST);
                                    HttpUrl.Builder builder = new HttpUrl.Builder();
                                    builder.scheme(h.getScheme());
                                    builder.host(h.getHost());
                                    int port = h.getPort();
                                    if (-1 != port) {
                                        builder.port(port);
                                    }
                                    String fatherPath = h.getRawPath();
                                    if (!TextUtils.isEmpty(fatherPath)) {
                                        //默认path不是空,是/,所以需要去掉，不然会多出来一个/
                                        builder.addPathSegments(fatherPath.substring(1, fatherPath.length()));
                                    }
                                    String childPath = old.getRawPath();
                                    if (!TextUtils.isEmpty(childPath)) {
                                        //默认path不是空,是/,所以需要去掉，不然会多出来一个/
                                        builder.addPathSegments(childPath.substring(1, childPath.length()));
                                    }
                                    builder.query(old.getRawQuery());
                                    original = populateRequest(original, old, builder);
                                }
                            }
                        } catch (Throwable e) {
                            // original is reassigned only after populateRequest returns, so a
                            // failure during rewriting is printed and the request proceeds
                            // unchanged.
                            e.printStackTrace();
                        }

                        // When neither mock mode nor a proxy host applies, the request passes
                        // through untouched.
                        return chain.proceed(original);
                    }

                    // Copies the request onto the rewritten URL and carries the original host and
                    // scheme in headers; the port header is fixed and not read from the original
                    // URI. The union-id header is added only when the device id is non-empty.
                    private Request populateRequest(Request original, URI old, HttpUrl.Builder builder) {
                        Request.Builder requestBuilder = original.newBuilder()
                                .url(builder.build().toString())
                                .addHeader("MKOriginHost", old.getHost())
                                .addHeader("MKOriginPort", "443")
                                .addHeader("MKScheme", old.getScheme())
                                .addHeader("MKTunnelType", "https")
                                .addHeader("MKAppID", "10");
                        String mkuuid = GetUUID.a().b(mContext);
                        if (!TextUtils.isEmpty(mkuuid)) {
                            requestBuilder.addHeader("mkunionid", mkuuid);
                        }
                        Request request = requestBuilder.build();
                        return request;
                    }
                })
                .build();
        return retrofit.create(LogUploadService.class);
    }

    //获取上报地址
    private String obtainUrl(String reportData) {
        // Returns the path of the first config entry whose category equals the entry's category;
        // null input, missing config, no match or a parse failure all give met_babel_android.
        try {
            if (reportData == null) {
                return "met_babel_android";
            }
            JSONArray array = new JSONArray(reportData);
            JSONObject object = (JSONObject) array.get(0);
            String category = object.getString("category");
            if (TypeConfig.configBean == null || TypeConfig.configBean.category_list == null) {
                return "met_babel_android";
            }
            Iterator<ConfigBean.Category> iterator = TypeConfig.configBean.category_list.iterator();
            while (iterator.hasNext()) {
                ConfigBean.Category categoryIterator = iterator.next();
                if (categoryIterator.category.equals(category)) {
                    return categoryIterator.path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "met_babel_android";
    }


    /**
     * 获取重试次数
     *
     * @return 重试次数
     */
    private int obtainRetryTimes() {
        return retryTimes();
    }


    /**
     * 重试次数
     *
     * @return 重试次数
     */
    private int retryTimes() {
        return 3;
    }

    /**
     * 重试间隔
     *
     * @return 重试时间
     */
    private long retryDuration() {
        // Used by sleepForNext only when the attempt count is outside 1 to 3.
        return 60 * 1000;
    }

    private void sleepForNext(int next) {
        try {
            long duration = retryDuration();
            // next is the attempt count before finally decrements it: 3 waits 500 ms after the
            // first failure, 2 waits 5 s, 1 waits 50 s, and any other value waits retryDuration.
            switch (next) {
                case 1:
                    duration = 50 * 1000;
                    break;
                case 2:
                    duration = 5 * 1000;
                    break;
                case 3:
                    duration = 500;
                    break;
                default:
                    break;
            }
            // Blocks the uploading thread. An interrupt cuts the wait short and is kept on the thread.
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

}
