/*
 * Adapts the Yoda SDK listener to IReponseYoda, a callback that takes two strings.
 * ForwardingResponseListener passes the request and response codes through on a Yoda response,
 * while errors and cancels report fixed response strings instead of values from the SDK.
 * TestFingerPrintHook always returns a fixed fingerprint string.
 */
package com.meituan.passport.yoda;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.plugins.FingerPrintHook;

public class YodaRequestUtil
{

    public interface IReponseYoda
    {
        public void onResult(String requestCode, String responseCode);
    }

    static final class TestFingerPrintHook extends FingerPrintHook {
        @Override
        public String getFingerprint() {
            return "testFingerPrint";
        }
    }

    static final class ForwardingResponseListener implements YodaResponseListener {
        /**
         * Set by the code that creates the listener; onYodaResponse skips forwarding when it is
         * null.
         */
        YodaRequestUtil.IReponseYoda listener;
        
        @Override
        public void onError(final String requestCode, final com.meituan.android.yoda.retrofit.Error error) {
            this.listener.onResult(requestCode, "sdfsdfsdf");
        }
        
        @Override
        public void onYodaResponse(final String requestCode, final String responseCode) {
            if (this.listener != null) {
                this.listener.onResult(requestCode, responseCode);
            }
        }
        
        @Override
        public void onCancel(final String requestCode) {
            this.listener.onResult(requestCode, "sdfsdfs");
        }
    }
}
