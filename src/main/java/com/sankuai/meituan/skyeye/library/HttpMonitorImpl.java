/*
 * Monitors Retrofit traffic in two stages. intercept tags each outgoing request with a
 * "request-belong" header naming the current activity and reports the network outcome. The convert
 * callbacks later read that header back, so parse results are tied to the same page. Each entry
 * point checks MonitorRuleDelegate for its own module first; when blocked, intercept still
 * forwards the request, and only debug mode prints a block notice. Error reports share one params
 * layout built by buildErrorReport.
 */
package com.sankuai.meituan.skyeye.library;

import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求与数据解析监控实现
 */
class HttpMonitorImpl implements HttpMonitor {

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.networkRequestModule, null, false)) {
            String belong = SkyeyeCenter.getCurrentActivityName();
            Request request = chain.request();
            // The header is added to a rebuilt copy: req goes down the chain, while the original
            // request supplies the URL in reports.
            Request req = request.newBuilder().addHeader("request-belong", belong).build();
            RawResponse rawResponse = null;
            try {
                rawResponse = chain.proceed(req);
            } catch (SocketTimeoutException e){
                Map<String, Object> params = buildErrorReport("", e.getMessage(), belong, request == null ? "" : request.url());
                if(SkyeyeCenter.isDebug()){
                    System.out.println(SkyeyeConstants.logTag + ":" + "responseTimeOut:Error:" + params.toString());
                }
                SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.networkRequestModule,SkyeyeConstants.networkRequestTimeoutEvent,"网络监控-网络超时",params);
                throw e;
            } catch (Exception e) {
                Map<String, Object> params = buildErrorReport("", e.getMessage(), belong, request == null ? "" : request.url());
                if(SkyeyeCenter.isDebug()){
                    System.out.println(SkyeyeConstants.logTag + ":" + "exception:Error:" + params.toString());
                }
                SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.networkRequestModule,SkyeyeConstants.networkRequestOtherEvent,"网络监控-其他",params);
                throw e;
            }
            // A null response is reported as an "other" event with reason "respense empty" and is
            // still returned to the caller.
            if (rawResponse == null) {
                Map<String, Object> params = buildErrorReport("", "respense empty", belong, request == null ? "" : request.url());
                if(SkyeyeCenter.isDebug()){
                    System.out.println(SkyeyeConstants.logTag + ":" + "respenseEmpty:Error:" + params.toString());
                }
                SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.networkRequestModule,SkyeyeConstants.networkRequestOtherEvent,"网络监控-其他",params);
            } else if (rawResponse.code() >= 300 || rawResponse.code() < 200) {
                Map<String, Object> params = buildErrorReport(String.valueOf(rawResponse.code()), "responseCodeError", belong, request == null ? "" : request.url());
                if(SkyeyeCenter.isDebug()){
                    System.out.println(SkyeyeConstants.logTag + ":" + "responseCode:Error:" + params.toString());
                }
                SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.networkRequestModule,SkyeyeConstants.networkRequestOtherEvent,"网络监控-其他",params);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("belong", belong);
                params.put("requestUrl", request.url());
                if(SkyeyeCenter.isDebug()){
                    System.out.println(SkyeyeConstants.logTag + ":" + "response:success:" + params.toString());
                }
                SkyeyeCenter.getMonitor().report(SkyeyeConstants.sdkName,SkyeyeConstants.networkRequestModule,SkyeyeConstants.networkRequestSuccessEvent,params);

            }
            // The response is returned unchanged in every branch; reporting never replaces it.
            return rawResponse;
        } else {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , SkyeyeConstants.networkRequestModule ,"null"  ));
            }
            // Without the rule, the original request goes on without the request-belong header
            // from this interceptor.
            return chain.proceed(chain.request());
        }
    }

    /**
     * Packs the status code and reason into a JSON string under errorMessage, next to belong and
     * requestUrl. For example, response code 404 becomes a JSON object with statusCode "404" and
     * errorReason "responseCodeError". If serialization throws, errorMessage stays an empty
     * string.
     */
    private Map<String, Object> buildErrorReport(String statusCode, String errorReason, String belong, String requestUrl) {
        Map<String, Object> errMap = new HashMap<String, Object>();
        errMap.put("statusCode", statusCode);
        errMap.put("errorReason", errorReason);
        String errjson = "";
        try {
            Gson gson = new Gson();
            errjson = gson.toJson(errMap);
        } catch (Exception e) {
            //ignore this exception
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("belong", belong);
        params.put("requestUrl", requestUrl);
        params.put("errorMessage", errjson);
        return params;
    }

    @Override
    public void onConvertSuccess(Call call, Request request) {
        // belong comes from the header set in intercept, which ties the parse result to the page
        // that was current when the request left.
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.dataConvertModule, null, false)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("belong", request == null ? "" : request.header("request-belong"));
            params.put("requestUrl", request.url());
            if(SkyeyeCenter.isDebug()){
                System.out.println(SkyeyeConstants.logTag + ":" + "Http:onConvertSuccess:" + params.toString());
            }
            SkyeyeCenter.getMonitor().report(SkyeyeConstants.sdkName,SkyeyeConstants.dataConvertModule,SkyeyeConstants.dataConvertSuccessEvent,params);
        } else if (SkyeyeCenter.debug) {
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , SkyeyeConstants.dataConvertModule , "null" ));
        }
    }

    @Override
    public void onConvertError(Call call, Request request, Throwable error) {
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.dataConvertModule, null, false)) {
            // A null request or error becomes empty strings, so the report always carries all
            // three keys.
            String belong = request == null ? "" : request.header("request-belong");
            String requestUrl = request == null ? "" : request.url();
            String errorMessage = error == null ? "" : error.getMessage();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("belong", belong);
            params.put("requestUrl", requestUrl);
            params.put("errorMessage", errorMessage);
            if(SkyeyeCenter.isDebug()){
                System.out.println(SkyeyeConstants.logTag + ":" + "Http:onConvertError:" + params.toString());
            }
            SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName, SkyeyeConstants.dataConvertModule,SkyeyeConstants.dataConvertOtherEvent,"数据解析监控-其他",params);
        } else if (SkyeyeCenter.debug) {
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , "data_convert" , "null" ));
        }
    }
}
