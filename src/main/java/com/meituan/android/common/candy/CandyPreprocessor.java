/*
 * Builds a signed request URI from a CandyOriginalMaterial. getRequestUri appends the __skck,
 * __skts, __skua and __skno query parameters, plus __skvs for versions other than Ver1_0.
 * getParametersSignature then collects those query parameters and any form body fields,
 * percent-encodes and sorts them, and joins them with the HTTP method and base URI. That string,
 * with the raw body bytes appended when the body is not form data, goes to CandyJni, and the
 * result is added as __skcy. The material and its version are set in the constructor and read
 * throughout, so one instance serves one request.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.impl.client.RequestWrapper;

public class CandyPreprocessor {

    private static final String TAG = "CandyPreprocessor ";
    private static final String TAG_TEST = "mt_test_";
    /**
     * Android's Uri.encode leaves these five characters unescaped, but the signature needs them
     * escaped, so specialPercentEncode applies this map after Uri.encode.
     */
    private static final Map<Character, String> sEncodingMap = new HashMap<>();
    private static final Map<String, String> percentEncodingMap;
    private CandyOriginalMaterial candyOriginalMaterial;
    private RequestWrapper requestWrapper;
    /**
     * The constructor overwrites this default with the material's version. Only Ver1_0 puts
     * scheme, user info, host and port into the base string and adds __sksc.
     */
    private CandyVersion version = CandyVersion.Ver1_0;


    static {

        sEncodingMap.put('!', "%21");
        sEncodingMap.put('\'', "%27");
        sEncodingMap.put('(', "%28");
        sEncodingMap.put(')', "%29");
        sEncodingMap.put('*', "%2A");

        percentEncodingMap = new HashMap<>();

        percentEncodingMap.put("!", "%21"); // exclamation mark
        percentEncodingMap.put("#", "%23"); // number sign
        percentEncodingMap.put("$", "%24"); // dollar sign
        percentEncodingMap.put("&", "%26"); // ampersand
        percentEncodingMap.put("'", "%27"); // single quote
        percentEncodingMap.put("(", "%28"); // left parenthesis
        percentEncodingMap.put(")", "%29"); // right parenthesis
        percentEncodingMap.put("*", "%2A"); // asterisk
        percentEncodingMap.put("+", "%2B"); // plus sign
        percentEncodingMap.put(",", "%2C"); // comma
        percentEncodingMap.put("/", "%2F"); // forward slash
        percentEncodingMap.put(":", "%3A"); // colon
        percentEncodingMap.put(";", "%3B"); // semi-colon
        percentEncodingMap.put("=", "%3D"); // equals sign
        percentEncodingMap.put("?", "%3F"); // question mark
        percentEncodingMap.put("@", "%40"); // 'at' sign
        percentEncodingMap.put("[", "%5B"); // left square bracket
        percentEncodingMap.put("]", "%5D"); // right square bracket

        percentEncodingMap.put("\n", "%0A"); // line feed
        percentEncodingMap.put("\r", "%0D"); // carriage return
        percentEncodingMap.put("\r\n", "%0D%0A"); // pairs of CR LF on one line
        percentEncodingMap.put(" ", "%20");

        percentEncodingMap.put("\"", "%22"); // double-quote
        percentEncodingMap.put("%", "%25"); // percent sign

        percentEncodingMap.put("-", "%2D"); // hyphen
        percentEncodingMap.put(".", "%2E"); // full stop
        percentEncodingMap.put("<", "%3C"); // less-than sign
        percentEncodingMap.put(">", "%3E"); // greater-than sign
        percentEncodingMap.put("\\", "%5C"); // back-slash
        percentEncodingMap.put("^", "%5E"); // caret
        percentEncodingMap.put("_", "%5F"); // underscore
        percentEncodingMap.put("`", "%60"); // grave accent (opening single quote accent)
        percentEncodingMap.put("{", "%7B"); // left curly brace
        percentEncodingMap.put("|", "%7C"); // pipe or vertical bar
        percentEncodingMap.put("}", "%7D"); // right curly brace
        percentEncodingMap.put("~", "%7E"); // tilde
    }


    /**
     * The material must be non-null here because its version is read at once, although baseString
     * and getRequestUri check it for null again later.
     */
    CandyPreprocessor(CandyOriginalMaterial candyOriginalMaterial) {
        this.candyOriginalMaterial = candyOriginalMaterial;
        this.version = candyOriginalMaterial.getVersion();
    }

    /**
     * Reads the builder's query in its encoded form, splits it into pairs, decodes each key and
     * value, and appends the decoded pairs to list, skipping empty keys.
     */
    private void appendList(List<Map.Entry<String, String>> list, Uri.Builder builder, boolean isPostContent) {
        if (list == null || builder == null || builder.build() == null) {
            return;
        }
        // 获取的值是编码后的值
        String queryString = builder.build().getEncodedQuery();
        // Splitting the encoded query, not the decoded one, keeps an encoded '&' or '=' inside a
        // value from being taken as a separator.
        List<Map.Entry<String, String>> paramList = new ArrayList<>();
        appendList(paramList, queryString);
        //必须解码
        for (Map.Entry<String, String> entry : paramList) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                // URLDecoder turns '+' into a space, as form bodies expect, while Uri.decode
                // leaves '+' as it is, so a query "a+b" stays "a+b" but a body "a+b" becomes "a
                // b".
                if (isPostContent) {
                    key = URLDecoder.decode(key, "utf-8");
                    value = URLDecoder.decode(value, "utf-8");
                } else {
                    key = Uri.decode(key);
                    value = Uri.decode(value);
                }
            } catch (UnsupportedEncodingException e) {
                MTGuardLog.error(e);
                // On failure the method returns at once; pairs decoded before this one stay in
                // list and later ones are dropped.
                return;
            }
            Map.Entry<String, String> myEntry = new MyEntry<>(key, value);
            appendOneEntry(list, myEntry);
        }
    }

    private void appendList(List<Map.Entry<String, String>> list, String queryString) {
        if (list == null || TextUtils.isEmpty(queryString)) {
            return;
        }
        // Each pair is split on the first '=' only, so "a=b=c" gives key "a" and value "b=c", and
        // a bare "flag" gives value "".
        String[] pars = queryString.split("&");
        for (String par : pars) {
            String[] te = par.split("=", 2);
            if (te.length < 1) {
                continue;
            }
            Map.Entry<String, String> entry;
            if (te.length == 1) {
                entry = new MyEntry<>(te[0], "");
            } else {
                entry = new MyEntry<>(te[0], te[1]);
            }
            // An empty segment from "a&&b", or a pair like "=x", has an empty key and is dropped
            // by appendOneEntry.
            appendOneEntry(list, entry);
        }
    }

    /**
     * Ignores pairs whose key is null or empty; the value is not checked.
     */
    private void appendOneEntry(List<Map.Entry<String, String>> list, Map.Entry<String, String> entry) {
        String key = entry.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        list.add(entry);
    }

    private String baseString() throws Exception {
        String baseURI = "";
        if (candyOriginalMaterial == null) {
            throw new Exception("CandyPreprocessor " + "baseString candyOriginalMaterial is null");
        }
        if (version == CandyVersion.Ver1_0) {
            if (TextUtils.isEmpty(candyOriginalMaterial.getScheme())) {
                throw new Exception("CandyPreprocessor " + "baseString Scheme is null");
            }
            String user = candyOriginalMaterial.getUser();
            if (TextUtils.isEmpty(user)) {
                baseURI = candyOriginalMaterial.getScheme() + "://";
            } else {
                baseURI = candyOriginalMaterial.getScheme() + "://" + candyOriginalMaterial.getUser()
                        + ":" + candyOriginalMaterial.getPass() + "@";
            }
            if (candyOriginalMaterial.getPort() == -1 || candyOriginalMaterial.getPort() == 80) {
                baseURI = baseURI + candyOriginalMaterial.getHost();
            } else {
                baseURI = baseURI + candyOriginalMaterial.getHost() + ":" + candyOriginalMaterial.getPort();
            }
        }
        // An empty path becomes "/", so the base string always ends in a path.
        if (TextUtils.isEmpty(candyOriginalMaterial.getPath())) {
            baseURI = baseURI + "/";
        } else {
            baseURI = baseURI + candyOriginalMaterial.getPath();
        }
        return baseURI;
    }

    private void dictionarySort(List<Map.Entry<String, String>> list) {
        // Collections.sort is stable, so sorting by value first and then by key gives key order
        // with equal keys ordered by value. For example, (b,2),(a,9),(a,1) becomes
        // (a,1),(a,9),(b,2).
        Collections.sort(list, (Map.Entry<String, String> obj1, Map.Entry<String, String> obj2) -> obj1.getValue().compareTo(obj2.getValue()));
        Collections.sort(list, (Map.Entry<String, String> obj1, Map.Entry<String, String> obj2) -> obj1.getKey().compareTo(obj2.getKey()));
    }

    /**
     * Uri.encode with "-._~" allowed, then the five-character map, leaves only letters, digits and
     * "-._~" unescaped. For example, "a b!" becomes "a%20b%21".
     */
    private String doPercentEncode(String value) {
        return specialPercentEncode(Uri.encode(value, "-._~"));
    }

    private boolean formURLEncoded() {

        // A gzip-encoded body is never parsed as form fields, even with a form content type; its
        // raw bytes are signed instead.
        if (isGzipContentEncoding()) {
            return false;
        }

        String contentType = candyOriginalMaterial.getContentType();
        if (contentType != null
                && contentType.contains("application/x-www-form-urlencoded")) {
            return true;
        }

        return false;
    }

    /**
     * Joins the pairs as key=value separated by '&' and drops the trailing '&'. An empty list
     * yields "".
     */
    private String getNormalizedParameters(List<Map.Entry<String, String>> paramList) {
        String ListString = "";

        for (Map.Entry<String, String> pairList : paramList) {
            ListString = ListString + pairList.getKey() + "=" + pairList.getValue() + "&";
        }
        if (ListString.endsWith("&")) {
            ListString = ListString.subSequence(0, ListString.length() - 1).toString();
        }
        return ListString;
    }

    /**
     * The builder must already hold every parameter to be signed. It builds "METHOD baseURI
     * k1=v1&k2=v2", where the pairs are percent-encoded and sorted, and hands that to CandyJni
     * with the context.
     */
    private String getParametersSignature(Uri.Builder builder, Context context) throws Exception {
        String normalizedURI;

        if (builder == null) {
            throw new Exception("CandyPreprocessor " + "getParametersSignature builder is null");
        }
        normalizedURI = baseString();
        if (TextUtils.isEmpty(normalizedURI)) {
            throw new Exception("CandyPreprocessor " + "getParametersSignature normalizedURI is null");
        }
        List<Map.Entry<String, String>> paramList = new ArrayList<>();
        // The query here includes the __sk parameters appended in getRequestUri, but not __skcy,
        // which is added only after this returns.
        appendList(paramList, builder, false);

        if (version == CandyVersion.Ver1_0) {
            // __sksc is added after decoding, so it is signed but never appears in the URL.
            Map.Entry<String, String> sksc = new MyEntry<>("__sksc", candyOriginalMaterial.getScheme());
            paramList.add(sksc);
        }

        if (formURLEncoded() && candyOriginalMaterial.getPostContent() != null) {
            String sContent = new String(candyOriginalMaterial.getPostContent());
            // Prefixing "/?" lets the form body be parsed as a query string, so body fields get
            // the same pair splitting as URL parameters before joining the sorted list.
            Uri.Builder postContentBuilder = Uri.parse("/?" + sContent).buildUpon();
            appendList(paramList, postContentBuilder, true);
        }
        List<Map.Entry<String, String>> percentParamList = getPercentList(paramList);
        dictionarySort(percentParamList);
        String normalizedString = getNormalizedParameters(percentParamList);
        String baseString = candyOriginalMaterial.getHttpMethod() + " "
                + normalizedURI + " " + normalizedString;
        byte[] source;
        // Form bodies are already in the parameter list, so only non-form bodies, including gzip
        // ones, have their raw bytes appended after the base string.
        if (formURLEncoded()) {
            source = baseString.getBytes();
        } else if (candyOriginalMaterial.getPostContent() == null) {
            source = baseString.getBytes();
        } else {
            byte[] temString = baseString.getBytes();
            source = new byte[temString.length + candyOriginalMaterial.getPostContent().length];
            System.arraycopy(temString, 0, source, 0, temString.length);
            System.arraycopy(candyOriginalMaterial.getPostContent(), 0, source, temString.length, candyOriginalMaterial.getPostContent().length);
        }

        String signatureString = CandyJni.getCandyDataWithKeyForJava(context, source, "CandyKey");

        return signatureString;
    }

    /**
     * Returns new entries and leaves the input list unchanged, so the sort afterwards affects only
     * the encoded copy.
     */
    private List<Map.Entry<String, String>> getPercentList(List<Map.Entry<String, String>> list) {
        List<Map.Entry<String, String>> percentList = new ArrayList<>();
        for (Map.Entry<String, String> pairList : list) {
            Map.Entry<String, String> percentPairList = new MyEntry<>(doPercentEncode(pairList.getKey()), doPercentEncode(pairList.getValue()));
            percentList.add(percentPairList);
        }
        return percentList;
    }

    private boolean isGzipContentEncoding() {
        // The header name is compared case-insensitively and the value is lowercased, so
        // "Content-Encoding: x-GZIP" counts as gzip.
        Map<String, String> originalHeaderList = candyOriginalMaterial.getOriginalHeaders();
        if (originalHeaderList != null) {
            Iterator<Map.Entry<String, String>> iterator = originalHeaderList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getKey().equalsIgnoreCase("content-encoding") &&
                        entry.getValue().toLowerCase(Locale.getDefault()).contains("gzip")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes. It returns null for
     * null input and "" if hashing throws.
     */
    private String md5(String s) {
        if (s != null) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                s = new BigInteger(1, digest.digest()).toString(16);
                //补齐32位字符串
                while (s.length() < 32) {
                    s = "0" + s;
                }
            } catch (Exception e) {
                MTGuardLog.error(e);
                s = "";
            }
        }
        return s;
    }

    private String specialPercentEncode(String value) {
        if (value == null) {
            return null;
        }

        // Copies each character and swaps in its escape from sEncodingMap when it has one; an
        // empty input returns "".
        StringBuffer sb = new StringBuffer();
        for (char c : value.toCharArray()) {
            String ch = sEncodingMap.get(c);
            if (ch == null) {
                ch = String.valueOf(c);
            }
            sb.append(ch);
        }

        return sb.toString();
    }

    Header[] getHeaders() {
        return requestWrapper == null ? null : requestWrapper.getAllHeaders();
    }

    /**
     * Throws if the context, the material or its original URI is missing. The order of steps
     * matters: the __sk parameters are appended first so that getParametersSignature signs them,
     * and __skcy is appended last, so it is left out of its own signature.
     */
    URI getRequestUri(Context context) throws Exception {
        String queryString;
        Uri.Builder builder;

        if (context == null) {
            throw new Exception("CandyPreprocessor " + "context is null");
        }

        if (candyOriginalMaterial == null) {
            throw new Exception("CandyPreprocessor " + "CandyOriginalMaterial is null");
        }
        // Loads the client key through CandyJni only when it is still empty, so later calls reuse
        // the stored value.
        if (TextUtils.isEmpty(CandyJni.Client_KEY)) {
            CandyJni.ClientKey(context);
        }
        if (candyOriginalMaterial.getOriginalUri() == null) {
            throw new Exception("CandyPreprocessor " + "finalURI is null");
        }
        builder = Uri.parse(candyOriginalMaterial.getOriginalUri().toASCIIString()).buildUpon();
        builder.appendQueryParameter("__skck", CandyJni.Client_KEY);
        // The timestamp is in whole seconds, for example 1700000000123 ms becomes "1700000000".
        builder.appendQueryParameter("__skts", "" + System.currentTimeMillis() / 1000);
        if (candyOriginalMaterial.getUserAgent() != null) {
            // A missing user agent is hashed as "", so __skua always carries a 32-character hex
            // value when hashing succeeds.
            builder.appendQueryParameter("__skua", md5(candyOriginalMaterial.getUserAgent()));
        } else {
            builder.appendQueryParameter("__skua", md5(""));
        }
        // A fresh random UUID on each call makes two requests built in the same second differ.
        builder.appendQueryParameter("__skno", UUID.randomUUID().toString());

        if (version != CandyVersion.Ver1_0) {
            builder.appendQueryParameter("__skvs", version.toString());
        }

        queryString = getParametersSignature(builder, context);
        if (!TextUtils.isEmpty(queryString)) {
            builder.appendQueryParameter("__skcy", queryString);
        } else
            builder.appendQueryParameter("__skcy", null);
        return URI.create(builder.toString());
    }

    /**
     * A minimal mutable Map.Entry used to hold ordered, possibly duplicate key/value pairs in
     * lists, where a Map would merge repeated keys.
     */
    private class MyEntry<K, V> implements Map.Entry<K, V> {
        private final K key;
        private V value;

        MyEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V oldValue = this.value;
            this.value = value;
            return oldValue;
        }
    }
}
