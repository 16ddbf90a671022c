/*
 * Base for GPS detectors. It keeps the registered GpsStatusListener objects and passes three kinds
 * of event to each of them: a new fix, signal gained and signal lost. Subclasses detect these
 * events and call the protected notify methods. getTag supplies the prefix for every log line.
 */
package com.sankuai.meituan.location.collector.locator.gps;

import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsGpsDetector
{

    /**
     * Copy-on-write lets listeners be added or removed while a notify loop runs; that loop works
     * over a snapshot of the list. Adding the same listener twice means it is notified twice.
     */
    private CopyOnWriteArrayList<GpsStatusListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Package-private, so only subclasses in this package can be created.
     */
    AbsGpsDetector()
    {
    }

    public void addStatusListener(GpsStatusListener listener)
    {
        LogUtils.d(getTag() + "addGpsStatusListener");
        listeners.add(listener);
    }

    public void removeStatusListener(GpsStatusListener listener)
    {
        LogUtils.d(getTag() + "removeGpsStatusListener");
        listeners.remove(listener);
    }

    protected void notifyNewLocation(Location location)
    {
        LogUtils.d(getTag() + "notifyNewGPSLocationGot");
        for (GpsStatusListener listener : listeners)
        {
            listener.onNewLocation(location);
        }
    }

    protected void notifyGpsLost()
    {
        LogUtils.d(getTag() + "notifyGpsLost");
        for (GpsStatusListener listener : listeners)
        {
            listener.onGpsLost();
        }
    }

    protected void notifyGpsSignalGot()
    {
        LogUtils.d(getTag() + "notifyGpsSignalGot");
        for (GpsStatusListener listener : listeners)
        {
            listener.onGpsSignalGot();
        }
    }

    protected abstract String getTag();
}
