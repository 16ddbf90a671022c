/*
 * Holds app-wide settings and device identifiers for the common package: a static build type,
 * UUID, version values and channel, plus a lazily built fingerprint manager. The single instance,
 * made by getInstance from the application context, starts two background tasks in its
 * constructor. The first collects accelerometer readings while activities are resumed and stops
 * once five are held; the second is an asynchronous UUID fetch. The fingerprint provider reads
 * those shared values, along with location and push token, only when the fingerprint manager calls
 * it. setBuildType sets the build type, and isRelease, isDebug and getEnvironment read it.
 */
package com.sankuai.meituan.pai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Push;
import com.meituan.android.common.channel.ChannelReader;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.time.SntpClock;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要完成 common 包 所需要的一些底层底层信息基础配置
 */
public class BaseConfigCommon {

    public enum BuildTypes {
        release, debug
    }

    /**
     * Static and defaulting to release, so isDebug() is false until setBuildType changes it; it
     * belongs to no instance.
     */
    public static BuildTypes sBuildType = BuildTypes.release;
    private Context mContext;
    private static BaseConfigCommon sInstance;
    /**
     * Static caches shared across instances: versionCode 0 and an empty versionName mean not yet
     * filled, and mUuid is written by the initUuid listener or by getUuid.
     */
    private static String versionName;
    private static int versionCode;
    private static String deviceId;
    private static String mUuid;

    private FingerprintManager mFingerprintManager;
    /**
     * Values are read when FingerprintManager asks, so each call sees current data: the UUID,
     * channel, last location, collected accelerometer readings, SNTP time and push token.
     */
    private FingerprintInfoProvider mFingerprintInfoProvider = new FingerprintInfoProvider() {
        @Override
        public String getMagicNumber() {
            return "YOUR_MAGIC_NUMBER";
        }

        @Override
        public String key() {
            return "YOUR_FINGERPRINT_KEY";
        }

        @Override
        public String business() {
            return "DP";
        }

        @Override
        public String getUUID() {
            return getUuid();
        }

        @Override
        public String dpid() {
            return "DP";
        }

        @Override
        public String source() {
            return "DP";
        }

        @Override
        public String getChannel() {
            return ChannelReader.getChannel(mContext);
        }

        @Override
        public LocationInfo getCachedLocation() {
            Location location = RealTimeLocation.getInstance(mContext).getLocation();
            return new LocationInfo(location.getLatitude(), location.getLongitude());
        }

        @Override
        public List<AccelerometerInfo> getAccelerometerInfoList() {
            // Returns the live list the sensor listener fills, so its size is whatever has been
            // collected at the moment of asking.
            return accelerometerInfos;
        }

        @Override
        public long serverCurrentTimeMillions() {
            return SntpClock.currentTimeMillis();
        }

        @Override
        public String getPushToken() {
            return Push.getPushToken(PaiApplication.getInstance());
        }

    };

    /**
     * Adds one reading per event from values 0 to 2 (x, y, z). Once five or more are held it
     * unregisters itself, which also stops the lifecycle callbacks from registering it again.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            accelerometerInfos.add(new AccelerometerInfo(x, y, z));
            if (accelerometerInfos.size() >= 5) {
                sensorManager.unregisterListener(this);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private List<AccelerometerInfo> accelerometerInfos; // 设备运动数据
    private SensorManager sensorManager; // 感应器管理器

    /**
     * Keeps the application context so the singleton holds no activity. registerandunregister
     * casts that context to PaiApplication, so the app's Application must be that class.
     */
    public BaseConfigCommon(Context context) {
        mContext = context.getApplicationContext();
        accelerometerInfos = new ArrayList<>();
        sensorManager = ((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));

        registerandunregister();
        initUuid();
    }

    /** The signed-in user's id (LoginUtil's), as the requests send it. */
    public String getUserId() {
        return String.valueOf(LoginUtil.getInstance(mContext).getUserId());
    }

