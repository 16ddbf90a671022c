// Stand-in for the candy request-signing SDK: the SDK signs a request with the vendor's secret and
// hands back the URI to send it to and the headers to add. The stand-in cannot sign: it hands the
// URI back as it is and adds no header, so the request goes out unsigned.
package com.meituan.android.common.candy;

import android.content.Context;

import java.net.URI;
import java.util.Map;

public class CandyUtils {
    public static URI candyProcessorPost(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                         Map candyHeaders, Map<String, String> originalHeaders, CandyVersion version, Object extra) {
        return uri;
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map candyHeaders, CandyVersion version, Object extra) {
        return uri;
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                          Map candyHeaders, String method, Map<String, String> originalHeaders,
                                          CandyVersion version, Object extra) {
        return uri;
    }
}
