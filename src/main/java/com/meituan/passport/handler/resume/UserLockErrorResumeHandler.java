/*
 * Handles account-lock API errors, codes 401 to 405. It reports the error, takes a username from
 * the error's JSON data when present, and asks UserLockHandler for a ticket. Each ticket is then
 * exchanged through shareLogin with device ids. Other codes pass on as errors.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.UserLockHandler;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.ObservableUtils;

import java.util.Arrays;

import rx.Observable;

public class UserLockErrorResumeHandler extends ErrorResumeHandler<User> {

    private static final String USERNAME_KEY = "username";

    private String username;

    public UserLockErrorResumeHandler(FragmentActivity activity, String username) {
        super(activity);
        this.username = username;
    }

    @Override
    public Observable<User> handleApiError(ApiException error, FragmentActivity activity) {
        // The listed codes in any order; a code outside 401 to 405 skips all lock handling.
        if (Arrays.asList(401, 404, 403, 402, 405).contains(error.code)) {
            ExceptionMonitor.getInstance().report(error);

            if (!TextUtils.isEmpty(error.data)) {
                // error.data must parse to a JSON object; Gson throws out of this method
                // otherwise.
                JsonObject obj = new JsonParser().parse(error.data).getAsJsonObject();
                if (obj.has(USERNAME_KEY)) {
                    String accountUsername = obj.get(USERNAME_KEY).getAsString();
                    // A non-empty username in the data replaces the one given to the constructor;
                    // an empty one keeps the constructor value.
                    if (!TextUtils.isEmpty(accountUsername))
                        username = accountUsername;
                }
            }

            // username一定不为空，否则不会有接下来的步骤
            if (TextUtils.isEmpty(username) || activity == null || activity.isFinishing()) {
                return Observable.error(error);
            }

            // A fresh AccountApi is created for each handled lock error.
            AccountApi api = AccountApiFactory.getInstance().create();
            // Every ticket from requestLock is turned into a shareLogin call carrying the unid and
            // dfpId device ids.
            return UserLockHandler.getInstance().requestLock(error.code, error.getMessage(), username, activity)
                    .flatMap(ticket -> ObservableUtils.observeWithDeviceIds(
                            (unid, dfpId) -> api.shareLogin(ticket, unid, dfpId)))
                    .switchIfEmpty(Observable.empty());
        } else {
            return Observable.error(error);
        }
    }

}
