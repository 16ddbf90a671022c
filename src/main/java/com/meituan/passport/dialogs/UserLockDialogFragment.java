/*
 * Shows an alert for a passport error code and turns the user's choice into an Observable result.
 * The button listeners push the code into a PublishSubject, or push an error on abort or cancel.
 * getUnlockObservable exposes that subject flat-mapped through startUnlockFlow, which opens the
 * unlock fragment, launches the login screen, or dials the service phone and fails. The code,
 * message and username come from the fragment arguments, which must be set before the dialog is
 * created.
 */
package com.meituan.passport.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserLockHandler;
import com.meituan.passport.UserUnlockFragment;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class UserLockDialogFragment extends DialogFragment {

    public static final int CODE_ACCOUNT_LOCKED = 403;
    public static final int CODE_LOGIN_REQUIRED = 401;
    public static final int CODE_KNOWN_ERROR = 404;
    public static final int CODE_402 = 402;
    public static final int CODE_405 = 405;
    private final Observable<String> unlockObservable;
    /**
     * A PublishSubject delivers only to observers already subscribed, so getUnlockObservable must
     * be subscribed before the user taps a button or cancels.
     */
    private final PublishSubject<Integer> unlockSubject = PublishSubject.create();

    public UserLockDialogFragment() {
        // flatMap runs startUnlockFlow once for each emitted code and forwards its values; an
        // error from the inner Observable ends the whole stream.
        unlockObservable = unlockSubject.flatMap(this::startUnlockFlow);
    }

    @Deprecated
    public static void handleLock(Activity activity, int code, String msg) {
        UserLockHandler.getInstance().showLockDialog(activity, code, msg);
    }

    private void dialServicePhone() {
        try {
            // The dial target comes from a string resource, and the flag lets the intent start in
            // a new task. The toast is shown only when startActivity did not throw.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.passport_service_phone_uri)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            Toast.makeText(getActivity(), R.string.passport_service_phone_time, Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, the snackbar is anchored on the activity's content
            // view.
            PassportSnackbarBuilder
                    .make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.passport_device_donot_support_phone_call)
                    .show();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing code reads as 0 and falls into the default branch, as do 402 and 405.
        int code = getArguments().getInt("code");
        String msg = getArguments().getString("message");
        DialogInterface.OnClickListener confirmListener = (dialog, which) -> emitCodeAndComplete(code, dialog, which);
        DialogInterface.OnClickListener abortListener = (dialog, which) -> emitAbortError(code, msg, dialog, which);

        switch (code) {
            case CODE_ACCOUNT_LOCKED:
                builder.setMessage(R.string.passport_detect_account_anomaly_locked)
                        .setPositiveButton(R.string.passport_goto_unlock, confirmListener)
                        .setNegativeButton(R.string.passport_cancel, abortListener);
                break;
            // For 401 the positive button first logs out through logoutAndProceed, then emits the
            // code like the other confirm buttons.
            case CODE_LOGIN_REQUIRED: {
                Map<String, Object> valMap = new HashMap<>();
                valMap.put("code", 401);
                valMap.put("msg", msg);
                StatisticsUtils.logEventWithExtras(this,
                        "b_ishbbb3n", "c_4zobz6dy", valMap);
                builder.setMessage(getString(R.string.passport_token_invalid_please_relogin, getString(R.string.passport_appname)))
                        .setPositiveButton(R.string.passport_login, (dialog, which) -> logoutAndProceed(confirmListener, dialog, which))
                        .setNegativeButton(R.string.passport_cancel, abortListener);
                break;
            }
            // 404 gets only a negative button, so it ends only through abortListener or
            // cancellation.
            case CODE_KNOWN_ERROR: {
                builder.setMessage(msg)
                        .setNegativeButton(R.string.passport_known, abortListener);
                break;
            }
            default:
                builder.setMessage(msg).setPositiveButton(R.string.passport_phone_call, confirmListener).setNegativeButton(R.string.passport_cancel, abortListener);
        }
        Dialog result = builder.create();
        // Touches outside are ignored, but the back key still cancels the dialog and reaches
        // onCancel.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    Observable startUnlockFlow(Integer event) {
        switch (event) {
            case CODE_ACCOUNT_LOCKED:
                // Without a username no unlock screen is opened, and the flow fails with the
                // stored message.
                if (TextUtils.isEmpty(getArguments().getString("username"))) {
                    return Observable.error(new UserUnlockAbortedException(getArguments().getString("message")));
                } else {
                    UserUnlockFragment unlockFragment = new UserUnlockFragment();
                    // The unlock fragment gets a copy of all these arguments, including code,
                    // message and username, and its result Observable becomes the unlock result.
                    Bundle bundle = new Bundle(getArguments());
                    unlockFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().add(unlockFragment, "unlock").commitAllowingStateLoss();
                    return unlockFragment.getResult();
                }
            case CODE_LOGIN_REQUIRED: {
                // The implicit intent is limited to this app's package and is started only if
                // something resolves it; either way the flow completes with no value.
                Intent intent = new Intent("com.meituan.android.intent.action.login");
                intent.setPackage(getActivity().getPackageName());
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                }
                return Observable.empty();
            }
        }
        // Every other code, such as 402, 404 or 405, dials the service phone and then ends the
        // stream with an abort error.
        dialServicePhone();
        return Observable.error(new UserUnlockAbortedException(getArguments().getString("message")));
    }

    void emitCodeAndComplete(int event, DialogInterface dialog, int which) {
        unlockSubject.onNext(event);
        // Completing right after onNext means one dialog yields at most one code.
        unlockSubject.onCompleted();
    }

    void emitAbortError(int event, String error, DialogInterface dialog, int which) {
        // The literal 401 equals CODE_LOGIN_REQUIRED; only that case is logged before the error.
        if (event == 401) {
            StatisticsUtils.logEvent(this, "b_4v0y6glu", "c_4zobz6dy");
        }
        unlockSubject.onError(new UserUnlockAbortedException(error));
    }

    void logoutAndProceed(DialogInterface.OnClickListener clickListener, DialogInterface dialog, int which) {
        // Logout has to happen before the forwarded click emits 401 and starts the login screen.
        UserCenter.getInstance((Context) getActivity()).logout();
        com.meituan.passport.utils.StatisticsUtils.logEvent(this, "b_2s9pkzsu", "c_4zobz6dy");
        clickListener.onClick(dialog, which);
    }

    public Observable<String> getUnlockObservable() {
        return unlockObservable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling maps to an abort error with no detail message.
        unlockSubject.onError(new UserUnlockAbortedException());
    }

    public static class UserUnlockAbortedException extends Exception {
        public UserUnlockAbortedException() {
        }

        public UserUnlockAbortedException(String detailMessage) {
            super(detailMessage);
        }
    }
}
