/*
 * Formats, masks and bounds mainland numbers of exactly 11 digits, grouped 3-4-4, and supplies a
 * ChinaTextWatcher that calls back into formatPhone while the user types.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.ChinaTextWatcher;

public class ChinaPhoneControler implements IPhoneControler {

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new ChinaTextWatcher(editText, this);
    }

    @Override
    public String formatPhone(String phone) {
        if(phone == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(phone);
        // Fewer than 4 characters need no separator, e.g. "138" stays "138".
        if (TextUtils.isEmpty(phone) || phone.length() < 4) {
            return phone;
        } else if (phone.length() < 8) {
            //"xxx xxxx"
            sb.insert(3,' ');
            phone = sb.toString();
        } else if (phone.length() <= 11) {
            //"xxx xxxx xxxx"
            sb.insert(3,' ');
            // Index 8 already counts the space inserted at 3, so "13812345678" becomes "138
            // 12345678" and then "138 1234 5678".
            sb.insert(8,' ');
            phone = sb.toString();
        } else {
            //longer input is cut to "xxx xxxx xxxx"
            sb.insert(3,' ');
            sb.insert(8,' ');
            phone = sb.toString();
            // Thirteen characters are 11 digits plus two spaces; every digit after the 11th is
            // dropped.
            phone = phone.substring(0, 13);
        }
        return phone;
    }

    @Override
    public int getMinLength() {
        return 11;
    }

    @Override
    public int getMaxLength() {
        return 11;
    }

    @Override
    public String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        // Keeps the first three and last four digits, e.g. "13812345678" becomes "138****5678";
        // any other length is returned unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
