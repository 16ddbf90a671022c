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
        YodaRequestUtil.IReponseYoda listener;
        
        @Override
        public void onError(final String s, final com.meituan.android.yoda.retrofit.Error error) {
            this.listener.onResult(s, "sdfsdfsdf");
        }
        
        @Override
        public void onYodaResponse(final String s, final String s2) {
            if (this.listener != null) {
                this.listener.onResult(s, s2);
            }
        }
        
        @Override
        public void onCancel(final String s) {
            this.listener.onResult(s, "sdfsdfs");
        }
    }
}
