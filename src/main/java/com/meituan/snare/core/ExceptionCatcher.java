/*
 * Contract for sources that report exceptions to a registered ExceptionListener.
 */
package com.meituan.snare.core;

public interface ExceptionCatcher {
    void register(ExceptionListener listener);

    void unregister(ExceptionListener listener);
}
