/*
 * Computes the signature in one static call. The caller's headers are split into the date and a
 * sorted map of the rest. The string to sign is then built from the fixed fields, those headers,
 * the raw path and the selected query names. The result is keyed with the secret as UTF-8 bytes.
 */
package com.meituan.shadowsong.mss;

import android.util.Base64;

import com.sankuai.meituan.retrofit2.Header;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The object store's request signature: HMAC-SHA1 of the method, Content-MD5, content type, date,
 * the store's headers that the caller gives and the resource (path and sub-resources), in Base64.
 */
class HttpUtils {

    /**
     * A null headers list is allowed and leaves both the date line and the header block empty. Any
     * failure, such as a bad URL or a missing algorithm, propagates as an exception.
     */
    static String getSignature(String url, String method, String md5, String contentType,
                               List<Header> headers, String secretKey) throws Exception {
        String date = "";
        Map<String, String> signedHeaders = new TreeMap<>();
        if (headers != null) {
            for (Header header : headers) {
                // Names are lower-cased with a fixed locale, so sorting and the date match do not
                // depend on the device language.
                String name = header.getName().toLowerCase(Locale.US);
                // A Date header fills the fourth line, not the header block. If several appear,
                // the last one wins; with none, that line is empty.
                if ("date".equals(name)) {
                    date = header.getValue();
                } else {
                    // The TreeMap sorts names, and a repeated name keeps only its last value, so
                    // two X-A headers give one x-a line.
                    signedHeaders.put(name, header.getValue().trim());
                }
            }
        }
        // Each fixed field ends with a newline even when it is empty, so the field positions stay
        // fixed.
        StringBuilder toSign = new StringBuilder();
        toSign.append(method).append('\n').append(md5).append('\n').append(contentType).append('\n')
                .append(date).append('\n');
        for (Map.Entry<String, String> entry : signedHeaders.entrySet()) {
            toSign.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        URI uri = URI.create(url);
        // The raw path keeps its percent-encoding, so /a%20b is signed as written, not decoded.
        toSign.append(uri.getRawPath());
        String query = uri.getRawQuery();
        if (query != null) {
            Map<String, String> subResources = new TreeMap<>();
            // Only names listed in SignatureGenerator.SUB_RESOURCES are kept. A pair without '='
            // maps to null so that it is written bare.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                if (SignatureGenerator.SUB_RESOURCES.contains(name)) {
                    subResources.put(name, eq < 0 ? null : pair.substring(eq + 1));
                }
            }
            // Kept names are appended in sorted order, the first after '?' and the rest after '&'.
            // If acl and z are both listed, the query z=1&acl gives ?acl&z=1.
            char separator = '?';
            for (Map.Entry<String, String> entry : subResources.entrySet()) {
                toSign.append(separator).append(entry.getKey());
                if (entry.getValue() != null) {
                    toSign.append('=').append(entry.getValue());
                }
                separator = '&';
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 digest on one line with no trailing newline.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
