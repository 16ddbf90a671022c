/*
 * Wraps a location Loader for MSI callers. createLoader makes a fresh instance and calls
 * startLocating, which turns the LocationLoaderConfig into string settings, builds a Loader for
 * the configured loader type and registers a completion listener. startLoading then records the
 * callback and coordinate type and starts the loader. Each result passes through notifyResult,
 * which fills a missing message from the status code and converts a location into an MsiLocation
 * before handing it to the callback. stopLoading clears the callback, stops and drops the loader
 * and releases the lifecycle owner if one was bound.
 */
package com.meituan.msi.location;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.model.MTAddress;
import com.meituan.android.privacy.locate.CustomLocationProvider;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.msi.api.location.MsiLocation;
import com.meituan.msi.api.location.MsiLocationLoaderCreator;
import com.meituan.msi.log.MsiLogger;
import com.meituan.msi.util.PermissionUtils;

public class MSILocationLoader implements MsiLocationLoaderCreator, ILocationLoader {

    public static final String LOG_TAG = "MTLocationLoader";

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FLAG_ONE = 1;
    private static final int STATUS_DEFAULT_ONE = 1;
    /**
     * Default when the "indoortype" extra is missing, which fillExtras reports as "unknown".
     */
    private static final int STATUS_UNSET = -1;
    private static final int STATUS_ZERO = 0;

    /**
     * Null until startLocating builds it and again after stopLoading; while null, startLoading
     * reports status 5.
     */
    private Loader<MtLocation> locationLoader = null;
    /**
     * Volatile because results are delivered outside the synchronized start and stop methods;
     * notifyResult reads it only once per result.
     */
    private volatile LocationCallback listener = null;
    /**
     * Set only for the instant_background loader type, whose wrapper binds to this holder instead
     * of the Activity.
     */
    private LifecycleHolder lifecycleHolder;
    /**
     * Set by startLoading and read by toMsiLocation when it converts coordinates for location_api
     * callers.
     */
    private String coordType;

    /**
     * Only builds the loader and registers the listener; locating begins when startLoading is
     * called. All settings are passed as strings, with booleans as "TRUE" or "FALSE".
     */
    public void startLocating(@NonNull Activity context, @NonNull final com.meituan.msi.provider.LocationLoaderConfig token) {
        LoadConfigImpl loadConfig = new LoadConfigImpl();
        loadConfig.set("locationTimeout", Integer.toString(token.getLocationTimeout()));

        // Both bearing flags are forced on whatever the config says.
        loadConfig.set("isGearsResultNeedBearingForce", "TRUE");
        loadConfig.set("IsGearsResultNeedBearingWhenGpsLost", "TRUE");

        loadConfig.set("deliverInterval", Integer.toString(token.getDeliverInterval()));
        loadConfig.set("cacheValidTime", Integer.toString(token.getCacheValidTime()));

        loadConfig.set("gpsMinDataTakeEffect", token.isGpsMinDataTakeEffect() ? "TRUE" : "FALSE");
        loadConfig.set("gpsMinTime", Integer.toString(token.getGpsMinTime()));
        loadConfig.set("gpsMinDistance", Integer.toString(token.getGpsMinDistance()));
        // A null business id is sent as an empty string.
        loadConfig.set("business_id", token.businessId == null ? "" : token.businessId);

        loadConfig.set("location_mode", token.getLocationMode());
        locationLoader = buildLoader(context, token, loadConfig);
        // With no loader, no listener is registered, and a later startLoading reports status 5.
        if (locationLoader == null) {
            MsiLogger.log(LOG_TAG + " locationLoader is null, token:" + token.token);
            return;
        }

        locationLoader.registerListener(android.os.Process.myPid(), new Loader.OnLoadCompleteListener<MtLocation>() {

            @Override
            public void onLoadComplete(Loader<MtLocation> loader, MtLocation location) {
                onLocationResult(loader, location);
            }

            public void onLocationResult(Loader<MtLocation> loader, MtLocation location) {
                // A null result is reported as status 5 with its own message, so the status code
                // table is not used.
                if (location == null) {
                    notifyResult(5, null, "location info not found", token);
                    return;
                }
                if (location.getStatusCode() == 0) {
                    // With the custom location switch on, a successful result is replaced by the
                    // custom location stored for this token.
                    if (com.sankuai.meituan.dev.customLocation.CustomLocationSwitch.isEnabled()) {
                        MtLocation gearsLocation = new MtLocation(CustomLocationProvider.getInstance().getCustomLocation(token.token));
                        notifyResult(STATUS_SUCCESS, gearsLocation, null, token);
                    } else {
                        notifyResult(STATUS_SUCCESS, location, null, token);
                    }
                } else {
                    String statusMessage;
                    // The message is "auth denied" only when permission is missing; otherwise it
                    // stays empty and notifyResult fills it from the status code.
                    if (PermissionUtils.hasLocationPermission(com.meituan.msi.MsiEnvironment.getContext(), token.token)) {
                        statusMessage = "";
                    } else {
                        statusMessage = "auth denied";
                    }
                    notifyResult(location.getStatusCode(), null, statusMessage, token);
                }
            }
        });
    }

