/*
 * Refreshes the logged-in user's profile from the account API and stores it locally, raising a
 * lock request when the server answers with a lock-type error. refreshUser reads the current token
 * from UserCenter and runs updateUser on the io scheduler. On success it copies that token into
 * the returned User before saveUser writes it back through UserCenter.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.NetUtils;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UserUpdateHandler {
    private final Context context;
    private static UserUpdateHandler instance;

    /**
     * Keeps the application context when there is one, so the singleton does not hold on to an
     * activity.
     */
    private UserUpdateHandler(@NonNull Context context) {
        if (context.getApplicationContext() != null)
            this.context = context.getApplicationContext();
        else
            this.context = context;
    }

    public synchronized static UserUpdateHandler getInstance(Context context) {
        if (instance == null) {
            instance = new UserUpdateHandler(context);
        }
        return instance;
    }

    public void refreshUser(final Activity activity) {
        final UserCenter center = UserCenter.getInstance(context);
        // Precondition: a user must be logged in, otherwise IllegalStateException is thrown before
        // any request is made.
        if (!center.isLogin()) {
            throw new IllegalStateException("User do not login");
        }
        final User user = center.getUser();
        // Captured before the request and reapplied to the fetched user in updateLocalUser.
        final String token = user.token;
        // Weak so the pending request does not keep the activity alive.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        NetUtils.getAccountApi().updateUser(token)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiException) {
                            final ApiException ex = (ApiException) e;
                            final Activity currentActivity = activityRef.get();
                            // Only codes 401 to 405, the UserLockHandler codes, qualify, and only
                            // while the activity is alive, not finishing and the user is still
                            // logged in. Example: 402 qualifies, while 400 and 406 do not.
                            if (currentActivity != null && ex.code > 400 && ex.code < 406 && !currentActivity.isFinishing() && center.isLogin()) {
                                UserLockHandler.getInstance().requestLock(ex.code, ex.getMessage(), center.getUser().username, currentActivity);
                            }
                        }
                    }

                    public void updateLocalUser(User user) {
                        // A null response is ignored, leaving the stored user unchanged.
                        if (user != null) {
                            user.token = token;
                            saveUser(user);
                        }
                    }

                    @Override
                    public void onNext(Object user) {
                        updateLocalUser((User) user);
                    }
                });
    }

    public void saveUser(User user) {
        UserCenter.getInstance(context).updateUser(user);
    }
}
