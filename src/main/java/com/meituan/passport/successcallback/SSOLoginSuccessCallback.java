/*
 * Hands the returned User to AccountMergeUtils.login with the code 300. Only a Fragment
 * constructor exists, so SuccessCallback always dispatches to onFragmentSuccess and the activity
 * override is never reached through this class.
 */
package com.meituan.passport.successcallback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.pojo.User;

public class SSOLoginSuccessCallback extends SuccessCallback<User> {
    public SSOLoginSuccessCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected void onFragmentSuccess(User user, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            AccountMergeUtils.login(user, fragment.getActivity(), 300);
        }
    }

    @Override
    protected void onActivitySuccess(User user, FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            AccountMergeUtils.login(user, activity, 300);
        }
    }
}
