/*
 * A DialogFragment whose Builder writes straight into one CommonDialog instance before it is
 * shown. onCreateDialog builds an AlertDialog from the content, the positive text and a fixed
 * cancel label. Once the dialog is shown, bind replaces both buttons' click handling, so a tap
 * runs the optional listener first and then dismisses the fragment.
 */
package com.meituan.passport.mtui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.R;

/**
 * A message with a positive button and a cancel button; a tap on either closes the dialog after
 * its listener ran (the tapped button is the listener's view).
 */
public class CommonDialog extends DialogFragment {

    /**
     * These values live only in fields rather than in the fragment arguments, so a fragment that
     * the system recreates through its no-argument constructor comes back with them null.
     */
    private CharSequence content;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null button listeners only create the buttons; the working handlers are attached in
        // the show listener below.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(content)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(R.string.passport_cancel, null)
                .create();
        // AlertDialog creates its buttons only as it is shown, so getButton is called inside the
        // show listener, where it no longer returns null.
        dialog.setOnShowListener(shown -> {
            bind(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
            bind(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
        });
        return dialog;
    }

    private void bind(AlertDialog dialog, int which, View.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Dismissing with state loss allowed lets the tap close the dialog even after the host
            // has saved its instance state.
            dismissAllowingStateLoss();
        });
    }

    public static class Builder {

        private final CommonDialog dialog = new CommonDialog();

        public Builder setContent(CharSequence content) {
            dialog.content = content;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            dialog.positiveText = text;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            dialog.negativeListener = listener;
            return this;
        }

        public CommonDialog build() {
            return dialog;
        }
    }
}
