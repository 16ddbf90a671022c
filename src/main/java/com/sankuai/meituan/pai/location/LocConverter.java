package com.sankuai.meituan.pai.location;

/**
 * Converts a system fix (WGS84) to the coordinates the maps use (GCJ-02).
 */
class LocConverter {

    private LocConverter() {
    }

    /**
     * @param latlng {lat, lng} in WGS84
     * @return {lat, lng} in GCJ-02; outside China the point is returned unchanged
     */
    static double[] wgs2gcj(double[] latlng) {
        GPS gps = GPSConverterUtils.transform(latlng[0], latlng[1]);
        return new double[]{gps.getLat(), gps.getLon()};
    }
}
