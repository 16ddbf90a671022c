/*
 * Stand-in for the MSI container (LocationLoaderConfig), a host that is not in the program: what a page's
 * location request asks for (its scene token, business, kind of loader and the location SDK's settings).
 */
package com.meituan.msi.provider;

public class LocationLoaderConfig {

    public enum LoaderType {
        normal, timer, instant_forground, instant_background
    }

    public enum Source {
        location_api, map_api
    }

    public String token;
    public String businessId;
    public LoaderType loaderType = LoaderType.normal;
    public Source source = Source.location_api;
    public int locationTimeout = 30000;
    public int deliverInterval = 1000;
    public int cacheValidTime = 30000;
    public boolean gpsMinDataTakeEffect;
    public int gpsMinTime = 1000;
    public int gpsMinDistance;
    public String locationMode = "";
    public boolean needAddress;
    public boolean needExtraInfo;

    public int getLocationTimeout() {
        return locationTimeout;
    }

    public int getDeliverInterval() {
        return deliverInterval;
    }

    public int getCacheValidTime() {
        return cacheValidTime;
    }

    public boolean isGpsMinDataTakeEffect() {
        return gpsMinDataTakeEffect;
    }

    public int getGpsMinTime() {
        return gpsMinTime;
    }

    public int getGpsMinDistance() {
        return gpsMinDistance;
    }

    public String getLocationMode() {
        return locationMode;
    }

    public boolean needAddress() {
        return needAddress;
    }

    public boolean needExtraInfo() {
        return needExtraInfo;
    }
}
