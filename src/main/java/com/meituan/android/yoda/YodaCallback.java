package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The caller's end of a verification started by {@link YodaVerifier}.
 */
public interface YodaCallback {
    void onVerifyError(String requestCode, Error error);

    void onVerifyFailed(String requestCode);

    /**
     * The verification passed: the caller sends its request again, with the response code.
     */
    void onRetry(String requestCode, String responseCode);
}
