/*
 * Stand-in for the MSI map library's location manager (MsiMapLocationManager): the map's own fixes from the
 * container's location loader (MSILocationLoader, source map_api, GCJ-02). Codes: 200 a fix, 400 no
 * location permission, 401 the map shows no location, 402 a strategy the loader has no type for, 403 no
 * activity.
 */
package com.meituan.msi.lib.map.location;

import android.app.Activity;

import com.meituan.msi.api.location.MsiLocation;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.location.ILocationLoader;
import com.meituan.msi.location.LocationCallback;
import com.meituan.msi.location.MSILocationLoader;
import com.meituan.msi.provider.LocationLoaderConfig;
import com.meituan.msi.util.PermissionUtils;

public class MsiMapLocationManager {

    public interface OnLocationListener {
        void onLocation(MsiLocation location, int code, int subCode);
    }

    private final MapContext context;
    private int locationStrategy = -1;
    private boolean showLocation;
    private String token = "";
    private String businessName = "";
    private ILocationLoader loader;
    private OnLocationListener listener;

    public MsiMapLocationManager(MapContext context) {
        this.context = context;
    }

    /** The loader type by its place in LoaderType; -1 (none given) is normal. */
    public void setLocationStrategy(int locationStrategy) {
        this.locationStrategy = locationStrategy;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /** Fixes go on to the listener until stopLocation. */
    public void startLocation(OnLocationListener listener) {
        this.listener = listener;
        if (!showLocation) {
            listener.onLocation(null, 401, 0);
            return;
        }
        loader = start(context, listener, false);
    }

    /** One fix (or why there is none) for the call's context. */
    public void requestLocationOnce(MapContext callContext, OnLocationListener onceListener) {
        start(callContext, onceListener, true);
    }

    public void stopLocation(MapContext callContext) {
        listener = null;
        stopLoader();
    }

    public void onPause() {
        stopLoader();
    }

    public void onResume() {
        if (listener != null && showLocation && loader == null) {
            loader = start(context, listener, false);
        }
    }

    private void stopLoader() {
        if (loader != null) {
            loader.stopLoading();
            loader = null;
        }
    }

    private ILocationLoader start(MapContext callContext, final OnLocationListener listener, final boolean once) {
        Activity activity = callContext == null ? null : callContext.getActivity();
        if (activity == null || activity.isFinishing()) {
            listener.onLocation(null, 403, 0);
            return null;
        }
        if (!PermissionUtils.hasLocationPermission(activity, token)) {
            listener.onLocation(null, 400, 0);
            return null;
        }
        LocationLoaderConfig.LoaderType[] types = LocationLoaderConfig.LoaderType.values();
        if (locationStrategy >= types.length) {
            listener.onLocation(null, 402, 0);
            return null;
        }
        LocationLoaderConfig config = new LocationLoaderConfig();
        config.token = token;
        config.businessId = businessName;
        config.source = LocationLoaderConfig.Source.map_api;
        config.loaderType = locationStrategy < 0 ? LocationLoaderConfig.LoaderType.normal : types[locationStrategy];
        final ILocationLoader started = new MSILocationLoader().createLoader(activity, config);
        started.startLoading(new LocationCallback() {
            @Override
            public void onResult(int statusCode, MsiLocation location, String message) {
                if (once) {
                    started.stopLoading();
                }
                if (statusCode == 0 && location != null) {
                    listener.onLocation(location, 200, statusCode);
                } else {
                    listener.onLocation(null, 400, statusCode);
                }
            }
        }, "gcj02");
        return started;
    }
}
