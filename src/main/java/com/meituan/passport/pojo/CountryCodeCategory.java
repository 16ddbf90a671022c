package com.meituan.passport.pojo;

import java.util.List;

/**
 * One letter of the country code list (assets/passport_country_code.json) and its countries.
 */
public class CountryCodeCategory {
    public String letter;
    public List<CountryAndCode> countries;

    public static class CountryAndCode {
        public String country;
        public String code;
    }
}
