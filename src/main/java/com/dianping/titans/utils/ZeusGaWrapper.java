package com.dianping.titans.utils;

import android.content.Context;

/**
 * The container's page figures: events and page load times go to a helper of this type.
 */
public final class ZeusGaWrapper {

    private ZeusGaWrapper() {
    }

    public interface IZeusGaHelper {
        void reportGa(Context context, String tag, String category, int action, String label);

        void reportPv(long startTime, String url, int loadTime, int processTime, int netSpeed, int responseTime,
                int domElementCount, int iframeCount);
    }
}
