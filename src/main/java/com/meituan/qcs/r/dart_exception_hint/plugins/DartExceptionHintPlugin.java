/*
 * Receives exception reports from Flutter over a method channel and, when debug display is on,
 * queues each message for on-screen hinting. registerWith must run first, since it creates the
 * channel and attaches the handler.
 */
package com.meituan.qcs.r.dart_exception_hint.plugins;

import android.support.annotation.NonNull;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionUIManager;
import com.meituan.qcs.r.dart_exception_hint.hint.DartUIQueue;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class DartExceptionHintPlugin implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "dart_exception_hint";

    /**
     * Set by registerWith; a later registration replaces it.
     */
    private static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new DartExceptionHintPlugin());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "dartException":
                // The call is acknowledged with true even when debug display is off and the
                // message is dropped.
                if (DartExceptionUIManager.isDebugEnabled()) {
                    String exceptionMsg = call.argument("exceptionMsg");
                    DartUIQueue.getInstance().enqueue(exceptionMsg);
                }
                result.success(true);
                break;
            default:
                break;
        }
    }
}
