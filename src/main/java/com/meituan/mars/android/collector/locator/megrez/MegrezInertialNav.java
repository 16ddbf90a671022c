/*
 * Wraps the MegrezManager inertial engine as an IInertialNav. start seeds the engine with a first
 * fix and heading, then a Handler polls it every five seconds while running, turns each
 * InertialLocation into an android Location with extras, and passes it to the registered
 * InertInfoListener. Invalid-timestamp errors, whether reported through ErrorProvider or found in
 * a poll result, go back to the owning InertialLocator through stopInertial. stop undoes the
 * message loop and the error listener that start installed.
 */
package com.meituan.mars.android.collector.locator.megrez;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.mars.android.collector.locator.IInertialNav;
import com.meituan.mars.android.collector.locator.InertialLocator;
import com.meituan.mars.android.libmain.megrez.MegrezManager;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class MegrezInertialNav implements IInertialNav{

    public static final String TAG = "MegrezInertialNav ";
    private InertialLocator locator;
    private PowerManager powerManager;

    public MegrezInertialNav(Context context, InertialLocator locator){
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.locator = locator;
    }

    /**
     * Only latitude and longitude come from the engine result. The extras time is rebuilt from the
     * start anchor: a first fix at 1,000,000 ms taken at elapsed 50,000 ms and polled at elapsed
     * 65,000 ms gives 1,015,000 ms.
     */
    public Location buildResultLocation(InertialLocation inertloc){
        Location location = new Location("inert");

        location.setLatitude(inertloc.getLatitude());
        location.setLongitude(inertloc.getLongtitude());

        if(MegrezManager.getAltitude() == 0){
            // to notify that no altitude available
            location.setAltitude(-1000);
        }

        LogUtils.d(TAG + "buildResultLocation:"
                + inertloc.getLatitude() +","+inertloc.getLongtitude()+ "alt:"+location.getAltitude());

        Bundle extra = new Bundle();
        // If anything in this block throws, such as the power manager query, the error is only
        // logged and the location is still returned, without extras.
        try {
            long currentUtcTime = startTime + android.os.SystemClock.elapsedRealtime() - startElapsedTime;
            extra.putLong("time", currentUtcTime);
            extra.putInt("step_count", stepCount);
            extra.putFloatArray("magVector", new float[]{0, 0, 0});
            extra.putInt("magAccuracy", 0);
            extra.putBoolean("isScreenOn", powerManager.isScreenOn());
            extra.putInt("phonePose", 100);
            location.setExtras(extra);
        }catch (Throwable e){
            LogUtils.log(e);
        }
        return location;
    }

    private IInertialNav.InertInfoListener inertInfoListener;
    @Override
    public void setInertInfoListener(IInertialNav.InertInfoListener listener) {
        this.inertInfoListener = listener;
    }


    /**
     * Each MSG_RETRIEVE_LOCATION reposts itself five seconds ahead before fetching. The chain
     * keeps going while running is true and ends once stop clears the flag and removes the pending
     * message.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_RETRIEVE_LOCATION){
                if(running){
                    sendEmptyMessageDelayed(MSG_RETRIEVE_LOCATION,MESSAGE_DELAY_MS);
                }
                retrieveAndSendLocation();
            }
        }
    };

    @Override
    public void stop(String reason) {
        // Does nothing when not running, so repeated calls stop the engine only once.
        if(running) {
            running = false;
            boolean status = MegrezManager.stop(reason);
            LogUtils.d(TAG + "stop：" + status);
            handler.removeMessages(MSG_RETRIEVE_LOCATION);
            ErrorProvider.removeListener(errorListener);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private boolean running = false;
    /**
     * Paired with startElapsedTime to turn the monotonic elapsed clock into wall time for each
     * reported location.
     */
    private long startTime = 0L;
    private long startElapsedTime = 0L;

    private int stepCount;
    @Override
    public boolean start(Location firstloc) {
        boolean res = false;
        if(!running) {
            // The flag is set before the engine starts, so a second call returns false without
            // touching the engine.
            running = true;
            LogUtils.d(TAG + "start");
            startTime = firstloc.getTime();
            startElapsedTime = android.os.SystemClock.elapsedRealtime();
            double heading = 0;
            stepCount = 0;

            // A bearing in 0..360 is folded into -180..180 before reaching the engine, so 270
            // becomes -90. Without a bearing the heading stays 0.
            if (firstloc.hasBearing()) {
                heading = firstloc.getBearing();
                if (heading > 180) {
                    heading = heading - 360;
                }
            } else {
                LogUtils.d(TAG + "error happen :heading has not set");
            }

            res = MegrezManager.start(firstloc, heading, 1);

            ErrorProvider.addListener(errorListener);
            if (!res) {
                LogUtils.d(TAG + "start failed exception," + res);
            } else {
                // The first poll runs at once; the handler schedules the later ones at
                // MESSAGE_DELAY_MS intervals.
                handler.sendEmptyMessage(MSG_RETRIEVE_LOCATION);

            }
        }
        return res;
    }


    private static final long MESSAGE_DELAY_MS = 5000;
    private static final int MSG_RETRIEVE_LOCATION = 1;

    /**
     * Registered in start and removed in stop; error types other than 1 are ignored.
     */
    private ErrorProvider.ErrorHappenListener errorListener = new ErrorProvider.ErrorHappenListener() {
        @Override
        public void onNewErrorHappended(int type) {
            // 1: invalid timestamp
            if (type == 1) {
                locator.stopInertial("InvalidTimestamp");
            }
        }
    };

    /**
     * A null result, or an exception with another reason, is only logged, so that poll delivers
     * nothing. The listener must be set before polling begins, since it is called without a null
     * check.
     */
    public void retrieveAndSendLocation(){
        LogUtils.d(TAG + "retriveAndSendLocation");
        InertialLocation curLoc = MegrezManager.getCurrentLocation();
        if(curLoc == null) {
            LogUtils.d(TAG + "retriveAndSendLocation GET null location");
            return;
        }
        if(curLoc.isExceptionHappend()){
            LogUtils.d(TAG + "detected exception happend,now stop");
            // 1: invalid timestamp
            if(curLoc.getExceptionReason() == 1){
                locator.stopInertial("InvalidTimestamp");
            }
        }else{
            Location obtainedLocation = buildResultLocation(curLoc);

            LogUtils.d(TAG + "retriveAndSendLocation get location:"
                            + curLoc.getLatitude()+","
                            + curLoc.getLongtitude());

            inertInfoListener.onInertLocation(obtainedLocation);
        }
    }




}
