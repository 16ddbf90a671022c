/*
 * Passes each Megrez event on to every registered listener through one process-wide instance. That
 * instance implements the listener interface itself, so callers report events to it and every
 * registered listener receives them in registration order. The copy-on-write list lets listeners
 * be added or removed while an event loop runs. A loop already running keeps going through the
 * snapshot it started with.
 */
package com.meituan.mars.android.libmain.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

import java.util.concurrent.CopyOnWriteArrayList;

public class MegrezEventDispatcher implements MegrezEventListener {


    /**
     * Duplicates are allowed. A listener added twice gets each event twice, and remove drops only
     * its first occurrence.
     */
    private CopyOnWriteArrayList<MegrezEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created eagerly at class load and never reassigned, so getInstance does not return null.
     */
    private static MegrezEventDispatcher instance = new MegrezEventDispatcher();

    public static MegrezEventDispatcher getInstance() {
        return instance;
    }

    @Override
    public void onInnerError(int errorNum) {
        for (MegrezEventListener listener : listeners) {
            listener.onInnerError(errorNum);
        }
    }

    @Override
    public void onGpsLocation(Location gpsLocation) {
        for (MegrezEventListener listener : listeners) {
            listener.onGpsLocation(gpsLocation);
        }
    }

    @Override
    public void onStart(Location gpsLocation, double heading, int floor) {
        for (MegrezEventListener listener : listeners) {
            listener.onStart(gpsLocation, heading, floor);
        }
    }

    @Override
    public void onInertialLocation(InertialLocation pdrLocation) {
        for (MegrezEventListener listener : listeners) {
            listener.onInertialLocation(pdrLocation);
        }
    }

    public void addListener(MegrezEventListener eventListener) {
        listeners.add(eventListener);
    }

    @Override
    public void onSdkStop(String reason) {
        for (MegrezEventListener listener : listeners) {
            listener.onSdkStop(reason);
        }
    }

    @Override
    public void onInitialized() {
        for (MegrezEventListener listener : listeners) {
            listener.onInitialized();
        }
    }

    public void removeListener(MegrezEventListener megrezLogManager) {
        listeners.remove(megrezLogManager);
    }

    @Override
    public void onMegStop(String reason) {
        for (MegrezEventListener listener : listeners) {
            listener.onMegStop(reason);
        }
    }

    @Override
    public void onDefaultState(String message) {
        for (MegrezEventListener listener : listeners) {
            listener.onDefaultState(message);
        }
    }
}
