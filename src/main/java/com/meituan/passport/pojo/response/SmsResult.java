package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public class SmsResult {
    public String message;
    /** The mobile the code went to and the request code it was sent under. */
    public String mobile;
    public String requestCode;
    public String requestId;
    public String sessionId;
    public int status;
    /**
     * success is a boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean success;
}
