/*
 * Keeps one app-wide current location fed by the location SDK. startLocation registers a listener
 * that converts each fix's GPS coordinates with gps84_To_Gcj02 and passes the result to
 * setLocation. setLocation caches the fix and saves it as JSON in SharedPreferences, and the
 * listener then passes it to the static ObjectInterface. startLocationTimer and stopLocationTimer
 * bracket a window, marked by a flag also kept in SharedPreferences, in which fixes under an
 * accuracy limit are recorded. stopLocationTimer returns the latest such fix, or falls back to
 * getLocation, which tries memory, then the saved JSON, then a default.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.MtLocationService;
import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.mars.android.network_mt_retrofit.RetrofitNetworkRequester;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.interfacepack.ObjectInterface;
import com.sankuai.meituan.pai.util.GsonProvider;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Describe: 实时定位组件
 */

public class RealTimeLocation {

    private static final String PREFERENCE_SAVED_LOCATION = "preference_saved_location";
    private static final double DEFAULT_LATITUDE = 31.228833;
    private static final double DEFAULT_LONGITUDE = 121.47519;
    /**
     * The starting accuracy limit, and the one startLocationTimer uses when it is given zero or
     * less.
     */
    private static final int DEFAULT_ACC_LIMIT = 50000;
    private static final int MSG_LOCATION_SUCCESS = 1;
    private static final int MSG_LOCATION_EXCEPTION = 2;

    // 实时定位的单例
    private static RealTimeLocation sInstance;
    // 可接受的最大误差值
    private static int sAvailableLocationAcc = DEFAULT_ACC_LIMIT;

