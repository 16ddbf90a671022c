/*
 * verify builds a new YodaConfirm on each call and gives it a listener that passes each outcome on
 * to the YodaCallback. With a null callback, every outcome is dropped. startConfirm throws
 * IllegalArgumentException for an empty request code or a null activity, and verify lets that
 * exception through.
 */
package com.meituan.android.yoda;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Runs a verification for a caller that resends its own request once verified: a pass calls
 * onRetry with the response code, a cancel onVerifyFailed, an error onVerifyError.
 */
public final class YodaVerifier {
    private final FragmentActivity activity;
    private final YodaCallback callback;

    private YodaVerifier(FragmentActivity activity, YodaCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static YodaVerifier with(FragmentActivity activity, YodaCallback callback) {
        return new YodaVerifier(activity, callback);
    }

    public void verify(String requestCode) {
        // The listener's requestCode parameters hide the method's own, so the callbacks pass on
        // the one the confirm flow reports.
        YodaConfirm.getInstance(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                if (callback != null) {
                    callback.onRetry(requestCode, responseCode);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                if (callback != null) {
                    callback.onVerifyFailed(requestCode);
                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                if (callback != null) {
                    callback.onVerifyError(requestCode, error);
                }
            }
        }).startConfirm(requestCode);
    }
}
