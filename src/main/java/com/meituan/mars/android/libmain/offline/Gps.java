package com.meituan.mars.android.libmain.offline;

import com.meituan.mars.android.libmain.utils.LocationUtils;

/**
 * One offline point: position, accuracy in metres, its score, when it was seen, its range and its
 * type (0 static, above 0 moving).
 */
public class Gps {
    private final double latitude;
    private final double longitude;
    private final int accuracy;
    private final double score;
    private final long time;
    private final int range;
    private final int type;

    public Gps(double latitude, double longitude, int accuracy, double score, long time, int range, int type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.score = score;
        this.time = time;
        this.range = range;
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public double getScore() {
        return score;
    }

    public long getTime() {
        return time;
    }

    public int getRange() {
        return range;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return latitude + "," + longitude;
    }

    /**
     * Two points belong together when their accuracy circles meet.
     */
    public boolean isConnectedTo(Gps other) {
        return LocationUtils.meterDistanceBetweenPoints(latitude, longitude, other.latitude, other.longitude)
                <= accuracy + other.accuracy;
    }
}
