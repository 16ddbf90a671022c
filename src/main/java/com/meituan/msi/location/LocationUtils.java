package com.meituan.msi.location;

import android.os.Bundle;

import com.meituan.android.common.locate.MtLocation;

/**
 * Reads what a page's location result carries from the location SDK's fix and its extras.
 */
final class LocationUtils {

    static final String COORD_TYPE_WGS84 = "wgs84";
    static final String EXTRA_GPS_LAT = "gpslat";
    static final String EXTRA_GPS_LNG = "gpslng";
    static final String EXTRA_LOCATION_TYPE = "locationType";
    static final String EXTRA_FROM = "from";
    static final String EXTRA_LOCATION_ID = "locationId";
    static final String EXTRA_CITY_ID = "cityid";
    static final String EXTRA_AD_CODE = "adcode";
    static final String EXTRA_REGION_ID = "regionId";
    static final String EXTRA_POI_NAME = "poiname";

    private LocationUtils() {
    }

    /**
     * The fix's longitude and latitude, in that order. The location SDK's fixes are GCJ-02; for
     * "wgs84" the raw satellite coordinates it keeps in the extras are given, when it kept them.
     */
    static double[] convertCoordinate(String coordType, MtLocation location) {
        Bundle extras = location.getExtras();
        if (COORD_TYPE_WGS84.equalsIgnoreCase(coordType) && extras != null
                && extras.containsKey(EXTRA_GPS_LAT) && extras.containsKey(EXTRA_GPS_LNG)) {
            return new double[]{extras.getDouble(EXTRA_GPS_LNG), extras.getDouble(EXTRA_GPS_LAT)};
        }
        return new double[]{location.getLongitude(), location.getLatitude()};
    }

    static String getProvider(MtLocation location) {
        return location.getProvider();
    }

    static String getLocationType(MtLocation location) {
        return extra(location, EXTRA_LOCATION_TYPE);
    }

    static String getLocationSource(MtLocation location) {
        return extra(location, EXTRA_FROM);
    }

    /** The bearing, in degrees. */
    static float getDirection(MtLocation location) {
        return location.getBearing();
    }

    static String getLocationId(MtLocation location) {
        return extra(location, EXTRA_LOCATION_ID);
    }

    static long getCityId(Bundle extras) {
        return extras.getLong(EXTRA_CITY_ID, -1);
    }

    static String getAdCode(Bundle extras) {
        return extras.getString(EXTRA_AD_CODE, "");
    }

    static long getRegionId(Bundle extras) {
        return extras.getLong(EXTRA_REGION_ID, -1);
    }

    static String getPoiName(Bundle extras) {
        return extras.getString(EXTRA_POI_NAME, "");
    }

    private static String extra(MtLocation location, String key) {
        Bundle extras = location.getExtras();
        return extras == null ? "" : extras.getString(key, "");
    }
}
