/*
 * Turns a bind-conflict API error into a choice for the user. handleApiError shows a
 * cancel/continue dialog and returns resultSubject as the resumed stream. Continue sends a
 * confirmed bind request for the logged-in user, built from the held OAuth result, and pipes its
 * outcome into that subject. Cancel completes the subject with no value.
 */
package com.meituan.passport.handler.resume;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.dialogs.SimpleTipsWithContinueButton;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BindOauthShowDialogErrorResumeHandler extends ErrorResumeHandler<BindStatus> {

    /**
     * Only API errors with this code open the dialog; every other code, or a finishing activity,
     * passes the error on unchanged.
     */
    private static final int BIND_CONFLICT_CODE = 101147;

    /**
     * Created once per handler. After cancel or the bind result ends it, it stays terminated, so a
     * second conflict on the same handler would return an already-finished stream.
     */
    private PublishSubject<BindStatus> resultSubject = PublishSubject.create();

    private OAuthResult oauthResult;

    public BindOauthShowDialogErrorResumeHandler(FragmentActivity activity, OAuthResult oauthResult) {
        super(activity);
        this.oauthResult = oauthResult;
    }

    private void bindAccount(FragmentActivity activity) {
        // If the activity is gone or finishing, or the user is not logged in, no request is sent
        // and resultSubject never emits, so the resumed stream stays open.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        UserCenter userCenter = UserCenter.getInstance((Context) activity);
        if (userCenter.isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userCenter.getUser().token);
            params.put("type", this.oauthResult.type);
            params.put("accesstoken", this.oauthResult.token);
            // The openid parameter is added only when the OAuth type is exactly "weixin".
            if ("weixin".equals(this.oauthResult.type)) {
                params.put("openid", this.oauthResult.openid);
            }
            params.put("confirm", "1");

            // Every bind outcome, a value, completion or an error, is forwarded into
            // resultSubject, so the stream returned by handleApiError ends with the server's
            // answer.
            NetUtils.getAccountApi().bind(params).subscribe(this.resultSubject);
        }
    }

    private void showTipsDialog(String message, FragmentActivity activity) {
        SimpleTipsWithContinueButton tips = SimpleTipsWithContinueButton.Builder.newBuilder()
                .setCancelText(activity.getString(R.string.passport_bind_cancel))
                .setContinueText(activity.getString(R.string.passport_bind_current_account))
                .setMessage(message).setContinueListener((dialog, which) -> {
                    onBindConfirm(activity, dialog, which);
                }).setCancelListener((dialog, which) -> {
                    onCancel(dialog, which);
                }).build();
        tips.show(activity.getSupportFragmentManager(), "tips");
    }

    @Override
    public Observable<BindStatus> handleApiError(ApiException error, FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return Observable.error(error);
        }
        if (error.code == BIND_CONFLICT_CODE) {
            // The conflict is reported before the dialog is shown, whatever the user then picks.
            ExceptionMonitor.getInstance().report(error);
            showTipsDialog(error.getMessage(), activity);
            return resultSubject;
        } else {
            return Observable.error(error);
        }
    }

    void onCancel(DialogInterface dialog, int which) {
        resultSubject.onCompleted();
    }

    void onBindConfirm(FragmentActivity activity, DialogInterface dialog, int which) {
        bindAccount(activity);
    }
}
