/*
 * Builds a non-cancelable alert with a message, a continue button and a cancel button, on top of
 * AlertDialogFragment. The nested Builder collects the texts and listeners. build() puts only
 * non-empty strings into the arguments Bundle and passes the listeners straight to the fragment
 * through setters. When the dialog is built, configureBuilder reads the strings back, uses the
 * passport_continue and passport_cancel resources for missing button labels, and wires the
 * listeners to the buttons and to the back key.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meituan.passport.R;

/**
 * 默认情况下Cancelable == false
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated
public class SimpleTipsWithContinueButton extends AlertDialogFragment {

    /**
     * The listeners live in plain fields, not in the arguments Bundle, so they exist only on the
     * instance that the Builder configured.
     */
    private DialogInterface.OnClickListener continueListener;
    private String message;
    private String continueButtonText;
    private DialogInterface.OnClickListener cancelListener;
    private String cancelButtonText;

    private static SimpleTipsWithContinueButton newInstance() {
        return new SimpleTipsWithContinueButton();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelable is turned off on the created Dialog as well as on the builder, so neither a
        // back press nor a touch outside closes it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Each key is present only when build() saw a non-empty value, so these containsKey
            // checks mirror that filter.
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }
            if (bundle.containsKey("continueButtonText")) {
                // The default passed to getString covers only a stored null; the else branch
                // covers an absent key.
                continueButtonText = bundle.getString("continueButtonText", getString(R.string.passport_continue));
            } else {
                continueButtonText = getString(R.string.passport_continue);
            }
            if (bundle.containsKey("cancelButtonText")) {
                cancelButtonText = bundle.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelButtonText = getString(R.string.passport_cancel);
            }
        }
        // With an empty message nothing is configured: no message, no buttons and no key listener.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The dialog does not close on back, so a back key-down calls the cancel
                    // listener directly with which 0. Checking ACTION_DOWN gives one call per
                    // press, and returning false leaves the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && SimpleTipsWithContinueButton.this.cancelListener != null) {
                        SimpleTipsWithContinueButton.this.cancelListener.onClick(dialog, 0);
                    }
                    return false;
                }
            }).setCancelable(false)
                    .setPositiveButton(continueButtonText, continueListener)
                    .setNegativeButton(cancelButtonText, cancelListener);
        }
    }

    public void setContinueListener(DialogInterface.OnClickListener continueListener) {
        this.continueListener = continueListener;
    }

    /**
     * Fluent collector of dialog settings; each setter returns the same Builder so calls chain in
     * any order before build().
     */
    public static class Builder {
        private DialogInterface.OnClickListener continueListener;
        private DialogInterface.OnClickListener cancelListener;
        private String message;
        private String continueButtonText;
        private String cancelButtonText;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setContinueListener(DialogInterface.OnClickListener continueListener) {
            this.continueListener = continueListener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setContinueText(String text) {
            this.continueButtonText = text;
            return this;
        }

        public SimpleTipsWithContinueButton build() {
            // Null or empty strings are left out of the Bundle. The fragment then falls back to
            // the default button labels, and with no message it configures nothing.
            SimpleTipsWithContinueButton simpleCursorAnimationTipsDialogFragment = SimpleTipsWithContinueButton.newInstance();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(message)) {
                bundle.putString("message", message);
            }
            if (!TextUtils.isEmpty(continueButtonText)) {
                bundle.putString("continueButtonText", continueButtonText);
            }
            if (!TextUtils.isEmpty(cancelButtonText)) {
                bundle.putString("cancelButtonText", cancelButtonText);
            }
            simpleCursorAnimationTipsDialogFragment.setArguments(bundle);
            simpleCursorAnimationTipsDialogFragment.setContinueListener(continueListener);
            simpleCursorAnimationTipsDialogFragment.setCancelListener(cancelListener);
            return simpleCursorAnimationTipsDialogFragment;
        }

        public Builder setCancelText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

    }
}
