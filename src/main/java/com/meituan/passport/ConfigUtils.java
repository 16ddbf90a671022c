package com.meituan.passport;

/**
 * What the login screens offer, read from the passport settings ({@link PassportConfig},
 * {@link PassportUIConfig}); the app sets no more than the login, toolbar and display switches,
 * so the rest are the screens' plain defaults.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    /** The sign-up item of the first pages' menu. */
    public static boolean isSignupEnabled() {
        return PassportConfig.isLoginEnabled();
    }

    /** A user without a mobile on the password or code page goes back to the mobile page. */
    public static boolean isMobileLoginEnabled() {
        return PassportConfig.isLoginEnabled();
    }

    /** The code page links to the password page. */
    public static boolean isPasswordLoginEnabled() {
        return PassportConfig.isLoginEnabled();
    }

    public static boolean isFourDigitCode() {
        return PassportConfig.getCodeLength() == 4;
    }

    /** The password page is opened with the mobile typed on the code page. */
    public static boolean shouldPassPhoneNumber() {
        return true;
    }

    public static boolean useNewAccountFlow() {
        return !PassportConfig.isPartnerMode();
    }

    /** The first page offers the accounts that other apps of the device share. */
    public static boolean isSsoEnabled() {
        return PassportConfig.isSdkAndPluginEnabled();
    }

    /** The first page offers the other logins (third-party and password). */
    public static boolean isOtherLoginEnabled() {
        return PassportConfig.isLoginEnabled();
    }

    /** The mobile page asks the server which login (code or password) the mobile gets. */
    public static boolean isLoginABTestEnabled() {
        return true;
    }

    /** The code login is asked for by SMS (type 1) rather than by the other channel (2). */
    public static boolean isSmsCodeType() {
        return true;
    }

    public static int getPartner() {
        return PassportConfig.getEffectivePartner();
    }

    /** The partner is sent again as the request's own partner string. */
    public static boolean isPartnerSent() {
        return PassportConfig.isPartnerMode();
    }

    public static String getIndexTitle() {
        return PassportUIConfig.getTitle();
    }
}
