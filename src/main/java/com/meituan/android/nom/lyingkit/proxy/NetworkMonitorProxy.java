/*
 * Adds SkyeyeCenter reporting to a Retrofit-style client. HttpMonitorIntercept stamps page and
 * business headers on each outgoing request, proceeds down the chain, and reports a timeout,
 * another exception, a null response, a 2xx success or any other status under sly_network_request.
 * HttpMonitorImpl reads the page and business labels back from request headers in conversion
 * callbacks and reports sly_data_convert success or failure. When SkyeyeCenter.isDebug is true,
 * each tag map is also printed to standard output.
 */
package com.meituan.android.nom.lyingkit.proxy;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RetrofitMonitor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务相关：（网络请求）
 */
public class NetworkMonitorProxy {

    private static NetworkMonitorProxy instance;
    String tag = "NetworkProxy:";

    public static NetworkMonitorProxy getInstance() {
        if (instance == null) {
            instance = new NetworkMonitorProxy();
        }
        return instance;
    }

    /**
     * Each call returns a new interceptor holding its own two labels, which it stamps on every
     * request it handles.
     */
    public HttpMonitorIntercept createInterceptor(String bussinessName, String belongPage) {
        return new HttpMonitorIntercept(bussinessName, belongPage);
    }
    /**
     * The monitor keeps no state; every label comes from the headers of the request passed to each
     * callback.
     */
    public HttpMonitorImpl createMonitor() {
        return new HttpMonitorImpl();
    }

    class HttpMonitorImpl implements RetrofitMonitor {

        @Override
        public void onConvertSuccess(Call call, Request req) {
            // With a null request both labels fall back to the empty string.
            String belongPage = (req == null ? "" : req.header("request-belong-page"));
            String bussinessName = (req == null ? "" : req.header("request-belong-Business"));
            Map<String, String> tags = new HashMap<>();
            tags.put("belongPage", belongPage);
            SkyeyeCenter.report(bussinessName, "sly_data_convert", "sly_data_convert_success", tags);
            if(SkyeyeCenter.isDebug()){
                System.out.println("Bussiness-Monitor:Http:onConvertSuccess:"+tags.toString());
            }
        }

        @Override
        public void onConvertError(Call call, Request req, Throwable throwable) {
            String belongPage = (req == null ? "" : req.header("request-belong-page"));
            String bussinessName = (req == null ? "" : req.header("request-belong-Business"));
            String url = (req == null ? "" : req.url());
            // The same throwable message fills both errorCode and errorMessage; a null throwable
            // sends empty strings.
            String errorMsg = (throwable == null ? "" : throwable.getMessage());
            Map<String, String> tags = new HashMap<>();
            tags.put("belongPage", belongPage);
            tags.put("requestUrl", url);
            tags.put("errorCode", errorMsg);
            tags.put("errorMessage", errorMsg);
            SkyeyeCenter.reportWithExtra(bussinessName, "sly_data_convert", "sly_data_convert_other","", tags);
            if(SkyeyeCenter.isDebug()){
                System.out.println("Bussiness-Monitor:Http:onConvertError:"+tags.toString());
            }
        }
    }

    public class HttpMonitorIntercept implements Interceptor {

        String _bussinessName;
        String _belongPage;

        public HttpMonitorIntercept(String bussinessName, String belongPage) {
            _bussinessName=bussinessName;
            _belongPage=belongPage;
        }

        /**
         * Not synchronised; a request already past the header step keeps the old page in its
         * header but reports whatever _belongPage holds when its report is built.
         */
        public void setBelongPage(String belongPage) {
            this._belongPage = belongPage;
        }

