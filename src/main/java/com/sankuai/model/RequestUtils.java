/*
 * Static helpers that wrap a URL and a body into an Apache HttpPost, either as URL-encoded form
 * fields or as JSON text, both encoded as UTF-8.
 */
package com.sankuai.model;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 构建请求的帮助类。
 *
 */
public class RequestUtils {

    /**
     * The private constructor keeps this a static-only helper.
     */
    private RequestUtils() {
    }

    /**
     * Form fields become a UTF-8 application/x-www-form-urlencoded body. For example, the pairs
     * (a,1) and (b,"x y") encode as a=1&b=x+y.
     */
    public static HttpUriRequest buildFormEntityRequest(String url, List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(url);
        UrlEncodedFormEntity urlEntity = null;
        try {
            urlEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(urlEntity);
        return request;
    }

    /**
     * Sends the JSON text as a UTF-8 encoded application/json POST body.
     */
    public static HttpUriRequest buildStringEntityRequest(String url, String json) {
        HttpPost request = new HttpPost(url);
        StringEntity urlEntity = new StringEntity(json, "UTF-8");
        // The explicit content type replaces StringEntity's text/plain default, so the body is
        // labelled as JSON.
        urlEntity.setContentType("application/json; charset=UTF-8");
        request.setEntity(urlEntity);
        return request;
    }
}
