/*
 * Holds one location fix plus the diagnostic data gathered with it: error info, cell fingerprint,
 * GPS satellite stats, and Wi-Fi and cell ages. It is built either empty or from an
 * android.location.Location. It moves between components as a Parcelable, but only part of its
 * fields cross the parcel. It converts back into a Location with time, coordinates, speed,
 * accuracy and bearing. It also classifies where the fix came from: whether it counts as GPS, and
 * a numeric code for the provider method. Equality looks only at latitude, longitude and provider.
 */
package com.sankuai.meituan.pai.location.moniter;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.meituan.banma.base.common.model.BaseBean;

public class LocationInfo extends BaseBean implements Parcelable {

    public static final int CELL_SIZE_MAX = 2;
    /**
     * These are the two locationFrom values that fromGps() and getProviderMethod() branch on.
     */
    public static final String LOCATION_FROM_MT = "meituan";// 美团
    public static final String LOCATION_FROM_SYSTEM_GPS = "systemGPS";// 系统GPS
    private long time;// 定位的时间戳
    private double latitude = 0;
    private double longitude = 0;
    /**
     * The Location constructor renames "mars" and "gears", but setProvider stores any value as
     * given.
     */
    private String provider;
    private String providerMethod;
    private float speed = 0;
    private float accuracy = 0;
    private float bearing;
    private String address;
    private String locationFrom;
    private int errorCode;
    private String tencentNetworkError;
    private String cellFeature;                 // 基站指纹
    private int gpsAvgRssi;                     // gps卫星信号均值
    private int gpsCount;                       // gps卫星数
    /**
     * The four ages start at -1 rather than 0 and stay there until a setter is called. None of
     * them is written to the parcel, so an unparcelled copy always reads -1.
     */
    private long wifiAge = -1;                  // 获取wifi的时间差
    private long wifiAvgAge = -1;               // 获取wifi的时间差均值
    private long cellAge = -1;                  // 获取主基站的时间差
    private long cell2Age = -1;                 // 获取副基站的时间差

    private String errorMsg;
    private String city;
    private double altitude;//海拔高度
    private double direction;//定位方向
    private String motion;

    /**
     * Public, and not written to the parcel, so an unparcelled copy reverts to false. isMock below
     * behaves the same way.
     */
    public boolean isOnceLocation = false; // 标记是否为一次定位

    // 是否为模拟定位
    public boolean isMock;

    /**
     * Time since boot from SystemClock.elapsedRealtime(), taken at construction, so it does not
     * move when the wall clock changes. fastjson does not serialize it, and the Parcel constructor
     * never sets it, so an unparcelled copy holds 0.
     */
    @JSONField(serialize = false)
    public long ctimetag;

    public LocationInfo() {
        ctimetag = SystemClock.elapsedRealtime();
    }

