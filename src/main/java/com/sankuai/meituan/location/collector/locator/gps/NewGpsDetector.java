/*
 * Tracks GPS from two sources. A passive location listener receives fixes from the GPS provider,
 * and a GpsStatus listener receives satellite events. From these it works out whether the signal
 * is usable and tells listeners when that changes. The constructor sets up the status detector and
 * starts a retry job that registers both listeners. Stored fixes give the speed input to the model
 * in checkSatellites. Satellite events run that check, which fires gained or lost only when the
 * computed state flips. stop undoes all the registrations and timers.
 */
package com.sankuai.meituan.location.collector.locator.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.location.collector.locator.gps.algo.GNSSModelApply;
import com.sankuai.meituan.location.collector.locator.gps.algo.GNSSSpeedInfo;
import com.meituan.mars.android.libmain.utils.TimerJob;

import java.util.Iterator;

public class NewGpsDetector extends AbsGpsDetector
{

    /**
     * Raised when a registration hits a SecurityException, so that callers can tell a permission
     * failure from other errors and retry.
     */
    private static class PermissionLoseException extends Exception
    {
    }

    private static final String LOG_PREFIX = "NewGpsDetector ";
    private LocationManager locationManager;
    /**
     * The last computed state. It starts false, so the first usable result fires
     * notifyGpsSignalGot.
     */
    private boolean gpsActive = false;
    /**
     * The latest passive GPS fix; it stays null until one arrives.
     */
    private Location lastLocation;
    private GpsStatusChangeDetector statusDetector;

    private TimerJob retryJob;

    /**
     * Owns the GpsStatus listener registration and registers it again when status events stop
     * arriving.
     */
    private class GpsStatusChangeDetector
    {
        private GpsStatus.Listener statusListener = new GpsStatus.Listener()
        {

            @Override
            public void onGpsStatusChanged(int event)
            {
                // Every status event of any type refreshes the timestamp that the watchdog and
                // onNewLocation check.
                lastStatusTime = System.currentTimeMillis();
                timerJob.start();
                switch (event)
                {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        try
                        {
                            LogUtils.d(LOG_PREFIX + " gps event first fix");
                        } catch (Throwable e)
                        {
                            LogUtils.log(e);
                        }
                        break;
                    // Only satellite status events change state; the other events are just logged.
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        try
                        {
                            refreshSatellites();
                        } catch (Throwable e)
                        {
                            LogUtils.log(e);
                        }
                        break;
                    case GpsStatus.GPS_EVENT_STARTED:
                        try
                        {
                            LogUtils.d(LOG_PREFIX + " gps event started");
                        } catch (Throwable e)
                        {
                            LogUtils.log(e);
                        }
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        try
                        {
                            LogUtils.d(LOG_PREFIX + " gps event stopped");
                            try
                            {
                                LogUtils.d(LOG_PREFIX + " gps switch:" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                            } catch (Exception e)
                            {
                                LogUtils.log(e);
                            }
                        } catch (Throwable e)
                        {
                            LogUtils.log(e);
                        }
                        break;
                }
            }

        };
        private Handler handler;
        /**
         * Zero means no event has been seen, so both staleness checks treat the status as stale
         * from the start.
         */
        private long lastStatusTime = 0;
        private long lastRegisterTime = 0;
        private TimerJob timerJob;

        public GpsStatusChangeDetector(Looper looper)
        {
            handler = new Handler(looper);
            // Watchdog: re-register the status listener when no status event arrived for 5 minutes
            timerJob = new TimerJob().setInterval(300000).setTask(new Runnable()
            {

                @Override
                public void run()
                {
                    // For example, if the last event came 200000 ms ago, the run returns at once.
                    if (System.currentTimeMillis() - lastStatusTime < 300000)
                        return;
                    LogUtils.d(LOG_PREFIX + "timer invoke tryRegisterGpsStatus");
                    tryRegister();
                }
            });
            timerJob.start();
        }

        public void stopTimer()
        {
            timerJob.stop();
        }

        @SuppressLint("MissingPermission")
        public void tryRegister()
        {
            // Drops any attempt within 30000 ms of the previous one. The time is stored before
            // registering, so a failed attempt still starts the throttle window.
            if (System.currentTimeMillis() - lastRegisterTime < 30000)
                return;
            lastRegisterTime = System.currentTimeMillis();
            try
            {
                // Permission failures are ignored here; the outer retry job is what retries those.
                registerStatusListener();
            } catch (PermissionLoseException e)
            {
            }
            LogUtils.d(LOG_PREFIX + "tryRegisterGpsStatus ok");
        }

        @SuppressLint("MissingPermission")
        private void registerStatusListener() throws PermissionLoseException
        {
            // Removes the listener first so it is not registered twice.
            unregisterStatusListener();
            try
            {
                locationManager.addGpsStatusListener(statusListener);
            } catch (SecurityException e)
            {
                LogUtils.log(e);
                // Only SecurityException reaches the caller. Other errors are just logged, so the
                // caller treats them as success.
                throw new PermissionLoseException();
            } catch (Throwable e)
            {
                LogUtils.log(e);
            }
        }

        public void unregisterStatusListener()
        {
            try
            {

                locationManager.removeGpsStatusListener(statusListener);
            } catch (Throwable e)
            {
                LogUtils.log(e);
            }
        }

        public void onNewLocation(Location location)
        {
            // A fix with no status event in the last 6000 ms suggests the status listener has
            // stopped working. For example, if the last event was 10 s ago, this re-registers,
            // subject to the 30 s throttle.
            if (System.currentTimeMillis() - lastStatusTime < 6000)
                return;
            LogUtils.d(LOG_PREFIX + "notifyNewLocation invoke register gps status");
            tryRegister();
        }

        private void refreshSatellites()
        {
            checkSatellites();
        }

    }

