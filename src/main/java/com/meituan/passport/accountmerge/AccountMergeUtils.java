/*
 * Finishes a login for a FragmentActivity. When login is enabled and the user's needVerifyUnion is
 * 1 or 2, it first runs AccountMergeFragment and completes the login with the User that fragment
 * emits; otherwise it completes at once. Completion records the user in UserCenter, sets RESULT_OK
 * and finishes the activity.
 */
package com.meituan.passport.accountmerge;

import android.app.Activity;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.Config;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.ObservableUtils;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

@RestrictTo(value = RestrictTo.Scope.LIBRARY)
public class AccountMergeUtils {

    private static final String TAG = "AccountMergeUtils";

    private static PublishSubject<User> showAccountMergeFragment(final User user, FragmentActivity activity) {
        final AccountMergeFragment fragment = new AccountMergeFragment();
        fragment.user = user;
        // The fragment is added without a container view, and commitAllowingStateLoss lets the
        // transaction go through even after the activity's state has been saved.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "accountmergefragment").commitAllowingStateLoss();
        return fragment.resultSubject;
    }

    public static void login(final User user, final FragmentActivity activity, final int loginType) {
        loginOrVerify(user, activity, true, loginType);
    }

    private static void loginOrVerify(final User user, final FragmentActivity activity, boolean checkVerify, final int loginType) {
        // A null user, a null activity or one already finishing does nothing; only a debug build
        // prints a message.
        if (user != null && activity != null && !activity.isFinishing()) {
            if (PassportConfig.isLoginEnabled() && checkVerify && (user.needVerifyUnion == 1 || user.needVerifyUnion == 2)) {
                showAccountMergeFragment(user, activity).subscribe(ObservableUtils.actionSubscriber(new Action1() {
                    @Override
                    public void call(Object result) {
                        completeLogin((User) result, activity, loginType);
                    }
                }));
            } else {
                completeLogin(user, activity, loginType);
            }
        } else if (Config.isDebug()) {
            System.out.println("AccountMergeUtils:login:user is null or activity is null");
        }
    }

    /**
     * A null user leaves the activity open and unchanged.
     */
    static void completeLogin(User user, FragmentActivity activity, int loginType) {
        UserCenter userCenter = UserCenter.getInstance(activity);
        if (user != null) {
            userCenter.loginSuccess(user, loginType);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

}
