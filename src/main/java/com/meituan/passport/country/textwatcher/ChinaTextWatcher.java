/*
 * Reformats a mainland number while it is typed and keeps the cursor beside the digit just typed
 * or deleted, with spaces at indices 3 and 8.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.IPhoneControler;

public class ChinaTextWatcher extends TextWatcher {
    int editStart;
    int editCount;
    int editBefore;

    public ChinaTextWatcher(EditText editText, IPhoneControler phoneController) {
        super(editText, phoneController);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The edit position and sizes are stored for afterTextChanged, which receives only the
        // resulting text.
        editStart = start;
        editCount = count;
        editBefore = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = s.toString();
        phone = phone.replace(" ", "");
        // Only a single-character insert or delete is reformatted; a paste, or the whole-text
        // replacement done by setText below, changes more than one character and is left as it is.
        if (editBefore + editCount == 1) {
            // 修改光标位置
            int index = editStart + editCount;
            //step over the separator spaces at positions 3 and 8
            if ((editStart == 3 || editStart == 8) && editCount == 1) {
                // Typing at index 3 in "138" formats to "138 1", so the cursor moves from 4 to 5,
                // past the new space.
                index++;
            } else if ((editStart == 4 || editStart == 9) && editBefore == 1) {
                // Deleting the digit right after a space puts the cursor before that space, e.g.
                // at 3 instead of 4.
                index--;
            }
            //format phone number with space
            phone = phoneController.formatPhone(phone);
            if (index >= phone.length()) {
                index = phone.length();
            }
            //a formatted number has at most 13 characters
            if (index > 13) {
                index = 13;
            }

            editText.setText(phone);
            editText.setSelection(index);
        }
    }
}
