package com.meituan.passport.dialogs;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells that the mobile is bound to another account: going on (1) takes the mobile from it, cancel
 * ends the binding.
 */
public class UserPhoneBindedErrorFragment extends AlertDialogFragment {
    private final PublishSubject<Integer> confirm = PublishSubject.create();
    private String message;

    /** The choice of the user: the confirm type to send again, or an error when they cancel. */
    public static Observable<Integer> show(String message, FragmentActivity activity) {
        UserPhoneBindedErrorFragment fragment = new UserPhoneBindedErrorFragment();
        fragment.message = message;
        fragment.setCancelable(false);
        fragment.setRetainInstance(true);
        fragment.show(activity.getSupportFragmentManager(), "phone_binded");
        return fragment.confirm;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        builder.setMessage(message)
                .setPositiveButton(R.string.passport_continue, (dialog, which) -> {
                    confirm.onNext(1);
                    confirm.onCompleted();
                })
                .setNegativeButton(R.string.passport_cancel, (dialog, which) ->
                        confirm.onError(new ApiException(message, 101055, "")));
    }
}
