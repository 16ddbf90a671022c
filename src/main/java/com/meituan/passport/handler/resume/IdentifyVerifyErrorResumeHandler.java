/*
 * Resumes a login that fails with API error code 1 by running identity verification. It adds an
 * IdentityVerificationFragment, passing the error message as the ticket along with the stored
 * mobile and country code. The fragment's login observable becomes the resumed stream. Other codes
 * pass through as errors.
 */
package com.meituan.passport.handler.resume;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.IdentityVerificationFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;

import rx.Observable;

public class IdentifyVerifyErrorResumeHandler extends ErrorResumeHandler<User> {

    /**
     * Set to false only by the one-argument constructor, which stores no mobile or country code.
     */
    private boolean canShowFragment = true;

    private String mobile;
    private String countryCode;

    public IdentifyVerifyErrorResumeHandler(FragmentActivity activity) {
        super(activity);
        // This constructor has no mobile or country code, so the fragment is never shown. Code 1
        // yields Observable.empty() instead of the error.
        canShowFragment = false;
    }

    public IdentifyVerifyErrorResumeHandler(FragmentActivity activity, String mobile, String countryCode) {
        super(activity);
        this.mobile = mobile;
        this.countryCode = countryCode;
    }

    @Override
    public Observable<User> handleApiError(ApiException error, FragmentActivity activity) {
        // 身份验证的异常码
        if (error.code == 1) {
            // When the fragment may not be shown, code 1 ends the stream quietly with no user
            // instead of failing it.
            if(!canShowFragment){
                return  Observable.empty();
            }
            // This check comes after canShowFragment, so a finishing activity still yields empty,
            // not an error, when showing is disabled.
            if(activity == null || activity.isFinishing()){
                return Observable.error(error);
            }
            IdentityVerificationFragment fragment = new IdentityVerificationFragment();
            Bundle args = new Bundle();
            args.putString("ticket", error.getMessage());
            args.putString("mobile", mobile);
            args.putString("countryCode", countryCode);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the add go through even if the activity has already
            // saved its state.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "identify").commitAllowingStateLoss();
            return fragment.getLoginObservable();
        }
        return Observable.error(error);
    }
}
