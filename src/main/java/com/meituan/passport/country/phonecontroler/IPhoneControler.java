/*
 * Per-region phone rules: live input formatting through a watcher, allowed digit counts, and
 * masking of a number for display.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

public interface IPhoneControler {
    TextWatcher createTextWatcher(EditText editText);

    /**
     * 格式化成带空格等格式的手机号
     */
    String formatPhone(String phone);

    int getMinLength();

    int getMaxLength();

    String maskPhone(String phone);
}
