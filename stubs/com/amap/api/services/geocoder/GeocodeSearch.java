/*
 * Stand-in for the AMap search SDK (GeocodeSearch): reverse geocoding is the vendor's server, which
 * cannot be had: each request is answered on the main thread with no result and a failure code.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

    /**
     * The code a request ends with when the service cannot be reached.
     */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onRegeocodeSearched(null, CODE_SERVICE_UNAVAILABLE);
            }
        });
    }
}
