/*
 * Reformats numbers grouped in threes while they are typed and places the cursor next to the
 * edited digit; in formatted text the spaces sit at indices 3, 7, 11 and so on.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

public class DefaultTextWatcher extends TextWatcher {
    int editStart;
    int editCount;
    int editBefore;

    public DefaultTextWatcher(EditText editText, IPhoneControler phoneController) {
        super(editText, phoneController);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editStart = start;
        editCount = count;
        editBefore = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = s.toString();
        phone = phone.replace(" ", "");
        if (editBefore + editCount == 1) {
            // 修改光标位置
            int index = editStart + editCount;
            //step over the separator space at every fourth position
            if (editStart % 4 == 3 && editCount == 1) {
                index++;
            } else if (editStart % 4 == 0 && editStart != 0 && editBefore == 1) {
                index--;
            }
            //format phone number with space
            phone = phoneController.formatPhone(phone);
            // Needed because a delete can shorten the text by two, e.g. removing the last digit of
            // "123 456 7" at index 8 leaves "123 456" of length 7.
            if (index >= phone.length()) {
                index = phone.length();
            }
            editText.setText(phone);
            editText.setSelection(index);
        }
    }
}
