/*
 * A Serializable value for one address, read through getters. Setters exist only for the id, the
 * region ids and names, and the two default flags. Name, phone number, street address and zip code
 * have getters alone, so nothing here changes them after the object is built or deserialized.
 * defaultChanged is transient, so Java serialization drops it and a deserialized copy reads false.
 */
package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * A delivery address of the signed-in user: who receives, where (province, city and district by
 * region id and name) and whether it is the default one.
 */
public class Address implements Serializable {
    /**
     * Left unset, the id is 0, the default value of a long.
     */
    private long id;
    private String name;
    private String phoneNumber;
    /**
     * Each region id is kept beside its name, and every setter changes only one of the two, so
     * moving an address to another city means setting the city id and name, and the district,
     * separately.
     */
    private long province;
    private String provinceName;
    private long city;
    private String cityName;
    private long district;
    private String districtName;
    private String address;
    private String zipCode;
    /**
     * The field is named isDefault, and its accessors are isDefault() and setDefault(boolean).
     */
    private boolean isDefault;
    /** The screen's own mark: the default was switched on this address and is not saved yet. */
    private transient boolean defaultChanged;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getProvince() {
        return province;
    }

    public void setProvince(long province) {
        this.province = province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public long getDistrict() {
        return district;
    }

    public void setDistrict(long district) {
        this.district = district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * This leaves defaultChanged untouched; the caller keeps the saved flag and the pending mark
     * in step itself.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefaultChanged() {
        return defaultChanged;
    }

    public void setDefaultChanged(boolean defaultChanged) {
        this.defaultChanged = defaultChanged;
    }
}
