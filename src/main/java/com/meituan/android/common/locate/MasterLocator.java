/*
 * Declares two parallel listener families, one for LocationInfo and one for MtLocationInfo, each
 * with add, active, deactive and remove. Locators are attached with addLocator, and fixes come in
 * through onLocationGot. setEnable and setGpsInfo tune the whole locator.
 */
package com.meituan.android.common.locate;

import android.location.Location;

/**
 * Runs the locators while a listener is active and hands each better fix to the listeners.
 */
public interface MasterLocator {
    void activeListener(LocationInfo.LocationInfoListener listener);

    void activeListener(MtLocationInfo.MtLocationInfoListener listener);

    void addListener(LocationInfo.LocationInfoListener listener, boolean isPassive);

    void addListener(MtLocationInfo.MtLocationInfoListener listener, boolean isPassive);

    void addLocator(Locator locator);

    void deactiveListener(LocationInfo.LocationInfoListener listener);

    void deactiveListener(MtLocationInfo.MtLocationInfoListener listener);

    void onLocationGot(Location location);

    void removeListener(LocationInfo.LocationInfoListener listener);

    void removeListener(MtLocationInfo.MtLocationInfoListener listener);

    void setEnable(boolean enabled);

    void setGpsInfo(long minTime, float minDistance);

    void setLocation(Location location);
}
