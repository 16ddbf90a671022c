package com.meituan.android.common.locate.locator;

import android.location.Location;

import com.meituan.android.common.locate.Locator;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * A locator that keeps its listener and GPS settings; subclasses start and stop the source and
 * pass each fix to {@link #notifyLocatorMsg}.
 */
public abstract class AbstractLocator implements Locator {
    protected long gpsMinTime = 1000;
    protected float gpsMinDistance = 0;
    private LocationListener listener;
    private boolean started;

    @Override
    public void setGpsMinDistance(float minDistance) {
        this.gpsMinDistance = minDistance;
    }

    @Override
    public void setGpsMinTime(long minTime) {
        this.gpsMinTime = minTime;
    }

    @Override
    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        LogUtils.d(getClass().getSimpleName() + " onStart " + onStart());
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        onStop();
    }

    protected void notifyLocatorMsg(Location location) {
        LocationListener current = listener;
        if (current != null && location != null) {
            current.onLocationGot(location);
        }
    }

    /**
     * @return a code for the log: 0 when the source started
     */
    protected abstract int onStart();

    protected abstract void onStop();
}
