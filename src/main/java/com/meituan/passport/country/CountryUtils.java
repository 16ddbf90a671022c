/*
 * Picks an IPhoneControler for a dialing code, creating a new instance on every call.
 */
package com.meituan.passport.country;

import com.meituan.passport.country.phonecontroler.ChinaPhoneControler;
import com.meituan.passport.country.phonecontroler.DefaultPhoneControler;
import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.country.phonecontroler.TaiWanPhoneControler;

public final class CountryUtils {
    public static final int chinaCode = 86;
    public static final int taiwanCode = 886;

    /**
     * Only 86 and 886 get their own controller; every other code, including zero or negative
     * values, falls back to DefaultPhoneControler.
     */
    public static IPhoneControler getPhoneControler(int countryCode) {
        switch (countryCode) {
            case chinaCode: return new ChinaPhoneControler();
            case taiwanCode: return new TaiWanPhoneControler();
            default: return new DefaultPhoneControler();
        }
    }
}
