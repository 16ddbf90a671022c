/*
 * Base for the phone watchers, holding the field being edited and the controller whose formatted
 * output is written back into it.
 */
package com.meituan.passport.country.textwatcher;

import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

public abstract class TextWatcher implements android.text.TextWatcher {
    protected EditText editText;
    protected IPhoneControler phoneController;

    public TextWatcher(EditText editText, IPhoneControler phoneController) {
        this.editText = editText;
        this.phoneController = phoneController;
    }
}
