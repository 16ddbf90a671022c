/*
 * Verifies a captcha code: execute sends the stored code under "captchacode" through
 * requestAlternate with method 1, the stored token and the request code. verifyListener then
 * reports a next method, a response code or an error to the switchListener given at construction.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;

/**
 * 校验验证码的 Callback
 */

public final class CaptchaVerifyCallback extends BaseCallback {

    private static final String TAG = CaptchaVerifyCallback.class.getSimpleName();

    private String captchaCode;

    private String token;

    public CaptchaVerifyCallback(FragmentActivity fragmentActivity, IFragmentSwitchListener switchListener
            , String captchaCode, String token) {
        super(fragmentActivity);
        this.switchListener = switchListener;
        this.captchaCode = captchaCode;
        this.token = token;
    }

    @Override
    public void execute(String requestCode) {
        HashMap<String, String> input = new HashMap<>();
        // The map is rebuilt on each execute, so every call sends the same captcha code.
        input.put("captchacode", captchaCode);
        NetworkHelper.getInstance().requestAlternate(TAG, 1,
                token, requestCode,
                "0", input, verifyListener()
        );
    }
}
