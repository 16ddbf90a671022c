package com.meituan.passport.exception.monitor;

/**
 * The monitors of the login requests, by the kind of login: 100 account, 200 code, 201 code
 * sign-up, 300 third-party, 400 shared login. A monitor records how its request ended.
 */
public final class MonitorFactory {

    private MonitorFactory() {
    }

    public static Monitor create(int type) {
        return new Monitor(type);
    }

    public static Monitor createMonitor(int type) {
        return create(type);
    }

    /** The code login's monitor; a code login that signs a new user up is counted apart. */
    public static Monitor createLoginMonitor(boolean signup) {
        return create(signup ? 201 : 200);
    }

    public static final class Monitor {
        public final int type;

        Monitor(int type) {
            this.type = type;
        }

        public void success() {
            ExceptionMonitor.getInstance().report("login_" + type, "success");
        }

        public void failure(Throwable error) {
            ExceptionMonitor.getInstance().report("login_" + type, "failure");
            ExceptionMonitor.getInstance().report(error);
        }
    }
}
