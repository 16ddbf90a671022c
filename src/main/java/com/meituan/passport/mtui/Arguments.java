/*
 * Puts a phone number, country code and password into one Bundle under the public key constants,
 * so the receiving page reads them back with the same keys.
 */
package com.meituan.passport.mtui;

import android.os.Bundle;

/**
 * The arguments that a login page hands the page it navigates to, under the keys the pages read.
 */
public final class Arguments {

    public static final String PHONE_NUMBER = "phone_number";
    public static final String COUNTRY_CODE = "country_code";
    public static final String PASSWORD = "password";

    private Arguments() {
    }

    public static class Builder {

        /**
         * build() returns this same Bundle each time, so a setter called after build() still
         * changes the Bundle already handed out.
         */
        private final Bundle bundle = new Bundle();

        public Builder phoneNumber(String phoneNumber) {
            bundle.putString(PHONE_NUMBER, phoneNumber);
            return this;
        }

        /**
         * Another name for phoneNumber; it writes the same key.
         */
        public Builder setPhone(String phone) {
            return phoneNumber(phone);
        }

        public Builder countryCode(String countryCode) {
            bundle.putString(COUNTRY_CODE, countryCode);
            return this;
        }

        public Builder setPassword(String password) {
            bundle.putString(PASSWORD, password);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
