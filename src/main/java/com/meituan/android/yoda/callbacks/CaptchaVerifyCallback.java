package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;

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
        // Used below without a null check, so it must not be null.
        this.switchListener = switchListener;
        this.captchaCode = captchaCode;
        this.token = token;
    }

    @Override
    public void execute(String requestCode) {
        HashMap<String, String> input = new HashMap<>();
        // The server field name is "captchacode".
        input.put("captchacode", captchaCode);
        NetworkHelper.getInstance().requestAlternate(TAG, 1,
                token, requestCode,
                "0", input, new IRequestListener<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult data) {
                        // A next verify method takes precedence over response_code. If neither is
                        // present, onYodaResponse receives an empty string.
                        if (data.data != null) {
                            Object object = data.data.get("nextVerifyMethodId");
                            if (object != null) {
                                // -2147483647 (Integer.MIN_VALUE + 1) marks an unparsable id. For
                                // example, "abc" yields the marker and falls through to
                                // response_code. A server id equal to the marker is treated the
                                // same way.
                                int nextMethodId = Utils.parseIntOr(object.toString(), -2147483647);
                                if (nextMethodId != -2147483647) {
                                    switchListener.onNextVerifyMethod(requestCode, nextMethodId, null);
                                    return;
                                }
                            }

                            Object code = data.data.get("response_code");
                            if (code != null) {
                                switchListener.onYodaResponse(requestCode, code.toString());
                                return;
                            }
                        }
                        switchListener.onYodaResponse(requestCode, "");
                    }

                    @Override
                    public void onError(String requestCode, @NonNull Error error) {
                        switchListener.onError(requestCode, error);
                    }
                }
        );
    }
}
