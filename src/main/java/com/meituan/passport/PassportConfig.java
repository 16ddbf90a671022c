/*
 * Holds login settings in one lazily created shared instance that is reached only through static
 * methods. The Builder writes each value into that instance as soon as a with-method is called, so
 * there is no build step and the last call wins. The effective partner is the explicit partner, or
 * the default partner when the explicit one is -1. isPartnerMode compares that result with
 * MODE_PARTNER. The static partnerMode lives outside the instance and is combined with pageMode
 * only by isDefaultMode.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PassportConfig {

    public static final int MODE_PARTNER = 4;

    public static final int MODE_DEFAULT = 6;

    private static PassportConfig instance;

    /**
     * Starts at MODE_PARTNER, so isDefaultMode is false until setPartnerMode(MODE_DEFAULT) is
     * called.
     */
    private static int partnerMode = MODE_PARTNER;

    private boolean loginEnabled = true;

    /**
     * -1 means unset; getEffectivePartner then returns defaultPartner instead.
     */
    private int partner = -1;

    private boolean needRisk = false;

    private String loginAction = "com.meituan.android.intent.action.login";

    private boolean sdkEnabled = true;

    private boolean pluginEnabled = true;

    private int defaultPartner = -1;

    /**
     * Starts at -1 and is read back through getCodeLength.
     */
    private int codeLength = -1;

    private int pageMode = MODE_DEFAULT;

    protected PassportConfig() {
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setPartner(int partner) {
        PassportConfig.getInstance().partner = partner;

    }

    private void setLoginAction(String action) {
        loginAction = action;
    }

    public static void setPluginEnabled(boolean enabled) {
        PassportConfig.getInstance().pluginEnabled = enabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isLoginEnabled() {
        return PassportConfig.getInstance().loginEnabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getLoginAction() {
        return PassportConfig.getInstance().loginAction;
    }

    public static void setPartnerMode(int mode) {
        partnerMode = mode;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setNeedRisk(boolean needRisk) {
        PassportConfig.getInstance().needRisk = needRisk;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int getCodeLength() {
        return getInstance().codeLength;
    }

    private void setDefaultPartner(int defaultPartner) {
        this.defaultPartner = defaultPartner;
    }

    private void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    private void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isSdkAndPluginEnabled() {
        // True only while both flags are true; withSdkEnabled(false) or setPluginEnabled(false)
        // alone turns it off.
        return getInstance().sdkEnabled && getInstance().pluginEnabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int getEffectivePartner() {
        // With partner -1 and defaultPartner 4 this returns 4, so isPartnerMode is true; with
        // partner 7 it returns 7 whatever the default is.
        return PassportConfig.getInstance().partner == -1 ?
                getInstance().defaultPartner : PassportConfig.getInstance().partner;
    }

    private void setPageMode(int mode) {
        pageMode = mode;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isPartnerMode() {
        return getEffectivePartner() == MODE_PARTNER;
    }

    public static boolean isDefaultMode() {
        // Needs both the instance pageMode and the static partnerMode to equal 6; with the initial
        // values (6 and 4) it returns false.
        return getPageMode() == MODE_DEFAULT && partnerMode == MODE_DEFAULT;
    }

    public static int getPageMode() {
        return PassportConfig.getInstance().pageMode;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isNeedRisk() {
        return PassportConfig.getInstance().needRisk;
    }

    /**
     * Every method changes the shared instance at once and returns self, so a second builder
     * overwrites values set through the first one.
     */
    public static class Builder<T extends Builder> {

        // typed reference to this builder so subclass builders can chain their own methods
        T self;

        protected Builder() {
            // The unchecked cast is correct only when T is the builder's own class, as
            // PassportUIConfig.Builder declares it.
            self = (T) this;
        }

        public T withPartner(int partner) {
            PassportConfig.setPartner(partner);
            return self;
        }

        public T withLoginAction(String action) {
            PassportConfig.getInstance().setLoginAction(action);
            return self;
        }

        public T withLoginEnabled(boolean enabled) {
            PassportConfig.getInstance().setLoginEnabled(enabled);
            return self;
        }

        public T withDefaultPartner(int partner) {
            PassportConfig.getInstance().setDefaultPartner(partner);
            return self;
        }

        public T withSdkEnabled(boolean enabled) {
            PassportConfig.getInstance().sdkEnabled = enabled;
            return self;
        }

        public T withPageMode(int mode) {
            PassportConfig.getInstance().setPageMode(mode);
            return self;
        }

    }


    public static PassportConfig.Builder newBuilder() {
        // Raw builder, so its chained methods return the base Builder type.
        return new PassportConfig.Builder();
    }

    private static PassportConfig getInstance() {
        // Created on first access by any static getter or setter.
        if (instance == null) {
            instance = new PassportConfig();
        }
        return instance;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VerificationCodeLength {

    }

}