    /**
     * 创建locationLoader
     */
    @Nullable
    private Loader<MtLocation> buildLoader(Activity context, com.meituan.msi.provider.LocationLoaderConfig token, LoadConfigImpl loadConfig) {
        // normal uses the normal strategy, while timer, instant_forground and instant_background
        // all use the timer strategy. Only instant_background binds the wrapper to a new
        // LifecycleHolder rather than to the Activity, and any other type throws
        // IllegalStateException.
        switch (token.loaderType) {
            case normal:
                Loader<MtLocation> mtLocationLoader = null;
                MtLocationLoaderWrapper wrapper = MtLocationLoaderWrapper.getInstance(context, token.token, ContextSingleton.getContext());
                if (wrapper != null) {
                    mtLocationLoader = wrapper.createLocationLoader(context, LocationLoaderFactory.LoadStrategy.normal, loadConfig);
                } else {
                    MsiLogger.log(LOG_TAG + " normal MtLocationLoaderWrapper is null");
                }
                MsiLogger.log("Create LocationLoader Type：normal");
                return mtLocationLoader;
            case timer:
                Loader<MtLocation> loader = null;
                wrapper = MtLocationLoaderWrapper.getInstance(context, token.token, ContextSingleton.getContext());
                if (wrapper != null) {
                    loader = wrapper.createLocationLoader(context, LocationLoaderFactory.LoadStrategy.timer, loadConfig);
                }
                MsiLogger.log("Create LocationLoader Type: timer");
                return loader;
            case instant_forground:
                Loader<MtLocation> loader2 = null;
                wrapper = MtLocationLoaderWrapper.getInstance(context, token.token, ContextSingleton.getContext());
                if (wrapper != null) {
                    loader2 = wrapper.createLocationLoader(context, LocationLoaderFactory.LoadStrategy.timer, loadConfig);
                } else {
                    MsiLogger.log(LOG_TAG + " instant_forground MtLocationLoaderWrapper is null");
                }
                return loader2;
            case instant_background:
                // A new holder is made on each build, replacing any earlier one.
                lifecycleHolder = new LifecycleHolder();
                MtLocationLoaderWrapper mPermissionWrapper = MtLocationLoaderWrapper.getInstance(lifecycleHolder, token.token, ContextSingleton.getContext());
                return mPermissionWrapper.createLocationLoader(context, LocationLoaderFactory.LoadStrategy.timer, loadConfig);
            default:
                throw new IllegalStateException("Unexpected value: " + token.loaderType);
        }
    }

