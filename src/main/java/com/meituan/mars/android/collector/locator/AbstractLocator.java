package com.meituan.mars.android.collector.locator;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A locator that keeps its listeners: prepare starts the source once, release stops it, and each
 * fix that the source hands to notifyLocation goes to every listener.
 */
public abstract class AbstractLocator implements Locator {
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;
    protected float minDistance;
    protected long interval;

    @Override
    public void addLocationListener(LocationListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void prepare() {
        if (!started) {
            started = true;
            start();
        }
    }

    @Override
    public void release() {
        if (started) {
            started = false;
            stop();
        }
    }

    @Override
    public void setDistanceFilter(float minDistance) {
        this.minDistance = minDistance;
    }

    @Override
    public void setInterval(long interval) {
        this.interval = interval;
    }

    protected void notifyLocation(Location location) {
        for (LocationListener l : listeners) {
            l.onLocation(location);
        }
    }

    protected abstract int start();

    protected abstract void stop();
}
