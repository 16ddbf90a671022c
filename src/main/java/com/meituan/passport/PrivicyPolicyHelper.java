/*
 * Decides when to show a privacy-policy dialog and queries a server switch that sets the plugin
 * flag in PassportConfig. A "passport" preferences file holds a "showPolicyDialog" flag:
 * disablePolicyDialog clears it and isPolicyDismissed reads it. Each showPolicyDialog overload
 * shows the dialog when forced, or when the flag is still set and the user is logged in.
 * requestPolicy disables the plugin first and turns it back on only from a successful response
 * whose login page status is not positive.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.api.OpenApiFactory;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.dialogs.PrivicyPolicyDialog;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.pojo.PrivicyPolicyResult;

import rx.Observable;

public class PrivicyPolicyHelper {

    private SharedPreferences preferences;

    private UserCenter userCenter;

    private PrivicyPolicyHelper(Context context) {
        preferences = context.getSharedPreferences("passport", Context.MODE_PRIVATE);
        userCenter = UserCenter.getInstance(context);
    }

    public static PrivicyPolicyHelper newInstance(Context context) {
        return new PrivicyPolicyHelper(context);
    }

    /**
     * Tells UserCenter the dialog went away and then closes it; the two-argument overload installs
     * this as its dismiss listener.
     */
    void onPolicyDialogDismissed(DialogInterface d) {
        userCenter.onPolicyDialogDismiss();
        d.dismiss();
    }

    public void showPolicyDialog(FragmentManager fm, boolean force) {
        // With force true, show is false but the dialog still opens; with force false all three
        // checks must pass, e.g. a logged-in user whose flag was never cleared.
        boolean show = !force && !isPolicyDismissed() && userCenter.isLogin();
        if (force || show) {
            PrivicyPolicyDialog dialog = new PrivicyPolicyDialog();
            dialog.setOnDismissListener(d -> onPolicyDialogDismissed(d));
            dialog.show(fm, "policyDialog");
        }
    }

    /**
     * Same gating as above, but the caller's listener takes the place of the UserCenter
     * notification.
     */
    public void showPolicyDialog(FragmentManager fm, boolean force, DialogInterface.OnDismissListener onDismissListener) {
        boolean show = !force && !isPolicyDismissed() && userCenter.isLogin();
        if (force || show) {
            PrivicyPolicyDialog dialog = new PrivicyPolicyDialog();
            dialog.setOnDismissListener(onDismissListener);
            dialog.show(fm, "policyDialog");
        }
    }

    public void showPolicyDialog(FragmentManager fm, boolean force, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnDismissListener onDismissListener2) {
        boolean show = !force && !isPolicyDismissed() && userCenter.isLogin();
        if (force || show) {
            PrivicyPolicyDialog dialog = new PrivicyPolicyDialog();
            dialog.setOnDismissListener(onDismissListener);
            // A second listener is passed to the dialog alongside the first.
            dialog.setSecondaryDismissListener(onDismissListener2);
            dialog.show(fm, "policyDialog");
        }
    }

    public void checkPolicy(SuccessCallBacks<Boolean> callbacks) {
        requestPolicy(callbacks, null);
    }

    public void requestPolicy(SuccessCallBacks<Boolean> callbacks, FailedCallbacks errorCallbacks) {
        // The plugin stays off until a response arrives; only the success lambda below can switch
        // it back on.
        PassportConfig.setPluginEnabled(false);
        SuccessCallBacks<PrivicyPolicyResult> policyResultSuccessCallBacks = obj -> {
            // A null result leaves the plugin off and calls no callback.
            if (obj != null) {
                // E.g. loginPageStatus 1 keeps the plugin off, while 0 or a negative value turns
                // it on.
                if (obj.loginPageStatus > 0) {
                    PassportConfig.setPluginEnabled(false);
                } else {
                    PassportConfig.setPluginEnabled(true);
                }
                if (callbacks != null) {
                    // Reports true only when homePageStatus is exactly 0.
                    callbacks.onSuccess(obj.homePageStatus == 0);
                }
            }
        };

        Observable<PrivicyPolicyResult> policySwitchObservable = OpenApiFactory.getInstance().create().policySwitch();

        PassportObservableLoader builder = PassportObservableLoader.<Object, PrivicyPolicyResult>create().setObservable(policySwitchObservable).setSuccessCallbacks(policyResultSuccessCallBacks);
        // checkPolicy passes null here, so no exception handler is set on the loader in that path.
        if (errorCallbacks != null) {
            builder.setExceptionHandler(new ExceptionHandler(null) {
                @Override
                protected Throwable handle(Throwable throwable) {
                    // The throwable's message and cause are wrapped in an ApiException with code 0
                    // before reaching the caller.
                    errorCallbacks.onFailed(new ApiException(throwable.getMessage(), throwable, 0, ""), false);
                    return null;
                }
            });
        }
        builder.execute();

    }

    public boolean isPolicyDismissed() {
        // A missing key defaults to true, so a fresh install reports the dialog as not dismissed.
        if (preferences.getBoolean("showPolicyDialog", true)) {
            return false;
        } else {
            return true;
        }
    }

    public void disablePolicyDialog() {
        // apply() updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean("showPolicyDialog", false).apply();
    }

}
