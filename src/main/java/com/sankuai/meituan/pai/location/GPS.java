package com.sankuai.meituan.pai.location;

/**
 * One point: latitude and longitude in degrees, in whichever coordinate system the converter
 * produced it.
 */
public class GPS {

    private final double lat;
    private final double lon;

    public GPS(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
