/*
 * Base for locators that holds the context and the MtLocationManager shared with subclasses.
 * dispatchLocation posts delivery to LocateMainThread. There the manager is told first and
 * InnerLocationProvider second. start and stop only log here, and subclasses call them before
 * doing their own work. destroy clears both references.
 */
package com.meituan.mars.android.libmain.locator;

import android.content.Context;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.provider.InnerLocationProvider;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

abstract class AbstractLocator implements ILocator {
    protected Context context;
    protected MtLocationManager locationManager;

    AbstractLocator(Context context, MtLocationManager manager) {
        this.context = context;
        this.locationManager = manager;
        // logCreated is overridable and runs before the subclass constructor body, so an override
        // cannot rely on subclass fields being set.
        logCreated();
    }

    @Override
    public void logCreated() {
        if (context == null) {
            LogUtils.d(getClass().getName() + "create context is null");
        } else {
            LogUtils.d(getClass().getName() + " is created");
        }
    }

    protected void dispatchLocation(final MtLocation location) {
        // The manager is captured when dispatchLocation is called, so a later destroy that clears
        // the field does not affect runnables already posted.
        final MtLocationManager manager = locationManager;
        LocateMainThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                manager.onLocationGot(location);
                InnerLocationProvider.getInstance().notifyLocation(location);
            }
        });
    }

    @Override
    public void start() {
        LogUtils.d(getClass().getName() + " onStart");
    }

    @Override
    public void stop() {
        LogUtils.d(getClass().getName() + " onStop");
    }

    @Override
    public void destroy() {
        LogUtils.d(getClass().getName() + " is destroyed");
        // After this call, dispatchLocation would capture a null manager, so the locator is not
        // meant to deliver again.
        this.locationManager = null;
        this.context = null;
    }
}
