/*
 * Keeps a single lazily created holder for the current login's source string; getInstance builds
 * it on the first call, and getSource returns null until setSource runs.
 */
package com.meituan.passport.login;

/**
 * Holds the source of the current login
 */
public final class LoginSourceManager {

    private static LoginSourceManager instance;
    private String source;

    private LoginSourceManager() {
    }

    public static LoginSourceManager getInstance() {
        if (instance == null) {
            instance = new LoginSourceManager();
        }

        return instance;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