    /**
     * The location must be non-null, since init reads it directly. init copies the fix, and the
     * time argument then replaces location.getTime(). Provider "mars" becomes "gps" and "gears"
     * becomes "network". For example, a "mars" fix ends up with provider "gps", so fromGps()
     * matches it under either source.
     */
    public LocationInfo(Location location, String locationFrom, long time) {
        init(location);
        this.locationFrom = locationFrom;
        ctimetag = SystemClock.elapsedRealtime();
        this.time = time;
        if ("mars".equals(provider)) {
            provider = "gps";
        } else if ("gears".equals(provider)) {
            provider = "network";
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A field added to one side must
     * go at the same position on the other, or every later value shifts. providerMethod,
     * tencentNetworkError, the cell, GPS and Wi-Fi diagnostics, isMock, isOnceLocation and
     * ctimetag are not carried.
     */
    protected LocationInfo(Parcel in) {
        time = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        provider = in.readString();
        // The boolean travels as one byte: any non-zero value reads as true.
        hasSpeed = in.readByte() != 0;
        speed = in.readFloat();
        hasAccuracy = in.readByte() != 0;
        accuracy = in.readFloat();
        bearing = in.readFloat();
        address = in.readString();
        locationFrom = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        city = in.readString();
        direction = in.readDouble();
        altitude = in.readDouble();
        motion = in.readString();
    }

    /**
     * Overwrites only the fix fields; errors, address, city, motion, direction and diagnostics
     * keep their current values. isMock is read only on API 18 and above, where
     * Location.isFromMockProvider() exists. On older devices isMock keeps whatever it held.
     */
    public void init(Location location) {
        time = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        provider = location.getProvider();
        hasAccuracy = location.hasAccuracy();
        accuracy = location.getAccuracy();
        hasSpeed = location.hasSpeed();
        speed = location.getSpeed();
        bearing = location.getBearing();
        altitude = location.getAltitude();
        if (Build.VERSION.SDK_INT >= 18) {
            isMock = location.isFromMockProvider();
        }
    }

    /**
     * Accepts only 1 < latitude < 90 and 1 < longitude < 180, all bounds exclusive. For example,
     * 31.2, 121.5 passes. An unset 0, 0 fails, as does any latitude or longitude at or below 1.
     */
    public boolean isValid() {
        double lat = getLatitude();
        double lon = getLongitude();
        return lat < 90 && lon < 180 && lat > 1 && lon > 1;
    }

    /**
     * For the "meituan" source, provider "mars" or "gps" counts as GPS. For any other source,
     * including a null one, an empty provider or "gps" counts. A null provider gives false in both
     * branches.
     */
    public boolean fromGps() {
        if (LOCATION_FROM_MT.equals(locationFrom)) {
            return "mars".equals(provider) || "gps".equals(provider);
        } else {
            return "".equals(provider) || "gps".equals(provider);
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Null and empty are both stored as "", so getProviderMethod treats them alike.
     */
    public void setProviderMethod(String providerMethod) {
        this.providerMethod = TextUtils.isEmpty(providerMethod) ? "" : providerMethod;
    }

    /**
     * Turns the method into a numeric code. An empty method gives 0. With the "meituan" source,
     * gps gives 4, cache 2, db 3, post 1, and anything else falls through to 0. With the
     * system-GPS source, the code is 21 whatever the method string. Any other source gives 0. For
     * example, source "meituan" with method "db" gives 3.
     */
    public int getProviderMethod() {
        if (TextUtils.isEmpty(providerMethod)) {
            return 0;
        }
        if (LocationInfo.LOCATION_FROM_MT.equals(locationFrom)) {
            switch (providerMethod) {
                case "gps":
                    return 4;
                case "cache":
                    return 2;
                case "db":
                    return 3;
                case "post":
                    return 1;
            }
        } else if (LocationInfo.LOCATION_FROM_SYSTEM_GPS.equals(locationFrom)) {
            return 21;
        }
        return 0;
    }

    public boolean isHasSpeed() {
        return hasSpeed;
    }

    public void setHasSpeed(boolean hasSpeed) {
        this.hasSpeed = hasSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Also sets hasSpeed, so a speed set here counts as present even when it is 0. setAccuracy
     * does the same for hasAccuracy.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        setHasSpeed(true);
    }

    public boolean isHasAccuracy() {
        return hasAccuracy;
    }

    public void setHasAccuracy(boolean hasAccuracy) {
        this.hasAccuracy = hasAccuracy;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        this.hasAccuracy = true;
    }

    /**
     * Filled from Location.hasSpeed() by init. It is parcelled as a byte just before speed.
     */
    private boolean hasSpeed;


    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationFrom() {
        return locationFrom;
    }

    public void setLocationFrom(String locationFrom) {
        this.locationFrom = locationFrom;
    }

    private boolean hasAccuracy;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTencentNetworkError() {
        return tencentNetworkError;
    }

    public void setTencentNetworkError(String tencentNetworkError) {
        this.tencentNetworkError = tencentNetworkError;
    }

    public String getCellFeature() {
        return cellFeature;
    }

    public void setCellFeature(String cellFeature) {
        this.cellFeature = cellFeature;
    }

    public int getGpsAvgRssi() {
        return gpsAvgRssi;
    }

    public void setGpsAvgRssi(int gpsAvgRssi) {
        this.gpsAvgRssi = gpsAvgRssi;
    }

    public int getGpsCount() {
        return gpsCount;
    }

    public void setGpsCount(int gpsCount) {
        this.gpsCount = gpsCount;
    }

    public void setWifiAge(long wifiAge) {
        this.wifiAge = wifiAge;
    }

    public long getWifiAge() {
        return wifiAge;
    }

    public long getWifiAvgAge() {
        return wifiAvgAge;
    }

    public void setWifiAvgAge(long wifiAvgAge) {
        this.wifiAvgAge = wifiAvgAge;
    }

    public long getCellAge() {
        return cellAge;
    }

    public void setCellAge(long cellAge) {
        this.cellAge = cellAge;
    }

    public long getCell2Age() {
        return cell2Age;
    }

    public void setCell2Age(long cell2Age) {
        this.cell2Age = cell2Age;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getMotion() {
        return motion;
    }

    public void setMotion(String motion) {
        this.motion = motion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel layout that LocationInfo(Parcel) reads back. flags is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(provider);
        dest.writeByte((byte) (hasSpeed ? 1 : 0));
        dest.writeFloat(speed);
        dest.writeByte((byte) (hasAccuracy ? 1 : 0));
        dest.writeFloat(accuracy);
        dest.writeFloat(bearing);
        dest.writeString(address);
        dest.writeString(locationFrom);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(city);
        dest.writeDouble(direction);
        dest.writeDouble(altitude);
        dest.writeString(motion);
    }

    /**
     * Parcelable requires this for unparcelling; it delegates to the protected Parcel constructor.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    /**
     * Returns null for null input. Otherwise it builds the same Location that getLocation() would.
     * Altitude is not copied. Location.setSpeed and setAccuracy mark those values as present even
     * when this object's hasSpeed or hasAccuracy is false.
     */
    public static Location converterLocation(LocationInfo locationInfo) {
        Location location = null;
        if (locationInfo != null) {
            location = new Location(locationInfo.getProvider());
            location.setTime(locationInfo.getTime());
            location.setLatitude(locationInfo.getLatitude());
            location.setLongitude(locationInfo.getLongitude());
            location.setSpeed(locationInfo.getSpeed());
            location.setAccuracy(locationInfo.getAccuracy());
            location.setBearing(locationInfo.getBearing());
        }
        return location;
    }

    /**
     * Excluded from fastjson output, so the derived Location is not emitted as a bean property.
     * Each call builds a new Location from the current fields.
     */
    @JSONField(serialize = false)
    public Location getLocation() {
        Location location = new Location(getProvider());
        location.setTime(getTime());
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        location.setSpeed(getSpeed());
        location.setAccuracy(getAccuracy());
        location.setBearing(getBearing());
        return location;
    }

    /**
     * Compares latitude and longitude with exact double equality, and the providers with
     * TextUtils.equals, so two null providers match. Time, accuracy, source and diagnostics are
     * ignored, so two fixes at the same point from different times are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof LocationInfo) {
            LocationInfo localLocationInfo = (LocationInfo) obj;
            if (getLatitude() == localLocationInfo.getLatitude() &&
                    getLongitude() == localLocationInfo.getLongitude() &&
                    TextUtils.equals(getProvider(), localLocationInfo.getProvider())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists every field except isMock, isOnceLocation and ctimetag, including the diagnostics that
     * the parcel leaves out.
     */
    @Override
    public String toString() {
        return "LocationInfo{" +
                "time=" + time +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", provider=" + provider +
                ", providerMethod=" + providerMethod + "\'" +
                ", hasSpeed=" + hasSpeed +
                ", speed=" + speed +
                ", hasAccuracy=" + hasAccuracy +
                ", accuracy=" + accuracy +
                ", bearing=" + bearing +
                ", address=\'" + address + '\'' +
                ", locationFrom=\'" + locationFrom + '\'' +
                ", errorCode=" + errorCode +
                ", tencentNetworkError=" + tencentNetworkError +

                ", errorMsg=\'" + errorMsg + '\'' +
                ", city=\'" + city + '\'' +
                ", motion='" + motion + '\'' +
                ", altitude='" + altitude + '\'' +
                ", direction='" + direction + '\'' +
                ", cellFeature=" + cellFeature + "\'" +
                ", gpsAvgRssi=" + gpsAvgRssi +
                ", gpsCount=" + gpsCount +
                ", wifiAge=" + wifiAge +
                ", wifiAvgAge=" + wifiAvgAge +
                ", cellAge=" + cellAge +
                ", cell2Age=" + cell2Age +
                '}';
    }
}
