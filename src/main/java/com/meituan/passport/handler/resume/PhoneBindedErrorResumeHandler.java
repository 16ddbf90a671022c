/*
 * For API error code 101055 it shows UserPhoneBindedErrorFragment with the error message. The
 * fragment's Integer observable goes to the callback, whose returned stream becomes the resumed
 * result. Other codes, or a null callback, pass the error on.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.UserPhoneBindedErrorFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;

import rx.Observable;

public class PhoneBindedErrorResumeHandler extends ErrorResumeHandler<User> {

    public interface Callback {
        /**
         * Receives the fragment's stream, named sendTicket, and returns the user stream that
         * replaces the failed one.
         */
        Observable<User> resume(Observable<Integer> sendTicket);
    }

    private Callback callback;

    public PhoneBindedErrorResumeHandler(FragmentActivity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public Observable<User> handleApiError(ApiException error, FragmentActivity activity) {
        if (error.code == 101055 && callback != null) {
            return callback.resume(UserPhoneBindedErrorFragment.show(error.getMessage(), activity));
        } else {
            return Observable.error(error);
        }
    }
}
