/*
 * Bridges a Flutter method channel to an MApi service. Dart calls "mapiRequest" with url, param
 * and optional isPost and cacheType; onMethodCall sends the call to a GET or POST builder, and
 * both hand the finished request to execute. execute sends it through the static mapiService,
 * which the host must assign beforehand, and replies on the channel Result from the success or
 * failure callback. Response payloads are DPObjects whose JSON text comes from a single string
 * field or from a chunked string array; that text is parsed into maps for Dart.
 */
package com.sankuai.kmm_flutter_mapi;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KmmFlutterMapiPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Shared by every plugin instance. If the host has not set it when a call arrives, execute
     * replies with an "ERROR" code instead of sending anything.
     */
    public static MApiService mapiService;

    /**
     * Plugin registration.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        // The channel name must match the one used on the Dart side, or calls never reach this
        // handler.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "kmm_flutter_mapi");
        channel.setMethodCallHandler(new KmmFlutterMapiPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("mapiRequest")) {
            // A missing or non-Boolean isPost falls back to GET, so only an explicit true sends a
            // POST.
            if (call.hasArgument("isPost") && call.argument("isPost") instanceof Boolean) {
                if ((Boolean) call.argument("isPost")) {
                    requestPost(call, result);
                } else {
                    requestGet(call, result);
                }
            } else {
                requestGet(call, result);
            }
        } else {
            result.notImplemented();
        }
    }

    private void requestGet(MethodCall call, final MethodChannel.Result result) {
        CacheType cacheType = CacheType.NORMAL;
        // Without an Integer cacheType the request keeps NORMAL. Integers 0 to 4 select a cache
        // mode, and any other integer, e.g. 7, disables caching.
        if (call.hasArgument("cacheType") && call.argument("cacheType") instanceof Integer) {
            switch ((Integer) call.argument("cacheType")) {
                case 0:
                    cacheType = CacheType.DISABLED;
                    break;
                case 1:
                    cacheType = CacheType.NORMAL;
                    break;
                case 2:
                    cacheType = CacheType.HOURLY;
                    break;
                case 3:
                    cacheType = CacheType.CRITICAL;
                    break;
                case 4:
                    cacheType = CacheType.DAILY;
                    break;
                default:
                    cacheType = CacheType.DISABLED;
            }
        }

        String baseUrl = (String) call.argument("url");
        Map<String, Object> paramMap = (Map<String, Object>) call.argument("param");

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        if (paramMap != null) {
            for (String k : paramMap.keySet()) {
                if (paramMap.get(k) != null) {
                    String v = paramMap.get(k).toString();
                    uriBuilder.appendQueryParameter(k, v);
                    System.out.println(k + " " + v);
                }
            }
            Log.e("flutter mapi plugin", paramMap.toString());
        }
        MApiRequest request = (BasicMApiRequest) BasicMApiRequest.mapiGet(uriBuilder.toString(), cacheType);
        execute(request, result);
    }

    private void requestPost(MethodCall call, final MethodChannel.Result result) {
        String baseUrl = (String) call.argument("url");
        Map<String, Object> paramMap = (Map<String, Object>) call.argument("param");

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        // POST params travel as a flat alternating key/value array while the URL stays unchanged:
        // {"a": 1, "b": "x"} becomes ["a", "1", "b", "x"]. Null values are dropped as whole pairs,
        // so keys and values stay aligned.
        List<String> paramList = new ArrayList<>();
        if (paramMap != null) {
            for (Object k : paramMap.keySet()) {
                String key = k.toString();
                if (paramMap.get(key) != null) {
                    String v = paramMap.get(key).toString();
                    paramList.add(key);
                    paramList.add(v);
                }
            }
            Log.e("flutter mapi plugin", paramMap.toString());
        }
        MApiRequest request = (BasicMApiRequest) BasicMApiRequest.mapiPost(uriBuilder.toString(), paramList.toArray(new String[paramList.size()]));
        execute(request, result);
    }

    private void execute(MApiRequest request, final MethodChannel.Result result) {
        if (mapiService != null) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Every request gets the header picasso: no-js before it is executed.
            nameValuePairs.add(new BasicNameValuePair("picasso", "no-js"));
            request.addHeaders(nameValuePairs);
            mapiService.exec(request, new RequestHandler() {
                @Override
                public void onRequestFinish(Request request, Response response) {
                    handleSuccess((MApiRequest) request, (MApiResponse) response);
                }

                @Override
                public void onRequestFailed(Request request, Response response) {
                    handleFailure((MApiRequest) request, (MApiResponse) response);
                }

                public void handleSuccess(MApiRequest request, MApiResponse response) {
                    // Clearing UseBigDecimal from the default parser features makes decimals parse
                    // as doubles rather than BigDecimal.
                    int featureValues = JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask;
                    Map<String, Object> errorMap = new HashMap<>();
                    // Success needs DPObject data. The resolved JSON is cast to a Map, so its top
                    // level must be an object.
                    if (response != null && response.getData() != null && response.getData() instanceof DPObject) {
                        DPObject dPObject = (DPObject) response.getData();
                        String data = resolveData(dPObject.getString("data"), dPObject.getStringArray("fuck64kdatalist"));
                        Map<String, Object> resultMap = (Map<String, Object>) JSON.parse(data, featureValues);
                        result.success(resultMap);
                    } else if (response == null || response.getMsg() == null) {
                        result.error("FAILED", "mapi request is failed", null);
                    } else {
                        errorMap.put("errMsg", response.getMsg().content);
                        errorMap.put("errCode", response.getMsg().statusCode);
                        result.error(Integer.toString(response.getMsg().statusCode), response.getMsg().content, errorMap);
                    }
                }

                public void handleFailure(MApiRequest request, MApiResponse response) {
                    // A server message takes priority, and all of its fields are copied into the
                    // details map.
                    if (response.getMsg() != null) {
                        Map<String, Object> errorMap = new HashMap<>();
                        errorMap.put("statusCode", response.getMsg().statusCode);
                        errorMap.put("title", response.getMsg().title);
                        errorMap.put("content", response.getMsg().content);
                        errorMap.put("flag", response.getMsg().flag);
                        errorMap.put("data", response.getMsg().data);
                        result.error(Integer.toString(response.getMsg().statusCode), response.getMsg().content, errorMap);
                    } else if (response.getRawBytes() != null) {
                        try {
                            // Without a message, the raw bytes are gzip-decrypted and decoded as a
                            // DPObject whose JSON body supplies code and errMsg. optInt gives 0
                            // when code is absent, so empty data yields error code "0" with an
                            // empty message. Any exception while decoding is reported as FAILED,
                            // with the exception message as details.
                            DPObject errDPObject = (DPObject) MapiProtocol.parseObject(MapiProtocol.decryptGzip(response.getRawBytes()));
                            String data = resolveData(errDPObject.getString("data"), errDPObject.getStringArray("fuck64kdatalist"));
                            JSONObject errJson;
                            if (TextUtils.isEmpty(data)) {
                                errJson = new JSONObject();
                            } else {
                                errJson = new JSONObject(data);
                            }
                            result.error(Integer.toString(errJson.optInt("code")), errJson.optString("errMsg"), JSON.parse(errJson.toString(), JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask));
                        } catch (Exception e) {
                            result.error("FAILED", "mapi request is failed", e.getMessage());
                        }
                    } else {
                        result.error("FAILED", "mapi request is failed", null);
                    }
                }
            });
        } else {
            result.error("ERROR", "Please initialize mapiService in the host project in advance", null);
        }
    }


    /**
     * 从oldStr和strArray中找到其中非空的字符串，作为data
     */
    private static String resolveData(String oldStr, String[] strArray) {
        if (!TextUtils.isEmpty(oldStr)) {
            return oldStr;
        }

        // A non-empty oldStr wins even when chunks exist. A null or empty array gives "".
        if (strArray == null || strArray.length <= 0) {
            return "";
        }

        // Chunks are joined in array order with no separator: ["{\"a\":", "1}"] becomes
        // "{\"a\":1}".
        StringBuilder retBuilder = new StringBuilder();
        for (String str : strArray) {
            retBuilder.append(str);
        }

        return retBuilder.toString();
    }
}
