package com.meituan.android.common.locate.locator;

import android.location.Location;

import com.meituan.android.common.locate.Locator;
import android.os.Handler;
import android.os.Message;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.reporter.LocationInfoReporter;
import com.meituan.android.common.locate.util.FakeMainThread;

/**
 * Takes the locators' fixes onto the location thread, records them with the reporter and hands
 * them to the master locator one at a time.
 */
public class LocationMsgHandler extends Handler implements Locator.LocationListener {
    private static final int MSG_LOCATION = 1;

    private final LocationInfoReporter locationInfoReporter;
    private final MasterLocator masterLocator;

    public LocationMsgHandler(LocationInfoReporter locationInfoReporter, MasterLocator masterLocator) {
        super(FakeMainThread.getInstance().getLooper());
        this.locationInfoReporter = locationInfoReporter;
        this.masterLocator = masterLocator;
    }

    @Override
    public void onLocationGot(Location location) {
        obtainMessage(MSG_LOCATION, location).sendToTarget();
    }

    /**
     * The locating ends: fixes still queued are dropped.
     */
    public void currentFinish() {
        removeMessages(MSG_LOCATION);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOCATION && msg.obj instanceof Location) {
            Location location = (Location) msg.obj;
            locationInfoReporter.addLocationInfo(location);
            masterLocator.onLocationGot(location);
        }
    }
}
