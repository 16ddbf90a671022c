package com.sankuai.meituan.pai.dialog;

import android.app.Dialog;

/**
 * Told which choice of a dialog was tapped, by the tag that the dialog gives each choice.
 */
public interface OnDialogClickListener {

    void onDialogClick(Dialog dialog, String tag);
}
