/*
 * Holds one photo session for a grid id: the trigger location, up to 10 fixes before the photo,
 * the start and finish times, and the fixes after it. toString flattens all of this into one
 * comma-separated line, and uploadRecord writes that line to Timber and sends it through
 * NovaCodeLog.logError. Its static formats and appendLocation are also used by LocationRecorder
 * and LocationRecorderImpl.
 */
package com.sankuai.meituan.pai.location;

import android.location.Location;
import android.support.annotation.NonNull;

import com.dianping.codelog.NovaCodeLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class TakePhotoLocationsRecord {
    /**
     * Prints six decimals, so 39.9 becomes "39.900000". accuracyFormat keeps one decimal, so 12.34
     * becomes "12.3".
     */
    public static final DecimalFormat locationFormat = new DecimalFormat("###.000000");
    public static final DecimalFormat accuracyFormat = new DecimalFormat("#.0");
    /**
     * Millisecond-precision timestamps in the device's default time zone.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
    /**
     * Zero means the time was not set, and toString then leaves the time after "photo:" blank.
     */
    private long startTakePhotoTime;
    /**
     * A non-zero value marks the session as finished. LocationRecorderImpl collects after-photo
     * fixes and uploads only when this is non-zero.
     */
    private long finishTaskPhotoTime;
    private int taskCompId;
    private Location taskLocation;
    private List<Location> beforeTaskPhotoLocations;
    private List<Location> afterTakePhotoLocations;
    /**
     * Caps how many before-photo and after-photo fixes are printed, and sets the count that
     * isRecordEnough waits for.
     */
    private int locationLimit;

    public TakePhotoLocationsRecord(int companygridId, Location loc) {
        startTakePhotoTime = 0;
        finishTaskPhotoTime = 0;
        beforeTaskPhotoLocations = new ArrayList<>();
        afterTakePhotoLocations = new ArrayList<>();
        locationLimit = 10;
        this.taskCompId = companygridId;
        this.taskLocation = loc;
    }

    public void setStartTakePhotoTime(long time) {
        this.startTakePhotoTime = time;
    }

    public void setFinishTakePhotoTime(long time) {
        this.finishTaskPhotoTime = time;
    }

    public long getFinishTakePhotoTime() {
        return finishTaskPhotoTime;
    }

    public void setTaskLocation(Location taskLocation) {
        this.taskLocation = taskLocation;
    }


    public void setBeforeTaskPhotoLocations(@NonNull List<Location> beforeTaskPhotoLocations) {
        this.beforeTaskPhotoLocations = beforeTaskPhotoLocations;
    }

    public void setAfterTakePhotoLocations(@NonNull List<Location> afterTakePhotoLocations) {
        this.afterTakePhotoLocations = afterTakePhotoLocations;
    }

    public void addLocationAfterTakePhoto(@NonNull Location locationItem) {
        if (afterTakePhotoLocations == null) {
            afterTakePhotoLocations = new ArrayList<>();
        }
        afterTakePhotoLocations.add(locationItem);
    }

    public boolean isRecordEnough() {
        // True once 10 or more after-photo fixes have been added.
        return afterTakePhotoLocations != null && afterTakePhotoLocations.size() >= locationLimit;
    }

    public void uploadRecord() {
        String content = toString();
        Timber.i("record >  %s", content);
        NovaCodeLog.logError(getClass(), content);
    }

    /**
     * Writes "lat;lng;acc;time,". A null location writes just ",", so the slot count stays the
     * same.
     */
    static void appendLocation(StringBuilder record, Location loc) {
        if (loc != null) {
            record.append(locationFormat.format(loc.getLatitude()));
            record.append(";");
            record.append(locationFormat.format(loc.getLongitude()));
            record.append(";");
            record.append(accuracyFormat.format(loc.getAccuracy()));
            record.append(";");
            record.append(timeFormat.format(loc.getTime()));
        }
        record.append(",");
    }

    @Override
    public String toString() {
        // Layout is "<id> start;lat;lng," followed by 10 before-photo slots, "photo:<time>,",
        // "done:<time>,", 10 after-photo slots and "<id> end", so every line has the same number
        // of commas.
        StringBuilder record = new StringBuilder();
        record.append(taskCompId);
        record.append(" start");
        if (taskLocation != null) {
            record.append(";");
            record.append(locationFormat.format(taskLocation.getLatitude()));
            record.append(";");
            record.append(locationFormat.format(taskLocation.getLongitude()));
        }
        record.append(",");

        int beforesize = beforeTaskPhotoLocations.size();
        // Empty slots are padded in front, so the newest before-photo fix always sits just before
        // "photo:". With 3 fixes, 7 bare commas come first and then 3 entries.
        if (beforesize < locationLimit) {
            for (int i = locationLimit - beforesize; i > 0; i--) {
                record.append(",");
            }

        }
        for (int i = 0; i < Math.min(beforesize, locationLimit); i++) {
            appendLocation(record, beforeTaskPhotoLocations.get(i));
        }
        record.append("photo:");
        if (startTakePhotoTime != 0) {
            record.append(timeFormat.format(startTakePhotoTime));
        }
        record.append(",");
        record.append("done:");
        if (finishTaskPhotoTime != 0) {
            record.append(timeFormat.format(finishTaskPhotoTime));
        }
        record.append(",");

        int aftersize = afterTakePhotoLocations.size();
        for (int i = 0; i < Math.min(aftersize, locationLimit); i++) {
            appendLocation(record, afterTakePhotoLocations.get(i));
        }

        // After-photo slots are padded at the end, so the first fix after the photo follows
        // "done:". A forced upload with 4 fixes gives 4 entries and then 6 bare commas.
        if (aftersize < locationLimit) {
            for (int i = locationLimit - aftersize; i > 0; i--) {
                record.append(",");
            }
        }
        record.append(taskCompId);
        record.append(" end");

        return record.toString();
    }
}
