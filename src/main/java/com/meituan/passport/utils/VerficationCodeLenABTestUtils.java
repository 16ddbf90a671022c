package com.meituan.passport.utils;

import com.meituan.passport.pojo.request.SmsParams;

/**
 * How long the code sent by SMS is and how it is sent (0: text, 1: voice).
 */
public final class VerficationCodeLenABTestUtils {
    public static final int CODE_LENGTH = 6;

    private VerficationCodeLenABTestUtils() {
    }

    public static int getCodeLength() {
        return CODE_LENGTH;
    }

    public static int getDefaultCodeType() {
        return 0;
    }

    public static int getCodeType(SmsParams params) {
        return params != null && params.isVoice() ? 1 : getDefaultCodeType();
    }
}
