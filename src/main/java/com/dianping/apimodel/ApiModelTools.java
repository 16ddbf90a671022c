package com.dianping.apimodel;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.nvnetwork.Request;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The extra headers that request models ask for: a signature of the request, the mark of
 * requests that the server checks against fabrication, the YD environment's mark, and the
 * Picasso scripts a request wants.
 */
public class ApiModelTools {

    /** The request with headers "t" (now, in ms) and "sign" (MD5 hex of its URL and t). */
    public static Request signRequest(Request request) {
        String t = String.valueOf(System.currentTimeMillis());
        return request.newBuilder().addHeaders("t", t).addHeaders("sign", md5(request.url() + t)).build();
    }

    public static List<NameValuePair> fabricateHeaders() {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("fabricate", "1"));
        return headers;
    }

    public static List<NameValuePair> ydHeaders() {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("yd-env", "1"));
        return headers;
    }

    /** Name, group and the list (comma-joined) of the Picasso scripts; absent ones are left out. */
    public static List<NameValuePair> picassoHeaders(String name, String group, String[] names) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        if (name != null) headers.add(new BasicNameValuePair("picasso-name", name));
        if (group != null) headers.add(new BasicNameValuePair("picasso-group", group));
        if (names != null) {
            StringBuilder sb = new StringBuilder();
            for (String n : names) {
                if (sb.length() > 0) sb.append(',');
                sb.append(n);
            }
            headers.add(new BasicNameValuePair("picasso-list", sb.toString()));
        }
        return headers;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
