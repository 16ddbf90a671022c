/*
 * Handles numbers of 5 to 15 digits by grouping them in threes from the left, masks the middle
 * digits of numbers up to 11 digits long, and supplies a DefaultTextWatcher that reformats through
 * this object.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.DefaultTextWatcher;

public class DefaultPhoneControler implements IPhoneControler {

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new DefaultTextWatcher(editText, this);
    }

    @Override
    public String formatPhone(String phone) {
        if (phone.length() > getMaxLength()) {
            phone = phone.substring(0, getMaxLength());
        }
        // One space per full group of three, minus one when the length is an exact multiple so
        // that no trailing space appears: 7 digits give 2 spaces, 6 digits give 1.
        int count = phone.length() / 3;
        if (phone.length() % 3 == 0) {
            count--;
        }
        StringBuilder sb = new StringBuilder(phone);
        // Spaces go in from the rightmost position back to the left, so each insertion leaves the
        // smaller indices unshifted: "1234567" becomes "123456 7" and then "123 456 7".
        for (; count > 0; count--) {
            sb.insert(count * 3, ' ');
        }
        return sb.toString();
    }

    @Override
    public int getMinLength() {
        return 5;
    }

    @Override
    public int getMaxLength() {
        return 15;
    }

    @Override
    public String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 5 || phone.length() > 11) {
            return phone;
        }
        // The mask widens with the length, e.g. 8 digits "12345678" become "123***78"; lengths
        // outside 5 to 11 were already returned unchanged above.
        switch (phone.length()) {
            case 5:
            case 6:
                return phone.substring(0, 2) + "**" + phone.substring(4);
            case 7:
                return phone.substring(0, 2) + "***" + phone.substring(5);
            case 8:
            case 9:
                return phone.substring(0, 3) + "***" + phone.substring(6);
            case 10:
            case 11:
                return phone.substring(0, 3) + "****" + phone.substring(7);
            default:
                return phone;
        }
    }
}
