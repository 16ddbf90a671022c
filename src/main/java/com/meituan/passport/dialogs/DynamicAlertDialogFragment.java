/*
 * Shows an alert dialog whose content comes from subclasses: onCreateDialog makes an
 * AlertDialog.Builder for the host activity, passes it to populateBuilder with true, and returns
 * the built dialog. The nested LoginPasswordRetrieve2 fills the builder with a title and a custom
 * vertical button view offering three choices: recommend dynamic login, retrieve the password, or
 * cancel. Each choice dismisses the dialog. Only the recommend choice reports back, through the
 * IAlertDialogListener that callers attach with setListener before showing it.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.AbsLoginActivity;
import com.meituan.passport.R;
import com.meituan.passport.view.VerticalButtonDialog;

/**
 * Base class 4 动态AlertDialog,通过{@linkplain #populateBuilder(AlertDialog.Builder, Boolean)}设置内容
 *
 * @see AlertDialogFragment
 */
public abstract class DynamicAlertDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        populateBuilder(builder, true);
        builder.create();
        return builder.create();
    }

    /**
     * Subclasses set the title, message, view or buttons here; onCreateDialog always passes true
     * as the flag.
     */
    protected abstract void populateBuilder(AlertDialog.Builder builder, Boolean aBoolean);

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    static public class LoginPasswordRetrieve2 extends DynamicAlertDialogFragment {
        /**
         * Optional callback; when it is null, the recommend click only dismisses the dialog.
         */
        private IAlertDialogListener listener;

        /**
         * 点击D忘记密码推荐动态登录的视图
         */
        final void onRecommendClick(View view) {
            // The listener always receives null, so callers can only tell that the recommend
            // choice was made.
            if (listener != null) {
                listener.onResult(null);
            }
            dismiss();
        }

        private void retrievePassword(String username, View view) {
            FragmentActivity activity = getActivity();
            // The retriever is used only while the host is an AbsLoginActivity that is not
            // finishing; in every other case the dialog simply closes.
            if (activity != null && !activity.isFinishing() && activity instanceof AbsLoginActivity) {
                ((AbsLoginActivity) activity).getPasswordRetriever().retrievePassword(activity, username);
            }
            dismiss();
        }

        private void onCancelClick(View view) {
            dismiss();
        }

        public LoginPasswordRetrieve2 setListener(IAlertDialogListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        protected void populateBuilder(AlertDialog.Builder builder, Boolean fromDynamicMode) {
            // Missing arguments give an empty username, but a bundle without the "username" key
            // gives null from getString.
            final String username = (getArguments() == null) ? "" : getArguments().getString("username");
            builder.setTitle(R.string.passport_forget_password_tip);
            // The buttons live in a custom view, not on the builder, so AlertDialog does not
            // dismiss the dialog itself and each handler must call dismiss.
            VerticalButtonDialog mVerticalButtonDialog = new VerticalButtonDialog(getContext());
            mVerticalButtonDialog.addMessage(R.string.passport_recommend_dynamic_login_tip)
                    .addButton(R.string.passport_dynamic_login_recommend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginPasswordRetrieve2.this.onRecommendClick(v);
                        }
                    })
                    .addButton(R.string.passport_retrieve_password, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retrievePassword(username, v);
                        }
                    })
                    .addButton(R.string.passport_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancelClick(v);
                        }
                    });
            builder.setView(mVerticalButtonDialog);
        }
    }

    /**
     * Callback for the result of a dynamic alert dialog.
     */
    public interface IAlertDialogListener {
        void onResult(Object object);
    }
}
