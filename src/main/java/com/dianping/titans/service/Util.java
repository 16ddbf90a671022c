package com.dianping.titans.service;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON, header and file-name helpers that the service worker's classes share.
 */
public final class Util {

    private Util() {
    }

    public static String toJson(Object value) {
        return GsonProvider.getGson().toJson(value);
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    /**
     * Null for empty or malformed JSON; the type may be generic (a TypeToken's).
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A file-name-safe key: the hex MD5 of the value.
     */
    static String encode(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            return String.valueOf(value.hashCode());
        }
    }

    /**
     * The mime type that the url's extension names, text/html when it names none.
     */
    static String guessMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return TextUtils.isEmpty(mime) ? "text/html" : mime;
    }

    static Map<String, String> getDefaultHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", guessMimeType(url));
        headers.put("access-control-allow-origin", "*");
        return headers;
    }
}