        @Override
        public RawResponse intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // The rebuilt request is the one that proceeds and whose url is reported.
            request = request.newBuilder()
                    .addHeader("request-belong-page", _belongPage)
                    .addHeader("request-belong-business",_bussinessName).build();
            // Still null inside both catch blocks because proceed threw before assigning it, so
            // their statusCode tag is always "0".
            RawResponse response = null;
            try {
                response = chain.proceed(request);
            } catch (SocketTimeoutException ste) {
                // SocketTimeoutException is caught before the general handler, so timeouts report
                // sly_network_request_timeout and all other failures sly_network_request_other;
                // both paths rethrow after reporting.
                Map<String, String> tagMap = buildErrorMap(_belongPage,
                        String.valueOf(response == null ? 0 : response.code()),
                        "网络监控-网络超时",
                        "",
                        (request == null ? "" : request.url()),
                        "",
                        "");
                if(SkyeyeCenter.isDebug()){
                    System.out.println("Bussiness-Monitor:responseTimeOut:Error:"+tagMap.toString());
                }
                //上报
                SkyeyeCenter.reportWithExtra(_bussinessName, "sly_network_request", "sly_network_request_timeout", "", tagMap);
                throw ste;
            } catch (Exception e) {
                Map<String, String> tagMap = buildErrorMap(_belongPage,
                        String.valueOf(response == null ? 0 : response.code()),
                        "网络监控-网络异常",
                        "",
                        (request == null ? "" : request.url()),
                        "",
                        "");
                if(SkyeyeCenter.isDebug()){
                    System.out.println("Bussiness-Monitor:exception:Error:"+tagMap.toString());
                }
                //上报
                SkyeyeCenter.reportWithExtra(_bussinessName, "sly_network_request", "sly_network_request_other", "", tagMap);
                // This compiles because precise rethrow lets Java see that only IOException or
                // unchecked exceptions can reach here from proceed.
                throw e;
            }
            // A null response is reported as responseCodeError with status "0" and then returned
            // as null.
            if (response == null) {
                Map<String, String> tagMap = buildErrorMap(_belongPage,
                        String.valueOf(response == null ? 0 : response.code()),
                        "responseCodeError",
                        "",
                        (request == null ? "" : request.url()),
                        "",
                        "");
                if(SkyeyeCenter.isDebug()){
                    System.out.println("Bussiness-Monitor:respenseEmpty:Error:"+tagMap.toString());
                }
                //上报
                SkyeyeCenter.reportWithExtra(_bussinessName, "sly_network_request", "sly_network_request_other", "", tagMap);
            } else if (response != null && response.code() < 300 && response.code() >= 200) {
                //成功
                Map<String, String> tag = new HashMap<>();
                // Success means a status from 200 to 299: 204 lands here, while 304 falls to the
                // error branch.
                tag.put("belongPage", _belongPage);
                if(SkyeyeCenter.isDebug()){
                    System.out.println("Bussiness-Monitor:response:success:"+tag.toString());
                }
                SkyeyeCenter.report(_bussinessName, "sly_network_request", "sly_network_request_success", tag);
            } else {
                // Any other status, such as 404 or 500, is sent as sly_network_request_other with
                // that code in statusCode; the response is still returned.
                Map<String, String> tagMap = buildErrorMap(_belongPage,
                        String.valueOf(response == null ? 0 : response.code()),
                        "responseCodeError",
                        "",
                        (request == null ? "" : request.url()),
                        "",
                        "");
                if(SkyeyeCenter.isDebug()){
                    System.out.println("Bussiness-Monitor:responseCode:Error:"+tagMap.toString());
                }
                //上报
                SkyeyeCenter.reportWithExtra(_bussinessName, "sly_network_request", "sly_network_request_other", "", tagMap);
            }
            return response;
        }

        /**
         * Puts all seven keys on every call, so each error report carries the same key set; every
         * caller here passes empty errorCode, errorMessage and netTunnelType.
         */
        private Map<String, String> buildErrorMap(String belongPage,
                                                  String statusCode,
                                                  String errorDesc,
                                                  String errorCode,
                                                  String requestUrl,
                                                  String errorMessageContent,
                                                  String netTunnelType) {
            Map<String, String> tags = new HashMap<>();
            tags.put("belongPage", belongPage);
            tags.put("statusCode", statusCode);
            tags.put("errorDesc", errorDesc);
            tags.put("errorCode", errorCode);
            tags.put("requestUrl", requestUrl);
            tags.put("errorMessage", errorMessageContent);
            tags.put("netTunnelType", netTunnelType);
            return tags;
        }
    }
}
