// Stand-in for the JUE (Java uncaught exception) catcher SDK: installs a default uncaught
// exception handler that hands each crash to the reporter, then to the handler that was there.
package com.dianping.jue;

import android.app.Application;
import android.util.Log;

import com.dianping.core.CatchRecoverConfig;
import com.dianping.core.Reporter;

public class JUECatcher {

    /** Asked at crash time whether this crash may be caught and recovered from. */
    public interface HandlerException {
        boolean a();
    }

    private final CatchRecoverConfig config;

    public JUECatcher(CatchRecoverConfig config) {
        this.config = config;
    }

    /**
     * Installs the catcher. A crash is reported first; it is swallowed only when the config
     * enables recovery on crash and the handler agrees, else the previous handler gets it.
     */
    public void a(Application application, final HandlerException handler, final Reporter reporter) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    if (reporter != null) {
                        reporter.reportCrash(thread, Log.getStackTraceString(e));
                    }
                } catch (Throwable ignored) {
                }
                boolean recover = config != null && config.isEnabled() && config.isRecoverOnCrash()
                        && handler != null && handler.a();
                if (!recover && previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
