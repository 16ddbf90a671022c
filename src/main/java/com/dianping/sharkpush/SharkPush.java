package com.dianping.sharkpush;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push channel's entry for the app's code: a command's callback is registered here, and a push
 * received for that command is handed to it (receive). The channel's own service and tunnel
 * (SharkPushService) are not in the build, so init starts nothing and only receive hands pushes on.
 */
public class SharkPush {

    private static final Map<String, SharkPushRequest.PushCallback> callbacks = new ConcurrentHashMap<>();

    public static void init() {
    }

    public static void registerPush(String command, SharkPushRequest.PushCallback callback) {
        callbacks.put(command, callback);
    }

    public static void receive(String command, byte[] data) {
        SharkPushRequest.PushCallback callback = callbacks.get(command);
        if (callback != null) {
            callback.onReceive(command, data);
        }
    }
}
