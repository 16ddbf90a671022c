/*
 * Stand-in for the MSI container's location API (MsiLocation), a host that is not in the program: a fix as
 * the container hands it to a page's script.
 */
package com.meituan.msi.api.location;

public class MsiLocation {
    public double latitude;
    public double longitude;
    public float speed;
    public float accuracy;
    public double altitude;
    public float verticalAccuracy;
    public float horizontalAccuracy;
    public String provider;
    public String locationType;
    public String locationSource;
    public float direction;
    public String locationId;
    public String businessId;
    public int statusCode;
    public String token;
    public long time;
    public String fromWhere;
    public String from;
    public String indoorType;
    public String country;
    public String province;
    public String city;
    public String district;
    public String detail;
    public String townCode;
    public String townShip;
    public long cityId;
    public String adCode;
    public long regionId;
    public String poiName;
}
