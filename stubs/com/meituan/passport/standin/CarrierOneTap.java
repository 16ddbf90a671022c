package com.meituan.passport.standin;

/**
 * Stand-in for the carrier's one-tap sign-in SDK (a sign-in service, not rebuilt). It knows no
 * mobile of the device: a sign-in answers that no number is available, unless a test's own call
 * ({@link #setAccount}) gave it the carrier's user id and token for the device.
 */
public final class CarrierOneTap {

    /** The answer when the device's number can't be had. */
    public static final int CODE_NOT_AVAILABLE = 200002;

    private static volatile String userId;
    private static volatile String token;

    private CarrierOneTap() {
    }

    public interface Callback {
        void onSuccess(String userId, String token);

        void onFail(int code, String message);
    }

    /** A test's own call; null for both forgets the account. */
    public static void setAccount(String carrierUserId, String carrierToken) {
        userId = carrierUserId;
        token = carrierToken;
    }

    public static void login(Callback callback) {
        String knownToken = token;
        if (knownToken == null) {
            callback.onFail(CODE_NOT_AVAILABLE, "no number / not available");
        } else {
            callback.onSuccess(userId, knownToken);
        }
    }
}
