/*
 * Adds signed authentication headers to booking requests. A subclass builds the bare HTTP request
 * and supplies its parameters, then getHttpUriRequest records that request's method and attaches
 * Token, Date, Authorization and Key headers. The Authorization value is an MD5 of one string
 * built from a random key, the sorted parameter string (empty for GET), the account token, the
 * method and a GMT date, joined with a fixed signing constant. The recorded method is instance
 * state shared by the header steps, so genHeaders uses the GET form unless getHttpUriRequest has
 * set the method first.
 */
package com.sankuai.model.hotel.request.booking;

import android.text.TextUtils;

import com.sankuai.model.hotel.request.HotelRequestBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import roboguice.util.Strings;

public abstract class BookingRequestBase<T> extends HotelRequestBase<T> {

    private static final String MEITUAN_CODE = "YOUR_SIGNING_SECRET";

    /**
     * Thirty minutes in milliseconds (30 * 60 * 1000 = 1,800,000), available to subclasses.
     */
    protected static final long VALID = 30 * 60 * 1000;

    /**
     * Starts as GET and is overwritten in getHttpUriRequest with the real method before headers
     * are built; it decides whether the parameters enter the signature.
     */
    private String httpMethod = HttpGet.METHOD_NAME;

    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);

    protected Header[] genHeaders() {
        String key = genRandKey();
        String requestParams = HttpGet.METHOD_NAME.equals(httpMethod) ? "" : getKeyValues();
        String token = getToken();
        // The zone is set on each call so the Date header and the signed date are both in GMT,
        // matching the z in the pattern.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = DATE_FORMAT.format(new Date());
        String authorization = genAuthorization(key, requestParams, token, date, httpMethod);
        return new Header[]{new BasicHeader("Token", token), new BasicHeader("Date", date),
                new BasicHeader("Authorization", authorization), new BasicHeader("Key", key)};
    }

    /**
     * The order is key, params, constant, token, constant, method, constant, date, key; the whole
     * string is upper-cased before hashing, so a GET signs key + "" + constant + token + ... with
     * an empty parameter slot.
     */
    private String genAuthorization(final String key, String keys, String token, String date, String httpMethod) {
        StringBuilder s = new StringBuilder();
        s.append(key);
        s.append(keys).append(MEITUAN_CODE);
        s.append(token).append(MEITUAN_CODE);
        s.append(httpMethod).append(MEITUAN_CODE);
        s.append(date).append(key);
        return Strings.md5(s.toString().toUpperCase());
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        HttpUriRequest request = genHttpRequest();
        // Must run before genHeaders, because the signature and the choice to include parameters
        // depend on this method name.
        httpMethod = request.getMethod();
        Header[] headers = genHeaders();
        for (Header header : headers) {
            request.addHeader(header);
        }
        return request;
    }

    /**
     * Eight characters drawn from lowercase letters and digits; the same key is sent as the Key
     * header and appears at both ends of the signed string.
     */
    private String genRandKey() {
        Random ra = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(ra
                    .nextInt("abcdefghijklmnopqrstuvwxyz0123456789".length())));
        }
        return sb.toString();
    }

    protected abstract HttpUriRequest genHttpRequest();

    /**
     * Puts pairs into a map, so of two pairs sharing a name only one survives. It then sorts the
     * names, drops empty or null values and joins name=value with &. For example {b=2, a=1, c=""}
     * gives "a=1&b=2". Values are not URL-encoded here.
     */
    protected String getKeyValues() {
        Set<BasicNameValuePair> basicNameValuePairs = getRequestParams();
        Map<String, String> map = new HashMap<String, String>();
        for (NameValuePair nameValuePair : basicNameValuePairs) {
            map.put(nameValuePair.getName(), nameValuePair.getValue());
        }
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        List<String> paramsList = new ArrayList<String>();
        for (String key : keys) {
            if (!TextUtils.isEmpty(map.get(key))) {
                paramsList.add(String.format("%s=%s", key, map.get(key)));
            }
        }
        return Strings.join("&", paramsList);
    }

    protected abstract Set<BasicNameValuePair> getRequestParams();

    protected String getToken() {
        return accountProvider.getToken();
    }

}
