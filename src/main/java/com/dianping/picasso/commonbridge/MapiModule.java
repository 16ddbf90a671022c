/*
 * Runs network requests on behalf of script code. fetch builds a GET and post builds a POST, each
 * from a JSON argument holding a url, optional query params and, for post, a body. Both hand the
 * request to exec, which lazily creates one request service per module instance and adds a header.
 * exec then turns the response into either a JSON object or an error object for the callback.
 * Response data may arrive as one string or as a list of pieces, which stringFor64 joins before
 * parsing.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapi模块，提供Mapi的网络请求接口
 */
@PCSBModule(name = "mapi", stringify = true)
@Keep
public class MapiModule {

    /**
     * Created on the first exec call and reused by every later request of this module instance.
     */
    private MApiService mapiService;

    /**
     * Both callers pass the application context, so the lazily created service is built from it
     * rather than from the host's own context.
     */
    private void exec(Context context, MApiRequest request, final PCSCallback calback) {
        if (mapiService == null)
            mapiService = new DefaultMApiService(context);

        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("picasso", "no-js"));
        request.addHeaders(headers);

        mapiService.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                // Only a DPObject payload counts as success. Its data string, or else the joined
                // pieces of its fuck64kdatalist array, must parse as a JSON object; otherwise the
                // parse error message goes to onFail.
                if (response != null && response.getData() != null && response.getData() instanceof DPObject) {
                    DPObject result = (DPObject) response.getData();
                    String data = stringFor64(result.getString("data"), result.getStringArray("fuck64kdatalist"));
                    try {
                        JSONObject json = new JSONObject(data);
                        calback.onSuccess(json);
                    } catch (JSONException ex) {
                        calback.onFail(new JSONBuilder().put("errMsg", ex.getMessage()).toJSONObject());
                    }
                } else if (response == null || response.getMsg() == null) {
                    calback.onFail(new JSONBuilder().put("errMsg", "mapi request is failed").toJSONObject());
                } else {
                    calback.onFail(new JSONBuilder().put("errMsg", response.getMsg().getContent()).put("errCode", response.getMsg().getStatusCode()).toJSONObject());
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                calback.onFail(new JSONBuilder().put("errMsg", response.getMsg().getContent()).put("errCode", response.getMsg().getStatusCode()).toJSONObject());
            }
        });
    }

    /**
     * 将mapi64k返回值转换成String
     *
     * @param data     mapi返回的大body
     * @param dataList mapi返回的小body数组
     * @return String类型的mapi返回数据
     */
    private static String stringFor64(String data, String[] dataList) {
        // The data field wins whenever it is non-empty, and the list is read only when data is
        // null or empty. For example, an empty data with the list {"a": and 1} joins to {"a":1}.
        // With no list the result is an empty string, which the JSON parse in exec then rejects.
        if (TextUtils.isEmpty(data)) {
            if (dataList == null || dataList.length <= 0) {
                data = "";
            } else {
                StringBuilder dataBuilder = new StringBuilder();
                for (String temp : dataList) {
                    dataBuilder.append(temp);
                }
                data = dataBuilder.toString();
            }
        }
        return data;
    }

    /**
     * Mapi的GET接口
     */
    @PCSBMethod(name = "fetch")
    @Keep
    public void fetch(PCSHost host, final JSONObject json, final PCSCallback calback) {
        String host_url = json.optString("url");
        // A missing mapi_cacheType reads as 0, which disables caching; any other number selects
        // normal caching.
        int cacheType = json.optInt("mapi_cacheType");
        JSONObject params = json.optJSONObject("params");
        Uri.Builder uriBuilder = Uri.parse(host_url).buildUpon();
        if (params != null) {
            // Each param value is turned into a string with optString before being appended, so a
            // nested object or array is sent as its JSON text.
            Iterator<String> it = params.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                uriBuilder.appendQueryParameter(key, params.optString(key));
            }
        }
        MApiRequest request = BasicMApiRequest.mapiGet(uriBuilder.toString(), cacheType == 0 ? CacheType.DISABLED : CacheType.NORMAL);
        exec(host.getContext().getApplicationContext(), request, calback);
    }

    /**
     * Mapi的POST接口
     */
    @PCSBMethod(name = "post")
    @Keep
    public void post(PCSHost host, final JSONObject json, final PCSCallback calback) {
        String host_url = json.optString("url");
        JSONObject params = json.optJSONObject("params");
        JSONObject body = json.optJSONObject("body");
        Uri.Builder uriBuilder = Uri.parse(host_url).buildUpon();
        if (params != null) {
            Iterator<String> it = params.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                uriBuilder.appendQueryParameter(key, params.optString(key));
            }
        }

        // Body entries are flattened into alternating key and value strings, in iterator order,
        // and passed to mapiPost as one flat array.
        List<String> body_params = new ArrayList<String>();
        if (body != null) {
            try {
                Iterator<?> keys = body.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = body.get(key).toString();
                    body_params.add(key);
                    body_params.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Unlike fetch, post reads no cache type from its argument.
        MApiRequest request = BasicMApiRequest.mapiPost(uriBuilder.toString(), body_params.toArray(new String[body_params.size()]));

        exec(host.getContext().getApplicationContext(), request, calback);
    }

}
