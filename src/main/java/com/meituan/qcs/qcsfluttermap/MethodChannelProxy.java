/*
 * Forwards calls to a Flutter MethodChannel so that the channel is only invoked on the main
 * thread, posting the call through a main-looper Handler when it comes from another thread. A null
 * channel turns every method into a no-op.
 */
package com.meituan.qcs.qcsfluttermap;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

public class MethodChannelProxy {
    private MethodChannel channel;
    private Handler handler;

    public MethodChannelProxy(MethodChannel channel) {
        this.channel = channel;
        handler = new Handler(Looper.getMainLooper());
    }

    public void invokeMethod(@NonNull final String method, @Nullable final Object arguments) {
        if (channel == null) {
            return;
        }
        // On the main thread the call runs at once; from any other thread it is deferred until the
        // main looper runs it, so the caller returns before the invocation happens.
        if (Looper.myLooper() == Looper.getMainLooper()){
            channel.invokeMethod(method, arguments);
        } else {
            Logger.logDebug("[MethodChannelProxy] invokeMethod -> not main thread, method: " + method);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod(method, arguments);
                }
            });
        }
    }

    /**
     * Dispatches like the two-argument form; result is handed to the channel unchanged, after any
     * posting.
     */
    public void invokeMethod(final String method, final @Nullable Object arguments, final MethodChannel.Result result) {
        if (channel == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()){
            channel.invokeMethod(method, arguments, result);
        } else {
            Logger.logDebug("[MethodChannelProxy] invokeMethod -> not main thread, method: " + method);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod(method, arguments, result);
                }
            });
        }

    }
    /**
     * Registers directly, with no thread switch; a null handler is passed through.
     */
    public void setMethodCallHandler(@Nullable MethodChannel.MethodCallHandler handler) {
        if (channel == null) {
            return;
        }
        channel.setMethodCallHandler(handler);
    }
}
