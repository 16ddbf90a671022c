/*
 * Turns HTTP responses into exceptions through checks run in order. When the context flags
 * hasToken, a JSON error code (or any RPC element code) of 402-405 raises MTAccountException, and
 * so does a 401 status. Unless skipErrorInterceptor is set, any JSON body holding an error object
 * raises HttpResponseException, whatever the status. Finally, statuses outside 200-399 raise
 * HttpResponseException with the body or the reason phrase. Non-repeatable JSON entities are
 * buffered and set back on the response so later readers still get the body.
 */
package com.sankuai.common.net.interceptor;

import com.sankuai.common.net.exception.MTAccountException;
import com.sankuai.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;
import roboguice.util.Strings;

public class ErrorHttpResponseInterceptor implements HttpResponseInterceptor {

    public void process(HttpResponse response, HttpContext context) throws IOException {
        // Each flag becomes true only when its context attribute is Boolean.TRUE; a null context,
        // a missing attribute or a non-Boolean value leaves it false.
        boolean skipInterceptor = false;
        boolean hasToken = false;
        boolean isRpc = false;
        boolean isLogin = false;
        if (context != null) {
            Object bool_skip = context.getAttribute("skipErrorInterceptor");
            Object hasToken_ = context.getAttribute("hasToken");
            Object isRpc_ = context.getAttribute("isRpc");
            Object isLogin_ = context.getAttribute("isLogin");

            if (bool_skip instanceof Boolean && (Boolean) bool_skip) {
                skipInterceptor = true;
            }
            if (hasToken_ instanceof Boolean && (Boolean) hasToken_) {
                hasToken = true;
            }

            if (isRpc_ instanceof Boolean && (Boolean) isRpc_) {
                isRpc = true;
            }

            if (isLogin_ instanceof Boolean && (Boolean) isLogin_) {
                isLogin = true;
            }
        }

        // 此处抛出MTAccountException
        HttpEntity entity = response.getEntity();
        // Every application/json element in Content-Type triggers a parse, but the entity is
        // buffered at most once because BufferedHttpEntity is repeatable.
        if (hasToken && entity != null && entity.getContentType() != null) {
            for (HeaderElement element : entity.getContentType().getElements()) {
                if (element.getName().equalsIgnoreCase("application/json")) {
                    // Buffering lets the body be read again; without it this parse would consume
                    // the stream that later readers need.
                    if (!entity.isRepeatable()) {
                        entity = new BufferedHttpEntity(entity);
                        response.setEntity(entity);
                    }

                    // A repeatable entity gives a new stream on each getContent call, so closing
                    // this one leaves the body readable.
                    InputStream responseIn = null;
                    try {
                        responseIn = response.getEntity().getContent();
                        if (isRpc) {
                            // RPC bodies are a JSON array; the first element with code 402-405
                            // throws, and elements without a code default to 0 and pass.
                            JSONArray array = new JSONArray(Strings.toString(responseIn));
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject rpcObj = array.getJSONObject(i);
                                    int code = rpcObj.optInt("code", 0);
                                    String msg = rpcObj.optString("msg", "");
                                    if (code == 405 || code == 402 || code == 403 || code == 404) {
                                        MTAccountException accountException = new MTAccountException(code, msg);
                                        throw accountException;
                                    }
                                }
                            }
                        } else {
                            JSONObject json = new JSONObject(Strings.toString(responseIn));
                            JSONObject jsonError = json.optJSONObject("error");
                            if (jsonError != null) {
                                // code falls back to httpCode and then 0; e.g.
                                // {"error":{"httpCode":403}} throws MTAccountException(403, "").
                                int code = jsonError.optInt("code", jsonError.optInt("httpCode"));
                                String msg = jsonError.optString("message", "");
                                // Login errors take their text from info instead; a missing info
                                // gives an empty message even if message is set.
                                if (isLogin) {
                                    msg = jsonError.optString("info", "");
                                }
                                if (code == 405 || code == 402 || code == 403 || code == 404) {
                                    MTAccountException accountException = new MTAccountException(code, msg);
                                    throw accountException;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Invalid JSON is only logged, and processing falls through to the status
                        // checks below.
                        Ln.d(e);
                    } finally {
                        IoUtils.closeQuietly(responseIn);
                    }
                }
            }

        }
        // 401:验证失败：可能密码不对或者token过期
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        // A 401 on a token request throws MTAccountException ahead of the generic checks; its
        // message is the body text, or the reason phrase when there is no entity, no content type
        // or an empty body.
        if (hasToken && statusCode == 401) {
            if (entity == null || entity.getContentType() == null) {
                throw new MTAccountException(statusCode, Strings.toString(status
                    .getReasonPhrase()));
            }
            InputStream responseIn = null;
            try {
                responseIn = response.getEntity().getContent();
                String errorInfo = Strings.toString(responseIn);
                if (errorInfo == null || "".equals(errorInfo)) {
                    errorInfo = Strings.toString(status.getReasonPhrase());
                }
                throw new MTAccountException(statusCode, errorInfo);

            } finally {
                IoUtils.closeQuietly(responseIn);
            }
        }

        // JSON 响应中带有 error 时抛出 HttpResponseException
        if (!skipInterceptor && entity != null && entity.getContentType() != null) {
            // Runs for every request and even on 2xx: a 200 with
            // {"error":{"code":500,"message":"x"}} throws HttpResponseException(500, "x"); a
            // top-level array fails to parse and is only logged.
            for (HeaderElement element : entity.getContentType().getElements()) {
                if (element.getName().equalsIgnoreCase("application/json")) {
                    if (!entity.isRepeatable()) {
                        entity = new BufferedHttpEntity(entity);
                        response.setEntity(entity);
                    }

                    InputStream responseIn = null;
                    try {
                        responseIn = response.getEntity().getContent();
                        JSONObject json = new JSONObject(Strings.toString(responseIn));
                        JSONObject jsonError = json.optJSONObject("error");
                        if (jsonError != null) {
                            int code = jsonError.optInt("code", jsonError.optInt("httpCode"));
                            String msg = jsonError.optString("message", "");
                            HttpResponseException httpException = new HttpResponseException(code, msg);
                            throw httpException;
                        }
                    } catch (JSONException e) {
                        Ln.d(e);
                    } finally {
                        IoUtils.closeQuietly(responseIn);
                    }
                }
            }
        }

        // 200—400之间的code认为是没问题
        if (statusCode >= 200 && statusCode < 400) {
            // Statuses 200-399 pass; 1xx and 400 and above fall through to the throw below.
            return;
        }

        // With no entity or content type, the reason phrase becomes the message; otherwise the
        // body text does, with the reason phrase used when the body is empty.
        if (entity == null || entity.getContentType() == null) {
            throw new HttpResponseException(statusCode, Strings.toString(status.getReasonPhrase()));
        }
        InputStream responseIn = null;
        try {
            responseIn = response.getEntity().getContent();
            String errorInfo = Strings.toString(responseIn);
            if (errorInfo == null || "".equals(errorInfo)) {
                errorInfo = Strings.toString(status.getReasonPhrase());
            }
            throw new HttpResponseException(statusCode, errorInfo);
        } finally {
            IoUtils.closeQuietly(responseIn);
        }
    }
}
