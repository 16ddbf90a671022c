package com.meituan.passport.plugins;

import android.support.annotation.DrawableRes;

import com.meituan.passport.standin.CarrierOneTap;

/**
 * The carrier's one-tap sign-in for the one-tap login page: it signs the device's mobile in with
 * the carrier and hands back the carrier's user id and token, which the passport server checks.
 * Without the app's hook it goes through the carrier SDK's stand-in.
 */
public class ChinaMobileHook {

    public LoginConfig getLoginConfig() {
        return new LoginConfig();
    }

    public void login(final UMCLoginCallback callback) {
        CarrierOneTap.login(new CarrierOneTap.Callback() {
            @Override
            public void onSuccess(String userId, String token) {
                UMCLoginResultBean result = new UMCLoginResultBean();
                result.userId = userId;
                result.token = token;
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    /** The page's picture (none by default) and the mobile's country code. */
    public static class LoginConfig {
        @DrawableRes
        public int getImageRes() {
            return 0;
        }

        public String getCountryCode() {
            return "86";
        }
    }

    public interface UMCLoginCallback {
        void onFail(int code, String errorMsg);

        void onSuccess(UMCLoginResultBean result);
    }

    public static class UMCLoginResultBean {
        public String userId;
        public String token;

        @Override
        public String toString() {
            return "UMCLoginResultBean{userId=" + userId + "}";
        }
    }
}
