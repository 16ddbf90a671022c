package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The caller's end of a verification started by {@link YodaConfirm}.
 */
public interface YodaResponseListener {
    /**
     * The verification passed; responseCode is what the caller's server checks.
     */
    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
