package com.meituan.passport.plugins;

/**
 * The app's say on whether the passport library runs in debug mode.
 */
public abstract class DebugHook {
    public abstract boolean isDebugMode();
}
