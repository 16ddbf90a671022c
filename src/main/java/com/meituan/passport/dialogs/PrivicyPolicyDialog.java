/*
 * Shows the privacy notice through AlertDialogFragment's builder hook and reports its dismissal to
 * two independent listeners, either of which may be null.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

/**
 * Tells the user of the privacy policy; its button closes it. On dismissal it tells its listener,
 * then the secondary one.
 */
public class PrivicyPolicyDialog extends AlertDialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnDismissListener secondaryDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setSecondaryDismissListener(DialogInterface.OnDismissListener listener) {
        this.secondaryDismissListener = listener;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        // The button has no listener, so pressing it only closes the dialog, which ends in
        // onDismiss.
        builder.setMessage(R.string.passport_privacy_policy_message)
                .setPositiveButton(R.string.passport_known, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment completes its own dismissal before the listeners hear
        // of it; the primary listener is told before the secondary.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
        if (secondaryDismissListener != null) {
            secondaryDismissListener.onDismiss(dialog);
        }
    }
}
