/*
 * Turns a stream of location fixes into geofence status events. start resets the state and
 * subscribes locationListener to MtLocationManager. Each fix then goes through handleLocation,
 * which tests it against the option's shapes, compares the result with the previous one and posts
 * status codes to listeners on the main thread. On an enter or leave change the option's
 * PendingIntent is also sent when that event is in the mask. The shapes live in the same
 * GeoFenceOption the builder filled, so adding or removing them here changes what later fixes are
 * tested against.
 */
package com.meituan.mars.android.libmain.geofence;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.MtLocationService;
import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.mars.android.libmain.geofence.model.GeoShape;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.ArrayList;

/**
 * 围栏支持类
 *
 */
public class GeoFenceClient {

    private static final String TAG = "GeoFenceClient ";

    /**
     * Status codes for listeners; the first fix after start yields FIRST_LOCATE followed by
     * STAY_IN or STAY_OUT.
     */
    public static final int STATUS_FIRST_LOCATE = 0;
    public static final int STATUS_ENTER_FENCE = 1;
    public static final int STATUS_LEAVE_FENCE = 2;
    public static final int STATUS_STAY_IN = 3;
    public static final int STATUS_STAY_OUT = 4;

    private MtLocationManager instance;
    private boolean firstLocate;
    private boolean lastInFence;
    private GeoFenceBuilder.GeoFenceOption fenceOption;
    /**
     * Bound to the main looper, so statuses reach listeners on the UI thread whatever thread
     * delivers the fixes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<GeofenceListener> listeners = new ArrayList<GeofenceListener>();

    /**
     * 定位监听器
     */
    private ILocationChangeListener locationListener = new ILocationChangeListener() {

        @Override
        public void onError(MtLocation location) {
            LogUtils.d(TAG + "error:" + location.getMessage());
        }

        @Override
        public void onLocationChanged(MtLocation location) {
            handleLocation(location);
        }
    };

    /**
     * 构造函数
     *
     * @param fenceOption 接收到的围栏信息支持类
     */
    GeoFenceClient(GeoFenceBuilder.GeoFenceOption fenceOption) {
        this.fenceOption = fenceOption;
        instance = MtLocationManager.getInstance();
    }

    /**
     * 重置围栏状态
     */
    private void resetState() {
        firstLocate = true;
        lastInFence = false;
    }

    /**
     * 处理定位结果信息
     *
     * @param loc 接收到的定位地点
     */
    private void handleLocation(Location loc) {
        if (loc == null || !LocationUtils.isValidLocation(loc)) {
            LogUtils.d(TAG + "location null");
            return;
        }
        LogUtils.d(TAG + loc.getLatitude() + "," + loc.getLongitude());
        // GPS fixes are converted with gps2Mars before the fence test, and other providers are
        // used as delivered. The conversion writes into the received location object itself.
        if (loc.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            double[] gps2Mars = LocationUtils.gps2Mars(new double[]{loc.getLatitude(), loc.getLongitude()});
            loc.setLatitude(gps2Mars[0]);
            loc.setLongitude(gps2Mars[1]);
        }
        boolean inFence = isInsideFence(loc, false);
        if (!firstLocate) {
            if (inFence && !lastInFence) {
                postStatus(STATUS_ENTER_FENCE);
            } else if (!inFence && lastInFence) {
                postStatus(STATUS_LEAVE_FENCE);
            } else if (inFence && lastInFence) {
                postStatus(STATUS_STAY_IN);
            } else if (!inFence && !lastInFence) {
                postStatus(STATUS_STAY_OUT);
            }
        } else {
            // The first fix has no earlier result to compare with, so it reports FIRST_LOCATE and
            // then only whether it is inside.
            postStatus(STATUS_FIRST_LOCATE);
            if (inFence) {
                postStatus(STATUS_STAY_IN);
            } else if (!inFence) {
                postStatus(STATUS_STAY_OUT);
            }
        }
        // The intent fires only when the result differs from the last one. After start lastInFence
        // is false, so a first fix inside a fence sends it when IN is enabled, while a first fix
        // outside never does.
        if ((fenceOption.pendingIntent != null) && ((inFence && !lastInFence && isEventEnabled(GeoFenceBuilder.FENCE_EVENT_IN)) || (!inFence && lastInFence && isEventEnabled(GeoFenceBuilder.FENCE_EVENT_OUT)))) {
            try {
                fenceOption.pendingIntent.send();
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
        }
        // Updated only after the intent check, which reads the previous value.
        lastInFence = inFence;
        firstLocate = false;

    }

    /**
     * 通知状态改变
     *
     * @param status 围栏状态改变
     */
    private void notifyListeners(Integer status) {
        // Listeners run only on the main thread; statuses sent through postStatus arrive here via
        // the main-looper handler, so they pass this check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ArrayList<GeofenceListener> copy;
            synchronized (listeners) {
                // Iterates over a copy taken under the lock, so a listener may register or remove
                // listeners during its callback without a ConcurrentModificationException.
                copy = new ArrayList<GeofenceListener>(listeners);
            }
            for (GeofenceListener listener : copy) {
                try {
                    listener.onGeofenceChanaged(status);
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                }
            }
        }
    }

    /**
     * 判断围栏事件类型是否被允许
     *
     * @param eventMask 事件类型
     * @return 围栏事件是否被允许
     */
    private final boolean isEventEnabled(int eventMask) {
        // Every bit of the asked event must be set. Example: mask 3 (IN|OUT) & 1 == 1, so IN is
        // enabled; mask 2 & 1 == 0, so IN is off.
        return (fenceOption.eventMask & eventMask) == eventMask;
    }

    /**
     * 判断是否进入围栏
     *
     * @param location 定位点
     * @param isHighAccurate 是否高精度
     * @return 是否进入围栏
     */
    private boolean isInsideFence(Location location, boolean isHighAccurate) {
        // A point inside any one shape counts as inside, and an empty list always yields false.
        for (GeoShape mShape : fenceOption.shapes) {
            if (mShape.contains(location, isHighAccurate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将消息传递到主线程中
     *
     * @param status 状态
     */
    private void postStatus(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(status);
            }
        });
    }

    /**
     * 添加围栏区域实体的方法
     *
     * @param shape 围栏对象接口
     * @throws IllegalArgumentException 参数异常
     */
    public void addGeoFence(GeoShape shape) throws IllegalArgumentException {
        fenceOption.addShape(shape);
    }

    /**
     * 注册围栏状态监听器
     *
     * @param listener 围栏状态变化监听接口
     */
    public void registerGeofenceListener(GeofenceListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * 移除某个围栏实体对象
     *
     * @param shape 详细的围栏实体对象
     */
    public void removeGeoFence(GeoShape shape) {
        fenceOption.removeShape(shape);
    }

    /**
     * 移除围栏状态监听器
     *
     * @param listener 围栏状态监听器
     */
    public void removeGeofenceListener(GeofenceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 开始围栏监听
     */
    public void start() {
        // Resetting first makes the next fix count as a first locate again, also after stop and a
        // new start.
        resetState();
        // Requests both providers every 1000 ms with no minimum distance.
        instance
                .requestLocationUpdates(MtLocationService.BOTH, 1000L, 0, locationListener);
    }

    /**
     * 停止围栏监听
     */
    public void stop() {
        instance.removeUpdates(locationListener);
    }


}
