/*
 * Hands the returned User to AccountMergeUtils.login with the code 500. Only the FragmentActivity
 * constructor exists, so results always reach onActivitySuccess, which skips the call when the
 * activity is collected or finishing.
 */
package com.meituan.passport.successcallback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.pojo.User;

public class UmcLoginSuccessCallback extends SuccessCallback<User> {
    public UmcLoginSuccessCallback(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onFragmentSuccess(User user, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            AccountMergeUtils.login(user, fragment.getActivity(), 500);
        }
    }

    @Override
    protected void onActivitySuccess(User user, FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            AccountMergeUtils.login(user, activity, 500);
        }
    }
}
