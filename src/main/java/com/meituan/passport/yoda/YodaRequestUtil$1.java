package com.meituan.passport.yoda;

import com.meituan.android.yoda.plugins.FingerPrintHook;

final class YodaRequestUtil$1 extends FingerPrintHook {
    @Override
    public String getFingerprint() {
        return "testFingerPrint";
    }
}