    /**
     * 处理定位结果并回调
     */
    void notifyResult(int statusCode, @Nullable MtLocation location, String statusMessage, com.meituan.msi.provider.LocationLoaderConfig token) {
        //没有错误信息时根据状态码补充
        if (TextUtils.isEmpty(statusMessage)) {
            // Codes outside 1 to 10, including success code 0, leave the message as given. For
            // example, a success arrives with a null message and keeps it null.
            switch (statusCode) {
                case 1:
                    statusMessage = "STATUS_SINGLE_WIFI_WITHOUT_CELL";
                    break;
                case 2:
                    statusMessage = "STATUS_INVALID_PARAMETERS";
                    break;
                case 3:
                    statusMessage = "STATUS_NETWORK_ERROR";
                    break;
                case 4:
                    statusMessage = "STATUS_JSON_ERROR";
                    break;
                case 5:
                    statusMessage = "STATUS_SERVER_ERROR";
                    break;
                case 6:
                    statusMessage = "STATUS_AUTH_FAILED";
                    break;
                case 7:
                    statusMessage = "STATUS_CLIENT_EXCEPTION";
                    break;
                case 8:
                    statusMessage = "STATUS_INIT_FAILED";
                    break;
                case 9:
                    statusMessage = "STATUS_PERMISSONS_ERROR";
                    break;
                case 10:
                    statusMessage = "STATUS_HTTP_HIJACK_RESPONSE";
                    break;
                default:
                    break;
            }
        }

        // Copied once so a stopLoading that clears the field mid-result cannot null the value
        // between the check and the call.
        final LocationCallback currentListener = listener;
        if (currentListener != null) {
            // A location is passed only on the success path; error results carry a null location.
            if (location != null) {
                currentListener.onResult(statusCode, toMsiLocation(location, token), statusMessage);
            } else {
                currentListener.onResult(statusCode, null, statusMessage);
            }
        } else {
            MsiLogger.log(LOG_TAG + " iLocation is null");
        }
    }

    @NonNull
    private MsiLocation toMsiLocation(@NonNull MtLocation mtLocation, com.meituan.msi.provider.LocationLoaderConfig token) {
        final com.meituan.msi.provider.LocationLoaderConfig.Source locType = token.source;
        MsiLocation location = new MsiLocation();
        // location_api callers get coordinates converted for coordType, with longitude at index 0
        // and latitude at index 1. Other sources get the raw values.
        if (locType == com.meituan.msi.provider.LocationLoaderConfig.Source.location_api) {
            double[] coordinates = LocationUtils.convertCoordinate(coordType, mtLocation);
            location.latitude = coordinates[1];
            location.longitude = coordinates[0];
        } else {
            location.latitude = mtLocation.getLatitude();
            location.longitude = mtLocation.getLongitude();
        }
        location.speed = mtLocation.getSpeed();
        location.accuracy = mtLocation.getAccuracy();
        location.altitude = mtLocation.getAltitude();
        // getVerticalAccuracyMeters is only available from Android O, so older devices report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.verticalAccuracy = mtLocation.getVerticalAccuracyMeters();
        } else {
            location.verticalAccuracy = (float) 0.0;
        }
        // Always 0 here; only the accuracy field carries the loader's value.
        location.horizontalAccuracy = 0;
        location.provider = LocationUtils.getProvider(mtLocation);
        location.locationType = LocationUtils.getLocationType(mtLocation);
        location.locationSource = LocationUtils.getLocationSource(mtLocation);
        location.direction = LocationUtils.getDirection(mtLocation);
        location.locationId = LocationUtils.getLocationId(mtLocation);

        location.businessId = token.businessId;
        // Status 0 becomes 200 and any other code is copied as is.
        location.statusCode = (mtLocation.getStatusCode() == STATUS_SUCCESS ? 200 : mtLocation.getStatusCode());
        location.token = token.token;
        // Address and extra fields are filled only when the config asks for them.
        if (token.needAddress()) {
            fillAddress(location, mtLocation);
        }

        if (token.needExtraInfo()) {
            fillExtras(location, mtLocation);
        }

