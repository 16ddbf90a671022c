/*
 * A process-wide hub that forwards each non-null location to every registered listener, in
 * registration order, on the caller's thread. The synchronized getInstance creates the single
 * instance lazily. A listener that throws is logged and does not stop the others.
 */
package com.meituan.mars.android.libmain.provider;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.ArrayList;

public class InnerLocationProvider {
    private static final String TAG = "InnerLocationProvider ";
    private static InnerLocationProvider instance = null;

    private InnerLocationProvider() {
        listeners = new ArrayList<>();
    }

    public static synchronized InnerLocationProvider getInstance() {
        if (instance == null) {
            instance = new InnerLocationProvider();
        }

        return instance;
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice, and removeListener
     * drops only one copy.
     */
    private ArrayList<Listener> listeners = null;

    public void notifyLocation(MtLocation location) {
        if (location == null) {
            LogUtils.d(TAG + "notifyLocation null");
            return;
        }
        for (Listener listener : listeners) {
            try {
                listener.onLocation(location);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public interface Listener {
        void onLocation(MtLocation location);
    }
}
