package com.meituan.android.common.locate;

import org.apache.http.client.HttpClient;

/**
 * The {@link GeoCoder} that asks the address service through the app's HTTP client.
 */
public class GeoCoderImpl implements GeoCoder {
    private final HttpClient httpClient;

    public GeoCoderImpl(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
