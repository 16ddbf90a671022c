/*
 * Turns Megrez lifecycle events into JSON records written to Alog under the Megrez tag. GPS fixes
 * are buffered in a 30-entry cache. When inertial navigation starts, the buffered fixes are
 * written first and then the start record, so the log shows the fixes that came before it.
 * Inertial positions, stops and native messages are written immediately. Each handler except the
 * empty onInnerError returns early when enabled is false, and a null or empty payload writes
 * nothing.
 */
package com.meituan.mars.android.libmain.megrez;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.SensorConfig;
import com.meituan.mars.android.collector.provider.CollectorDataBuilder;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MegrezLogManager implements MegrezEventListener {

    /**
     * SENSOR_UNCOMPLETE is the stop reason MegrezInit passes when the hardware is unsupported.
     */
    public static final String DEFAULT_CONDITION = "DefaultCondition";
    public static final String GPS_NOT_LOST = "GpsNotLost";
    public static final String TIME_OUT = "TimeOut";
    public static final String SENSOR_UNCOMPLETE = "SensorUnComplete";
    private static final String SDK_VERSION = "1.4";

    private static final String LOG_TAG = "Megrez";


    private static final String SDK_START = "SdkStart";
    private static final String MEG_START = "MegStart";
    private static final String RUNNING = "Running";
    private static final String DEFAULT_STATE = "DefaultSt";
    private static final String MEG_STOP = "MegStop";
    private static final String SDK_STOP = "SdkStop";
    private static final String HEART_BEAT = "HeartBeat";

    private static final String GPS_LISTENING = "GpsListening";

    static final String INVALID_TIMESTAMP = "InvalidTimestamp";

    private static final String NOT_ON_WALKING = "NotOnWalking";
    private static final String MOTIONLESS = "Motionless";
    private static final String PERSON = "Person";
    private static final String VEHICLE = "Vehicle";
    private static final String DEFAULT_TYPE = "Default";

    /**
     * Public and mutable. MegrezInit sets it from its debug flag before registering this manager.
     */
    public boolean enabled = true;

    /**
     * Holds only GPS-listening records, at most 30, until the next start flushes them.
     */
    private LogStoreCache store = new LogStoreCache(30);

    /**
     * Copies each sensor's name and vendor into the model: key 0 fills accelerometer, 2 gyroscope,
     * 1 magnetometer and 3 barometer. A missing key leaves its field null, and putOpt then leaves
     * that field out of the JSON.
     */
    private static void fillSensorConfigs(MegrezLogModel model) {
        if (SensorAPI.getInstance() == null) {
            return;
        }
        if (model == null) {
            return;
        }

        SparseArray<SensorConfig> configs = SensorAPI.Debug.getSensorConfigs();
        if (configs == null) {
            return;
        }

        SensorConfig config = configs.get(0);
        if (config != null) {
            model.accelerometer = config.name + " " + config.vendor;
        }

        config = configs.get(2);
        if (config != null) {
            model.gyroscope = config.name + " " + config.vendor;
        }

        config = configs.get(1);
        if (config != null) {
            model.magnetometer = config.name + " " + config.vendor;
        }

        config = configs.get(3);
        if (config != null) {
            model.barometer = config.name + " " + config.vendor;
        }
    }

    private boolean isEnabled() {
        return enabled;
    }

    /**
     * Any code other than 0, 1 or 2 maps to Default.
     */
    private static String motionTypeName(int motionType) {
        switch (motionType) {
            case 0:
                return MOTIONLESS;
            case 1:
                return PERSON;
            case 2:
                return VEHICLE;
            case 3:
            default:
                return DEFAULT_TYPE;
        }
    }

    /**
     * One log record. The event handler that creates it fills its public fields, and toJson
     * serialises them.
     */
    public static class MegrezLogModel {

        /**
         * Static, so every new model overwrites this shared value. All models report the version
         * computed at the most recent construction.
         */
        public static String version;

        public String time;
        public String runState;
        public String accelerometer;
        public String gyroscope;
        public String magnetometer;
        public String barometer;
        public String condition;
        public String message;
        public String tag;

        public PositionClass position;

        private String buildVersion() {
            String soVer = "";
            if (!TextUtils.isEmpty(MegrezInit.getSoVersion())) {
                soVer = ".";
                soVer += MegrezInit.getSoVersion();
            }
            return "1.4.1.6" + soVer;
        }

        public MegrezLogModel() {
            version = buildVersion();
            String timeStr;
            // If formatting fails, time stays null and the Time key is dropped.
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.CHINA);
                timeStr = df.format(new Date());
            } catch (Throwable e) {
                timeStr = null;
            }
            this.time = timeStr;

        }

        /**
         * Null fields are skipped by putOpt. Position values go into a nested Pos object, and the
         * motion type goes at the top level as Mot, only when a position is set. Returns null if
         * building the JSON throws.
         */
        String toJson() {
            String result = null;
            try {
                JSONObject obj = new JSONObject();
                // 时间
                obj.putOpt("Time", time);
                // megrez版本
                obj.putOpt("Ver", version);
                // collector版本
                obj.putOpt("CoVer", CollectorDataBuilder.collectver);
                // 运行状态
                obj.putOpt("RunSt", runState);
                // acc传感器
                obj.putOpt("Acc", accelerometer);
                // 陀螺仪传感器
                obj.putOpt("Gyr", gyroscope);
                // 磁场传感器
                obj.putOpt("Mag", magnetometer);
                // 气压计
                obj.putOpt("Baro", barometer);
                // state为其他状态
                obj.putOpt("Con", condition);
                // 惯导
                obj.putOpt("Mes", message);

                obj.putOpt("Tag", tag);

                if (position != null) {
                    JSONObject positionObj = new JSONObject();
                    positionObj.putOpt("Lat", position.latitude);
                    positionObj.putOpt("Lng", position.longitude);
                    positionObj.putOpt("Dir", position.bearing);
                    positionObj.putOpt("Alt", position.altitude);
                    positionObj.putOpt("Vel", position.speed);
                    obj.putOpt("Pos", positionObj);
                    obj.putOpt("Mot", position.motionType);
                }

                result = obj.toString();
            } catch (JSONException e) {
                LogUtils.log(getClass(), e);
            }
            return result;
        }

        public static class PositionClass {
            public Double latitude;
            public Double longitude;
            public Double bearing;
            public Float altitude;
            public Float speed;
            public String motionType;
        }

    }

    /**
     * Writes a copy of the buffered models in insertion order, then empties the cache. If an
     * exception is thrown, it is logged and the remaining writes and the clear are skipped.
     */
    private void flushStore() {
        try {
            LinkedList<MegrezLogModel> list = (LinkedList<MegrezLogModel>) store.getModels().clone();
            for (MegrezLogModel it : list) {
                Alog.write(LOG_TAG, it.toJson());
            }
            store.clear();
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    @Override
    public void onInnerError(int errorNum) {
    }

    @Override
    public void onGpsLocation(Location gpsLocation) {
        if (!isEnabled()) {
            return;
        }
        // Altitude and motion type stay unset here, so Alt and Mot are absent from GPS records.
        if (gpsLocation != null) {
            MegrezLogModel log = new MegrezLogModel();
            log.runState = GPS_LISTENING;
            log.position = new MegrezLogModel.PositionClass();
            log.position.latitude = gpsLocation.getLatitude();
            log.position.longitude = gpsLocation.getLongitude();
            log.position.bearing = (double) gpsLocation.getBearing();
            log.position.speed = gpsLocation.getSpeed();
            // Once 30 fixes are buffered the oldest is dropped, so a start writes at most the 30
            // most recent.
            store.addModel(log);
        }
    }

    @Override
    public void onStart(Location gpsLocation, double heading, int floor) {
        if (!isEnabled()) {
            return;
        }
        // A null start location skips both the flush and the start record. Bearing comes from the
        // heading argument rather than the location, and the floor is not logged.
        if (gpsLocation != null) {
            flushStore();
            MegrezLogModel log = new MegrezLogModel();
            log.runState = MEG_START;
            log.position = new MegrezLogModel.PositionClass();
            log.position.latitude = gpsLocation.getLatitude();
            log.position.longitude = gpsLocation.getLongitude();
            log.position.bearing = heading;
            fillSensorConfigs(log);
            Alog.write(LOG_TAG, log.toJson());
        }
    }

    @Override
    public void onInertialLocation(InertialLocation pdrLocation) {
        if (!isEnabled()) {
            return;
        }
        if (pdrLocation != null) {
            MegrezLogModel log = new MegrezLogModel();
            log.runState = RUNNING;
            log.position = new MegrezLogModel.PositionClass();
            log.position.latitude = pdrLocation.getLatitude();
            log.position.longitude = pdrLocation.getLongtitude();
            log.position.bearing = pdrLocation.getHeading();
            log.position.altitude = (float) pdrLocation.getAltitude();
            // A motion type of -1 leaves Mot out. Any other value goes through motionTypeName.
            if (pdrLocation.getMotionType() != -1) {
                log.position.motionType = motionTypeName(pdrLocation.getMotionType());
            }
            Alog.write(LOG_TAG, log.toJson());
        }
    }

    @Override
    public void onSdkStop(String reason) {
        if (!isEnabled()) {
            return;
        }
        // Unlike onMegStop, this record also carries the sensor names. A null or empty reason
        // writes nothing.
        if (!TextUtils.isEmpty(reason)) {
            MegrezLogModel log = new MegrezLogModel();
            log.runState = SDK_STOP;
            log.condition = reason;
            fillSensorConfigs(log);
            Alog.write(LOG_TAG, log.toJson());
        }
    }

    /**
     * Handlers read the flag on each event, so a change applies from the next event on.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onInitialized() {
        if (!isEnabled()) {
            return;
        }
        // Stores the elapsed-realtime clock at the moment of initialisation.
        TimeCounter.reset();
    }

    @Override
    public void onMegStop(String reason) {
        if (!isEnabled()) {
            return;
        }
        if (!TextUtils.isEmpty(reason)) {
            MegrezLogModel log = new MegrezLogModel();
            log.runState = MEG_STOP;
            log.condition = reason;
            Alog.write(LOG_TAG, log.toJson());
        }
    }

    /**
     * Receives native log text reposted by MegrezInit. Each non-empty message becomes one
     * DefaultSt record.
     */
    @Override
    public void onDefaultState(String message) {
        if (!isEnabled()) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            MegrezLogModel log = new MegrezLogModel();
            log.runState = DEFAULT_STATE;
            log.message = message;
            Alog.write(LOG_TAG, log.toJson());
        }
    }

    /**
     * Holds the time value set by reset, which onInitialized calls.
     */
    private static class TimeCounter {
        private static long 秒表 = 0;

        static void reset() {
            秒表 = SystemClock.elapsedRealtime();
        }
    }
}
