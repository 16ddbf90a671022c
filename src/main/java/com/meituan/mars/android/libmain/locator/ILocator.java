package com.meituan.mars.android.libmain.locator;

/**
 * Lifecycle contract for locators, which AbstractLocator implements with logging.
 */
public interface ILocator {
    public void logCreated();

    public void start();

    public void stop();

    public void destroy();
}
