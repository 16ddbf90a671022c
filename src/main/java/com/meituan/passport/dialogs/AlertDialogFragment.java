/*
 * Base for the passport alert dialogs: onCreateDialog builds an AlertDialog with the shared tip
 * title and then lets each subclass add its message and buttons in configureBuilder. Two nested
 * dialogs are included, a message with a single acknowledge button and a prompt whose button opens
 * the phone dialer.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AlertDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_tip);

        configureBuilder(builder);

        return builder.create();
    }

    protected abstract void configureBuilder(AlertDialog.Builder builder);

    @Override
    public void show(FragmentManager manager, String tag) {
        // The normal show commits in a way that throws once the activity has saved its state; the
        // fallback adds the fragment with a commit that allows that state to be lost.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public static class SimpleTipsWithKnownButton extends AlertDialogFragment {
        public static SimpleTipsWithKnownButton newInstance(String message) {
            Bundle args = new Bundle();
            // The message is carried in the arguments so it survives recreation of the fragment;
            // configureBuilder reads it back under the same key.
            args.putString("message", message);

            SimpleTipsWithKnownButton fragment = new SimpleTipsWithKnownButton();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        protected void configureBuilder(AlertDialog.Builder builder) {
            // Missing arguments give an empty message; the button has no listener, so pressing it
            // only closes the dialog.
            builder
                    .setMessage(getArguments() == null ? "" : getArguments().getString("message"))
                    .setNegativeButton(R.string.passport_known, null);
        }
    }

    /** The voice code can't be sent: the user is asked to call the customer service, which the button dials. */
    public static class CallCustomService extends AlertDialogFragment {
        public static CallCustomService newInstance() {
            return new CallCustomService();
        }

        @Override
        protected void configureBuilder(AlertDialog.Builder builder) {
            builder.setMessage(R.string.passport_please_call_kf)
                    .setPositiveButton(R.string.passport_call_kf, (dialog, which) -> {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The fragment may already be detached when the button is pressed, and
                        // then nothing is started.
                        if (getActivity() != null) {
                            getActivity().startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.passport_cancel, null);
        }
    }
}
