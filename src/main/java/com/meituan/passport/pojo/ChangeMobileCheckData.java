package com.meituan.passport.pojo;

/**
 * Whether the signed-in user is to be reminded to change a mobile that may be out of use, and the
 * mobile (masked) that the reminder names.
 */
public class ChangeMobileCheckData {
    public boolean needRemind;
    public String maskMobile;
}
