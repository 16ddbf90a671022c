/*
 * Shortens one URL in the background by POSTing it as JSON to SHORT_URL_API and handing the
 * outcome to a ShortUrlCallback. runTask calls requestShortUrl, which sends the body from
 * buildRequestBody, parses a 200 response with parseResult and returns the short URL paired with
 * the original. Other statuses and unusable replies are thrown as ShortUrlException. The base
 * class keeps the result or exception and, on the main thread, passes it to onSuccess or onError,
 * which forward it to the callback.
 */
package com.sankuai.android.share.request;

import android.text.TextUtils;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.android.share.bean.ShortUrlResult;
import com.sankuai.meituan.oauth.HttpsRequest;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortUrlAsyncTask extends AbstractAsyncTask<String> {

    private static String SHORT_URL_API = "http://api.service.example/group/v1/shorturl";
    private InputStream inputStream;
    private HttpURLConnection connection;
    private String originUrl;
    private ShortUrlCallback callback;

    public ShortUrlAsyncTask(String originUrl, ShortUrlCallback callback) {
        this.originUrl = originUrl;
        this.callback = callback;
    }

    /**
     * Returns null for an empty body. Missing code, message or data keys leave those fields as
     * ShortUrlResult sets them. Each data element must be an object holding originUrl and shortUrl
     * strings, or a JSONException is thrown.
     */
    private ShortUrlResult parseResult(String result) throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject data = new JSONObject(result);
        ShortUrlResult shortUrlResult = new ShortUrlResult();
        if (data.has("code")) {
            shortUrlResult.code = data.getInt("code");
        }
        if (data.has("message")) {
            shortUrlResult.message = data.getString("message");
        }
        if (data.has("data")) {
            JSONArray jsonArray = data.getJSONArray("data");
            ArrayList<ShortUrlResult.Urls> urls = new ArrayList<ShortUrlResult.Urls>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ShortUrlResult.Urls mUrl = new ShortUrlResult.Urls();
                    if (jsonObject != null) {
                        mUrl.originUrl = jsonObject.getString("originUrl");
                        mUrl.shortUrl = jsonObject.getString("shortUrl");
                        urls.add(mUrl);
                    }
                }
            }
            shortUrlResult.data = urls;
        }
        return shortUrlResult;
    }

    /**
     * Wraps the single URL in a list under "urls", so "abc" becomes {"urls":["abc"]}. An empty or
     * null URL yields an empty body.
     */
    private String buildRequestBody(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Map<String, List<String>> requestBody = new HashMap<String, List<String>>();
        List<String> urlList = new ArrayList<String>();
        urlList.add(url);
        requestBody.put("urls", urlList);
        JSONObject jsonObject = new JSONObject(requestBody);
        return jsonObject.toString();
    }

    @Override
    protected String runTask() throws Exception {
        return requestShortUrl();
    }

    @Override
    public void onError(Exception exception) {
        super.onError(exception);
        if (callback != null) {
            callback.onError(exception);
        }
    }

    @Override
    public void onSuccess(String url) {
        onUrlShortened(url);
    }

    /**
     * onSuccess routes here: the base hook runs first, and then the callback gets the short URL.
     */
    public void onUrlShortened(String result) {
        super.onSuccess(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected String requestShortUrl() throws Exception {
        try {
            // The connection is kept in a field so the finally block can disconnect it on every
            // exit.
            connection = (HttpURLConnection) HttpURLWrapper
                    .wrap(new URL(SHORT_URL_API).openConnection());
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            PrintWriter pw = new PrintWriter(connection.getOutputStream());
            pw.write(buildRequestBody(originUrl));
            pw.flush();

            // Only status 200 is parsed, and any other status is turned into an exception in the
            // else branch.
            if (200 == connection.getResponseCode()) {
                inputStream = connection.getInputStream();
                ShortUrlResult result = parseResult(HttpsRequest.readStream(inputStream));
                inputStream.close();
                // A code of -1 is raised as a ShortUrlException carrying the server's message.
                if (result.code == -1) {
                    throw new ShortUrlException(result.message);
                }
                if (result.data == null) {
                    throw new ShortUrlException("数据格式错误");
                }
                String shortUrl = null;
                // The reply may list several pairs, and the first whose originUrl equals the URL
                // sent wins. No match, or an empty shortUrl, is thrown just after the loop.
                for (ShortUrlResult.Urls url : result.data) {
                    if (TextUtils.equals(originUrl, url.originUrl)) {
                        shortUrl = url.shortUrl;
                        break;
                    }
                }
                if (TextUtils.isEmpty(shortUrl)) {
                    throw new ShortUrlException("转换失败");
                } else {
                    return shortUrl;
                }
            } else {
                // The error body becomes the message, or "HTTP " plus the status when there is no
                // error stream. For example, a 503 without an error stream gives "HTTP 503".
                InputStream errorStream = connection.getErrorStream();
                String errorResult = errorStream == null
                        ? "HTTP " + connection.getResponseCode()
                        : HttpsRequest.readStream(errorStream);
                throw new ShortUrlException(errorResult);
            }
        } finally {
            // Every failure, a ShortUrlException or any other, propagates and reaches onError.
            connection.disconnect();
        }
    }

    /**
     * Implemented by callers. Both methods are invoked from onPostExecute, so they run on the main
     * thread.
     */
    public interface ShortUrlCallback {
        void onSuccess(String shortUrl);
        void onError(Exception e);
    }
}