    /**
     * Creation is double-checked and synchronized on MApiUtils.class. The Context of the first
     * call builds the instance, and later calls ignore their argument.
     */
    public static RealTimeLocation getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MApiUtils.class) {
                if (sInstance == null) {
                    sInstance = new RealTimeLocation(context);
                }
            }
        }
        return sInstance;
    }

    private Context mContext;
    /**
     * The cached current location, null until it is set or first read by getLocation.
     */
    private Location sLocation;
    /**
     * The latest fix recorded inside a timer window; startLocationTimer resets it.
     */
    private Location sLastAvailLocation;
    private float sEnumAcc = -1;
    private long cityId;
    /** The city name of the latest fix that carried one; "" before any. */
    private String cityName = "";
    /**
     * Static, so one receiver is shared by all instances; it gets each converted fix after the fix
     * has been stored.
     */
    private static ObjectInterface mObjectInterface;

    MtLocationService locationService = null;
    
    public static ObjectInterface getmObjectInterface() {
		return mObjectInterface;
	}
    public static void setmObjectInterface(ObjectInterface mObjectInterface) {
		RealTimeLocation.mObjectInterface = mObjectInterface;
	}
    
    public RealTimeLocation(Context context) {
        // Uses the application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        init("YOUR_LOCATION_AUTH_KEY");
        MtLocationManager.getInstance();
    }

    /** Builds the location service with the location SDK's key (the launcher's location task hands it in). */
    public void init(String authKey) {
        locationService = new MtLocationService.Builder()
                .setAuthKey(authKey)
                .setContext(mContext)
                .setRequestCityId(2)
                .setNetworkRequester(new RetrofitNetworkRequester(getRetrofitCallFactory()))
                .setUuid(BaseConfigCommon.getInstance(mContext).getUuid())
                .build();
    }

    /** The city id of the latest fix that carried one, as the location service reports it; "" before any. */
    public String getCityId() {
        return cityId > 0 ? String.valueOf(cityId) : "";
    }

    /** The city name that the location service put on the latest fix that carried one; "" before any. */
    public String getUserCityName() {
        return cityName;
    }

    /**
     * One listener object is both registered and removed, so startLocation and stopLoction must
     * pass this same field.
     */
    ILocationChangeListener  locationChangeListener = new ILocationChangeListener() {
        @Override
        public void onError(MtLocation location) {

        }

        @Override
        public void onLocationChanged(MtLocation mtLocation) {
            // Fixes without extras are ignored, because both the city data and the GPS coordinates
            // come from the extras.
            if (mtLocation != null && mtLocation.getExtras() != null) {
                Bundle bundle = mtLocation.getExtras();
                // The service asks for the city id of each fix (setRequestCityId(2)).
                if (bundle.containsKey(MtLocation.GEARS_DP_CITY_ID)) {
                    cityId = bundle.getLong(MtLocation.GEARS_DP_CITY_ID);
                }
                if (bundle.containsKey(MtLocation.GEARS_CITY)) {
                    cityName = bundle.getString(MtLocation.GEARS_CITY);
                }
                // The fix's accuracy is carried over so setLastAvailableLocation judges it
                // against the limit.
                final Location location = new Location("");
                location.setAccuracy(mtLocation.getAccuracy());
                // The coordinates come from the gpslat and gpslng extras, not from the fix's own
                // fields. If they are missing, getDouble gives 0, and the point (0, 0) lies
                // outside the outOfChina box. gps84_To_Gcj02 then returns null and nothing is
                // stored.
                final double gpsLatitude = bundle.getDouble("gpslat");
                final double gpsLongitude = bundle.getDouble("gpslng");
                GPS gps = GPSConverterUtils.gps84_To_Gcj02(gpsLatitude, gpsLongitude);
                if (gps != null) {
                    location.setLatitude(gps.getLat());
                    location.setLongitude(gps.getLon());
                    // Goes through the singleton, so fixes land there even if this listener
                    // belongs to another instance.
                    RealTimeLocation.getInstance(mContext).setLocation(location);
                    if (mObjectInterface != null) {
                        mObjectInterface.onObjectReceived(location);
                    }
                }
            }
        }
    };

    /**
     * 获取Location
     *
     * @return
     */
    public Location getLocation() {
        if (sLocation == null) {
            sLocation = readLocation();
        }
        if (sLocation == null) {
            // 给予默认值，避免发生空异常
            sLocation = new Location("");
            sLocation.setAccuracy(-1);
            sLocation.setLatitude(DEFAULT_LATITUDE);
            sLocation.setLongitude(DEFAULT_LONGITUDE);
        }
        return sLocation;
    }


    public RawCall.Factory getRetrofitCallFactory() {
        // Initialises NVGlobal on every call, with the device's Build.SERIAL as the union id and
        // the debug flag taken from BaseConfigCommon. It then wraps a network service carrying the
        // SharkWrapper interceptor as the Retrofit call factory that init gives to the location
        // service.
        NVGlobal.init(mContext, 124, new NVGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return Build.SERIAL;
            }
        });
        NVGlobal.setDebug(BaseConfigCommon.isDebug());
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(mContext);
        SharkWrapper.addInterceptorToBuilder(builder);
        return NVNetworkCallFactory.create(builder.build());
    }

    /**
     * 设置Location
     *
     * @param preLocation
     */
    public void setLocation(Location preLocation) {
        sLocation = preLocation;
        // Every fix is saved, but it counts as last available only while the persisted start flag
        // is on.
        saveLocation(sLocation);
        if (isStartLocation()) {
            setLastAvailableLocation(sLocation);
        }
    }

    /**
     * 记录精度满足要求的最近位置
     *
     * @param lastAvailableLocation
     */
    private void setLastAvailableLocation(Location lastAvailableLocation) {
        // The fix must be strictly below the limit. With a limit of 50, a fix of accuracy 50 is
        // skipped and one of 30 is kept; a later fix of 20 replaces it, so the latest qualifying
        // fix wins, not the most accurate one.
        if (null != lastAvailableLocation && lastAvailableLocation.getAccuracy() < sAvailableLocationAcc) {
            sLastAvailLocation = lastAvailableLocation;
        }
    }

    /**
     * 开启定位
     */
    public void startLocation() {
        MtLocationManager.getInstance().requestLocationUpdates("both", 1000L, 1, locationChangeListener);
    }

    public void stopLoction() {
        MtLocationManager.getInstance().removeUpdates(locationChangeListener);
    }

    /**
     * 启动实时定位
     *
     * @param acc 实时定位精度
     */
    public void startLocationTimer(int acc) {
        // Cleared first, so a fix from an earlier window can't be returned.
        sLastAvailLocation = null;
        if (acc <= 0) {
            acc = DEFAULT_ACC_LIMIT;
        }

        Location location = getLocation();
        // The cached location counts only if its accuracy lies in 0..acc inclusive. The default
        // location, with accuracy -1, is therefore never recorded here.
        if (location.getAccuracy() >= 0 && location.getAccuracy() <= acc) {
            sLastAvailLocation = location;
        }
        sAvailableLocationAcc = acc;
        // The flag lives in SharedPreferences, so setLocation reads it from there rather than from
        // a field.
        setIsStartLocation(true);
    }

    /**
     * 停止实时定位，返回最近可用的位置
     *
     * @return
     */
    public Location stopLocationTimer() {
        // Both branches return the same value; the only difference is that a running window is
        // switched off.
        if (isStartLocation()) {
            setIsStartLocation(false);
            return sLastAvailLocation == null ? getLocation() : sLastAvailLocation;
        }
        return sLastAvailLocation == null ? getLocation() : sLastAvailLocation;
    }

    private void saveString(String key, String value) {
        // Null keys or values are dropped, and apply writes asynchronously.
        if (key != null && value != null) {
            mContext.getSharedPreferences(PREFERENCE_SAVED_LOCATION, Context.MODE_PRIVATE).edit()
                    .putString(key, value).apply();
        }
    }

    private void saveLocation(Location location) {
        if (location != null) {
            SavedLocation savedLocation = new SavedLocation();
            savedLocation.lat = location.getLatitude();
            savedLocation.lng = location.getLongitude();
            savedLocation.acc = location.getAccuracy();
            String json = GsonProvider.getInstance().get().toJson(savedLocation);
            if (!TextUtils.isEmpty(json)) {
                saveString("location", json);
            }
        }
    }

    private String readString(String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        return mContext.getSharedPreferences(PREFERENCE_SAVED_LOCATION, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    private void setIsStartLocation(boolean isStart) {
        saveString("is_start_location", isStart ? "1" : "0");
    }

    private boolean isStartLocation() {
        String isStart = readString("is_start_location", "");
        // Anything other than the stored "1", including no entry at all, reads as stopped.
        return "1".equals(isStart);
    }

    /**
     * 保存的Location
     *
     * @return
     */
    private Location readLocation() {
        String json = readString("location", "");
        // No saved entry gives null, which lets getLocation fall back to its default.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SavedLocation savedLocation = GsonProvider.getInstance().get().fromJson(json, SavedLocation.class);
        Location location = new Location("");
        location.setLatitude(savedLocation.lat);
        location.setLongitude(savedLocation.lng);
        location.setAccuracy(savedLocation.acc);
        return location;
    }

    // 字段名即保存的JSON键名
    private final class SavedLocation {
        public double lat;
        public double lng;
        public float acc;
    }
}