        return location;
    }

    private void fillExtras(MsiLocation location, MtLocation mtLocation) {
        if (mtLocation == null || mtLocation.getExtras() == null) {
            MsiLogger.log("geo info is null");
            return;
        }
        Bundle extras = mtLocation.getExtras();
        if (extras == null) {
            return;
        }
        // time is filled only when extras exist, alongside the other extra fields.
        location.time = mtLocation.getTime();
        location.fromWhere = extras.getString("fromWhere", "unknown");
        location.from = extras.getString("from", "unknown");
        // -1 or a missing key gives "unknown", 0 gives "outdoor" and 1 gives "indoor"; any other
        // value leaves indoorType unset.
        switch (extras.getInt("indoortype", STATUS_UNSET)) {
            case -1:
                location.indoorType = "unknown";
                break;
            case 0:
                location.indoorType = "outdoor";
                break;
            case 1:
                location.indoorType = "indoor";
                break;
        }
    }

    private void fillAddress(MsiLocation location, MtLocation mtLocation) {
        if (mtLocation == null || mtLocation.getExtras() == null) {
            MsiLogger.log("geo info is null");
            return;
        }
        Bundle extras = mtLocation.getExtras();
        if (extras == null) {
            return;
        }
        // When the key is absent, address fields are skipped but city, ad code, region and POI are
        // still filled. When the key holds null, the method returns before filling those too.
        if (extras.containsKey("mtaddress")) {
            MTAddress mtAddress = (MTAddress) extras.get("mtaddress");
            if (mtAddress == null) {
                MsiLogger.log("address info is null");
                return;
            }
            location.country = mtAddress.getCountry();
            location.city = mtAddress.getCity();
            location.province = mtAddress.getProvince();
            location.district = mtAddress.getDistrict();
            location.detail = mtAddress.getDetail();
            location.townCode = mtAddress.getTownCode();
            location.townShip = mtAddress.getTownShip();
        }
        location.cityId = LocationUtils.getCityId(extras);
        location.adCode = LocationUtils.getAdCode(extras);
        location.regionId = LocationUtils.getRegionId(extras);
        location.poiName = LocationUtils.getPoiName(extras);
    }

    @Override
    public synchronized void startLoading(LocationCallback callback, String coordType) {
        this.coordType = coordType;
        listener = callback;
        if (locationLoader == null) {
            MsiLogger.log("locationLoader is null");
            if (callback != null) {
                callback.onResult(5, null, "locationLoader is null");
            }
            return;
        }
        if (!locationLoader.isStarted()) {
            locationLoader.startLoading();
        }
    }

    @Override
    public synchronized void stopLoading() {
        // Cleared first, so a result that arrives after this is logged and dropped in
        // notifyResult.
        listener = null;
        if (locationLoader != null) {
            locationLoader.stopLoading();
            // Once dropped, the loader is gone for good; a later startLoading reports status 5
            // unless startLocating runs again.
            locationLoader = null;
        }
        // owner is set only after the wrapper calls onBind, so a holder that never bound has
        // nothing to release.
        if (lifecycleHolder != null && lifecycleHolder.owner != null) {
            lifecycleHolder.owner.release();
        }
    }


    @Override
    @NonNull
    public ILocationLoader createLoader(@NonNull Activity context, @NonNull final com.meituan.msi.provider.LocationLoaderConfig key) {
        // Each call returns a new instance with its own loader and listener; the instance this is
        // called on is not used for locating.
        final MSILocationLoader loader = new MSILocationLoader();
        loader.startLocating(context, key);
        return loader;
    }

    /**
     * Receives the lifecycle owner through onBind and keeps it so stopLoading can release it.
     */
    public static class LifecycleHolder implements com.meituan.android.privacy.locate.lifecycle.LocateLifecycle {
        com.meituan.android.privacy.locate.lifecycle.LocateLifecycleOwner owner;

        @Override
        public void onBind(@NonNull com.meituan.android.privacy.locate.lifecycle.LocateLifecycleOwner owner) {
            this.owner = owner;
        }
    }

}
