package com.sankuai.meituan.pai.location;

import android.location.Location;

/**
 * Collects locations before and after a photo is taken, kept per companygridId.
 */
public interface ILocationRecorder {
    void startTakePhoto(int companygridId, Location triggerLocation);

    void finishTakePhoto(int companygridId);

    void addLocation(Location location);

    void forceUploadAll();

    /** The latest fixes, oldest first, in the record's line format; "" before any. */
    String getLocationHistory();
}
