package com.meituan.mars.android.collector.locator;

import android.location.Location;

/**
 * An inertial navigation engine that InertialLocator starts from a GPS fix; its fixes go to the
 * InertInfoListener.
 */
public interface IInertialNav {

    void setInertInfoListener(InertInfoListener listener);

    boolean start(Location firstLocation);

    void stop(String reason);

    boolean isAvailable();

    interface InertInfoListener {
        void onInertLocation(Location location);
    }
}
