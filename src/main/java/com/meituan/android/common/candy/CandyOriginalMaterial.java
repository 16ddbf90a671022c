package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

/**
 * What CandyPreprocessor signs: a request's target, method, headers, body and user agent, and the
 * signature version to use.
 */
public interface CandyOriginalMaterial {
    String getHttpMethod();

    Map<String, String> getOriginalHeaders();

    URI getOriginalUri();

    String getSignatureKey();

    String getHost();

    String getPass();

    String getUser();

    String getPath();

    int getPort();

    String getScheme();

    CandyVersion getVersion();

    String getContentType();

    byte[] getPostContent();

    String getUserAgent();
}