    /**
     * Double-checked creation: only the first caller's context is used, and later arguments are
     * ignored.
     */
    public static BaseConfigCommon getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BaseConfigCommon.class) {
                if (sInstance == null) {
                    sInstance = new BaseConfigCommon(context);
                }
            }
        }
        return sInstance;
    }


    /**
     * Registers a listener before asking for the UUID. The listener ignores empty answers and, on
     * the first non-empty one, removes itself and stores the value in mUuid.
     */
    public void initUuid() {
        final GetUUID uuidGetter = GetUUID.getInstance();
        uuidGetter.addListener(new UUIDListener() {
            @Override
            public void notify(Context context, String uuid) {
                if (!TextUtils.isEmpty(uuid)) {
                    uuidGetter.removeListener(this);
                    mUuid = uuid;
                }
            }
        });
        uuidGetter.getUUID(mContext);
    }


    /**
     * 用于判定包BuildTypes是否为release包
     *
     * @return 若是release包，返回true
     */
    public static boolean isRelease() {
        return sBuildType == BuildTypes.release;
    }

    /**
     * With only two enum values, this is true exactly when the build type is debug.
     */
    public static boolean isDebug() {
        return !isRelease();
    }

    /** The swimlane (the test servers' lane) that the debug page sets, "" before any. */
    public static String getSwimlane() {
        return PaiApplication.getInstance().getSharedPreferences("debug", Context.MODE_PRIVATE).getString("swimlane", "");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getSwimlane sees the new value immediately.
     */
    public static void setSwimlane(String swimlane) {
        PaiApplication.getInstance().getSharedPreferences("debug", Context.MODE_PRIVATE).edit()
                .putString("swimlane", swimlane).apply();
    }

    /**
     * The environment the app is built for: its build type's name.
     */
    public static String getEnvironment() {
        // Example: after setBuildType("debug") this returns "debug".
        return sBuildType.name();
    }

    public static void setBuildType(String buildType) {
        // Matching is case-sensitive, and any unknown name falls back to debug; for example,
        // "Release" gives debug. A null argument throws NullPointerException.
        if (buildType.equals("debug")) {
            sBuildType = BuildTypes.debug;
        } else if (buildType.equals("release")) {
            sBuildType = BuildTypes.release;
        } else {
            sBuildType = BuildTypes.debug;
        }
    }

    /**
     * 获取打包渠道
     */
    public String getChannel() {
        return ChannelReader.getChannel(mContext);
    }

    /**
     * Created on the first call with the provider above and reused afterwards.
     */
    public FingerprintManager getFingerprintManager() {
        if (mFingerprintManager == null) {
            mFingerprintManager = new FingerprintManager(mContext, mFingerprintInfoProvider);
        }
        return mFingerprintManager;
    }

    public String getMsid() {
        return "";
    }

    /**
     * 统一调用UUID的地方
     */

    public String getUuid() {
        // When the async listener has not yet delivered, asks GetUUID directly and caches the
        // answer. A null or empty answer is asked for again on the next call.
        if (TextUtils.isEmpty(mUuid)) {
            mUuid = GetUUID.getInstance().getUUID(mContext);
        }
        return mUuid;
    }

    /** The city id of the latest location fix (RealTimeLocation's), "" before any. */
    public String getCityId() {
        return RealTimeLocation.getInstance(mContext).getCityId();
    }

    /**
     * 统一调用VersionCode的地方
     */
    public int getVersionCode() {

        // On the first call versionCode is 0, so it becomes 94, and that value is returned from
        // then on.
        if (versionCode == 0) {
            versionCode = 94;
        }
        if (versionCode == 0) {
            PackageManager packageManager = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        return versionCode;
    }

    public String getVersionName() {
        // A null or empty versionName is set to "4.4.1", which is returned from then on.
        if (TextUtils.isEmpty(versionName)) {
            versionName = "4.4.1";
        }
        if (TextUtils.isEmpty(versionName)) {
            PackageManager packageManager = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return versionName;

    }


    /**
     * Returns the same static value as sBuildType, read through the instance.
     */
    public BuildTypes getmCurbuildTypes() {
        return sBuildType;
    }

    /**
     * Ties sensor use to the foreground: each resume registers the listener at normal rate and
     * each pause unregisters it, both only while fewer than five readings are held.
     */
    public void registerandunregister() {
        ((PaiApplication) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (accelerometerInfos.size() < 5) {
                    sensorManager.registerListener(mSensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // At five or more readings the listener has already unregistered itself, so there
                // is nothing left to remove.
                if (accelerometerInfos.size() < 5) {
                    sensorManager.unregisterListener(mSensorEventListener);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

}
