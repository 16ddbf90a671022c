/*
 * Turns a stream of instant-strategy locations into geofence status codes, delivered through the
 * support Loader API. The constructor registers a listener on an inner location loader, and each
 * fix is reposted to FakeMainThread. There, onLocationGot drops invalid fixes, converts
 * gps-provider coordinates with LocationUtils.gps2Mars, tests the point against the fence list in
 * the option object and advances a two-flag state machine. Status codes are handed back to the
 * main looper, because deliverResult ignores calls made on any other thread. onStartLoading resets
 * the flags before starting the inner loader, so the first valid fix after a start reports
 * STATUS_FIRST_LOCATE.
 */
package com.meituan.android.common.locate.geofence;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.geofence.model.GeoShape;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * the loader used for geoFence
 *
 */
public class GeoFenceLoader extends Loader<Integer> {

    /**
     * These codes are plain values, not bit flags; a first fix is reported as STATUS_FIRST_LOCATE
     * followed by STATUS_STAY_IN or STATUS_STAY_OUT, never as ENTER or LEAVE.
     */
    public static final int STATUS_ENTER_FENCE = 1;  //进入fence区域
    public static final int STATUS_FIRST_LOCATE = 0; //第一次定位
    public static final int STATUS_LEAVE_FENCE = 2;  //离开fence区域
    public static final int STATUS_STAY_IN = 3;      //滞留fence区域
    public static final int STATUS_STAY_OUT = 4;     //滞留fence区域之外

    private Context context;
    private Loader<Location> instantLocationLoader;
    /**
     * This is the same object the builder holds, so fences added or removed through either one
     * change the list that is checked on the next fix.
     */
    private GeoFenceLoaderBuilder.GeoFenceOption mOption;
    /**
     * Posts status codes back to the main looper, the only thread on which deliverResult passes
     * them on.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * 各个状态位
     */
    private boolean state_isFirstLocate = false;  //是否是第一次定位 ,若为true,则需要发送一个fence状态更新
    /**
     * Records whether the previous valid fix was inside any fence; the new result is compared with
     * it to choose enter, leave or stay.
     */
    private boolean state_isInFence = false;

    GeoFenceLoader(Context context,LocationLoaderFactory locationLoaderFactory,
                   GeoFenceLoaderBuilder.GeoFenceOption option){
        super(context);
        this.context = context;
        this.mOption = option;
        // A null loadConfig selects the factory overload without a config; otherwise the gps
        // settings written by the builder reach the inner loader.
        if(option.loadConfig == null) {
            instantLocationLoader =
                    locationLoaderFactory.createLocationLoader(context, LocationLoaderFactory.LoadStrategy.instant);
        }else {
            instantLocationLoader =
                    locationLoaderFactory.createLocationLoader(context, LocationLoaderFactory.LoadStrategy.instant,option.loadConfig);
        }
        // Each location from the inner loader is handed to FakeMainThread, so fence testing and
        // state updates run off the main thread.
        instantLocationLoader.registerListener(0, new OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> loader, final Location location) {
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onLocationGot(location);
                    }
                });
            }
        });
    }

    /**
     * Called from the worker thread in onLocationGot; without this hop to the main looper, the
     * thread check in deliverResult would drop the code.
     */
    private void deliverResultWrapper(final int statusType){
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(statusType);
            }
        });
    }
    /**
     * 初始化各个状态位
     */
    private void initState(){
        state_isFirstLocate = true;
        state_isInFence = false ;
    }

    /**
     * A mask test against the option's eventType: eventType 3 matches both FENCE_EVENT_IN (1) and
     * FENCE_EVENT_OUT (2), while eventType 1 & 2 is 0, so it matches only IN.
     */
    private final boolean isEventInterest(int eventCode){
        return (mOption.eventType & eventCode) == eventCode ;
    }
    /**
     * 判断定位是否在fence里面
     * @param location
     * @return
     */
    private boolean isPointInFenceList(Location location,boolean hasBoundary){
        // Returns on the first fence that contains the point, so overlapping fences count once; an
        // empty list yields false.
        for(GeoShape fence : mOption.fenceList){
            if(fence.isInFence(location,hasBoundary)){
                return true ;
            }
        }
        return false;
    }

    /**
     * on location got work thread
     * @param location
     */
    @WorkerThread
    private void onLocationGot(Location location){
        // Rejected fixes return before any state change, so they neither emit a status nor clear
        // the first-locate flag.
        if(location == null || !LocationUtils.isValidLocation(location)){
            return ;
        }
        /**
         * gps转换
         */
        if(location.getProvider().equalsIgnoreCase("gps")){
            double[] mars = LocationUtils.gps2Mars(new double[]{location.getLatitude(),location.getLongitude()});
            location.setLatitude(mars[0]);
            location.setLongitude(mars[1]);
        }
        boolean isInFence = isPointInFenceList(location,false);
        /**
         * 状态机
         */
        if(!state_isFirstLocate) {
            if (isInFence && !state_isInFence) {
                deliverResultWrapper(STATUS_ENTER_FENCE);
            } else if(!isInFence && state_isInFence){
                deliverResultWrapper(STATUS_LEAVE_FENCE) ;
            }else if(isInFence && state_isInFence){
                deliverResultWrapper(STATUS_STAY_IN) ;
            }else if(!isInFence && !state_isInFence){
                deliverResultWrapper(STATUS_STAY_OUT) ;
            }
        }else{
            // Both codes go to the same main-looper handler in order, so observers see
            // FIRST_LOCATE before the stay code.
            deliverResultWrapper(STATUS_FIRST_LOCATE);
            if(isInFence){
                deliverResultWrapper(STATUS_STAY_IN);
            }else if(!isInFence){
                deliverResultWrapper(STATUS_STAY_OUT);
            }
        }
        /**
         * trigger pendingIntent
         */
        if(mOption.pendingIntent != null){
            // The intent fires only on transitions measured against the previous flag. On a first
            // fix state_isInFence is false from initState, so a first fix inside a fence fires it
            // when FENCE_EVENT_IN is set, even though the delivered code is STAY_IN.
            if((isInFence && !state_isInFence && isEventInterest(GeoFenceLoaderBuilder.FENCE_EVENT_IN)) ||
                    (!isInFence && state_isInFence && isEventInterest(GeoFenceLoaderBuilder.FENCE_EVENT_OUT))){
                // A send failure, such as a cancelled PendingIntent, is logged and does not
                // prevent the state update below.
                try {
                    mOption.pendingIntent.send();
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                }
            }
        }
        /**
         * update status
         */
        state_isInFence = isInFence;
        state_isFirstLocate = false ;

    }

    /**
     * Goes through GeoFenceOption, so its size limit, duplicate check and validity filter apply;
     * the fence is tested from the next fix onward.
     */
    public void addGeoFence(GeoShape geoFence) throws IllegalArgumentException {
        mOption.addGeoFence(geoFence);
    }
    /**
     * deliverResult for main thread
     * @param statusType
     */
    @Override
    public void deliverResult(Integer statusType) {
        // Results arriving on any other thread are silently ignored, which is why internal callers
        // go through deliverResultWrapper; exceptions thrown by listeners are logged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                super.deliverResult(statusType);
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        //初始化状态
        initState();
        // The flags are reset on every start, so a restart reports FIRST_LOCATE again instead of a
        // transition from stale state.
        instantLocationLoader.startLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        instantLocationLoader.stopLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        instantLocationLoader.stopLoading();
        instantLocationLoader.reset();
    }

    public void removeGeoFence(GeoShape geoFence){
        mOption.removeGeoFence(geoFence);
    }


}
