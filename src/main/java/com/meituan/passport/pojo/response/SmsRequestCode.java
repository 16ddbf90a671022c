package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public class SmsRequestCode {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    /**
     * countdown is copied into SmsParams.countdown before BPSendSmsCodeService asks SmsService to
     * send the code.
     */
    public int type;
    public String requestCode;
    public int countdown;
    /** What the code is for: 2 a login, 3 a sign-up. */
    public int action;
}
