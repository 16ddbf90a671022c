/*
 * Wraps a Flutter MethodChannel.Result so that each success, error and notImplemented call is
 * posted to the main looper instead of running on the caller's thread. The constructor is
 * package-private, so instances come from the dispatcher in this package. The dispatcher hands
 * them to IPaidianBusinessPlugin implementations and to the native-page delegate.
 */
package com.sankuai.pai.paidian_shoptask;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public class ResultWrapper implements MethodChannel.Result {

    private MethodChannel.Result result;

    private Handler handler;

    ResultWrapper(MethodChannel.Result result) {
        this.result = result;
        // The Handler is bound once at construction, and each reply then runs later, in posting
        // order, on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void success(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResultWrapper.this.result.success(result);
            }
        });
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResultWrapper.this.result.error(errorCode, errorMessage, data);
            }
        });
    }

    @Override
    public void notImplemented() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResultWrapper.this.result.notImplemented();
            }
        });
    }
}
