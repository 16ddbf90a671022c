package com.sankuai.meituan.pai.login;

import android.content.DialogInterface;

/**
 * OK of the login screen's error dialogs: the dialog closes, the screen stays as it is.
 */
class OkClickListener implements DialogInterface.OnClickListener {

    OkClickListener(LoginActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
