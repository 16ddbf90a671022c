/*
 * Asks a user who forgot the password to choose dynamic login, password retrieval or cancel. The
 * host supplies an IAlertDialogListener through the chainable setListener before showing, and each
 * choice is reported to it before the dialog dismisses itself.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.R;
import com.meituan.passport.view.VerticalButtonDialog;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginPasswordRetrieve extends DialogFragment {

    public static interface IAlertDialogListener {
        void onRetrievePassword();

        void onDynamicLogin();
    }

    /**
     * Held only in this field; when it is null the buttons just dismiss.
     */
    private IAlertDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        configureBuilder(builder);

        builder.create();

        return builder.create();
    }

    public LoginPasswordRetrieve setListener(IAlertDialogListener listener) {
        this.listener = listener;
        return this;
    }

    protected void configureBuilder(AlertDialog.Builder builder) {
        builder.setTitle(R.string.passport_forget_password_tip);
        // The buttons live in a custom VerticalButtonDialog view rather than on the builder, so
        // each click handler below has to dismiss the dialog itself.
        VerticalButtonDialog dialogView = new VerticalButtonDialog(this.getContext());
        dialogView.addMessage(R.string.passport_recommend_dynamic_login_tip)
                .addButton(R.string.passport_dynamic_login_recommend, this::onDynamicLoginClick)
                .addButton(R.string.passport_retrieve_password, this::onRetrieveClick)
                .addButton(R.string.passport_cancel, this::onCancelClick);
        builder.setView(dialogView);
    }

    void onCancelClick(View view) {
        dismiss();
    }

    void onRetrieveClick(View view) {
        // The listener is notified before dismiss, while the fragment is still attached.
        if (listener != null) {
            listener.onRetrievePassword();
        }
        dismiss();
    }

    void onDynamicLoginClick(View view) {
        if (listener != null) {
            listener.onDynamicLogin();
        }
        dismiss();
    }
}
