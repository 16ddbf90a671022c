/*
 * Runs an HTTP request described by a JavaScript bridge call and returns the outcome to the page
 * through the BaseJsHandler. execute reads its arguments from the handler's argument JSON, builds
 * a SharkApi from the SharkRetrofit singleton and enqueues the call. The inner callback turns the
 * reply into a JSON object for jsCallback, or into an error code for jsCallbackError, and then
 * stores any Set-Cookie headers through CookieUtil. SharkManager must hold a module with a call
 * factory before execute runs.
 */
package com.dianping.titans.shark;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.CookieUtil;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharkTask {

  private final BaseJsHandler jsHandler;

  public SharkTask(BaseJsHandler jsHandler) {
    if (jsHandler == null) {
      throw new NullPointerException("jsHandler cannot be null");
    }

    this.jsHandler = jsHandler;
  }

  /**
   * Collects the stream in 512-byte chunks and decodes it with the platform default charset. A
   * null stream yields an empty string, and an IOException surfaces as IllegalStateException,
   * which the catch in onResponse reports as -500.
   */
  private String readStream(InputStream is) {
    String result = "";
    if (is != null) {
      byte[] tempbuffer = new byte[512];
      ByteArrayOutputStream bsu = new ByteArrayOutputStream();
      int temp = -1;
      try {
        while ((temp = is.read(tempbuffer)) != -1) {
          bsu.write(tempbuffer, 0, temp);
        }
        result = bsu.toString();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }

    return result;
  }

  private String getCookies(String url) {
    return CookieManager.getInstance().getCookie(url);
  }

  /**
   * Copies headers into a flat JSON object. A repeated name keeps only its last value, and a
   * header whose put throws JSONException is left out.
   */
  private JSONObject headersToJson(List<Header> headers) {
    JSONObject obj = new JSONObject();
    if (headers != null && headers.size() > 0) {
      for (Header h : headers) {
        try {
          obj.put(h.getName(), h.getValue());
        } catch (JSONException e) {
        }
      }
    }

    return obj;
  }

  private void callbackError(int status, String message) {
    jsHandler.jsCallbackError(status, message);
  }

  /**
   * Null or empty header values store nothing.
   */
  private void saveCookies(String cookiesString) {
    if (!TextUtils.isEmpty(cookiesString)) {
      List<HttpCookie> cookies = null;
      try {
        cookies = HttpCookie.parse(cookiesString);
      } catch (Exception e) {
      }
      CookieUtil.setCookies(cookies);
    }
  }

  /**
   * Checked before SharkRetrofit.getInstance, because its first call dereferences both the module
   * and its factory.
   */
  private boolean isReady() {
    return SharkManager.getSharkModule() != null
        && SharkManager.getSharkModule().getCallFactory() != null;
  }

  public void execute() {
    if (!isReady()) {
      callbackError(-1, "nv environment not prepare");
      return;
    }

    // Missing keys fall back to method get, content type text/plain and withCredentials false; url
    // and data read as empty strings.
    String url = jsHandler.jsBean().argsJson.optString("url");
    String method = jsHandler.jsBean().argsJson.optString("method", "get");
    String contentType = jsHandler.jsBean().argsJson.optString("contentType", "text/plain");
    // no use for now
    int timeout = jsHandler.jsBean().argsJson.optInt("timeout");
    boolean withCredentials = jsHandler.jsBean().argsJson.optBoolean("withCredentials", false);
    // optional for GET
    // key - value pairs in form, while contentType=application/json, convert to json object
    // text or json string while contentType=text/plain or other
    String dataString = jsHandler.jsBean().argsJson.optString("data");

    if (TextUtils.isEmpty(url)) {
      callbackError(-1, "url is empty");
      return;
    }

    SharkApi api = SharkRetrofit.getInstance().getRetrofit().create(SharkApi.class);
    SharkCallbackImpl callback = new SharkCallbackImpl();

    String cookies = "";
    if (withCredentials) {
      cookies = getCookies(url);
    }

    // Only post, in any letter case, sends a body; any other method, such as PUT, is sent as GET.
    if ("post".equalsIgnoreCase(method)) {
      // A content type containing json, e.g. application/json; charset=utf-8, sends data parsed as
      // a JSONObject. An empty or non-object data string therefore reports -1 and sends nothing.
      if (!TextUtils.isEmpty(contentType) && contentType.toLowerCase().contains("json")) {
        try {
          api.doPost(url, contentType, cookies, new JSONObject(dataString)).enqueue(callback);
        } catch (JSONException e) {
          callbackError(-1, "data is not a valid json object");
        }
      } else {
        api.doPost(url, contentType, cookies, dataString).enqueue(callback);
      }
    } else {
      api.doGet(url, cookies).enqueue(callback);
    }
  }

  private class SharkCallbackImpl implements Callback<ResponseBody> {

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
      callbackError(-1, "internal error");
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      // Error codes: -1 is used for bad input, setup or transport failure, -500 for a missing
      // response or an exception here, and -501 for an oversized body.
      if (response == null) {
        callbackError(-500, "network error");
        return;
      }

      try {
        JSONObject data = new JSONObject();
        JSONObject res = new JSONObject();

        ResponseBody body = response.body();
        if (body != null) {
          try {
            // The limit is 1048576 bytes as reported by contentLength; a length at or below that,
            // including a negative one, is read in full. The finally still closes the body on this
            // early return.
            if (body.contentLength() > 1024 * 1024) {
              callbackError(-501, "response size over 1MB");
              return;
            }
            res.put("responseText", readStream(body.source()));
          } finally {
            body.close();
          }
        } else {
          res.put("responseText", "");
        }

        res.put("status", response.code());
        res.put("statusText", "");
        res.put("responseHeader", headersToJson(response.headers()));

        data.put("res", res);
        jsHandler.jsCallback(data);

        // Cookies are stored only after the page has received its result. Each header named
        // set-cookie, in any letter case, is parsed separately.
        if (response.headers() != null && response.headers().size() > 0) {
          for (Header h : response.headers()) {
            if (TextUtils.equals("set-cookie", h.getName().toLowerCase())) {
              saveCookies(h.getValue());
            }
          }
        }
      } catch (Exception e) {
        callbackError(-500, e.getMessage());
      }
    }
  }
}
