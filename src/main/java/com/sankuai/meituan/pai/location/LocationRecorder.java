/*
 * Static entry point that writes a Timber log line for each call and then passes the call to the
 * single LocationRecorderImpl instance. Fixes are logged at debug level once per distinct
 * timestamp, while session start, finish and forced upload are logged at info level.
 */
package com.sankuai.meituan.pai.location;

import android.location.Location;
import android.support.annotation.NonNull;

import timber.log.Timber;

public class LocationRecorder {
    /**
     * Timestamp of the last fix that was logged, shared by all callers; -1 until the first fix
     * arrives.
     */
    private static long lastLocationTime = -1;

    public static void startTakePhoto(int companygridId, Location triggerLocation) {
        Timber.i("start record: %s", companygridId);
        LocationRecorderImpl.getInstance().startTakePhoto(companygridId, triggerLocation);
    }

    public static void finishTakePhoto(int companygridId) {
        Timber.i("finish record: %s", companygridId);
        LocationRecorderImpl.getInstance().finishTakePhoto(companygridId);
    }

    public static void addLocation(@NonNull Location location) {

        // Only the debug line is skipped when the timestamp repeats. The fix is still passed on,
        // and LocationRecorderImpl drops it itself if it has the same time as its newest stored
        // fix.
        if (lastLocationTime != location.getTime()) {
            lastLocationTime = location.getTime();
            // Uses the same formats as the uploaded record, so log lines and record entries read
            // alike.
            Timber.d("lat = " + TakePhotoLocationsRecord.locationFormat.format(location.getLatitude())
                    + " ,lng =" + TakePhotoLocationsRecord.locationFormat.format(location.getLongitude())
                    + ", acc = " + TakePhotoLocationsRecord.accuracyFormat.format(location.getAccuracy())
                    + ", time = " + TakePhotoLocationsRecord.timeFormat.format(location.getTime())
            );
        }


        LocationRecorderImpl.getInstance().addLocation(location);
    }

    public static void forceUploadAll() {
        Timber.i("force upload all");
        LocationRecorderImpl.getInstance().forceUploadAll();
    }
}
