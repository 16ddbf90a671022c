/*
 * Hands the returned User to AccountMergeUtils.login with the code 200, via whichever host
 * SuccessCallback kept.
 */
package com.meituan.passport.successcallback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.pojo.User;

public class DynamicLoginSuccessCallback extends SuccessCallback<User> {
    public DynamicLoginSuccessCallback(Fragment fragment) {
        super(fragment);
    }

    public DynamicLoginSuccessCallback(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onFragmentSuccess(User user, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            AccountMergeUtils.login(user, fragment.getActivity(), 200);
        }
    }

    @Override
    protected void onActivitySuccess(User user, FragmentActivity activity) {
        // A null here means the activity was collected; a finishing activity is also skipped, so
        // login never runs against a closing screen.
        if (activity != null && !activity.isFinishing()) {
            AccountMergeUtils.login(user, activity, 200);
        }
    }
}
