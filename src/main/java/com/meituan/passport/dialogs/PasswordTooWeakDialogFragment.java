/*
 * Tells the user the password is too weak, with a button to change it and a cancel button.
 * Changing opens the modify-password screen of this app and finishes the host activity; the cancel
 * button or cancelling the dialog finishes the host activity too. The title and the show fallback
 * come from AlertDialogFragment.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PasswordTooWeakDialogFragment extends AlertDialogFragment {

    public static PasswordTooWeakDialogFragment newInstance(String message) {
        return new PasswordTooWeakDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    void onModifyPasswordClicked(DialogInterface dialog, int which) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Binding the intent to this app's package means only one of the app's own activities
            // can be started.
            Intent intent = new Intent("com.meituan.android.intent.action.modify_password");
            intent.setPackage(getActivity().getPackageName());
            // With no matching activity nothing is started and the host activity stays open,
            // though the dialog still closes on the button press.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    void onCancelClicked(DialogInterface dialog, int which) {
        // isAdded means the fragment is attached, so getActivity is not null here.
        if (isAdded() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog ends the host activity, just as the cancel button does.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        builder
                .setMessage(R.string.passport_password_weak_tip)
                .setPositiveButton(R.string.passport_modify_password, this::onModifyPasswordClicked)
                .setNegativeButton(R.string.passport_cancel, this::onCancelClicked);
    }

}
