/*
 * Adds login screen UI options (title, display switch and priority, toolbar switch) that are kept
 * in static fields, not in the shared PassportConfig instance. Its Builder extends
 * PassportConfig.Builder with itself as the type parameter, so one chain can mix base settings,
 * written into the shared config, with UI settings, written to these statics. Each call takes
 * effect at once.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PassportUIConfig extends PassportConfig {

    /**
     * Null until withTitle receives a non-empty string.
     */
    private static String title;

    private static boolean displayEnabled = true;

    private static boolean toolbarEnabled = true;

    private static int displayPriority = 0;

    /**
     * Private and never reassigned in this class, so preferMobileLogin returns true.
     */
    private static boolean preferMobileLogin = true;

    private static void setTitle(String title) {
        PassportUIConfig.title = title;
    }

    private static void setDisplayPriority(int displayPriority) {
        PassportUIConfig.displayPriority = displayPriority;
    }

    private static void setDisplayEnabled(boolean displayEnabled) {
        PassportUIConfig.displayEnabled = displayEnabled;
    }

    private static void setToolbarEnabled(boolean toolbarEnabled) {
        PassportUIConfig.toolbarEnabled = toolbarEnabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean isDisplayEnabled() {
        return PassportUIConfig.displayEnabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String getTitle() {
        return title;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean isToolbarEnabled() {
        return PassportUIConfig.toolbarEnabled;
    }

    /** The login jump opens the mobile login rather than the account (password) login. */
    public static boolean preferMobileLogin() {
        return PassportUIConfig.preferMobileLogin;
    }

    public static int getDisplayPriority() {
        return PassportUIConfig.displayPriority;
    }

    public static PassportUIConfig.Builder newUiBuilder() {
        return new PassportUIConfig.Builder();
    }

    /**
     * Binding T to this class makes inherited calls such as withPartner return this builder, so
     * withTitle can follow them in a chain.
     */
    public static final class Builder extends PassportConfig.Builder<PassportUIConfig.Builder> {

        public PassportUIConfig.Builder withTitle(String title) {
            // A null or empty title is ignored and the previous title is kept, so the builder
            // cannot clear a title.
            if (!TextUtils.isEmpty(title))
                setTitle(title);
            return self;
        }

        public PassportUIConfig.Builder withDisplayEnabled(boolean enabled) {
            setDisplayEnabled(enabled);
            return self;
        }

        public PassportUIConfig.Builder withDisplayPriority(int priority) {
            setDisplayPriority(priority);
            return self;
        }

        public PassportUIConfig.Builder withToolbarEnabled(boolean toolbarEnabled) {
            setToolbarEnabled(toolbarEnabled);
            return self;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayPriorityType {

    }

}
