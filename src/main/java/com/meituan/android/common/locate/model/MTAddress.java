package com.meituan.android.common.locate.model;

import java.io.Serializable;

/**
 * The address of a fix, as the location SDK keeps it in the fix's extras ("mtaddress").
 */
public class MTAddress implements Serializable {

    private String country;
    private String province;
    private String city;
    private String district;
    private String detail;
    private String townCode;
    private String townShip;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getDetail() {
        return detail;
    }

    public String getTownCode() {
        return townCode;
    }

    public String getTownShip() {
        return townShip;
    }
}
