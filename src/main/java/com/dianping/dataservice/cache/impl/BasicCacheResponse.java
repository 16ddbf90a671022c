/*
 * Presents a cached byte payload, with its stored timestamp and raw header text, as an HTTP
 * response. Headers are parsed from a JSON object on the first call to getHeaders and kept for
 * later calls, while the status code is fixed at zero.
 */
package com.dianping.dataservice.cache.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.impl.BasicResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicCacheResponse extends BasicResponse implements HttpResponse {
    private long timestamp;
    private String rawHeaders;
    /**
     * Null means not parsed yet; when rawHeaders is null, parsing returns null again, so each call
     * repeats the cheap null check.
     */
    private List<NameValuePair> parsedHeaders = null;

    public BasicCacheResponse(long timestamp, byte[] data, String rawHeaders, Object extra) {
        super(data, extra);
        this.timestamp = timestamp;
        this.rawHeaders = rawHeaders;
    }

    private List<NameValuePair> parseHeaders(String rawHeaders) {
        // A null rawHeaders yields a null list rather than an empty one, and getHeaders returns
        // that null.
        List<NameValuePair> headers = rawHeaders == null ? null : new ArrayList<NameValuePair>();
        try {
            if (rawHeaders != null) {
                JSONObject json = new JSONObject(rawHeaders);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each top-level JSON key becomes one pair, with its value read through
                    // getString.
                    headers.add(new BasicNameValuePair(key, json.getString(key)));
                }
            }
            return headers;
        } catch (JSONException e) {
            // Malformed header JSON surfaces as an unchecked exception from getHeaders.
            throw new RuntimeException(e);
        }
    }

    public byte[] getBytes() {
        // The cast relies on the constructor receiving a byte array or null.
        return (byte[]) getData();
    }

    public String getRawHeaders() {
        return rawHeaders;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        if (parsedHeaders == null)
            parsedHeaders = parseHeaders(rawHeaders);
        return parsedHeaders;
    }

}
