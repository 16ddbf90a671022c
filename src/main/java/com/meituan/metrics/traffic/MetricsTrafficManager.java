package com.meituan.metrics.traffic;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The traffic monitor: each request that a traffic hook intercepts becomes a TrafficRecord, handed
 * to every listener added.
 */
public class MetricsTrafficManager implements OnTrafficInterceptedListener {
    private static final MetricsTrafficManager INSTANCE = new MetricsTrafficManager();

    private final List<MetricsNetworkInterceptor> listeners = new CopyOnWriteArrayList<>();

    public static MetricsTrafficManager getInstance() {
        return INSTANCE;
    }

    public void addListener(MetricsNetworkInterceptor listener) {
        listeners.add(listener);
    }

    @Override
    public void onTrafficIntercepted(String url, long requestSize, long responseSize,
                                     Map<String, List<String>> requestHeader, Map<String, List<String>> responseHeader) {
        addTrafficRecord(new TrafficRecord(url, requestSize, responseSize, requestHeader, responseHeader));
    }

    /** Hands a record that a traffic hook made itself to every listener. */
    public void addTrafficRecord(TrafficRecord record) {
        for (MetricsNetworkInterceptor listener : listeners) {
            listener.onTrafficRecord(record);
        }
    }
}
