/*
 * SMS result extended with the responseCode returned by code verification.
 */
package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public class SmsVerifyResult extends SmsResult {
    public String responseCode;
}
