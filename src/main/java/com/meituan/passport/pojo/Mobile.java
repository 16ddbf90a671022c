package com.meituan.passport.pojo;

/**
 * A mobile number without spaces and the dialling code of its country (without the plus).
 */
public class Mobile {
    public String number;
    public String countryCode;

    public Mobile() {
    }

    public Mobile(String number, String countryCode) {
        this.number = number;
        this.countryCode = countryCode;
    }
}
