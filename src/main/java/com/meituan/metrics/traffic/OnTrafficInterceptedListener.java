/*
 * Callback for one intercepted request: its URL, its request and response sizes, and both header
 * maps.
 */
package com.meituan.metrics.traffic;

import java.util.List;
import java.util.Map;

public interface OnTrafficInterceptedListener {

    void onTrafficIntercepted(String url, long requestSize, long responseSize,
                              Map<String, List<String>> requestHeader, Map<String, List<String>> responseHeader);

}
