package com.meituan.passport.handler.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.ApiExceptionHandler;

/**
 * The account errors of a login (wrong name or password) are shown in a tips dialog with the
 * server's message; the page stays for another try.
 */
public class AccountLoginCallback extends ApiExceptionHandler {
    static final int CODE_WRONG_PASSWORD = 101005;

    public AccountLoginCallback(Fragment fragment) {
        super(fragment, null);
    }

    @Override
    protected ApiException handleException(ApiException result) {
        FragmentActivity activity = getActivity();
        if (activity == null || result.code != CODE_WRONG_PASSWORD) {
            return result;
        }
        AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(result.getMessage())
                .show(activity.getSupportFragmentManager(), "tips");
        return null;
    }
}
