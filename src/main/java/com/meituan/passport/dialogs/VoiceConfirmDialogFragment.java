package com.meituan.passport.dialogs;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

/**
 * Asks before a code is sent by voice call: the message is the argument "content" (the mobile is
 * the argument "mobile"). Confirming hands the listener the request code given in the arguments,
 * if any (none: the page asks for a new one).
 */
public class VoiceConfirmDialogFragment extends AlertDialogFragment {

    public interface ConfirmListener {
        void onConfirm(String requestCode);
    }

    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        builder.setMessage(args.getString("content", ""))
                .setPositiveButton(R.string.passport_confirm, (dialog, which) -> {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(args.getString("requestCode"));
                    }
                })
                .setNegativeButton(R.string.passport_cancel, null);
    }
}
