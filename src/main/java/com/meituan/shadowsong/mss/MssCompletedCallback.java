/*
 * Signals that an operation finished or failed, carrying no data.
 */
package com.meituan.shadowsong.mss;

public interface MssCompletedCallback {
    void onCompleted();

    void onError();
}
