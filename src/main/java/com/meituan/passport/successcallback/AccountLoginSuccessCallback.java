/*
 * Completes a login by passing the returned User, with the code 100, to AccountMergeUtils.login
 * through whichever host SuccessCallback holds.
 */
package com.meituan.passport.successcallback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.pojo.User;

public class AccountLoginSuccessCallback extends SuccessCallback<User> {
    public AccountLoginSuccessCallback(Fragment fragment) {
        super(fragment);
    }

    public AccountLoginSuccessCallback(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onFragmentSuccess(User user, Fragment fragment) {
        // The result is dropped when the fragment reference was collected or the fragment is
        // detached, since getActivity() would then give no host.
        if (fragment != null && fragment.isAdded()) {
            AccountMergeUtils.login(user, fragment.getActivity(), 100);
        }
    }

    @Override
    protected void onActivitySuccess(User user, FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            AccountMergeUtils.login(user, activity, 100);
        }
    }
}
