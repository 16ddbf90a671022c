/*
 * Callback that receives the thread and throwable of each reported exception.
 */
package com.meituan.snare.core;

public interface ExceptionListener {
    void onException(Thread thread, Throwable throwable);
}
