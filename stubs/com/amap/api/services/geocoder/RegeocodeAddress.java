/*
 * Stand-in for the AMap search SDK (RegeocodeAddress): the address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private String cityCode;

    public String getCityCode() {
        return cityCode;
    }
}
