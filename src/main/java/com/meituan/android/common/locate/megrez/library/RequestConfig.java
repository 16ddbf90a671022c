/*
 * Holds the parameters of one location update request: auto or force mode, callback interval and
 * start location. checkValid enforces their rules before SensorAPI.requestUpdate accepts the
 * config. Force mode, the default because isAutoMode starts false, requires a non-null
 * StartLocation that passes its own check. Auto mode ignores the start location.
 */
package com.meituan.android.common.locate.megrez.library;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public final class RequestConfig {

    // is auto mode or force mode
    private boolean isAutoMode = false;

    // callback interval time
    private long callbackInterval;

    // start Location info
    // for force mode,start location info should be valid
    private StartLocation mStartLocation;

    public RequestConfig(boolean isAutoMode, long callbackInterval, StartLocation StartLocation) {
        this.isAutoMode = isAutoMode;
        this.callbackInterval = callbackInterval;
        this.mStartLocation = StartLocation;
    }

    public RequestConfig() {
    }

    public boolean checkValid() {

        // Zero is accepted and only negative values fail, so -1 returns false and 0 returns true.
        if (callbackInterval < 0) {
            MegrezLogUtils.d("exception:interval too short");
            return false;
        }

        // A config made with the no-arg constructor fails here until auto mode is set or a valid
        // start location is attached.
        if (!isAutoMode) {
            if (mStartLocation == null) {
                MegrezLogUtils.d("exception:not valid force mode params");
                return false;
            }
            // The nested check logs nothing, so a rejection from it shows no log line.
            if (!mStartLocation.checkValid()) {
                return false;
            }
        }

        return true;
    }

    public long getCallbackInterval() {
        return callbackInterval;
    }

    public StartLocation getStartLocation() {
        return mStartLocation;
    }

    public boolean isAutoMode() {
        return isAutoMode;
    }

    public void setAutoMode(boolean isAutoMode) {
        this.isAutoMode = isAutoMode;
    }

    public void setCallbackInterval(long callbackInterval) {
        this.callbackInterval = callbackInterval;
    }

    public void setStartLocation(StartLocation StartLocation) {
        this.mStartLocation = StartLocation;
    }

    public static class StartLocation {

        // location info
        Location startLocation;
        // heading
        double startHeading;

        /**
         * Defaults to 1 when the no-arg constructor is used.
         */
        double cep = 1; // CEP accuracy

        double speed = 0;

        public StartLocation() {
        }

        // gpsSpeed is not used, speed is always reset to 0
        public StartLocation(Location StartLocation, double StartHeading, double cep,
                double gpsSpeed) {
            this.startLocation = StartLocation;
            this.startHeading = StartHeading;
            this.cep = cep;
            // setSpeed can still change the value after construction.
            this.speed = 0;
        }

        public boolean checkValid() {

            // The range is inclusive: 180 passes and 180.5 fails. NaN passes because both
            // comparisons are false.
            if (startHeading < -180 || startHeading > 180) {
                return false;
            }

            // The heading is checked first, so a null location with a bad heading fails on the
            // heading.
            if (startLocation == null) {
                return false;
            }
            return true;
        }

        public double getCep() {
            return cep;
        }

        public double getSpeed() {
            return speed;
        }

        public double getStartHeading() {
            return startHeading;
        }

        public Location getStartLocation() {
            return startLocation;
        }

        public void setCep(double cep) {
            this.cep = cep;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setStartHeading(double startHeading) {
            this.startHeading = startHeading;
        }

        public void setStartLocation(Location startLocation) {
            this.startLocation = startLocation;
        }
    }
}
