/*
 * Builder writes straight into the fields of one WarningDialog, which configureBuilder then reads
 * to set the message and the single button; build hands back that same object.
 */
package com.meituan.passport.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A tip with one button that does something (a call to the service line, for one).
 */
public class WarningDialog extends AlertDialogFragment {
    private String message;
    private String buttonText;
    private View.OnClickListener buttonClickListener;

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        builder.setMessage(message).setPositiveButton(buttonText, (dialog, which) -> {
            if (buttonClickListener != null) {
                // The listener gets the fragment's getView() as its View, not the dialog button.
                buttonClickListener.onClick(getView());
            }
        });
    }

    public static class Builder {
        /**
         * One dialog per Builder: calling build twice returns the same instance.
         */
        private final WarningDialog dialog = new WarningDialog();

        public static Builder create() {
            return new Builder();
        }

        public Builder setButtonClickListener(View.OnClickListener listener) {
            dialog.buttonClickListener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setButtonText(String text) {
            dialog.buttonText = text;
            return this;
        }

        public WarningDialog build() {
            return dialog;
        }
    }
}
