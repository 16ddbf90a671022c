/*
 * Reuses the default three-digit grouping and masking but allows exactly 9 digits, which also
 * makes formatPhone truncate input to 9 digits.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.DefaultTextWatcher;

public class TaiWanPhoneControler extends DefaultPhoneControler {

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new DefaultTextWatcher(editText, this);
    }

    @Override
    public int getMinLength() {
        return 9;
    }

    @Override
    public int getMaxLength() {
        return 9;
    }

}
