/*
 * Gson bean for a country-code list grouped by letter: each template holds one letter and the
 * countries under it, and each CountriesBean holds a country name and its code. The SerializedName
 * annotations fix the JSON keys, so renaming a field does not change the format.
 */
package com.meituan.android.yoda.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryCodeTemplate {

    @SerializedName("letter")
    private String letter;
    @SerializedName("countries")
    private List<CountriesBean> countries;


    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setCountries(List<CountriesBean> countries) {
        this.countries = countries;
    }

    public List<CountriesBean> getCountries() {
        return countries;
    }

    /**
     * Static nested class, so Gson can create it without an outer instance.
     */
    public static class CountriesBean {

        @SerializedName("name")
        private String name;
        @SerializedName("code")
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
