package com.sankuai.meituan.retrofit2;

/**
 * Told of each read of an observed body stream (bytes read, -1 at the end or on an error) and of
 * its close.
 */
interface InputStreamObserver {

    void onRead(int count);

    void onClose();
}
