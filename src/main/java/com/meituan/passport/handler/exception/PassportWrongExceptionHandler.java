/*
 * Handles API errors with code 101005 on login pages by counting repeats and, once there are more
 * than three, showing the dialog that recommends dynamic login instead of passing the error on.
 * The counter and the page hash are static, so all instances share them. Building a handler for a
 * page whose hashCode differs from the last one resets the count to zero. Choosing the recommended
 * option calls notifyLoginActivity, which switches an AbsLoginActivity to dynamic login.
 */
package com.meituan.passport.handler.exception;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.AbsLoginActivity;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.dialogs.DynamicAlertDialogFragment;
import com.meituan.passport.exception.ApiException;

/**
 * 在登录页统一处理[用户名或密码错误]的情况
 *
 * @see ApiExceptionHandler
 */
public class PassportWrongExceptionHandler extends ApiExceptionHandler {
    /**
     * 最近一次处理的页面hash
     */
    private static int lastFragmentHash = -1;
    /**
     * 最近N次用户名或密码错误的次数
     */
    private static int retryCount;
    /**
     * Passed to the recommendation dialog so that password retrieval can start with this account.
     */
    private String username;

    /**
     * Build a new handler for each request; the count carries over only while the same fragment is
     * used.
     */
    public PassportWrongExceptionHandler(Fragment fragment, String username, FailedCallbacks callbacks) {
        super(fragment, callbacks);
        this.username = username;
        // Example: three failures on fragment A, then a handler for fragment B, sets retryCount
        // back to 0 and the hash to B's.
        if (lastFragmentHash == -1 || lastFragmentHash != fragment.hashCode()) {
            lastFragmentHash = fragment.hashCode();
            retryCount = 0;
        }
    }

    public PassportWrongExceptionHandler(FragmentActivity activity, String username, FailedCallbacks callbacks) {
        super(activity, callbacks);
        this.username = username;
        if (lastFragmentHash == -1 || lastFragmentHash != activity.hashCode()) {
            lastFragmentHash = activity.hashCode();
            retryCount = 0;
        }
    }

    @Override
    protected ApiException handleException(ApiException result) {
        final FragmentActivity activity = getActivity();
        if (activity != null && result.code == 101005) {
            // A null callback, or one that returns true, counts the failure; a callback that
            // returns false consumes the error, which is then returned as null and not counted.
            if (failedCallbacks == null || failedCallbacks.onFailed(result, true)) {
                ++retryCount;
                // Failures one to three return the exception to the caller; the fourth and every
                // later one on the same page show the dialog and return null.
                if (retryCount > 3) {
                    DynamicAlertDialogFragment.LoginPasswordRetrieve2 recommend = new DynamicAlertDialogFragment.LoginPasswordRetrieve2();
                    recommend.setListener(new DynamicAlertDialogFragment.IAlertDialogListener() {
                        @Override
                        public void onResult(Object object) {
                            notifyLoginActivity(activity, object);
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    recommend.setArguments(bundle);
                    // Shown under the tag "tips" in the activity's support FragmentManager.
                    recommend.show(activity.getSupportFragmentManager(), "tips");
                    return null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * The result value is ignored; only an AbsLoginActivity host reacts.
     */
    static void notifyLoginActivity(FragmentActivity activity, Object result) {
        if (activity instanceof AbsLoginActivity) {
            ((AbsLoginActivity) activity).switchToDynamicLogin();
        }
    }
}