    /**
     * The passive provider delivers fixes requested by anyone on the device; only fixes from the
     * GPS provider are kept.
     */
    private LocationListener passiveListener = new LocationListener()
    {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }

        @Override
        public void onLocationChanged(Location location)
        {
            if (location == null)
                return;
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider()))
                return;
            LogUtils.d(LOG_PREFIX + "new passive gps got");
            // Storing the fix first lets later satellite checks use its speed.
            lastLocation = location;
            notifyNewLocation(location);
            statusDetector.onNewLocation(location);
        }
    };


    /**
     * With a null context every field stays null and stop does nothing. A null looper falls back
     * to the main looper, which then runs the listener callbacks and the status handler.
     */
    public NewGpsDetector(Context context, Looper looper)
    {
        LogUtils.d(LOG_PREFIX + "init start");
        if (context == null) {
            return;
        }
        if (looper == null)
            looper = Looper.getMainLooper();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


        // Must come before scheduleRetry, because the retry task dereferences statusDetector.
        statusDetector = new GpsStatusChangeDetector(looper);
        scheduleRetry(looper);
        LogUtils.d(LOG_PREFIX + "init finish");
    }

    /**
     * The job is built once and reused on later calls. It is set to a 10000 interval with a repeat
     * count of 5.
     */
    private void scheduleRetry(final Looper looper)
    {
        if (retryJob == null)
        {
            // Retries both registrations until neither fails for lack of permission
            retryJob = new TimerJob().setTask(new Runnable()
            {
                @Override
                public void run()
                {
                    // Both registrations are tried on each run, even if the first one fails.
                    boolean success = true;
                    try
                    {
                        statusDetector.registerStatusListener();
                    } catch (PermissionLoseException e)
                    {
                        LogUtils.d(LOG_PREFIX + "permission error,just wait to retry");
                        success = false;
                    }
                    try
                    {
                        registerPassiveListener(looper);
                        LogUtils.d(LOG_PREFIX + "gps status register ok");
                    } catch (PermissionLoseException e)
                    {
                        LogUtils.d(LOG_PREFIX + "permission error,just wait to retry");
                        success = false;
                    }
                    if (success)
                    {
                        // Stops retrying once neither registration threw a permission error. Other
                        // errors were only logged and count as success here.
                        retryJob.stop();
                        LogUtils.d(LOG_PREFIX + "no permission error,success gps register");
                    }
                }
            }).setInterval(10000).setRepeatCount(5);
        }
        retryJob.start();
    }

    @SuppressLint("MissingPermission")
    public void stop()
    {
        // Catches the null-context case from the constructor.
        if (statusDetector == null)
            return;
        // The retry job is stopped first so it cannot register listeners again while they are
        // being removed.
        retryJob.stop();
        unregisterPassiveListener();
        statusDetector.stopTimer();
        statusDetector.unregisterStatusListener();
    }

    @SuppressLint("MissingPermission")
    private void registerPassiveListener(Looper looper) throws PermissionLoseException
    {
        // Clears any earlier request for this listener before making a new one.
        unregisterPassiveListener();
        try
        {
            // Zero minimum time and distance means every passive fix is delivered, on the given
            // looper.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, passiveListener, looper);
        } catch (SecurityException e)
        {
            LogUtils.log(e);
            throw new PermissionLoseException();
        } catch (Throwable e)
        {
            LogUtils.log(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void unregisterPassiveListener()
    {
        try
        {
            locationManager.removeUpdates(passiveListener);
        } catch (Throwable e)
        {
            LogUtils.log(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void checkSatellites()
    {
        try
        {
            GpsStatus status = locationManager.getGpsStatus(null);
            if (status == null)
                return;
            Iterable<GpsSatellite> satellites = status.getSatellites();
            int num = 0;
            int avgSnr = 0;
            int goodSnrNum = 0;
            boolean active = false;
            Iterator<GpsSatellite> it = satellites.iterator();
            if (it == null)
                return;
            float snr;
            while (it.hasNext())
            {
                GpsSatellite satellite = it.next();
                // One null satellite abandons the whole check and leaves gpsActive as it was.
                if (satellite == null)
                    return;
                ++num;
                snr = satellite.getSnr();
                // Only values strictly above 25 count as good.
                if (snr > 25)
                    ++goodSnrNum;
                // The compound assignment truncates the sum to int each time. For example, 30.7
                // then 20.5 gives 30, then 50, and 50/2 = 25 after integer division.
                avgSnr += snr;
            }
            // With no satellites the average is 0, which avoids dividing by zero.
            if (num != 0)
                avgSnr = avgSnr / num;
            else
                avgSnr = 0;


            LogUtils.d(LOG_PREFIX + " avgSnr:" + avgSnr + " goodSnrCount:" + goodSnrNum);


            // With no fix yet, speed and time are both 0.
            GNSSSpeedInfo gnssSpeedInfo = new GNSSSpeedInfo(0d, 0);

            if (lastLocation != null) {
                gnssSpeedInfo = new GNSSSpeedInfo(lastLocation.getSpeed(), lastLocation.getTime());
            }

            int gnssModel = GNSSModelApply.getGnssModel(avgSnr, goodSnrNum, gnssSpeedInfo);

            // Model 0 counts as a usable GPS signal
            active = (gnssModel == 0);
            // Fires only on transitions. false to true reports signal gained, true to false
            // reports it lost, and an unchanged state reports nothing.
            if (!gpsActive && active)
                notifyGpsSignalGot();
            else if (gpsActive && !active)
                notifyGpsLost();
            gpsActive = active;
        } catch (Throwable e)
        {
            LogUtils.log(e);
        }
    }

    @Override
    protected String getTag()
    {
        return LOG_PREFIX;
    }
}
