/*
 * Base for memory watchers: subclasses supply checkMemory, which runs when the object is executed
 * as a Runnable and on low-memory callbacks.
 */
package com.meituan.android.memoryleakmonitor;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

abstract class AbsGcWatcher implements ComponentCallbacks, Runnable {

    abstract void checkMemory();

    @Override
    public void run() {
        checkMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {
        checkMemory();
    }
}
